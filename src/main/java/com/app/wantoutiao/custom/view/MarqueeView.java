/*
 * Vertical notice ticker built on ViewFlipper. startWithList stops and clears the flipper, then
 * installs slide-up in and out animations and adds one single-line TextView per message. It starts
 * the automatic flip only when there is more than one message. The flip interval is set once in
 * the constructor. getPosition reports the displayed child's index, which matches the message's
 * index in the list.
 */
package com.app.wantoutiao.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * 上下滚动的公告栏，每条消息停留 FLIP_INTERVAL 毫秒后从下往上换到下一条
 */
public class MarqueeView extends ViewFlipper {

    /**
     * Milliseconds each message stays on screen; the animations below add ANIM_DURATION on top.
     */
    private static final int FLIP_INTERVAL = 3000;
    private static final int ANIM_DURATION = 500;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(FLIP_INTERVAL);
    }

    /**
     * 用新的消息列表替换当前内容并开始滚动
     *
     * @param messages 消息
     * @param listener 每次切换(进入动画)的监听
     */
    public void startWithList(List<String> messages, Animation.AnimationListener listener) {
        // Stopping and clearing first lets the method be called repeatedly without stacking old
        // messages or flip timers.
        stopFlipping();
        removeAllViews();
        // A null or empty list leaves the ticker empty and stopped.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        // Slides the incoming text from one own height below into place; the Y values are relative
        // to its own size.
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(ANIM_DURATION);
        // The listener is attached to the in animation only, so it fires once per switch, as each
        // new message enters.
        in.setAnimationListener(listener);
        // Moves the outgoing text from its place up by one own height, so the pair reads as a
        // single upward scroll.
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        out.setDuration(ANIM_DURATION);
        setInAnimation(in);
        setOutAnimation(out);
        // Each message becomes a child in list order, so child index equals list index.
        for (String message : messages) {
            TextView textView = new TextView(getContext());
            textView.setText(message);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextColor(Color.parseColor("#666666"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            addView(textView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // A single message is shown statically with no animation.
        if (messages.size() > 1) {
            startFlipping();
        }
    }

    /**
     * 当前显示的消息序号
     */
    public int getPosition() {
        // Index of the child currently displayed; it can be mapped straight back to the list
        // passed to startWithList.
        return getDisplayedChild();
    }
}
