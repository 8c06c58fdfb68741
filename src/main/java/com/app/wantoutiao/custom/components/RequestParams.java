/*
 * HashMap of request parameters whose add returns the map, so calls can be chained; a duplicate
 * key overwrites the earlier value.
 */
package com.app.wantoutiao.custom.components;

import java.util.HashMap;

/**
 * 请求参数
 */
public class RequestParams extends HashMap<String, String> {

    public RequestParams add(String key, String value) {
        put(key, value);
        return this;
    }
}
