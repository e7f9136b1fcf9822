/*
 * Exposes app helpers to JavaScript as RNDeviceInfo, answering through callbacks. getDeviceVersion
 * reports the installed versionName, and installApp launches the system installer for an APK in
 * the app's files directory. authPurposeAsk and storeAuthAskStatus share a per-purpose
 * SharedPreferences entry and the alertDialog field: the first shows a top-aligned dialog while no
 * choice is stored, and the second records the choice and closes it.
 */
package com.zenrira.pscpayapi.jsmodule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.zenrira.pscpayapi.R;

import java.io.File;

public class RNDeviceModule extends ReactContextBaseJavaModule {

    /**
     * Flags 0 requests no extra package fields; callers must still handle the checked
     * NameNotFoundException.
     */
    private PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        return reactApplicationContext.getPackageManager().getPackageInfo(reactApplicationContext.getPackageName(), 0);
    }

    ReactApplicationContext reactApplicationContext;
    /**
     * Holds the dialog shown by authPurposeAsk so a later call or storeAuthAskStatus can dismiss
     * it; null when none is open.
     */
    AlertDialog alertDialog;
    public RNDeviceModule(@Nullable ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactApplicationContext = reactContext;
    }

    @NonNull
    @Override
    public String getName() {
        return "RNDeviceInfo";
    }

    @ReactMethod
    public void getDeviceVersion(Callback nativeCallback) {
        try {
            PackageInfo packageInfo = getPackageInfo();
            String versionName = packageInfo.versionName;
            // The first argument is the status tag JS branches on: "success" with the version
            // name, or "error" with null.
            nativeCallback.invoke("success", versionName);
        } catch (PackageManager.NameNotFoundException e) {
            nativeCallback.invoke("error", null);
        }
    }

    @ReactMethod
    public void installApp(String fileName, Callback nativeCallback) {
        try {
            // 获取本地apk文件路径
            File file = new File(reactApplicationContext.getFilesDir(), fileName);

            // fileName resolves under getFilesDir(), so "update.apk" becomes
            // <filesDir>/update.apk; this path is used only on the pre-N branch.
            String localApkPath = file.getAbsolutePath();
            // 检查是否有安装权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android 8 the user must allow this app to install packages. If not, this
                // package's settings screen opens, JS gets "unknowAppUpdate", and the install must
                // be retried after the grant.
                if (!reactApplicationContext.getPackageManager().canRequestPackageInstalls()) {
                    // 引导用户到设置页面授予权限
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                            .setData(Uri.parse("package:" + reactApplicationContext.getPackageName()));
                    // Starting an activity from the application context requires
                    // FLAG_ACTIVITY_NEW_TASK, which each startActivity here sets.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    reactApplicationContext.startActivity(intent);
                    nativeCallback.invoke("unknowAppUpdate");
                    return;
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri apkUri = FileProvider.getUriForFile(reactApplicationContext, "com.zenrira.pscpayapi.fileprovider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(apkUri, "application/vnd.android.package-archive")
                        .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                reactApplicationContext.startActivity(intent);
                // "success" means only that the installer was launched, not that installation
                // finished.
                nativeCallback.invoke("success");
            } else {
                Uri apkUri = Uri.parse("file://" + localApkPath);
                Intent intent = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(apkUri, "application/vnd.android.package-archive")
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                reactApplicationContext.startActivity(intent);
                nativeCallback.invoke("success");
            }
        } catch (Exception e) {
            // Any failure, such as a file outside the provider's configured paths, is reported as
            // one string with "error: " prefixed.
            nativeCallback.invoke("error: " + e.getMessage());
        }
    }

    @ReactMethod
    public void authPurposeAsk(String title, String message, String purposeText, Callback nativeCallback) {
        Activity activity = getCurrentActivity();
        // With no foreground Activity this returns without invoking the callback, so JS receives
        // no answer.
        if (activity == null) {
            return;
        }

        // 存储弹窗信息的SharedPreferences
        SharedPreferences sharedPreferences = activity.getSharedPreferences(purposeText, Context.MODE_PRIVATE);

        // 检查本地存储中是否已记录用户的选择
        String storedDecision = sharedPreferences.getString(purposeText, "none");
        // The stored decision reaches JS before any dialog appears. "none" means nothing is stored
        // yet, and only then is the dialog shown.
        nativeCallback.invoke(storedDecision);

        if ("none".equals(storedDecision)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            // 使用 LayoutInflater 加载自定义布局
            LayoutInflater inflater = LayoutInflater.from(activity);
            View customDialogView = inflater.inflate(R.layout.custom_alert_dialog, null);

            // 获取自定义布局中的视图组件
            TextView titleTextView = customDialogView.findViewById(R.id.title);
            TextView messageTextView = customDialogView.findViewById(R.id.message);

            // 设置文本
            titleTextView.setText(title);
            messageTextView.setText(message);

            // 设置自定义布局到 AlertDialog
            messageTextView.setTextColor(Color.RED);
            builder.setView(customDialogView);

            // 创建 AlertDialog
            // A dialog still showing from an earlier call is closed before this one replaces it.
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            alertDialog = builder.create();

            // 显示弹窗并设置位置为顶部
            Window window = alertDialog.getWindow();
            if (window != null) {
                // Gravity.TOP with y = 0 pins the dialog to the top edge instead of the centre.
                window.setGravity(Gravity.TOP);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.y = 0; // 距离顶部的偏移量
                window.setAttributes(layoutParams);
            }

            alertDialog.show();
        }
    }

    @ReactMethod
    public void storeAuthAskStatus(String purposeText, String status) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        // 存储弹窗信息的SharedPreferences
        SharedPreferences sharedPreferences = activity.getSharedPreferences(purposeText, Context.MODE_PRIVATE);
        // 编辑 SharedPreferences，存储用户选择的状态
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Both the preferences file and the key are named by purposeText, matching the lookup in
        // authPurposeAsk; apply writes asynchronously.
        editor.putString(purposeText, status);
        editor.apply();

        // 如果对话框已经显示，手动关闭对话框
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;  // 关闭后置空
        }
    }
}
