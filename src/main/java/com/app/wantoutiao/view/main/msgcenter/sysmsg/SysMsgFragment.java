/*
 * Lists one category of system messages, chosen by the "parameter1" argument ("1" for notices, "2"
 * for announcements), as a lazily loaded page of the base list fragment. loadData posts uid, page
 * number and type. On a successful, non-empty reply it appends the page to mData, or replaces
 * mData when isRefresh is true. The adapter is created and attached on the first data and notified
 * on later loads. clearData lets the hosting activity empty the list locally after a clear on the
 * server.
 */
package com.app.wantoutiao.view.main.msgcenter.sysmsg;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.adapter.SystemMsgAdapter;
import com.app.wantoutiao.base.LazyBaseListFragment;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.message.SystemMsgBean;
import com.app.wantoutiao.custom.components.RequestParams;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.manager.UserInforManager;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息列表
 *
 */
public class SysMsgFragment extends LazyBaseListFragment<SystemMsgBean> {
    public static final String TYPE_NOTICE = "1";
    public static final String TYPE_ANNOUNCEMENT = "2";
    /**
     * Stays null when the fragment has no arguments, and is then sent as the type parameter
     * unchanged.
     */
    private String mType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mType = getArguments().getString("parameter1");
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void loadData(final boolean isRefresh) {
        RequestParams params = new RequestParams();
        if (UserInforManager.getInstance().isLogin()) {
            String uid = UserInforManager.getInstance().getUserInfor().getUid();
            params.put("uid", uid);
        } else {
            params.put("uid", "0");
        }
        // mPage belongs to the base list fragment, which decides which page is requested.
        params.put("page", mPage + "");
        params.put("type", mType);
        HttpClient.addCommonParams(params);
        HttpCallback callback = new HttpCallback() {

            @Override
            public void onSuccess(Object result) {
                handleResult((DataBean<List<SystemMsgBean>>) result);
            }

            @Override
            public void onStart() {
                super.onStart();
                // The status codes passed to showLoadResult are 2 at start, 0 on a network error,
                // 1 on bad data and 3 after binding; the base class interprets them.
                showLoadResult(2, null);
            }

            @Override
            public void onError(VolleyError error) {
                showLoadResult(0,
                        AppApplication.getInstance().getString(R.string.neterror));
            }

            public void handleResult(DataBean<List<SystemMsgBean>> response) {
                if (!response.noErrorData()) {
                    showLoadResult(1, getString(R.string.dataerror));
                } else {
                    List<SystemMsgBean> data = response.getData();
                    // An empty page goes to the empty-state view and leaves mData and the adapter
                    // untouched.
                    if (data.isEmpty()) {
                        showLoadError(4, R.drawable.empty_icon_news,
                                "暂无系统消息");
                    } else {
                        if (mData == null) {
                            mData = new ArrayList<>();
                        }
                        if (isRefresh) {
                            mData.clear();
                        }
                        mData.addAll(data);
                        if (mAdapter == null) {
                            // The adapter holds the same mData list, so the later clear, addAll
                            // and notifyDataSetChanged calls update it in place.
                            mAdapter = new SystemMsgAdapter(mData, getActivity(), mType);
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        showLoadResult(3, null);
                    }
                }
            }
        };
        requestPost("http://service.example/my/sysInform",
                new TypeToken<DataBean<List<SystemMsgBean>>>() {
                }.getType(),
                params,
                callback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    public void clearData() {
        // Does nothing until a page has loaded and an adapter exists; a tab that was never opened
        // keeps its current view.
        if (mData != null && mData.size() > 0 && mAdapter != null) {
            mData.clear();
            mAdapter.notifyDataSetChanged();
            showLoadError(4, R.drawable.empty_icon_news,
                    "暂无系统消息");
        }
    }

}
