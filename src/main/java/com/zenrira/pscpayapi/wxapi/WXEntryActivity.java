/*
 * Takes each intent WeChat sends back, hands it to WeChatModule.handleIntent and finishes at once,
 * so the activity never stays on screen.
 */
package com.zenrira.pscpayapi.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.zenrira.pscpayapi.jsmodule.WeChatModule;

/**
 * WeChat hands its answers to this activity (and to WXPayEntryActivity, an alias of it in the
 * manifest); they go on to the live WeChatModule.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatModule.handleIntent(getIntent());
        finish();
    }
}
