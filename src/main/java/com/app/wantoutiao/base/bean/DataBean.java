/*
 * Generic envelope for server responses carrying code, msg and data. noError compares code with
 * "0". getDefaultJson builds a fallback body with code "-1" and the default message, so an empty
 * response can still be turned into a failed result.
 */
package com.app.wantoutiao.base.bean;

/**
 * 服务器返回数据的外层结构：{"code":"0","msg":"","data":{...}}，code 为 "0" 表示成功
 */
public class DataBean<T> {

    public static final String CODE_SUCCESS = "0";
    private static final String CODE_NO_DATA = "-1";

    private String code;
    private String msg;
    private T data;

    public boolean noError() {
        // The constant comes first, so a missing code gives false instead of throwing.
        return CODE_SUCCESS.equals(code);
    }

    /** 成功且带有数据 */
    public boolean noErrorData() {
        // Success with a null data body still counts as no data.
        return noError() && data != null;
    }

    /** 给用户看的提示：没有 msg 时用默认提示 */
    public String getUnderstoodMsg() {
        // A null or empty msg falls back to the network error text.
        return msg == null || msg.length() == 0 ? getErrorMsg() : msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    /** 服务器返回空内容时使用的数据 */
    public static String getDefaultJson() {
        return "{\"code\":\"" + CODE_NO_DATA + "\",\"msg\":\"" + getErrorMsg() + "\"}";
    }

    public static String getErrorMsg() {
        return "网络不给力,请稍后重试";
    }
}
