/*
 * Tests RNDeviceModule's callbacks with a resumed activity. It covers the version lookup, APK
 * installs with and without permission to install unknown apps, and authPurposeAsk's dialog, which
 * shows until a status is stored for its key. Each callback is a lambda that adds its argument
 * array to answers, giving one entry per answer. JUnit builds a new instance for each test, so
 * every test gets a fresh activity, JsSide and module.
 */
package com.zenrira.pscpayapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.widget.TextView;

import com.zenrira.pscpayapi.jsmodule.RNDeviceModule;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RNDeviceModuleTest {

  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  /**
   * The activity is resumed into this JsSide, so the module has a current activity.
   */
  private final RNDeviceModule device = new JsSide(activity).module("RNDeviceInfo");
  private final List<List<Object>> answers = new ArrayList<>();

  private Intent nextStarted() {
    // Takes and removes the next started intent from Robolectric's record.
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  @Test
  public void getDeviceVersionAnswersTheManifestVersionName() {
    device.getDeviceVersion(args -> answers.add(Arrays.asList(args)));
    assertEquals(List.of(List.of("success", "1.0")), answers);
  }

  @Test
  public void installAppWithoutThePermissionOpensItsSettings() {
    device.installApp("app.apk", args -> answers.add(Arrays.asList(args)));
    // Without the permission, the callback gets unknowAppUpdate and the user is sent to the
    // settings page for installing unknown apps.
    assertEquals(List.of(List.of("unknowAppUpdate")), answers);
    Intent settings = nextStarted();
    assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
    // The package: URI points that settings page at this app's own entry.
    assertEquals("package:com.zenrira.pscpayapi", settings.getDataString());
  }

  @Test
  public void installAppOpensTheInstallerOnTheFileProviderUri() throws Exception {
    // Robolectric's package manager refuses package installs unless this flag is set, so the flag
    // lets installApp reach the installer.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
    // The APK must exist under getFilesDir(); one byte is enough, since only the intent is
    // checked.
    Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "app.apk").toPath(), new byte[] {1});
    device.installApp("app.apk", args -> answers.add(Arrays.asList(args)));
    assertEquals(List.of(List.of("success")), answers);
    Intent installer = nextStarted();
    assertEquals(Intent.ACTION_VIEW, installer.getAction());
    // The authority and the files/ segment come from the app's FileProvider setup, which maps
    // getFilesDir().
    assertEquals("content://com.zenrira.pscpayapi.fileprovider/files/app.apk", installer.getDataString());
    assertEquals("application/vnd.android.package-archive", installer.getType());

    answers.clear();
    // A relative path leading out of the files directory gets an answer starting "error: " instead
    // of success.
    device.installApp("../outside.apk", args -> answers.add(Arrays.asList(args)));
    assertTrue(answers.toString(), ((String) answers.get(0).get(0)).startsWith("error: "));
  }

  @Test
  public void askShowsTheDialogUntilAStatusIsStored() {
    device.authPurposeAsk("相机", "用于扫码", "camera", args -> answers.add(Arrays.asList(args)));
    assertEquals(List.of(List.of("none")), answers);
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals("相机", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
    TextView message = dialog.findViewById(R.id.message);
    assertEquals("用于扫码", message.getText().toString());
    // The purpose text is expected in red.
    assertEquals(Color.RED, message.getCurrentTextColor());

    // Storing a status for the key closes the open dialog, and the status is remembered for later
    // asks.
    device.storeAuthAskStatus("camera", "granted");
    assertFalse(dialog.isShowing());
    // The reset means the null check below proves that no new dialog was shown.
    ShadowDialog.reset();
    device.authPurposeAsk("相机", "用于扫码", "camera", args -> answers.add(Arrays.asList(args)));
    // The second ask answers with the stored status instead of none.
    assertEquals(List.of("granted"), answers.get(1));
    assertNull(ShadowDialog.getLatestDialog());
  }
}
