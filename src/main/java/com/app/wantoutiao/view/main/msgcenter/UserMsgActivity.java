/*
 * Shows a two-tab message center for notices and announcements, with a title-bar action that
 * clears both tabs. Each tab is a SysMsgFragment, and its type reaches it through the "parameter1"
 * argument. While the tabs are built, a request for the board count fills the badge beside the
 * tabs, but only when the count parses to a positive number. Tapping the title-bar text posts a
 * clear request, and on success both fragments are emptied through clearData. Leaving the first
 * tab turns canClear off and hides the badge, and only loadBroadNum, run once from onCreate, ever
 * shows the badge.
 */
package com.app.wantoutiao.view.main.msgcenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.utils.stickheaderview.tab.SlidingTabLayout;
import com.app.utils.util.NumberUtils;
import com.app.utils.util.ScreenUtils;
import com.app.utils.util.ToastUtil;
import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.BaseActivity;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.adapter.pager.TabPagerAdapter;
import com.app.wantoutiao.bean.message.MsgNum;
import com.app.wantoutiao.custom.components.RequestParams;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.helper.DialogManager;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.view.main.msgcenter.sysmsg.SysMsgFragment;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 消息中心
 *
 */
public class UserMsgActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    /**
     * The adapter pairs titles with fragments by position, so this order must match the order
     * fragments are added below: index 0 is notices, index 1 is announcements.
     */
    private String[] titles = new String[]{"通知", "公告"};
    /**
     * Badge for the board count; only loadBroadNum and onPageSelected change its visibility.
     */
    private TextView broadNumView;

    /**
     * Both fragments are kept as fields so clearMessages can empty them directly, whichever page
     * is showing.
     */
    private SysMsgFragment noticeFragment;
    private SysMsgFragment announcementFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "UserMsgActivity";
        addContentView(R.layout.activity_usermsg);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (SlidingTabLayout) findViewById(R.id.navTab);
        tabLayout.setViewWidth(ScreenUtils.getScreenWidth());
        fragments = new ArrayList<>();
        setTitle("消息中心");
        setTitleRightText("清空");
        // The right-hand title text, labelled "清空" just above, is the clear button; onClick
        // recognises it by this id.
        TextView textView = (TextView) findViewById(R.id.page_head_function_text);
        textView.setTextColor(AppApplication.getInstance().getResources().getColor(R.color.common_font_color_3));
        textView.setOnClickListener(this);

        broadNumView = (TextView) findViewById(R.id.broadNum);
        // The count request starts before the fragments exist; its callback touches only
        // broadNumView, which is already bound.
        loadBroadNum();

        noticeFragment = new SysMsgFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("parameter1", SysMsgFragment.TYPE_NOTICE);
        noticeFragment.setArguments(bundle1);
        fragments.add(noticeFragment);

        announcementFragment = new SysMsgFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("parameter1", SysMsgFragment.TYPE_ANNOUNCEMENT);
        announcementFragment.setArguments(bundle2);
        fragments.add(announcementFragment);

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        // The limit equals the fragment count (2), so neither page is destroyed when it goes off
        // screen, and clearData always reaches a fragment that still has its list.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setViewPager(viewPager);
        // The page and the tab highlight are both set to 0 so the strip and the pager start in
        // agreement.
        viewPager.setCurrentItem(0);
        tabLayout.setTabSelected(0);
        // The listener is registered last, so the initial selection above is never reported to
        // onPageSelected.
        viewPager.addOnPageChangeListener(this);
    }

    @SuppressWarnings("unchecked")
    private void loadBroadNum() {
        // Guests are sent uid "0" in place of a real id.
        RequestParams params = new RequestParams();
        if (UserInforManager.getInstance().isLogin()) {
            String uid = UserInforManager.getInstance().getUserInfor().getUid();
            params.put("uid", uid);
        } else {
            params.put("uid", "0");
        }
        HttpClient.addCommonParams(params);
        HttpCallback callback = new HttpCallback() {

            @Override
            public void onSuccess(Object result) {
                handleResult((DataBean<MsgNum>) result);
            }

            // Failures are ignored, so the badge keeps whatever visibility the layout gives it.
            @Override
            public void onError(VolleyError error) {
            }

            public void handleResult(DataBean<MsgNum> response) {
                if (response.noErrorData() && broadNumView != null) {
                    MsgNum num = response.getData();
                    String boardMsg = num.getBoardMsg();
                    // The raw string is shown, but only when it parses to more than 0, with 0 as
                    // the fallback: "3" shows "3", while "0", "" or non-numeric text hides the
                    // badge.
                    if (!TextUtils.isEmpty(boardMsg) && NumberUtils.parseInt(boardMsg, 0) > 0) {
                        broadNumView.setVisibility(View.VISIBLE);
                        broadNumView.setText(boardMsg);
                    } else {
                        broadNumView.setVisibility(View.GONE);
                    }
                }
            }
        };
        HttpClient.post("http://service.example/my/myMsgNum", new TypeToken<DataBean<MsgNum>>() {
                }.getType(),
                "",
                params, callback);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.page_head_function_text) {
            clearMessages();
        }
    }

    private void clearMessages() {
        RequestParams params = new RequestParams();
        if (UserInforManager.getInstance().isLogin()) {
            String uid = UserInforManager.getInstance().getUserInfor().getUid();
            params.put("uid", uid);
        } else {
            params.put("uid", "0");
        }
        params.put("type", "");
        HttpClient.addCommonParams(params);
        // The local lists are emptied only after the server reports success; on failure both tabs
        // keep their data.
        HttpCallback callback = new HttpCallback() {

            @Override
            public void onSuccess(Object result) {
                handleResult((DataBean) result);
            }

            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog opened here is dismissed on both exit paths, onError and
                // handleResult.
                DialogManager.getInstance().showLoading(UserMsgActivity.this);
            }

            @Override
            public void onError(VolleyError error) {
                DialogManager.getInstance().dismissLoading();
                ToastUtil.show("网络中断,请稍后再试");
            }

            public void handleResult(DataBean response) {
                DialogManager.getInstance().dismissLoading();
                if (response.noError()) {
                    ToastUtil.show(response.getMsg());
                    // Both tabs are cleared, not just the visible one.
                    noticeFragment.clearData();
                    announcementFragment.clearData();
                } else {
                    ToastUtil.show("操作失败");
                }
            }
        };
        addPostRequest("http://service.example/my/clearSysInform", new TypeToken<DataBean>() {
                }.getType(),
                params, callback);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Position 0 is the notices tab, the only page where canClear is true.
        if (position == 0) {
            canClear = true;
        } else {
            canClear = false;
            // Once the user moves to the announcement tab the badge is hidden, and it does not
            // come back when they return to tab 0.
            if (broadNumView != null) {
                if (broadNumView.getVisibility() == View.VISIBLE) {
                    broadNumView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
