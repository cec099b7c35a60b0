/*
 * Receives the RespParams of each payment that PayApi.toPay starts.
 */
package com.torvovio.api.listener;

import com.torvovio.api.dto.RespParams;

public interface PayResultListener {
    void onPayResult(RespParams params);
}
