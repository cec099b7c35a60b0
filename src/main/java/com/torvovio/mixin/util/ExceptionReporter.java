/*
 * Writes one error log line naming the order, the kind of failure and a message, and appends the
 * stack trace when a throwable is given.
 */
package com.torvovio.mixin.util;

import android.util.Log;

import com.torvovio.core.enums.ExceptionType;
import com.torvovio.utils.log.LogUtil;

public class ExceptionReporter {
    public static void report(String orderNo, ExceptionType type, Throwable throwable, String message) {
        LogUtil.error("orderNo:" + orderNo + " type:" + type + " " + message
                + (throwable == null ? "" : "\n" + Log.getStackTraceString(throwable)));
    }
}
