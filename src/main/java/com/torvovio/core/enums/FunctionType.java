/*
 * Labels the two pay-server calls: placing an order and querying its result.
 */
package com.torvovio.core.enums;

public enum FunctionType {
    ORDER, QUERY_RESULT
}
