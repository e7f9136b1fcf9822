/*
 * Registers a native module named CustomNativeModule that holds the React context and a Promise
 * stored through setPermissionPromise.
 */
package com.zenrira.pscpayapi.jsmodule;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class BaseModule extends ReactContextBaseJavaModule {

    ReactApplicationContext reactApplicationContext;
    /**
     * Each setPermissionPromise call replaces this, so only the latest promise is kept.
     */
    Promise permissionPromise;

    public void setPermissionPromise(Promise permissionPromise) {
        this.permissionPromise = permissionPromise;
    }

    public BaseModule(@Nullable ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactApplicationContext = reactContext;
    }

    @NonNull
    @Override
    public String getName() {
        return "CustomNativeModule";
    }
}
