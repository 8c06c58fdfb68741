package com.app.wantoutiao.net;

import com.android.volley.VolleyError;

/**
 * 网络请求回调：onStart 在请求发出前调用，之后 onSuccess 或 onError 之一在主线程调用
 */
public abstract class RequestCallback<T> {

    public void onStart() {
    }

    public abstract void onSuccess(T result);

    public abstract void onError(VolleyError error);
}
