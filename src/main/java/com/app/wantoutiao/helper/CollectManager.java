package com.app.wantoutiao.helper;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.app.utils.util.ToastUtil;
import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.config.ApiUrls;
import com.app.wantoutiao.custom.components.RequestParams;
import com.app.wantoutiao.manager.UserInforManager;
import com.google.gson.reflect.TypeToken;

/**
 * 文章收藏。收藏状态由详情接口的 isCollect 给出，这里只把变更提交给服务器
 */
public class CollectManager {

    private static final String TAG = "CollectManager";
    private static CollectManager instance;

    private CollectManager() {
    }

    public static CollectManager getInstance() {
        if (instance == null) {
            instance = new CollectManager();
        }
        return instance;
    }

    /**
     * 收藏文章。返回 false 表示未发出请求（未登录或没有文章 id）；服务器拒绝时另有提示
     */
    public boolean addCollect(String articleId) {
        return submit(ApiUrls.ADD_FAVORITE_URL, articleId);
    }

    /**
     * 取消收藏，返回值同 addCollect
     */
    public boolean removeCollect(String articleId) {
        return submit(ApiUrls.DEL_FAVORITES_URL, articleId);
    }

    private boolean submit(String url, String articleId) {
        if (TextUtils.isEmpty(articleId) || !UserInforManager.getInstance().hasTask()) {
            return false;
        }
        RequestParams params = new RequestParams();
        params.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
        params.put("articleId", articleId);
        HttpClient.addCommonParams(params);
        HttpClient.post(url, new TypeToken<DataBean<Object>>() {
        }.getType(), TAG, params, new HttpCallback<DataBean<Object>>() {
            @Override
            public void onSuccess(DataBean<Object> response) {
                if (!response.noError()) {
                    ToastUtil.show(TextUtils.isEmpty(response.getMsg()) ? DataBean.getErrorMsg() : response.getMsg());
                }
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtil.show(AppApplication.getInstance().getString(R.string.neterror));
            }
        });
        return true;
    }
}
