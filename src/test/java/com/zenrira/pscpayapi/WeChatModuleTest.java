/*
 * Tests WeChatModule through the real WeChat open SDK, with WeChatApp in place of an installed
 * WeChat and a local MockWebServer serving thumbnails. Each callback adds its argument array to
 * answers, and share waits for the first answer because the download and send finish
 * asynchronously. The tests cover the mini-program share and its thumbnail scaling, every share
 * failure, and payment, which needs the registration an earlier share performs. They also follow
 * WeChat's pay answer through the pay-entry alias into a WeChat_Resp event emitted to JavaScript.
 */
package com.zenrira.pscpayapi;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zenrira.pscpayapi.jsmodule.WeChatModule;
import com.zenrira.pscpayapi.stubs.WeChatApp;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeChatModuleTest {

  private final JsSide js = new JsSide(null);
  private final WeChatModule wechat = js.module("WeChatRTC");
  private final List<List<Object>> answers = new ArrayList<>();
  private final MockWebServer images = new MockWebServer();

  @Before
  public void startImageServer() throws Exception {
    // Port 0 lets the system pick a free port; images.url reads it back.
    images.start(InetAddress.getByName("127.0.0.1"), 0);
  }

  @After
  public void stopImageServer() throws Exception {
    images.shutdown();
  }

  private JavaOnlyMap share(String thumbImage) throws InterruptedException {
    // thumbImage is left out when null, to reach the missing-thumbnail answer.
    JavaOnlyMap data = JavaOnlyMap.of("path", "pages/detail/detail?id=123", "title", "书", "description", "一本书");
    if (thumbImage != null) {
      data.putString("thumbImage", images.url(thumbImage).toString());
    }
    wechat.shareToSession(data, args -> answers.add(Arrays.asList(args)));
    // Waits for the first answer, since the download path answers only after its background work
    // posts back to the main looper.
    JsSide.await(() -> !answers.isEmpty());
    return data;
  }

  private Intent toWeChat() {
    // The SDK starts WeChat's activity with the request, so the next started intent is what WeChat
    // would receive.
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  @Test
  public void shareSendsAMiniProgramMessageWithAThumbnailThatFits() throws Exception {
    WeChatApp.install(RuntimeEnvironment.getApplication());
    // Noise keeps the resized PNG over 32000 bytes, so the JPEG loop runs too.
    BufferedImage image = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
    // A fixed seed keeps the noise, and with it the encoded sizes, the same on every run.
    Random random = new Random(1);
    for (int x = 0; x < 600; x++) {
      for (int y = 0; y < 300; y++) {
        image.setRGB(x, y, random.nextInt());
      }
    }
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(image, "png", png);
    images.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
    share("/thumb.png");

    // Success is a single null argument, not an empty argument list.
    assertEquals(Arrays.asList((Object) null), answers.get(0));
    Intent sent = toWeChat();
    assertEquals(WeChatApp.PACKAGE, sent.getComponent().getPackageName());
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    // fromBundle reads back what sendReq wrote into the extras, so the request can be checked
    // field by field.
    req.fromBundle(sent.getExtras());
    assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
    assertTrue(req.message.mediaObject instanceof WXMiniProgramObject);
    assertEquals("书", req.message.title);
    Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
    // The 600×300 source arrives at 150×75, a quarter of each side, keeping its 2:1 ratio.
    assertEquals(150, thumb.getWidth());
    assertEquals(75, thumb.getHeight());
  }

  @Test
  public void shareAnswersEachFailure() throws Exception {
    // Before WeChatApp.install, the not-installed answer comes ahead of any thumbnail check.
    share(null);
    assertEquals(List.of("not install WeChat"), answers.get(0));

    WeChatApp.install(RuntimeEnvironment.getApplication());
    answers.clear();
    share(null);
    // With WeChat present, the missing thumbImage is the next failure.
    assertEquals(List.of("Missing 'thumbImage' in data."), answers.get(0));

    answers.clear();
    // A 404 from the image server gives an answer starting "Error downloading image: ".
    images.enqueue(new MockResponse().setResponseCode(404));
    share("/missing.png");
    assertTrue(answers.toString(), ((String) answers.get(0).get(0)).startsWith("Error downloading image: "));
    // Nothing was taken from the record earlier in this test, so null proves that none of the
    // three failing shares started an activity.
    assertNull(toWeChat());
  }

  @Test
  public void paymentNeedsAShareFirstThenReachesWeChatsPayEntry() throws Exception {
    ReadableMap order = JavaOnlyMap.of("partnerId", "1900000109", "prepayId", "wx201410272009395522657a690389285100",
        "nonceStr", "n1", "timeStamp", "1414411784", "sign", "s1", "package", "Sign=WXPay", "extData", "e1");
    wechat.payment(order, args -> answers.add(Arrays.asList(args)));
    // Without an earlier share the SDK is not registered, so payment answers this error.
    assertEquals(List.of("registerApp required."), answers.get(0));

    WeChatApp.install(RuntimeEnvironment.getApplication());
    // The share fails on the missing thumbnail yet leaves the API registered, which is all that
    // payment needs.
    share(null);
    answers.clear();
    wechat.payment(order, args -> answers.add(Arrays.asList(args)));
    assertEquals(Arrays.asList((Object) null), answers.get(0));
    Intent sent = toWeChat();
    // The request goes to the pay-entry class that WeChatApp put in WeChat's package meta-data.
    assertEquals(WeChatApp.PAY_ENTRY, sent.getComponent().getClassName());
    PayReq req = new PayReq();
    req.fromBundle(sent.getExtras());
    // appId is filled in by the module; it is not taken from the order.
    assertEquals("YOUR_WECHAT_APP_ID", req.appId);
    assertEquals("wx201410272009395522657a690389285100", req.prepayId);
    assertEquals("Sign=WXPay", req.packageValue);
  }

  @Test
  public void weChatsPayAnswerReachesJavaScript() throws Exception {
    WeChatApp.install(RuntimeEnvironment.getApplication());
    share(null);

    // The answer as WeChat sends it to the app's pay entry.
    PayResp resp = new PayResp();
    resp.errCode = -2;
    resp.returnKey = "k1";
    Bundle extras = new Bundle();
    resp.toBundle(extras);
    String content = "weixin://sendresp";
    // These extras make the intent look like a WeChat response when it reaches handleIntent.
    Intent answer = new Intent().putExtras(extras)
        .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        .putExtra("_mmessage_content", content)
        .putExtra("_mmessage_sdkVersion", WeChatApp.SDK_VERSION)
        .putExtra("_mmessage_appPackage", WeChatApp.PACKAGE)
        .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, WeChatApp.SDK_VERSION, WeChatApp.PACKAGE))
        .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), "com.zenrira.pscpayapi.wxapi.WXPayEntryActivity"));
    // WXPayEntryActivity is a manifest alias with no class of its own, so its targetActivity names
    // the class to build.
    String entry = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(answer, 0).activityInfo.targetActivity;
    // create() runs onCreate, which passes the intent to WeChatModule.handleIntent before
    // finishing.
    Robolectric.buildActivity(Class.forName(entry).asSubclass(android.app.Activity.class), answer).create();

    // The event is the first JS call, recorded through the CatalystInstance that JsSide installed.
    List<Object> emit = js.jsCalls.get(0);
    assertEquals("emit", emit.get(0));
    assertEquals("WeChat_Resp", emit.get(1));
    ReadableMap event = (ReadableMap) emit.get(2);
    assertEquals(-2, event.getInt("errCode"));
    assertEquals("PayReq.Resp", event.getString("type"));
    assertEquals("k1", event.getString("returnKey"));
  }
}
