// Stand-in for the WeChat app: installs a com.tencent.mm package into Robolectric's package manager
// with the open-SDK meta-data that the WeChat SDK reads, so that registerApp, isWXAppInstalled and
// sendReq run through the real SDK. What WeChat would receive stays in Robolectric's record of
// started activities and sent broadcasts; it answers nothing, so no payment is ever paid.
package com.zenrira.pscpayapi.stubs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import static org.robolectric.Shadows.shadowOf;

public class WeChatApp {

  public static final String PACKAGE = "com.tencent.mm";
  public static final int SDK_VERSION = 0x28000000;
  public static final String PAY_ENTRY = PACKAGE + ".PayEntry";

  public static void install(Context context) {
    Bundle metaData = new Bundle();
    metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", SDK_VERSION);
    metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PAY_ENTRY);
    PackageInfo info = new PackageInfo();
    info.packageName = PACKAGE;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = PACKAGE;
    info.applicationInfo.metaData = metaData;
    shadowOf(context.getPackageManager()).installPackage(info);
  }
}
