/*
 * Single shared holder for the current pay callback. PayApi.toPay overwrites it on every payment,
 * so only the latest payment's callback can be reached.
 */
package com.torvovio.mixin.pay;

import com.torvovio.api.enums.ErrorCode;

/** Hands the pay screens' result to the callback that PayApi.toPay set. */
public class PayResultDispatcher {
    public static final PayResultDispatcher instance = new PayResultDispatcher();

    public Callback callback;

    public interface Callback {
        void onSuccess();

        void onFail(ErrorCode errorCode, String msg);

        void onUnknown(String msg);
    }
}
