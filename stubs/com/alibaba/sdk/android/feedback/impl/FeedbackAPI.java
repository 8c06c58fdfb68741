package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.app.wantoutiao.config.ApiUrls;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.net.RequestCallback;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Stand-in for the Alibaba feedback SDK (com.alibaba.sdk.android.feedback, not served by any
 * registry). The real feedback page comes from the feedback service, which can't be reached here: the
 * fragment is a plain page with a message box and a send button, reported ready on the main thread;
 * a message is sent to the backend stand-in, which keeps it.
 */
public class FeedbackAPI {

    static final String SEND_URL = ApiUrls.API_HOST + "/feedback/send";

    public static Activity activity;
    private static Fragment feedbackFragment;
    private static JSONObject appExtInfo;

    public static Fragment getFeedbackFragment() {
        if (feedbackFragment == null) {
            feedbackFragment = new FeedbackFragment();
        }
        return feedbackFragment;
    }

    /**
     * The real SDK loads the feedback page and may call error; here success is always posted and
     * error is never called.
     */
    public static void setFeedbackFragment(final Callable success, final Callable error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success != null) {
                    try {
                        success.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The info is kept but never sent with a message, unlike the real SDK, which attaches it to
     * feedback.
     */
    public static void setAppExtInfo(JSONObject info) {
        appExtInfo = info;
    }

    public static void cleanFeedbackFragment() {
        feedbackFragment = null;
    }

    public static void cleanActivity() {
        activity = null;
    }

    /** The feedback page: an empty message is refused, a sent one is cleared from the box. */
    public static class FeedbackFragment extends Fragment {

        /**
         * The real SDK shows the feedback service's web page; here the page is a local form whose
         * messages go to SEND_URL on the app's API host.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout page = new LinearLayout(getActivity());
            page.setOrientation(LinearLayout.VERTICAL);
            final EditText message = new EditText(getActivity());
            message.setHint("请输入您的意见或建议");
            Button send = new Button(getActivity());
            send.setText("发送");
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    send(message);
                }
            });
            page.addView(message);
            page.addView(send);
            return page;
        }

        private void send(final EditText message) {
            String content = message.getText().toString().trim();
            if (content.isEmpty()) {
                Toast.makeText(getActivity(), "请输入反馈内容", Toast.LENGTH_SHORT).show();
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("content", content);
            HttpClient.post(SEND_URL, JsonObject.class, "feedback", params, new RequestCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject reply) {
                    message.setText("");
                    Toast.makeText(message.getContext(), "反馈已发送,感谢您的支持", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(VolleyError error) {
                    Toast.makeText(message.getContext(), "发送失败,请检查网络", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
