/*
 * Registers the app's four native modules with React Native. The bridge calls createNativeModules
 * with the application context and exposes each returned module to JavaScript under its getName
 * value.
 */
package com.zenrira.pscpayapi;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.zenrira.pscpayapi.jsmodule.AliPayModule;
import com.zenrira.pscpayapi.jsmodule.BaseModule;
import com.zenrira.pscpayapi.jsmodule.RNDeviceModule;
import com.zenrira.pscpayapi.jsmodule.WeChatModule;

import java.util.ArrayList;
import java.util.List;

public class MyPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    List<NativeModule> modules = new ArrayList<>();
    modules.add(new BaseModule(reactContext));
    modules.add(new WeChatModule(reactContext));
    modules.add(new RNDeviceModule(reactContext));
    modules.add(new AliPayModule(reactContext));
    return modules;
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // An empty list means the package adds no native UI components.
    return new ArrayList<>();
  }
}
