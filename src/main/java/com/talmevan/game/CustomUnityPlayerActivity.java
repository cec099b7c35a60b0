/*
 * Exposes Android device, clipboard, gallery, dialog, brightness, restart and microphone-check
 * functions to the Unity game through its launch activity. onCreate stores the running instance in
 * the static mainActivity field, and onDestroy sets it back to null. The static photo-save method
 * and SetBright reach the activity only through that reference, so they work only while an
 * instance is alive. The clipboard manager is cached in a static field the first time text is
 * copied, and reading the clipboard depends on that cache. Device identifiers come from the
 * telephony service, the secure Android ID setting, network interfaces and the Wi-Fi service.
 */
package com.talmevan.game;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.talmevan.game.sdk.SDKActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

/*Unity调用Android方法的中间件*/

public class CustomUnityPlayerActivity extends SDKActivity {

    /**
     * 重启游戏
     * @param delay 延迟时间毫秒数
     */
    public void doRestart(int delay) {
        Log.d("Unity", "========restart " + delay);
        // Schedules the app's own launch intent with AlarmManager at wall-clock time now plus
        // delay. It then finishes and kills the process so the alarm starts a fresh one; for a
        // delay of 2000 the launch fires about two seconds after the kill.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent restartIntent = PendingIntent.getActivity(this, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delay, restartIntent);
        this.finish();
        // Killing the process after finish drops all Java and native state, including the static
        // fields here, so the relaunch starts from scratch.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    static String Tag = CustomUnityPlayerActivity.class.getSimpleName();

    /**
     * Static handle to the live activity, set in onCreate and set to null in onDestroy; it is null
     * at any time outside that span.
     */
    static UnityPlayerActivity mainActivity;

    public static UnityPlayerActivity GetMainActivity() {
        return mainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 保存当前Activity的静态引用，供静态方法使用
        mainActivity = this;

        super.onCreate(savedInstanceState);
        // bugly崩溃日志SDK
        // 第一个参数：Context
        // 第二个参数：在 Bugly 注册的 appId。AppId 是标记注册在 Bugly 中的应用的唯一标识，非 APP ID。
        // 第三个参数：是否开启调试模式，调试模式下会在控制台输出一些日志
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

    }

    @Override
    protected void onDestroy() {
        mainActivity = null;
        super.onDestroy();
    }

    /**
     * 保存图片
     * @param filePath 文件路径
     */
    public static void CallExternalMethod_SavePhoto(String filePath) {
        // Any exception, including a null mainActivity or a failed insert, is only logged.
        try {
            //把文件插入到系统图库
            String imgUri = MediaStore.Images.Media.insertImage(mainActivity.getContentResolver(), filePath, "mengtu", "screenshoot");
            // insertImage returns the new gallery entry's content URI as a string. That URI is
            // resolved to a file path so the media scanner can be told about the file.
            Uri photoUri = Uri.parse(imgUri);
            //通知系统图库更新图片
            Context context = mainActivity.getApplicationContext();
            String realPath = getRealPathFromUri(context, photoUri);
            // The scan broadcast is skipped when the path lookup yields null or an empty string.
            if (realPath != null && !realPath.isEmpty()) {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(realPath))));
            }
        } catch (Exception e) {
            Log.i("SavePhoto", e.toString());
        }
    }

    /**
     * Queries the content provider for the DATA column of the given URI and returns the first
     * row's value. The cursor is closed in finally whether or not the lookup throws.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 弹窗
     * @param title 标题
     * @param content 内容
     */
    public void ShowDialog(String title, String content) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(content).setPositiveButton("确定", null).show();
    }

    /**
     * Returns the device ID from TelephonyManager; this and getImsi need the phone-state
     * permission at runtime.
     */
    public String getImei() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    public String getImsi() {
        TelephonyManager mTelephonyMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        return mTelephonyMgr.getSubscriberId();
    }

    /**
     * Cached ClipboardManager, filled only by copyTextToClipboard; it is static, so it outlives a
     * single activity instance.
     */
    public static ClipboardManager clipboard;
    public void copyTextToClipboard(String text) throws Exception {
        if (clipboard == null) {
            clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        }
        ClipData clipData = ClipData.newPlainText("data", text);
        clipboard.setPrimaryClip(clipData);
    }

    /**
     * Returns the first clip item's text only when the cache exists and the primary clip is plain
     * text. Before any copy through copyTextToClipboard, or for other clip types, it returns the
     * empty string.
     */
    public String getTextFromClipboard() {
        if (clipboard != null && clipboard.hasPrimaryClip()
                && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        }
        return "";
    }

    /**
     * On API 21 and above, reads ApplicationInfo.primaryCpuAbi by reflection and returns it as a
     * one-element array. Below API 21 it returns Build.CPU_ABI and CPU_ABI2 as two elements. Any
     * exception is printed and the result is null.
     */
    public String[] getPrimaryCpuAbi() {
        try {
            PackageManager pm = this.getPackageManager();
            if (pm != null) {
                ApplicationInfo applicationInfo = pm.getApplicationInfo(this.getPackageName(), 0);
                if (applicationInfo != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Field primaryCpuAbi = ApplicationInfo.class.getField("primaryCpuAbi");
                        primaryCpuAbi.setAccessible(true);
                        return new String[]{(String) primaryCpuAbi.get(applicationInfo)};
                    }
                    return new String[]{Build.CPU_ABI, Build.CPU_ABI2};
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * When PopApplyPermission is "1", returns the Android ID if one is available, else the wlan0
     * hardware address. For any other value it returns null without reading either.
     */
    public String macAddress() throws SocketException {
        String strMacAddr = null;
        Log.i("AndroidID", "开始获取AndroidID，PopApplyPermission：" + PopApplyPermission);
        if (PopApplyPermission.equals("1")) {
            String androidId = getAndroidId(this);
            Log.i("AndroidID", "获取到的AndroidID:" + androidId);

            if (androidId != null && androidId != "unknown") {
                return androidId;
            }

            // Each interface that has a hardware address is formatted and logged. Only one named
            // wlan0 sets the result, and if none exists the result stays null.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null || macBytes.length == 0) {
                    continue;
                }

                StringBuilder macBuilder = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon, so bytes 0x0A, 0x1B
                    // give "0A:1B:". The trailing colon is then removed, leaving "0A:1B".
                    macBuilder.append(String.format("%02X:", b));
                }
                if (macBuilder.length() > 0) {
                    macBuilder.deleteCharAt(macBuilder.length() - 1);
                }
                String mac = macBuilder.toString();
                Log.i("mac", "interfaceName=" + nif.getName() + ", mac=" + mac);
                if (nif.getName().equals("wlan0")) {
                    Log.i("mac", " interfaceName =" + nif.getName() + ", mac=" + mac);
                    strMacAddr = mac;
                }

            }
        }
        return strMacAddr;
    }

    /**
     * 设置screen brightness
     * @param brightness screen brightness value
     */
    public void SetBright(float brightness) {
        // Window attributes must change on the UI thread, so the update is posted there and
        // applied to mainActivity rather than the receiver. screenBrightness takes 0 to 1, and a
        // negative value restores the user's own setting.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Window window = mainActivity.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.screenBrightness = brightness;
                window.setAttributes(layoutParams);
            }
        });
    }

    public String getMacAds() {
        // Reads the MAC address from the current Wi-Fi connection info and logs it.
        String mac = ((WifiManager)mainActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        Log.i(Tag,mac);
        return mac;
    }

    /**
     * Probes microphone access by opening a 44.1 kHz stereo 16-bit recorder at its minimum buffer
     * size and trying to start it. The recorder is released on both the true and the false path.
     */
    public boolean HasRecordPermission() {
        int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
        int minBuffSize = AudioRecord.getMinBufferSize(44100, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                channelConfig, AudioFormat.ENCODING_PCM_16BIT, minBuffSize);
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // A failed start only prints the exception, so this recording-state check alone decides
        // the result.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.release();
            return false;
        }
        audioRecord.stop();
        audioRecord.release();
        return true;
    }
}
