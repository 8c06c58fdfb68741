package com.app.wantoutiao.custom.components.request;

import android.support.annotation.af;
import android.text.TextUtils;

import com.android.a.a.h;
import com.android.a.j;
import com.android.a.l;
import com.android.a.n;
import com.android.a.p;
import com.app.wantoutiao.base.bean.DataBean;
import com.b.b.f_2;
import com.b.b.v;

import java.lang.reflect.Type;

/**
 * GET request whose JSON response is parsed into the given type.
 */
public class GsonRequest<T> extends n<T> {
    private final f_2 gson;
    private final p.b_2<T> listener;
    private final Type type;

    /**
     * Make a GET request and return a parsed object from JSON.
     *
     * @param url   URL of the request to make
     * @param type  type the JSON is parsed into
     */
    public GsonRequest(@af String url, @af Type type, @af f_2 gson, @af p.b_2<T> listener, @af p.a_2 errorListener) {
        // 0: GET
        super(0, url, errorListener);
        this.gson = gson;
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected void b(T response) {
        if (null != listener)
            listener.onResponse(response);
    }

    @Override
    protected p<T> a(j response) {
        p<T> result;
        try {
            String json = new String(response.b);
            if (TextUtils.isEmpty(json)) {
                json = DataBean.getDefaultJson();
            }
            result = p.a(gson.a(json, type), h.a(response));
        } catch (v e) {
            result = p.a(new l(e));
        }
        return result;

    }

}
