// Stand-in for the privacy-policy server: HTTPS on 127.0.0.1:443 with a certificate that this JVM
// is made to trust. stubs/hosts points the policy URL's host here. The policy path answers
// {"data":{"content": …}} with the HTML of the given file, read at each request; a file that
// can't be read answers 404.
package com.zenrira.pscpayapi.stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONObject;

public class PolicyServer {

  static final String HOST = "api.store.example";
  static final String PATH = "/sssk/erp/api/client/biz/my/informationInfo";

  public static MockWebServer start(File policy) throws Exception {
    HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName(HOST).build();
    trust(certificate);
    MockWebServer server = new MockWebServer();
    server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        if (!request.getPath().startsWith(PATH)) {
          return new MockResponse().setResponseCode(404);
        }
        try {
          String html = new String(Files.readAllBytes(policy.toPath()), StandardCharsets.UTF_8);
          return new MockResponse().setBody("{\"data\":{\"content\":" + JSONObject.quote(html) + "}}");
        } catch (IOException e) {
          return new MockResponse().setResponseCode(404);
        }
      }
    });
    server.start(InetAddress.getByName("127.0.0.1"), 443);
    return server;
  }

  /** Makes the server's certificate the JVM's only trusted one, for clients built after this. */
  private static void trust(HeldCertificate certificate) throws Exception {
    KeyStore store = KeyStore.getInstance("PKCS12");
    store.load(null, null);
    store.setCertificateEntry(HOST, certificate.certificate());
    File file = File.createTempFile("policy-trust", ".p12");
    file.deleteOnExit();
    try (OutputStream out = new FileOutputStream(file)) {
      store.store(out, "changeit".toCharArray());
    }
    System.setProperty("javax.net.ssl.trustStore", file.getPath());
    System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
  }
}
