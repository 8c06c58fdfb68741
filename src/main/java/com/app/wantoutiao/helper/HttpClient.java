package com.app.wantoutiao.helper;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.app.utils.util.DeviceUtil;
import com.app.utils.util.NumberUtils;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.custom.components.request.GsonRequest;
import com.app.wantoutiao.custom.components.request.PostGsonRequest;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.net.RequestCallback;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求入口：Volley 队列，Gson 解析，回调在主线程
 */
public class HttpClient {

    /**
     * 系统属性：设置后（如 http://127.0.0.1:8080），所有请求发往该地址，路径和参数不变
     */
    public static final String SERVER_PROPERTY = "wantoutiao.server";

    private static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final int TIMEOUT_MS = 15000;

    private static RequestQueue queue;
    private static final Gson gson = new Gson();

    private static synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(AppApplication.getInstance(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return HttpClient.rewriteUrl(originalUrl);
                }
            }));
        }
        return queue;
    }

    /**
     * 设置了 SERVER_PROPERTY 时把 url 的协议、主机和端口换成它的；未设置时原样返回
     */
    public static String rewriteUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server) || url == null) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', schemeEnd + 3);
        return server + (pathStart < 0 ? "" : encodeUnsafe(url.substring(pathStart)));
    }

    /**
     * 像 Android 的网络层那样把地址中的空格、引号、尖括号和非 ASCII 字符按 UTF-8 编码为 %XX（参数以原文拼在 URL 后面时）
     */
    private static String encodeUnsafe(String path) {
        StringBuilder sb = new StringBuilder();
        for (byte b : path.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || c == '"' || c == '<' || c == '>') {
                sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    public static void request(String url, Type type, String tag, Map<String, String> params, RequestCallback<?> callback) {
        post(url, type, tag, params, callback);
    }

    public static void submit(String url, Type type, String tag, Map<String, String> params, RequestCallback<?> callback) {
        post(url, type, tag, params, callback);
    }

    public static void postRequest(String url, Type type, String tag, Map<String, String> params, RequestCallback<?> callback) {
        post(url, type, tag, params, callback);
    }

    public static void post(String url, Type type, String tag, Map<String, String> params, RequestCallback<?> callback) {
        Listener listener = new Listener(callback);
        Map<String, String> body = params == null ? new HashMap<String, String>() : params;
        add(new PostGsonRequest<Object>(url, body, type, gson, listener, listener), tag, callback, false);
    }

    public static void post(String url, Type type, String tag, Map<String, String> params, RequestCallback<?> callback, boolean shouldCache) {
        Listener listener = new Listener(callback);
        Map<String, String> body = params == null ? new HashMap<String, String>() : params;
        add(new PostGsonRequest<Object>(url, body, type, gson, listener, listener), tag, callback, shouldCache);
    }

    public static void get(String url, Type type, String tag, Map<String, String> params, RequestCallback<?> callback) {
        Listener listener = new Listener(callback);
        add(new GsonRequest<Object>(appendQuery(url, params), type, gson, listener, listener), tag, callback, false);
    }

    public static void cancel(String tag) {
        if (queue != null && tag != null) {
            queue.cancelAll(tag);
        }
    }

    private static void add(Request<Object> request, String tag, RequestCallback<?> callback, boolean shouldCache) {
        request.setTag(tag == null ? "" : tag);
        request.setShouldCache(shouldCache);
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (callback != null) {
            callback.onStart();
        }
        getQueue().add(request);
    }

    private static String appendQuery(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.contains("?") ? '&' : '?');
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "utf-8")).append('&');
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.setLength(sb.length() - 1);
        return sb.toString();
    }

    /**
     * 公共参数（版本、设备、用户）加上签名 verifyMsg
     */
    public static void addCommonParams(Map<String, String> params) {
        if (params == null) {
            return;
        }
        putIfAbsent(params, "version", "" + DeviceUtil.getVersionCode());
        putIfAbsent(params, "deviceId", DeviceUtil.getDeviceId());
        if (UserInforManager.getInstance().isLogin()) {
            putIfAbsent(params, "uid", UserInforManager.getInstance().getUserInfor().getUid());
        }
        signParams(params);
    }

    public static void appendCommonParams(Map<String, String> params) {
        addCommonParams(params);
    }

    public static void prepareParams(Map<String, String> params) {
        addCommonParams(params);
    }

    public static void sign(Map<String, String> params) {
        signParams(params);
    }

    /**
     * verifyMsg：参数按键升序排列后由后向前拼接 key=URL编码值&，再接签名串做摘要（与 HttpHelper 上传一致）
     */
    public static void signParams(Map<String, String> params) {
        if (params == null) {
            return;
        }
        params.remove("verifyMsg");
        Object[] keys = params.keySet().toArray();
        Arrays.sort(keys);
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = keys.length - 1; i >= 0; i--) {
                String value = params.get(keys[i]);
                sb.append(keys[i]).append('=').append(URLEncoder.encode(value == null ? "" : value, "utf-8")).append('&');
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append(SIGN_KEY);
        params.put("verifyMsg", NumberUtils.digest(sb.toString()));
    }

    private static void putIfAbsent(Map<String, String> params, String key, String value) {
        if (!params.containsKey(key) && value != null) {
            params.put(key, value);
        }
    }

    private static class Listener implements Response.Listener<Object>, Response.ErrorListener {
        private final RequestCallback callback;

        Listener(RequestCallback<?> callback) {
            this.callback = callback;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onResponse(Object response) {
            if (callback != null) {
                callback.onSuccess(response);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (callback != null) {
                callback.onError(error);
            }
        }
    }
}
