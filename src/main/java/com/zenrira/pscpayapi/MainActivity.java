/*
 * Returns "main" as the JavaScript component name, so React Native renders the component the
 * bundle registered under that name.
 */
package com.zenrira.pscpayapi;

import com.facebook.react.ReactActivity;

/**
 * The React Native screen, opened once the privacy policy is accepted.
 */
public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "main";
    }
}
