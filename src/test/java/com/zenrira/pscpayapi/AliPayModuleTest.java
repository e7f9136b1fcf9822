/*
 * Tests AliPayModule through JsSide. A sample order must settle its promise exactly once, on the
 * main looper's thread, by rejecting with the SDK's status and a message. With no current
 * activity, pay must reject at once with a fixed error.
 */
package com.zenrira.pscpayapi;

import android.app.Activity;
import android.os.Looper;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.zenrira.pscpayapi.jsmodule.AliPayModule;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class AliPayModuleTest {

  private final List<List<Object>> settled = new ArrayList<>();
  /**
   * Shared recording promise for the synchronous case; each entry is the method name followed by
   * its arguments.
   */
  private final Promise promise = JsSide.recorder(Promise.class, settled);

  @Test
  public void payRejectsWithTheSdksUnpaidStatusOnceOnTheMainLooper() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    AliPayModule alipay = new JsSide(activity).module("AliPayRTC");
    ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
    JavaOnlyMap params = JavaOnlyMap.of("partner", "p1", "seller_id", "s1", "out_trade_no", "o1", "subject", "书",
        "body", "一本书", "total_fee", "0.01", "notify_url", "https://notify.store.example");
    List<Thread> settledOn = new ArrayList<>();
    // This promise's list first notes the thread of each call and then forwards the call to
    // settled, so both the settling and its thread can be checked.
    alipay.pay(params, JsSide.recorder(Promise.class, new ArrayList<>() {
      @Override
      public boolean add(List<Object> call) {
        settledOn.add(Thread.currentThread());
        return settled.add(call);
      }
    }));
    JsSide.await(() -> !settled.isEmpty());
    // After the first settle, the test sleeps and idles the looper again, so a second settle, if
    // one were sent, would show up in the size check.
    Thread.sleep(200);
    JsSide.await(() -> true);
    assertEquals(1, settled.size());
    assertEquals(Looper.getMainLooper().getThread(), settledOn.get(0));
    assertEquals("reject", settled.get(0).get(0));
    // The first reject argument is the SDK's status string; the second, the message, only has to
    // be present.
    assertEquals("4000", settled.get(0).get(1));
    assertNotNull(settled.get(0).get(2));
  }

  @Test
  public void payWithoutCurrentActivityRejects() {
    AliPayModule alipay = new JsSide(null).module("AliPayRTC");
    alipay.pay(new JavaOnlyMap(), promise);
    // The rejection is recorded before pay returns, so no looper run is needed here.
    assertEquals(List.of(List.of("reject", "ERROR", "Current activity is null")), settled);
  }
}
