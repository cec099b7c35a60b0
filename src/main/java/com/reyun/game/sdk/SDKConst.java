/*
 * Holds the SDK's shared constants; BusinessType names the heartbeat business.
 */
package com.reyun.game.sdk;

public class SDKConst {

    /**
     * 业务类型: each business watches the screen through its own SDKScreenObserver.
     */
    public enum BusinessType {
        HEART_BEAT
    }
}
