package com.app.wantoutiao.callback;

import com.app.wantoutiao.net.RequestCallback;

/**
 * 网络请求回调
 */
public abstract class HttpCallback<T> extends RequestCallback<T> {
}
