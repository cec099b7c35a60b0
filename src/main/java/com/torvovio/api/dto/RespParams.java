/*
 * Payment outcome given to the listener: only FAIL carries an errorCode, and errorMsg is set for
 * FAIL and UNKNOWN.
 */
package com.torvovio.api.dto;

import com.torvovio.api.enums.ErrorCode;

public class RespParams {
    public String payStatus;
    public ErrorCode errorCode;
    public String errorMsg;

    public RespParams(String payStatus, ErrorCode errorCode, String errorMsg) {
        this.payStatus = payStatus;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
