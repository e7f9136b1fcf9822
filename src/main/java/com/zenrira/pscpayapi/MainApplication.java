/*
 * Supplies React Native's host for the whole app. One ReactNativeHost is built with the
 * application. It loads the bundle's "index" entry module, registers React Native's core package
 * together with MyPackage, and keeps developer support off.
 */
package com.zenrira.pscpayapi;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import java.util.Arrays;
import java.util.List;

/**
 * Its ReactNativeHost registers MyPackage beside React Native's own modules.
 */
public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // False means no developer menu and no dev-server loading, so the JavaScript comes
            // from the bundled file.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // MyPackageTest checks that both packages reach the instance manager this host builds.
            return Arrays.asList(new MainReactPackage(), new MyPackage());
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        // The same host is returned on every call, so every caller shares one instance manager.
        return mReactNativeHost;
    }
}
