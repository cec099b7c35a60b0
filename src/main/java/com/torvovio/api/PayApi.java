/*
 * Starts a payment and routes its outcome back as RespParams. toPay puts a new callback on the
 * shared PayResultDispatcher, then opens AlipayH5Activity with the request as an Intent extra. The
 * pay screens later report through that dispatcher, and each outcome becomes a RespParams with one
 * of the three status strings. setPayResultListener must be called first, with a listener that is
 * also an Activity, because toPay casts it to start the pay screen.
 */
package com.torvovio.api;

import android.app.Activity;
import android.content.Intent;

import com.torvovio.api.dto.ReqParams;
import com.torvovio.api.dto.RespParams;
import com.torvovio.api.enums.ErrorCode;
import com.torvovio.api.listener.PayResultListener;
import com.torvovio.core.activity.AlipayH5Activity;
import com.torvovio.mixin.pay.PayResultDispatcher;

/**
 * 支付入口: the Activity that registers itself as the listener opens the pay screen and gets the
 * result as RespParams.
 */
public class PayApi {
    public static final String PAY_STATUS_SUCCESS = "SUCCESS";
    public static final String PAY_STATUS_FAIL = "FAIL";
    public static final String PAY_STATUS_UNKNOWN = "UNKNOWN";

    private static final PayApi INSTANCE = new PayApi();
    private PayResultListener payResultListener;

    public static PayApi getInstance() {
        return INSTANCE;
    }

    public void setPayResultListener(PayResultListener listener) {
        payResultListener = listener;
    }

    public void toPay(ReqParams reqParams) {
        // The listener is read once here, so a listener set after this call does not get this
        // payment's result. Each toPay also replaces any earlier dispatcher callback.
        final PayResultListener listener = payResultListener;
        PayResultDispatcher.instance.callback = new PayResultDispatcher.Callback() {
            @Override
            public void onSuccess() {
                listener.onPayResult(new RespParams(PAY_STATUS_SUCCESS, null, null));
            }

            @Override
            public void onFail(ErrorCode errorCode, String msg) {
                listener.onPayResult(new RespParams(PAY_STATUS_FAIL, errorCode, msg));
            }

            @Override
            public void onUnknown(String msg) {
                listener.onPayResult(new RespParams(PAY_STATUS_UNKNOWN, null, msg));
            }
        };
        Activity activity = (Activity) listener;
        Intent intent = new Intent(activity, AlipayH5Activity.class);
        intent.putExtra("payParams", reqParams);
        activity.startActivity(intent);
    }
}
