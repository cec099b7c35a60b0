/*
 * Maps each trade status to the code text that the pay server's answers carry.
 */
package com.torvovio.core.enums;

/** Trade status codes of the pay server's answers. */
public enum ServerTradeStatus {
    SUCCESS("TRADE_SUCCESS");

    private final String code;

    ServerTradeStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
