/*
 * Checks how the app registers its native code. MyPackage must give exactly four modules under the
 * names JavaScript calls, and no view managers. The application that Robolectric builds from the
 * manifest must expose a host whose instance manager holds both MyPackage and MainReactPackage.
 */
package com.zenrira.pscpayapi;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyPackageTest {

  @Test
  public void givesTheFourModulesByTheirJavaScriptNames() {
    JsSide js = new JsSide(null);
    // The size check catches an extra module; a duplicate name would shrink the map and fail here
    // too.
    assertEquals(4, js.modules.size());
    for (String name : new String[] {"CustomNativeModule", "WeChatRTC", "RNDeviceInfo", "AliPayRTC"}) {
      assertEquals(name, js.modules.get(name).getName());
    }
    assertTrue(new MyPackage().createViewManagers(js.context).isEmpty());
  }

  @Test
  public void mainApplicationsHostRegistersMyPackage() {
    // Test mode lets the instance manager be built without loading native libraries.
    SoLoader.setInTestMode();
    // Robolectric instantiates the manifest's application class, so this is MainApplication and
    // the cast holds.
    ReactApplication app = (ReactApplication) RuntimeEnvironment.getApplication();
    List<String> packages = new ArrayList<>();
    for (ReactPackage reactPackage : app.getReactNativeHost().getReactInstanceManager().getPackages()) {
      packages.add(reactPackage.getClass().getSimpleName());
    }
    assertTrue(packages.toString(), packages.contains("MyPackage"));
    assertTrue(packages.toString(), packages.contains("MainReactPackage"));
  }
}
