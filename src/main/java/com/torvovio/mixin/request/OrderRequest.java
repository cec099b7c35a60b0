/*
 * Request whose path() sends the order number to the order endpoint.
 */
package com.torvovio.mixin.request;

/** 下单 */
public class OrderRequest extends Request {
    @Override
    protected String path() {
        return "order";
    }
}
