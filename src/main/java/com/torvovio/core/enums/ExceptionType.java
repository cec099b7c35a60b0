/*
 * Kinds of failure that ExceptionReporter writes into its log line.
 */
package com.torvovio.core.enums;

public enum ExceptionType {
    NotSupportTransType, ActivityNotFound, JSONException
}
