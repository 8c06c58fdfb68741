/*
 * Hosts the feedback SDK's screen: onCreate registers this activity with FeedbackAPI, hands it a
 * callback that places the SDK's fragment into R.id.content, and attaches extra device and user
 * info. onDestroy releases what onCreate registered.
 */
package com.app.wantoutiao.view.set;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.app.wantoutiao.R;
import com.app.wantoutiao.base.BaseActivity;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.helper.ChannelHelper;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * 阿里意见反馈
 */
public class AliFeedBackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alifeedback);
        // 设置当前activity
        FeedbackAPI.activity = this;
        // The transaction is begun here but committed only when the SDK invokes the callback
        // below, which closes over it and the fragment fetched on the next line.
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = FeedbackAPI.getFeedbackFragment();
        // 回调中把反馈Fragment放入content容器
        FeedbackAPI.setFeedbackFragment(new Callable() {

            @Override
            public Object call() throws Exception {
                transaction.replace(R.id.content, fragment);
                transaction.commit();
                return null;
            }
        }, null);
        JSONObject extInfo = new JSONObject();
        try {
            extInfo.put("SDK", Build.VERSION.SDK_INT);
            extInfo.put("channel", ChannelHelper.getChannel(AliFeedBackActivity.this));
            // uid is added only when hasTask() returns true; any failure is printed and the partly
            // filled object is still passed to setAppExtInfo.
            if (UserInforManager.getInstance().hasTask()) {
                extInfo.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        FeedbackAPI.setAppExtInfo(extInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Counterparts of the setFeedbackFragment call and the FeedbackAPI.activity assignment
        // made in onCreate.
        FeedbackAPI.cleanFeedbackFragment();
        FeedbackAPI.cleanActivity();
    }
}
