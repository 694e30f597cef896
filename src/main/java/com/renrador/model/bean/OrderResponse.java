package com.renrador.model.bean;

public class OrderResponse {
    /** The order string handed to the Alipay SDK. */
    public String data;
}
