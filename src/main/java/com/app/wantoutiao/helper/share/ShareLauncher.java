/*
 * The Builder collects a MIME type, text and target component into an ACTION_SEND Intent, and
 * start launches that Intent from the stored Context.
 */
package com.app.wantoutiao.helper.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.app.utils.util.ToastUtil;

/**
 * 通过系统分享 Intent 把内容发给指定应用的指定界面
 */
public class ShareLauncher {

    private Context context;
    private Intent intent;

    private ShareLauncher(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    /**
     * 启动目标界面；目标应用未安装或界面不存在时提示
     */
    public void start() {
        if (context == null) {
            return;
        }
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only a missing target is caught; the user sees a toast and nothing is rethrown.
            ToastUtil.show("未安装对应的应用,分享失败");
        }
    }

    public static class Builder {
        private Context context;
        private String type;
        private String text;
        private ComponentName component;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setComponent(String packageName, String className) {
            this.component = new ComponentName(packageName, className);
            return this;
        }

        public ShareLauncher build() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // An empty type leaves the intent without a MIME type. Null text adds no EXTRA_TEXT,
            // while an empty string is still added.
            if (!TextUtils.isEmpty(type)) {
                intent.setType(type);
            }
            if (text != null) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
            // With a component set, the intent is explicit and goes to that class directly.
            if (component != null) {
                intent.setComponent(component);
            }
            return new ShareLauncher(context, intent);
        }
    }
}
