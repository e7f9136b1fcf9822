/*
 * Finds the launcher activity through the package manager instead of naming it. It waits until the
 * screen shows either policy HTML or a toast. It then prints, in a fixed order, the screen class,
 * the WebView content or the toast, the button texts, and the effect of the pressed button. Last
 * comes each package registered on MainApplication's host, with its module names. Everything goes
 * to standard output, so the result is read from the test run's console.
 */
package com.zenrira.pscpayapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.soloader.SoLoader;
import com.zenrira.pscpayapi.stubs.PolicyServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches the app's launcher activity against the policy server
 * stand-in serving the file named by -Dpolicy, prints what the screen shows, presses the button
 * named by -Dpress (accept or cancel), and prints the native modules that MainApplication's host
 * registers. Surefire runs it only when asked for with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

  @Test
  public void start() throws Exception {
    // Without -Dpolicy it serves stubs/policy.html, resolved against the working directory.
    MockWebServer server = PolicyServer.start(new File(System.getProperty("policy", "stubs/policy.html")));
    Application app = RuntimeEnvironment.getApplication();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Activity screen = Robolectric.buildActivity(
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    WebView webView = screen.findViewById(R.id.privacy_webview);
    // Stops at whichever comes first, loaded HTML or a failure toast; await fails the run if
    // neither comes within ten seconds.
    JsSide.await(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null || ShadowToast.getLatestToast() != null);
    server.shutdown();
    System.out.println("Screen: " + screen.getClass().getSimpleName());
    if (shadowOf(webView).getLastLoadDataWithBaseURL() != null) {
      System.out.println("WebView: " + shadowOf(webView).getLastLoadDataWithBaseURL().data);
    } else {
      System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }
    Button accept = screen.findViewById(R.id.accept_button);
    Button cancel = screen.findViewById(R.id.cancle_button);
    System.out.println("Buttons: [" + cancel.getText() + "] [" + accept.getText() + "]");

    // Any other value, including the empty default, presses nothing.
    String press = System.getProperty("press", "");
    if (press.equals("accept")) {
      accept.performClick();
      System.out.println("Next activity: " + shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
      System.out.println("agreed_privacy: "
          + app.getSharedPreferences("PrivacyPrefs", Context.MODE_PRIVATE).getBoolean("agreed_privacy", false));
    } else if (press.equals("cancel")) {
      cancel.performClick();
      System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }

    // Test mode lets the instance manager and the modules be created without loading native
    // libraries.
    SoLoader.setInTestMode();
    ReactApplicationContext context = new ReactApplicationContext(app);
    for (ReactPackage reactPackage : ((ReactApplication) app).getReactNativeHost().getReactInstanceManager().getPackages()) {
      Collection<String> names = new ArrayList<>();
      // A TurboReactPackage lists its modules through its module infos without creating them; any
      // other package is asked to create its modules so their names can be read.
      if (reactPackage instanceof TurboReactPackage) {
        // The key set replaces the empty list on this branch, so nothing is added to it.
        names = ((TurboReactPackage) reactPackage).getReactModuleInfoProvider().getReactModuleInfos().keySet();
      } else {
        for (NativeModule module : reactPackage.createNativeModules(context)) {
          names.add(module.getName());
        }
      }
      System.out.println(reactPackage.getClass().getSimpleName() + ": " + names);
    }
  }
}
