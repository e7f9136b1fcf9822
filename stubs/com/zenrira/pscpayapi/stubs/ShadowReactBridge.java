// Stand-in for React Native's native runtime, which cannot load on a JVM: ReactBridge.staticInit()
// loads no native library and does nothing.
package com.zenrira.pscpayapi.stubs;

import com.facebook.react.bridge.ReactBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ReactBridge.class, isInAndroidSdk = false)
public class ShadowReactBridge {

  @Implementation
  protected static void staticInit() {}
}
