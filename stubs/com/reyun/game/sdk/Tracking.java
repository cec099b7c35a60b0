package com.reyun.game.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.reyun.game.utils.SDKScreenObserver;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for Reyun's game tracking SDK. Nothing is sent anywhere: each call that hands data in
 * writes one log line with its values. Its heartbeat logs a beat a minute, watches the screen
 * through SDKScreenObserver and pauses while the screen is off.
 */
public class Tracking {
    private static final String TAG = "Tracking";
    static final long HEARTBEAT_MS = 60_000;

    public enum QuestStatus { a, c, f }

    public enum Gender { M, F, UNKNOWN }

    private static Context appContext;
    private static Handler handler;
    private static final Runnable BEAT = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "heartbeat");
            handler.postDelayed(this, HEARTBEAT_MS);
        }
    };
    private static final SDKScreenObserver.ScreenStateListener SCREEN = new SDKScreenObserver.ScreenStateListener() {
        @Override
        public void onScreenOn() {
            resumeBeat();
        }

        @Override
        public void onScreenOff() {
            Log.i(TAG, "screen off, heartbeat paused");
            handler.removeCallbacks(BEAT);
        }

        @Override
        public void onScreenUnlock() {
            resumeBeat();
        }
    };

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        appContext = context.getApplicationContext();
        Log.i(TAG, "init appKey=" + appKey + " channelId=" + channelId);
        startHeartBeat(context);
    }

    public static void startHeartBeat(Context context) {
        Log.i(TAG, "startHeartBeat");
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        SDKScreenObserver.getInstance(SDKConst.BusinessType.HEART_BEAT).requestScreenStateUpdate(appContext, SCREEN);
        resumeBeat();
    }

    private static void resumeBeat() {
        handler.removeCallbacks(BEAT);
        handler.post(BEAT);
    }

    /** True when a process of the app started by init is in the foreground. */
    public static boolean isAppOnForeground() {
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(appContext.getPackageName())
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void exitSdk() {
        Log.i(TAG, "exitSdk");
        if (handler != null) {
            handler.removeCallbacks(BEAT);
        }
        SDKScreenObserver.getInstance(SDKConst.BusinessType.HEART_BEAT).stopScreenStateUpdate(appContext);
    }

    public static void setEvent(String eventName, Map<String, Object> params) {
        Log.i(TAG, "setEvent " + eventName + " " + params);
    }

    public static void setQuest(String questId, QuestStatus status, String questType, int level) {
        Log.i(TAG, "setQuest " + questId + " " + status + " " + questType + " " + level);
    }

    public static void setEconomy(String itemName, int itemAmount, float itemTotalPrice, int level) {
        Log.i(TAG, "setEconomy " + itemName + " " + itemAmount + " " + itemTotalPrice + " " + level);
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType,
            float currencyAmount, float virtualCoinAmount, String iapName, int level, int iapAmount) {
        Log.i(TAG, "setPayment " + transactionId + " " + paymentType + " " + currencyType + " " + currencyAmount
                + " " + virtualCoinAmount + " " + iapName + " " + level + " " + iapAmount);
    }

    public static void setRegisterWithAccountID(String accountId, String accountType, Gender gender,
            String age, String serverId, String roleName) {
        Log.i(TAG, "setRegisterWithAccountID " + accountId + " " + accountType + " " + gender + " " + age
                + " " + serverId + " " + roleName);
    }

    public static void setLoginWithAccountID(String accountId, int level, String serverId, String roleName,
            Gender gender, String age) {
        Log.i(TAG, "setLoginWithAccountID " + accountId + " " + level + " " + serverId + " " + roleName
                + " " + gender + " " + age);
    }
}
