/*
 * Payment request that travels to the pay screen as a Serializable Intent extra.
 */
package com.torvovio.api.dto;

import java.io.Serializable;

public class ReqParams implements Serializable {
    private static final long serialVersionUID = 1L;

    public String payData;
    public String payType;
    public String orderNo;
    public String payChannel;
}
