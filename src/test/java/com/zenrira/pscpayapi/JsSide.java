/*
 * Builds a React Native environment that needs no native runtime. MyPackage's modules are created
 * on a real ReactApplicationContext and indexed by name, and the host activity is resumed only if
 * one is given. A proxy CatalystInstance routes JS-module calls into jsCalls. recorder makes a
 * logging proxy of any interface, and await pumps Robolectric's main looper until a condition
 * holds. Build one JsSide per test and fetch modules with module() afterwards.
 */
package com.zenrira.pscpayapi;

import android.app.Activity;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What React Native's host and JavaScript do for the tests: MyPackage's modules on a
 * ReactApplicationContext, the current activity set through onHostResume, and a CatalystInstance
 * whose JS modules record every call (for example RCTDeviceEventEmitter.emit).
 */
public class JsSide {

  public final ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
  public final Map<String, NativeModule> modules = new HashMap<>();
  /** Each call to a JS module: its method name, then its arguments. */
  public final List<List<Object>> jsCalls = new ArrayList<>();

  public JsSide(Activity currentActivity) {
    for (NativeModule module : new MyPackage().createNativeModules(context)) {
      // Modules are keyed by getName(); two modules with the same name would leave only the last
      // one in the map.
      modules.put(module.getName(), module);
    }
    if (currentActivity != null) {
      // onHostResume makes the activity the context's current activity; passing null leaves it
      // unset, which AliPayModuleTest uses for its no-activity case.
      context.onHostResume(currentActivity);
    }
    // Work posted to this queue is logged in a list nobody keeps, and it is never run.
    MessageQueueThread queue = recorder(MessageQueueThread.class, new ArrayList<>());
    ReactQueueConfiguration queues = (ReactQueueConfiguration) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {ReactQueueConfiguration.class}, (proxy, method, args) -> queue);
    context.initializeWithInstance((CatalystInstance) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {CatalystInstance.class}, (proxy, method, args) -> {
          switch (method.getName()) {
            case "getReactQueueConfiguration": return queues;
            // Each getJSModule call builds a fresh recorder on jsCalls, so calls from all JS
            // modules land in one list in call order.
            case "getJSModule": return recorder((Class<?>) args[0], jsCalls);
            default: return null;
          }
        }));
  }

  @SuppressWarnings("unchecked")
  public <T> T module(String name) {
    // Unchecked cast: an unknown name gives null, and a wrong type surfaces as a
    // ClassCastException at the caller's assignment.
    return (T) modules.get(name);
  }

  /** An implementation of a JS-side interface (Promise, a JS module) that records each call. */
  @SuppressWarnings("unchecked")
  public static <T> T recorder(Class<T> type, List<List<Object>> calls) {
    // Every method answers null, which suits void interfaces such as Promise and the event
    // emitter.
    return (T) Proxy.newProxyInstance(JsSide.class.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
      List<Object> call = new ArrayList<>();
      call.add(method.getName());
      // args is null for methods without parameters; such a call is then recorded as just its
      // name.
      if (args != null) {
        call.addAll(Arrays.asList(args));
      }
      // The call is recorded on whichever thread it comes from; AliPayModuleTest's overriding list
      // relies on that to see the thread.
      calls.add(call);
      return null;
    });
  }

  /** Runs the main looper until done holds, for at most ten seconds. */
  public static void await(BooleanSupplier done) throws InterruptedException {
    // Uses the wall clock, not Robolectric's clock, so the ten-second limit holds even after a
    // test advances SystemClock.
    long end = System.currentTimeMillis() + 10_000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      // Idling runs the tasks posted to the paused main looper, such as results that background
      // work hands back; the 20 ms sleep then lets other threads move on.
      shadowOf(android.os.Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    // Checked once more after the loop, so a condition met during the last pass still passes;
    // otherwise the test fails with "timed out".
    assertTrue("timed out", done.getAsBoolean());
  }
}
