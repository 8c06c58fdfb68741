package com.app.wantoutiao.custom.components.request;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.utils.util.DeviceUtil;
import com.app.utils.util.ScreenUtils;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.config.ApiUrls;
import com.app.wantoutiao.manager.UserInforManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.blankj.utilcode.util.LogUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Post请求
 */
public class PostGsonRequest<T> extends Request<T> {
    private final Gson gson;
    private final Response.Listener<T> listener;
    private final Type type;
    private Map<String, String> params;

    /**
     * Make a POST request and return a parsed object from JSON.
     *
     * @param url           URL of the request to make
     * @param params        Map[String,String] params
     * @param type          type the JSON is parsed into
     */
    public PostGsonRequest(@NonNull String url, @NonNull Map<String, String> params, @NonNull Type type, @NonNull Gson gson,
                           @NonNull Response.Listener<T> listener, @NonNull Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.gson = gson;
        this.type = type;
        this.listener = listener;
        this.params = params;
    }


    @Override
    public String getUrl() {
        // 参数拼接在URL后面
        StringBuffer sb;
        if (params != null) {
            Object[] keys = params.keySet().toArray();
            if (keys != null && keys.length != 0) {
                sb = new StringBuffer(super.getUrl() + "?");
                for (int i = 0; i < keys.length; i++) {
                    if (params.get(keys[i]) != null) {
                        sb.append(keys[i] + "=" + Uri.encode(params.get(keys[i]).toString()) + "&");
                    } else {
                        sb.append(keys[i] + "=null&");
                    }
                }
                return sb.toString();
            } else {
                return super.getUrl();
            }
        } else {
            return super.getUrl();
        }
    }


    @Override
    protected void deliverResponse(T response) {
        if (null != listener)
            listener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        LogUtils.e("VolleyError->" + error);
        if (error instanceof NoConnectionError) {
            // 有缓存时用缓存数据作为结果
            com.android.volley.Cache.Entry entry = getCacheEntry();
            if (entry != null) {
                NetworkResponse networkResponse = new NetworkResponse(entry.data, entry.responseHeaders);
                Response<T> response = parseNetworkResponse(networkResponse);
                deliverResponse(response.result);
                return;
            }
        }
        super.deliverError(error);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            String json = new String(response.data);
            LogUtils.e("result->" + json);

            if (TextUtils.isEmpty(json)) {
                json = DataBean.getDefaultJson();
            }
            result = Response.success(gson.fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        }
        return result;

    }


    @Override
    protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("ms", ApiUrls.buildClientInfo());
        headers.put("cv", DeviceUtil.getVersionName());
        headers.put("referer", "http://api.news.example");
        headers.put("dpi", ScreenUtils.getDensityDpi() + "");

        headers.put("deviceId", DeviceUtil.getDeviceId());
        if (UserInforManager.getInstance().isLogin()) {
            headers.put("uid", UserInforManager.getInstance().getUserInfor().getUid());

        } else {
            headers.put("uid", "");
        }
        if (UserInforManager.getInstance().getUserInfor() != null && !TextUtils.isEmpty(UserInforManager.getInstance().getUserInfor().getToken())) {
            headers.put("token", UserInforManager.getInstance().getUserInfor().getToken());
        }

        return headers;
    }

}
