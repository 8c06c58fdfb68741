package com.app.wantoutiao.custom.components.request;

import android.support.annotation.af;
import android.text.TextUtils;

import com.android.a.a.h;
import com.android.a.j;
import com.android.a.k;
import com.android.a.l;
import com.android.a.n;
import com.android.a.p;
import com.android.a.u;
import com.app.utils.util.DeviceUtil;
import com.app.utils.util.ScreenUtils;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.config.ApiUrls;
import com.app.wantoutiao.manager.UserInforManager;
import com.b.b.f_2;
import com.b.b.v;
import com.blankj.utilcode.util.aj;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Post请求
 */
public class PostGsonRequest<T> extends n<T> {
    private final f_2 gson;
    private final p.b_2<T> listener;
    private final Type type;
    private Map<String, String> params;

    /**
     * Make a POST request and return a parsed object from JSON.
     *
     * @param url           URL of the request to make
     * @param params        Map[String,String] params
     * @param type          type the JSON is parsed into
     */
    public PostGsonRequest(@af String url, @af Map<String, String> params, @af Type type, @af f_2 gson,
                           @af p.b_2<T> listener, @af p.a_2 errorListener) {
        // 1: POST
        super(1, url, errorListener);
        this.gson = gson;
        this.type = type;
        this.listener = listener;
        this.params = params;
    }


    @Override
    public String j() {
        // 参数拼接在URL后面
        StringBuffer sb;
        if (params != null) {
            Object[] keys = params.keySet().toArray();
            if (keys != null && keys.length != 0) {
                sb = new StringBuffer(super.j() + "?");
                for (int i = 0; i < keys.length; i++) {
                    if (params.get(keys[i]) != null) {
                        sb.append(keys[i] + "=" + params.get(keys[i]).toString() + "&");
                    } else {
                        sb.append(keys[i] + "=null&");
                    }
                }
                return sb.toString();
            } else {
                return super.j();
            }
        } else {
            return super.j();
        }
    }


    @Override
    protected void b(T response) {
        if (null != listener)
            listener.onResponse(response);
    }

    @Override
    public void b(u error) {
        aj.e("VolleyError->" + error);
        if (error instanceof k) {
            // 有缓存时用缓存数据作为结果
            com.android.a.b_2.a_2 entry = k();
            if (entry != null) {
                j networkResponse = new j(entry.a, entry.g);
                p<T> response = a(networkResponse);
                b(response.a);
                return;
            }
        }
        super.b(error);
    }

    @Override
    protected p<T> a(j response) {
        p<T> result;
        try {
            String json = new String(response.b);
            aj.e("result->" + json);

            if (TextUtils.isEmpty(json)) {
                json = DataBean.getDefaultJson();
            }
            result = p.a(gson.a(json, type), h.a(response));
        } catch (v e) {
            result = p.a(new l(e));
        }
        return result;

    }


    @Override
    protected Map<String, String> s() throws com.android.a.a_2 {
        return params;
    }

    @Override
    public Map<String, String> n() throws com.android.a.a_2 {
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
