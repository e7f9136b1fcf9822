package com.zenrira.pscpayapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Privacy screen shown before MainActivity. Once the user accepts, the flag in PrivacyPrefs
 * forwards every later launch straight to MainActivity.
 */
public class PrivacyPolicyActivity extends Activity {

    private static final String PREFS_NAME = "PrivacyPrefs";
    private static final String AGREED_KEY = "agreed_privacy";
    private static final String PRIVACY_POLICY_URL = "https://api.store.example/sssk/erp/api/client/biz/my/informationInfo?type=4&appId=YOUR_WECHAT_APP_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        WebView webView = findViewById(R.id.privacy_webview);
        Button acceptButton = findViewById(R.id.accept_button);
        Button cancleButton = findViewById(R.id.cancle_button);
        // MODE_PRIVATE makes the preferences file readable only by this app.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        // Enable JavaScript in WebView
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        // Fetch privacy policy content from server
        fetchPrivacyPolicy(webView);

        // Check if the user has already agreed to the privacy policy
        boolean agreed = settings.getBoolean(AGREED_KEY, false);
        if (agreed) {
            startMainActivity();
        }

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save user's agreement to SharedPreferences
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean(AGREED_KEY, true);
                // apply() writes to disk asynchronously, but the in-memory value changes at once,
                // so a getBoolean that follows already sees true.
                editor.apply();

                // Launch MainActivity
                startMainActivity();
            }
        });

        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show a message that the user disagreed with the privacy policy
                Toast.makeText(PrivacyPolicyActivity.this, "您已选择不同意隐私政策，应用将退出。", Toast.LENGTH_SHORT).show();

                // Delay app exit to ensure Toast is displayed
                new Handler().postDelayed(() -> {
                    // Exit the app
                    finishAffinity();
                    // finishAffinity closes this task's activities, then System.exit(0) ends the
                    // process. The 2000 ms delay before this step gives the toast time to appear.
                    System.exit(0);
                }, 2000); // 2000ms = 2 seconds delay
            }
        });
    }

    /**
     * OkHttp runs the callbacks on a background thread. Every outcome is posted back with
     * runOnUiThread because the WebView and Toast must be used on the main thread.
     */
    private void fetchPrivacyPolicy(WebView webView) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(PRIVACY_POLICY_URL)
                .header("Cache-Control", "no-cache")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Handle failure
                runOnUiThread(() -> Toast.makeText(PrivacyPolicyActivity.this, "加载隐私政策失败", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // body().string() reads and consumes the whole body, so it can be read only
                    // once.
                    String responseData = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(responseData);
                        // Expects {"data":{"content":"<html>"}}. A missing key throws
                        // JSONException and shows the same toast as an unsuccessful HTTP status.
                        String content = jsonObject.getJSONObject("data").getString("content");
                        // Load privacy policy content into WebView on the main thread
                        runOnUiThread(() -> webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null));
                    } catch (JSONException e) {
                        // Handle JSON parsing error
                        runOnUiThread(() -> Toast.makeText(PrivacyPolicyActivity.this, "无法获取隐私政策内容", Toast.LENGTH_SHORT).show());
                    }
                } else {
                    // Handle unsuccessful response
                    response.close(); // the unread body would otherwise hold the connection
                    runOnUiThread(() -> Toast.makeText(PrivacyPolicyActivity.this, "无法获取隐私政策内容", Toast.LENGTH_SHORT).show());
                }
            }
        });
    }

    private void startMainActivity() {
        // finish() removes this screen, so Back from MainActivity does not return here.
        Intent intent = new Intent(PrivacyPolicyActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
