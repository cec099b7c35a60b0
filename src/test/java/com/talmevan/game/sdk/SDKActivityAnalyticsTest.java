/*
 * Tests how the activity starts the analytics SDKs and forwards game events to them. The SDKs
 * start only after OnAgreementFinish and RequestPermission, each SDK once, using the keys in
 * PackageInfo.json. JSON events from the game are then mapped onto each SDK's calls, and the tests
 * read those calls back from the log tags htsy, Tracking and 巨量日志：. Further tests cover the
 * channel read from the APK, the lifecycle calls, and the heartbeat as the app goes into and out
 * of the background and the screen turns off and on.
 */
package com.talmevan.game.sdk;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.talmevan.game.CustomUnityPlayerActivity;
import com.talmevan.game.GameTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SDKActivityAnalyticsTest extends GameTestBase {

    /** The game's first calls: the player agreed, and no permission dialog is asked for. */
    private void startSdks() {
        game.OnAgreementFinish("1");
        game.RequestPermission("0");
    }

    /** PackageInfo.json as shipped, but with an empty Umeng key. */
    public static class NoUmengKeyGame extends CustomUnityPlayerActivity {
        @Override
        public String getJson(String fileName) {
            // Blanks only the Umeng key in the returned JSON and leaves the other keys as shipped.
            return super.getJson(fileName).replace("placeholder-umeng-key", "");
        }
    }

    @Test
    public void permissionDialogComesOncePerInstallAndTheSdksStartAfterIt() {
        game.OnAgreementFinish("1");
        // A following "0" does not stop the next call from asking for READ_PHONE_STATE.
        game.OnAgreementFinish("0");
        game.RequestPermission("1");
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        // Nothing has started until the permission answer arrives, and a denial still starts the
        // SDKs.
        assertFalse(log("htsy").contains("\nInitUmeng"));
        game.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(log("htsy").contains("\nInitUmeng"));

        // A second activity in the same install is not asked again, yet it still starts the SDKs.
        // ShadowLog keeps the first activity's lines, hence a count of 2.
        CustomUnityPlayerActivity next = Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup().get();
        next.OnAgreementFinish("1");
        next.RequestPermission("1");
        assertNull(shadowOf(next).getLastRequestedPermission());
        assertEquals(2, count(log("htsy"), "\nInitUmeng"));
    }

    @Test
    public void requestPermissionBeforeTheAgreementThrows() {
        // OnAgreementFinish must come first; without it RequestPermission throws
        // NullPointerException.
        assertThrows(NullPointerException.class, () -> game.RequestPermission("1"));
    }

    @Test
    public void eachSdkStartsOnceFromPackageInfo() {
        startSdks();
        // A second start call must not start anything twice.
        game.InitAnalysisSDK();
        String htsy = log("htsy");
        // The leading line break keeps the application's earlier PreInitUmeng line out of the
        // count.
        assertEquals(1, count(htsy, "\nInitUmeng: appKey: placeholder-umeng-key"));
        assertEquals(1, count(htsy, "InitReyun: appKey: placeholder-reyun-key"));
        assertEquals(1, count(htsy, "InitJuliang: appKey: 000000"));
        assertEquals(1, count(log("Tracking"), "init appKey=placeholder-reyun-key channelId=placeholder-channel"));
        assertTrue(log("巨量日志：").contains("init aid=000000 channel=placeholder-channel appName=placeholder-app"));
    }

    @Test
    public void anEmptyKeySkipsOnlyThatSdkAndItsEventsAreDropped() {
        // Replaces the activity from GameTestBase. That activity never started the SDKs, so its
        // log has no Init lines.
        game = Robolectric.buildActivity(NoUmengKeyGame.class).setup().get();
        startSdks();
        String htsy = log("htsy");
        assertFalse(htsy.contains("\nInitUmeng"));
        assertTrue(htsy.contains("InitReyun") && htsy.contains("InitJuliang"));
        game.SetUmengEventEx("{\"eventId\":\"level_up\",\"data\":{\"level\":3}}");
        // With Umeng skipped, its events are dropped with the not-started message.
        assertTrue(log("htsy").contains("友盟还未初始化"));
    }

    @Test
    public void umengEventsGoOutOnlyAfterStartAndBadJsonIsLogged() {
        game.SetUmengEventEx("{\"eventId\":\"early\",\"data\":{}}");
        // Before the start, the event is dropped and the message is logged once.
        assertEquals(1, count(log("htsy"), "友盟还未初始化"));
        startSdks();
        // Nested data objects are accepted; only a missing data field counts as a parameter error.
        game.SetUmengEventEx("{\"eventId\":\"level_up\",\"data\":{\"level\":3,\"role\":{\"id\":1}}}");
        assertEquals(1, count(log("htsy"), "友盟还未初始化"));
        assertFalse(log("htsy").contains("友盟参数异常"));
        game.SetUmengEventEx("{\"eventId\":\"no_data\"}");
        assertTrue(log("htsy").contains("友盟参数异常"));
    }

    @Test
    public void reyunEventsReachTrackingWithTheirValues() {
        // There is no startSdks call here: Reyun events reach Tracking without the start sequence.
        game.SetReyunEvent("{\"func\":\"setEvent\",\"eventId\":\"open_shop\",\"data\":{\"tab\":\"gems\"}}");
        game.SetReyunEvent("{\"func\":\"setQuest\",\"questId\":\"q1\",\"questStatus\":\"c\",\"questType\":\"main\",\"level\":\"5\"}");
        game.SetReyunEvent("{\"func\":\"setEconomy\",\"itemName\":\"sword\",\"itemAmount\":\"2\",\"itemTotalPrice\":\"9.5\",\"level\":\"7\"}");
        game.SetReyunEvent("{\"func\":\"setPayment\",\"transactionId\":\"T1\",\"paymentType\":\"alipay\",\"currencyType\":\"CNY\","
                + "\"currencyAmount\":\"6\",\"virtualCoinAmount\":\"60\",\"iapName\":\"gems\",\"level\":\"3\",\"iapAmount\":\"1\"}");
        game.SetReyunEvent("{\"func\":\"setRegisterWithAccountID\",\"accountId\":\"u1\",\"accountType\":\"phone\",\"gender\":\"F\","
                + "\"age\":\"20\",\"serverName\":\"s1\",\"roleName\":\"Ann\"}");
        game.SetReyunEvent("{\"func\":\"setLoginWithAccountID\",\"accountId\":\"u1\",\"level\":\"8\",\"gender\":\"M\","
                + "\"serverName\":\"s1\",\"roleName\":\"Ann\",\"age\":\"20\"}");
        String tracking = log("Tracking");
        assertTrue(tracking.contains("setEvent open_shop {tab=gems}"));
        assertTrue(tracking.contains("setQuest q1 c main 5"));
        assertTrue(tracking.contains("setEconomy sword 2 9.5 7"));
        // Currency and coin amounts are parsed as floating point, hence 6.0 and 60.0. The login
        // line orders its fields as account, level, server, role, gender, age.
        assertTrue(tracking.contains("setPayment T1 alipay CNY 6.0 60.0 gems 3 1"));
        assertTrue(tracking.contains("setRegisterWithAccountID u1 phone F 20 s1 Ann"));
        assertTrue(tracking.contains("setLoginWithAccountID u1 8 s1 Ann M 20"));
    }

    @Test
    public void reyunBadValuesKeepTheDefaultsAndBadJsonIsDropped() {
        game.SetReyunEvent("{\"func\":\"setQuest\",\"questId\":\"q1\",\"questStatus\":\"c\",\"questType\":\"main\",\"level\":\"x\"}");
        game.SetReyunEvent("{\"func\":\"setEconomy\",\"itemName\":\"sword\",\"itemAmount\":\"abc\",\"itemTotalPrice\":\"9.5\",\"level\":\"7\"}");
        game.SetReyunEvent("{\"func\":\"setRegisterWithAccountID\",\"accountId\":\"u1\",\"accountType\":\"phone\",\"gender\":\"X\","
                + "\"age\":\"20\",\"serverName\":\"s1\",\"roleName\":\"Ann\"}");
        game.SetReyunEvent("{\"func\":\"setEvent\",\"eventId\":\"open_shop\"}");
        game.SetReyunEvent("not json");
        String tracking = log("Tracking");
        // One unparsable number leaves the event at its defaults. Level x turns the quest into
        // status f and level 0, and itemAmount abc also drops the valid price and level to 0.0 and
        // 0.
        assertTrue(tracking.contains("setQuest q1 f main 0"));
        assertTrue(tracking.contains("setEconomy sword 1 0.0 0"));
        // An unknown gender becomes UNKNOWN.
        assertTrue(tracking.contains("setRegisterWithAccountID u1 phone UNKNOWN"));
        assertFalse(tracking.contains("setEvent"));
        // Only the missing data field and the non-JSON text count as parameter errors; bad numbers
        // fall back to defaults without that message.
        assertEquals(2, count(log("htsy"), "热云参数异常"));
    }

    @Test
    public void juliangEventsReachAppLogOnlyAfterStart() {
        game.SetJuliangEvent("{\"func\":\"gameInitInfo\",\"name\":\"early\"}");
        // Before the start the event is refused, and the assert at the end checks that its name
        // never reached the 巨量日志： log.
        assertTrue(log("htsy").contains("巨量SDK还未初始化"));
        startSdks();
        game.SetJuliangEvent("{\"func\":\"onEventV3\",\"eventId\":\"open_shop\",\"data\":{\"tab\":\"gems\"}}");
        game.SetJuliangEvent("{\"func\":\"onEventRegister\",\"registerType\":\"phone\"}");
        game.SetJuliangEvent("{\"func\":\"onEventPurchase\",\"itemType\":\"gem\",\"item\":\"gems\",\"itemID\":\"g1\",\"itemNumber\":\"2\","
                + "\"payType\":\"alipay\",\"currencyType\":\"CNY\",\"success\":\"1\",\"currencyNum\":\"6\"}");
        game.SetJuliangEvent("{\"func\":\"levelUp\",\"level\":\"9\"}");
        game.SetJuliangEvent("{\"func\":\"gameInitInfo\",\"name\":\"Ann\"}");
        String appLog = log("巨量日志：");
        // Each func maps to onEventV3 with a fixed event name. itemNumber, currencyNum and level
        // are written as JSON numbers, and success "1" is written as true.
        assertTrue(appLog.contains("onEventV3 open_shop {\"tab\":\"gems\"}"));
        assertTrue(appLog.contains("onEventV3 register {\"method\":\"phone\",\"is_success\":true}"));
        assertTrue(appLog.contains("onEventV3 purchase {\"content_type\":\"gem\",\"content_name\":\"gems\",\"content_id\":\"g1\","
                + "\"content_num\":2,\"payment_channel\":\"alipay\",\"currency\":\"CNY\",\"is_success\":true,\"currency_amount\":6}"));
        assertTrue(appLog.contains("onEventV3 update_level {\"lev\":9}"));
        // gameInitInfo sets the user unique ID to the name.
        assertTrue(appLog.contains("setUserUniqueID Ann"));
        assertFalse(appLog.contains("early"));
        // A non-numeric level is not caught, so NumberFormatException reaches the caller.
        assertThrows(NumberFormatException.class, () -> game.SetJuliangEvent("{\"func\":\"levelUp\",\"level\":\"x\"}"));
    }

    @Test
    public void sdkPackIdIsTheApkChannelOrEmpty() throws Exception {
        // With no channel in the APK, the pack ID is empty.
        assertEquals("", game.GetSDKPackID(""));
        installApkWithChannel("bytedance_hume");
        // This channel value also yields an empty ID, while toutiao_01 comes back as it is.
        assertEquals("", game.GetSDKPackID(""));
        installApkWithChannel("toutiao_01");
        assertEquals("toutiao_01", game.GetSDKPackID(""));
    }

    /** Installs an APK into which distribution wrote the channel. */
    private void installApkWithChannel(String channel) throws Exception {
        File apk = File.createTempFile("base", ".apk", game.getCacheDir());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
            // The channel is stored as the ZIP archive comment at the end of the file.
            zip.setComment(channel);
        }
        // Points the app's sourceDir at the new APK so that GetSDKPackID reads it.
        game.getApplicationInfo().sourceDir = apk.getPath();
    }

    @Test
    public void lifecycleFeedsTheSdksAndTheHeartbeatRestartsAfterTheBackground() {
        startSdks();
        controller.pause().stop();
        // Pause and stop are passed to the 巨量日志： log with the activity name.
        assertTrue(log("巨量日志：").contains("onPause CustomUnityPlayerActivity"));
        controller.restart().resume();
        // Stopped while still in the foreground: the heartbeat goes on as it was.
        assertEquals(1, count(log("Tracking"), "startHeartBeat"));

        ActivityManager am = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                game.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Marks the process as cached, so the next stop counts as going to the background and the
        // return restarts the heartbeat.
        shadowOf(am).setProcesses(Collections.singletonList(process));
        controller.pause().stop().restart().resume();
        assertEquals(2, count(log("Tracking"), "startHeartBeat"));
        // The resume from setup came before the SDKs started, so only the two later resumes are
        // logged.
        assertEquals(2, count(log("巨量日志："), "onResume CustomUnityPlayerActivity"));
    }

    @Test
    public void screenOffPausesTheHeartbeatAndUnlockResumesIt() {
        startSdks();
        idle();
        // Matching whole messages keeps startHeartBeat and the paused line out of the count.
        int beats = count(log("Tracking"), "\nheartbeat\n");
        game.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertTrue(log("Tracking").contains("screen off, heartbeat paused"));
        game.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        // Unlocking sends exactly one heartbeat beyond those counted before the screen went off.
        assertEquals(beats + 1, count(log("Tracking"), "\nheartbeat\n"));
    }
}
