/*
 * Drives PrivacyPolicyActivity against PolicyServer with a temporary policy file. The WebView must
 * show the served HTML, and each failure mode must show its own toast. Accepting stores
 * agreed_privacy and forwards to MainActivity, on this launch and on any later one; declining only
 * shows a toast. @Before and @After give each test a fresh file and server, started before any
 * launch so that the activity's request has something to reach.
 */
package com.zenrira.pscpayapi;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;

import com.zenrira.pscpayapi.stubs.PolicyServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

  private File policy;
  private MockWebServer server;

  @Before
  public void startServer() throws Exception {
    policy = File.createTempFile("policy", ".html");
    // The file is written as UTF-8 so the Chinese text reaches the WebView unchanged, as
    // showsThePolicyFromTheServer checks.
    Files.write(policy.toPath(), "<p>条款 1</p>".getBytes(StandardCharsets.UTF_8));
    server = PolicyServer.start(policy);
  }

  @After
  public void stopServer() throws Exception {
    server.shutdown();
  }

  private PrivacyPolicyActivity launch() {
    // setup() takes the activity through create, start and resume before returning it.
    return Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
  }

  private void awaitToast(String text) throws InterruptedException {
    // Only the latest toast is compared, so an earlier toast with the same text would satisfy the
    // wait; that is why the test resets the toasts between two launches.
    JsSide.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test
  public void showsThePolicyFromTheServer() throws Exception {
    PrivacyPolicyActivity activity = launch();
    WebView webView = activity.findViewById(R.id.privacy_webview);
    // The policy arrives asynchronously, through loadDataWithBaseURL, once the main looper runs
    // the posted result.
    JsSide.await(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
    assertEquals("<p>条款 1</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
    assertEquals("同意", ((Button) activity.findViewById(R.id.accept_button)).getText().toString());
    assertEquals("不同意", ((Button) activity.findViewById(R.id.cancle_button)).getText().toString());
  }

  @Test
  public void anHttpErrorOrABodyWithoutContentShowsTheContentToast() throws Exception {
    // With the file gone, PolicyServer answers 404, which is the HTTP-error case.
    policy.delete();
    launch();
    awaitToast("无法获取隐私政策内容");

    ShadowToast.reset();
    // A queue dispatcher replaces the path-based one, so the next request gets a body that has
    // data but no content.
    server.setDispatcher(new QueueDispatcher());
    server.enqueue(new MockResponse().setBody("{\"data\":{}}"));
    launch();
    awaitToast("无法获取隐私政策内容");
  }

  @Test
  public void noServerShowsTheLoadFailedToast() throws Exception {
    // With the server shut down the request cannot connect, and the toast differs from the one for
    // an HTTP error.
    server.shutdown();
    launch();
    awaitToast("加载隐私政策失败");
  }

  @Test
  public void acceptStoresTheFlagAndOpensMainActivityAndLaterLaunchesForward() {
    PrivacyPolicyActivity activity = launch();
    activity.findViewById(R.id.accept_button).performClick();
    // Reads the same preferences file and key that the activity writes on accept.
    assertTrue(activity.getSharedPreferences("PrivacyPrefs", Context.MODE_PRIVATE).getBoolean("agreed_privacy", false));
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(activity.isFinishing());

    // A later launch sees the stored flag, starts MainActivity and finishes.
    PrivacyPolicyActivity later = launch();
    assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    assertTrue(later.isFinishing());
  }

  @Test
  public void declineShowsTheExitToast() {
    PrivacyPolicyActivity activity = launch();
    activity.findViewById(R.id.cancle_button).performClick();
    assertEquals("您已选择不同意隐私政策，应用将退出。", ShadowToast.getTextOfLatestToast());
    // Declining leaves the activity open; the toast only announces the exit.
    assertFalse(activity.isFinishing());
  }
}
