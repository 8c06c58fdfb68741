/*
 * Reuses the follow list's paging and loading, changing only the title, the request url and the
 * row adapter. loadData therefore fetches blacklisted users in the same response format.
 */
package com.app.wantoutiao.view.user.userinfo.activity;

import com.app.wantoutiao.base.BaseListAdapter;
import com.app.wantoutiao.bean.infor.AttentionAndFansBean;
import com.app.wantoutiao.config.ApiUrls;
import com.app.wantoutiao.view.user.userinfo.adapter.BlacklistAdapter;

/**
 * 黑名单：拉黑的用户（他们的评论和点赞不显示），每行的按钮取消拉黑或重新拉黑（BlacklistButton）
 */
public class BlacklistActivity extends AttentionAndFansActivity {

    @Override
    protected String pageTitle() {
        return "黑名单";
    }

    @Override
    protected String listUrl() {
        return ApiUrls.BLACK_LIST_URL;
    }

    @Override
    protected BaseListAdapter<AttentionAndFansBean> createAdapter() {
        return new BlacklistAdapter(mData, this);
    }
}
