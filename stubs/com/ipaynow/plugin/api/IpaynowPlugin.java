package com.ipaynow.plugin.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Ipaynow payment plugin, a billing service: it logs the order and pays nothing.
 */
public class IpaynowPlugin {
    private static final IpaynowPlugin INSTANCE = new IpaynowPlugin();
    private Context context;

    public static IpaynowPlugin getInstance() {
        return INSTANCE;
    }

    public IpaynowPlugin init(Context context) {
        this.context = context;
        return this;
    }

    public void pay(String order) {
        Log.i("Ipaynow", "pay, not paid: " + order + " from " + context.getClass().getSimpleName());
    }

    public void onActivityDestroy() {
        context = null;
    }
}
