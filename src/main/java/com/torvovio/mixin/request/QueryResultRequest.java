/*
 * Request whose path() sends the order number to the query endpoint.
 */
package com.torvovio.mixin.request;

/** 查询交易结果 */
public class QueryResultRequest extends Request {
    @Override
    protected String path() {
        return "query";
    }
}
