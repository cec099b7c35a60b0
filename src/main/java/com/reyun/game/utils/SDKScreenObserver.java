/*
 * Keeps one screen-state observer per business type and forwards screen-on, screen-off and unlock
 * broadcasts to a listener. Callers get an instance from getInstance, call
 * requestScreenStateUpdate to register a single receiver, and call stopScreenStateUpdate to
 * unregister it. Stopping also removes the instance from the shared map, so the next getInstance
 * for that type builds a new observer.
 */
package com.reyun.game.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.reyun.game.sdk.SDKConst;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 监听屏幕状态的工具类，灭屏、亮屏、解锁
 *
 */
public class SDKScreenObserver {

    /**
     * Shared by all instances and keyed by business type, so each type maps to at most one
     * observer.
     */
    private static ConcurrentHashMap<SDKConst.BusinessType, SDKScreenObserver> sObservers = new ConcurrentHashMap<>();

    private SDKConst.BusinessType mType; // 业务类型
    private ScreenBroadcastReceiver mScreenReceiver;
    private ScreenStateListener mScreenStateListener;
    private IntentFilter mFilter = new IntentFilter();

    public static SDKScreenObserver getInstance(SDKConst.BusinessType businessType) {
        // The lock makes the check and the put one step, so two threads cannot create two
        // observers for the same type.
        synchronized (sObservers) {
            if (!sObservers.containsKey(businessType)) {
                sObservers.put(businessType, new SDKScreenObserver(businessType));
            }
        }
        return sObservers.get(businessType);
    }

    private SDKScreenObserver(SDKConst.BusinessType businessType) {
        mType = businessType;
        mFilter.addAction(Intent.ACTION_SCREEN_ON);
        mFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mFilter.addAction(Intent.ACTION_USER_PRESENT);
    }

    /**
     * screen states
     */
    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onScreenUnlock();
    }

    /**
     * 监听屏幕广播
     */
    public void requestScreenStateUpdate(Context context, ScreenStateListener listener) {
        // The listener is replaced on every call, so a second call swaps listeners without
        // registering the receiver twice.
        mScreenStateListener = listener;
        try {
            // With a null context the listener is stored but no receiver is registered.
            if (null != context && mScreenReceiver == null) {
                mScreenReceiver = new ScreenBroadcastReceiver();
                context.registerReceiver(mScreenReceiver, mFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解绑广播
     */
    public void stopScreenStateUpdate(Context context) {
        try {
            if (null != context && null != mScreenReceiver) {
                context.unregisterReceiver(mScreenReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even if unregistering threw, so a later request registers a receiver again.
        mScreenReceiver = null;
        sObservers.remove(mType);
    }

    /**
     * 屏幕状态广播接收者
     *
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action is ignored.
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
                mScreenStateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
                mScreenStateListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
                mScreenStateListener.onScreenUnlock();
            }
        }
    }
}
