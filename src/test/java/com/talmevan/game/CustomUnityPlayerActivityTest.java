/*
 * Robolectric tests of the services that CustomUnityPlayerActivity offers the game: its lifetime
 * and crash reporting, callbacks to Unity, exit and restart, gallery saving, dialogs, device
 * identifiers, the clipboard, brightness and the record check. Each test starts from the activity
 * that GameTestBase sets up. Results are checked through Robolectric shadows or through the log
 * the app writes. Tests that end the process go through expectExit, and two tests install their
 * own shadow for a static Android method.
 */
package com.talmevan.game;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.media.AudioRecord;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomUnityPlayerActivityTest extends GameTestBase {

    @Test
    public void mainActivityLivesFromCreateToDestroyWithBuglyStarted() {
        // setup() has already created the activity, so it is the main activity and Bugly has
        // started. After destroy, the static reference is cleared.
        assertEquals(game, CustomUnityPlayerActivity.GetMainActivity());
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        controller.pause().stop().destroy();
        assertNull(CustomUnityPlayerActivity.GetMainActivity());
    }

    @Test
    public void sendCallbackReachesUnity() {
        game.sendCallback("Login", "ok");
        // A null argument comes through as empty text after the colon.
        game.sendCallback("Logout", null);
        assertTrue(log("Unity").contains("SDKListener.SDKCallback(Login:ok)"));
        assertTrue(log("Unity").contains("SDKListener.SDKCallback(Logout:)"));
    }

    @Test
    public void finishShutsTheSdksDownAndEndsTheProcess() {
        // The SDKs are started first so that finish has something to shut down, and Tracking must
        // log exitSdk.
        game.OnAgreementFinish("1");
        game.RequestPermission("0");
        expectExit(game::finish);
        assertTrue(game.isFinishing());
        assertTrue(log("Tracking").contains("exitSdk"));
    }

    @Test
    public void doRestartSetsTheRelaunchAlarmThenEnds() {
        // The time is taken before doRestart runs, so any trigger time it computes is at or after
        // now, and the check trigger >= now + 3000 holds.
        long now = System.currentTimeMillis();
        expectExit(() -> game.doRestart(3000));
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= now + 3000);
        // The alarm's PendingIntent must relaunch this same activity class.
        Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(CustomUnityPlayerActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(game.isFinishing());
    }

    /** A device's gallery: it reads the image file as BitmapFactory does, then stores the bitmap. */
    @Implements(MediaStore.Images.Media.class)
    public static class DeviceGallery {
        @Implementation
        protected static String insertImage(ContentResolver cr, String imagePath, String name, String description) {
            // Decodes the file and passes the bitmap to the Bitmap overload, so the gallery holds
            // the picture itself.
            return MediaStore.Images.Media.insertImage(cr, BitmapFactory.decodeFile(imagePath), name, description);
        }
    }

    @Test
    @Config(shadows = DeviceGallery.class)
    public void savePhotoPutsTheImageInTheGalleryAndScansIt() throws Exception {
        File photo = new File(game.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 4x4 PNG is written so that decodeFile returns a bitmap rather than null.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CustomUnityPlayerActivity.CallExternalMethod_SavePhoto(photo.getPath());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast is checked, since the app may send others before the scan
        // request.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The scanned path must name a file with content.
        assertTrue(new File(scan.getData().getPath()).length() > 0);
    }

    @Test
    public void showDialogHasTitleContentAndOneButton() {
        game.ShowDialog("提示", "网络异常");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("网络异常", shadowOf(dialog).getMessage().toString());
        // The dialog's single positive button carries the confirm label.
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void deviceIdsComeFromTheDevice() throws Exception {
        // The permission is granted so that the TelephonyManager reads pass the permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        // Each value set on a shadow must come back unchanged from the activity's getters.
        shadowOf(tm).setDeviceId("860000000000001");
        shadowOf(tm).setSubscriberId("460001234567890");
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals("860000000000001", game.getImei());
        assertEquals("460001234567890", game.getImsi());
        assertEquals("a1b2c3d4", CustomUnityPlayerActivity.getAndroidId(game));
        // macAddress gives null until PopApplyPermission is "1", and after that it gives the
        // Android ID.
        assertNull(game.macAddress());
        game.PopApplyPermission = "1";
        assertEquals("a1b2c3d4", game.macAddress());
        WifiManager wifi = (WifiManager) game.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        assertEquals(wifi.getConnectionInfo().getMacAddress(), game.getMacAds());
        // primaryCpuAbi is written straight into ApplicationInfo and must come back as a
        // one-element array.
        game.getApplicationInfo().primaryCpuAbi = "arm64-v8a";
        assertArrayEquals(new String[]{"arm64-v8a"}, game.getPrimaryCpuAbi());
    }

    @Test
    public void clipboardGivesBackWhatWasCopied() throws Exception {
        game.copyTextToClipboard("邀请码 42");
        assertEquals("邀请码 42", game.getTextFromClipboard());
    }

    @Test
    public void setBrightChangesTheWindow() {
        game.SetBright(0.3f);
        // Runs the work queued on the main looper before the window attributes are read.
        idle();
        assertEquals(0.3f, game.getWindow().getAttributes().screenBrightness, 0.0001f);
    }

    /** A device's microphone: its minimum buffer holds whole 16-bit frames. */
    @Implements(AudioRecord.class)
    public static class DeviceAudioRecord {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            // Returns the bytes for a tenth of a second of 16-bit audio: 44100 Hz mono gives 44100
            // / 10 * 1 * 2 = 8820. This is positive for real sample rates, so AudioRecord gets a
            // size and not an error code.
            return sampleRate / 10 * channelCount * 2;
        }
    }

    @Test
    @Config(shadows = DeviceAudioRecord.class)
    public void recordPermissionIsTrueWhenARecordingStarts() {
        // The check passes once the buffer size above lets a recording start.
        assertTrue(game.HasRecordPermission());
    }
}
