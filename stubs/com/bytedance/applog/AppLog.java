package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for ByteDance's AppLog analytics SDK. Nothing is sent anywhere: each call that hands
 * data in writes one log line with its values, through the logger of the InitConfig once set.
 */
public class AppLog {
    private static final AppLog INSTANCE = new AppLog();
    private static InitConfig config;
    private static IOaidObserver oaidObserver;

    public static AppLog getInstance() {
        return INSTANCE;
    }

    /** Starts the SDK; the OAID handed to the observer is the device's Android id. */
    public static void init(Context context, InitConfig initConfig, Activity activity) {
        config = initConfig;
        log("init aid=" + initConfig.aid + " channel=" + initConfig.channel + " appName="
                + initConfig.appName + " uriConfig=" + initConfig.uriConfig + " enablePlay=" + initConfig.enablePlay
                + " abEnable=" + initConfig.abEnable + " autoStart=" + initConfig.autoStart
                + " activity=" + activity.getClass().getSimpleName());
        if (oaidObserver != null) {
            oaidObserver.onOaidLoaded(new IOaidObserver.Oaid(
                    Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
        }
    }

    public static void setOaidObserver(IOaidObserver observer) {
        oaidObserver = observer;
    }

    public static void onEventV3(String event, JSONObject params) {
        log("onEventV3 " + event + " " + params);
    }

    public static void setUserUniqueID(String id) {
        log("setUserUniqueID " + id);
    }

    public static void onResume(Context context) {
        log("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        log("onPause " + context.getClass().getSimpleName());
    }

    private static void log(String msg) {
        if (config != null && config.logger != null) {
            config.logger.log(msg, null);
        } else {
            Log.i("AppLog", msg);
        }
    }
}
