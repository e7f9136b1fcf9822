/*
 * Exposes a promise-based payment call to JavaScript as AliPayRTC. pay reads seven string fields
 * from the JS map and joins them into a quoted key=value order string with a fixed return_url. It
 * passes that string to the SDK's PayTask on a new thread, then settles the promise on the main
 * looper.
 */
package com.zenrira.pscpayapi.jsmodule;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

public class AliPayModule extends ReactContextBaseJavaModule {

    public AliPayModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AliPayRTC"; // 确保这个名字与 JavaScript 代码中的名称一致
    }

    @ReactMethod
    public void pay(ReadableMap params, Promise promise) {
        // PayTask needs the foreground Activity, so without one the promise is rejected at once
        // and no thread starts.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            promise.reject("ERROR", "Current activity is null");
            return;
        }

        try {
            // 从 params 中获取参数
            String partner = params.getString("partner");
            String seller_id = params.getString("seller_id");
            String out_trade_no = params.getString("out_trade_no");
            String subject = params.getString("subject");
            String body = params.getString("body");
            String total_fee = params.getString("total_fee");
            String notify_url = params.getString("notify_url");

            // 生成 orderInfo 字符串
            String orderInfo = "partner=\"" + partner + "\"&seller_id=\"" + seller_id +
                    "\"&out_trade_no=\"" + out_trade_no + "\"&subject=\"" + subject +
                    "\"&body=\"" + body + "\"&total_fee=\"" + total_fee +
                    "\"&notify_url=\"" + notify_url + "\"&return_url=\"alipay112558567://callback\"";

            // 在后台线程中执行支付操作
            new Thread(() -> {
                // payV2 runs synchronously until the payment flow returns, which is why it runs on
                // its own thread rather than the bridge thread.
                PayTask alipay = new PayTask(currentActivity);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                // 在主线程上返回结果
                new Handler(Looper.getMainLooper()).post(() -> {
                    String resultStatus = result.get("resultStatus");
                    // Only status "9000" resolves, with the SDK's result string. Any other status,
                    // including a missing one, rejects with that status as the code and memo as
                    // the message.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 支付成功
                        promise.resolve(result.get("result"));
                    } else {
                        // 支付失败
                        promise.reject(resultStatus, result.get("memo"));
                    }
                });
            }).start();

        } catch (Exception e) {
            // Only errors raised while reading params or starting the thread land here; anything
            // thrown later on the worker thread does not reach this catch.
            promise.reject("ERROR", "Error generating orderInfo", e);
        }
    }

    /**
     * Builds the same string as pay from a HashMap; an absent key becomes the text "null" between
     * the quotes, as concatenation renders null that way.
     */
    private String generateOrderInfoString(HashMap<String, String> params) {
        String partner = params.get("partner");
        String seller_id = params.get("seller_id");
        String out_trade_no = params.get("out_trade_no");
        String subject = params.get("subject");
        String body = params.get("body");
        String total_fee = params.get("total_fee");
        String notify_url = params.get("notify_url");

        return "partner=\"" + partner + "\"&seller_id=\"" + seller_id +
                "\"&out_trade_no=\"" + out_trade_no + "\"&subject=\"" + subject +
                "\"&body=\"" + body + "\"&total_fee=\"" + total_fee +
                "\"&notify_url=\"" + notify_url + "\"&return_url=\"alipay112558567://callback\"";
    }
}
