/*
 * Draws one loading row and switches its main label among three texts by state. The owner drives
 * it through pullToRefresh, releaseToRefresh, refreshing and reset, while the ILoadingLayout
 * setters change the texts. The content row has a fixed height of contentSize and sits at the
 * bottom of this frame, so the owner can grow or shrink the frame's height and reveal the row from
 * its lower edge. The spinner shows only in the refreshing state, and the second line shows only
 * while it has text.
 */
package com.app.utils.pulltorefresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.wantoutiao.R;

/**
 * The pull header and the load-more footer: a small spinner beside a label and an optional
 * second line. Its content is pinned to the bottom, so a header that is only partly pulled
 * shows the lower part first.
 */
class LoadingLayout extends FrameLayout implements ILoadingLayout {

    private static final int STATE_PULL = 0;
    private static final int STATE_RELEASE = 1;
    private static final int STATE_REFRESHING = 2;

    private final ProgressBar progressBar;
    private final TextView labelView;
    private final TextView subLabelView;
    /**
     * Height of the content row in pixels, read once from a dimension resource; the owner compares
     * pull distances against it.
     */
    private final int contentSize;

    private CharSequence pullLabel;
    private CharSequence releaseLabel;
    private CharSequence refreshingLabel;
    /**
     * Kept so that a label setter can redraw the text of the state now shown.
     */
    private int state = STATE_PULL;

    LoadingLayout(Context context) {
        super(context);
        contentSize = getResources().getDimensionPixelSize(R.dimen.utils_ptr_loading_height);
        pullLabel = context.getString(R.string.utils_ptr_pull);
        releaseLabel = context.getString(R.string.utils_ptr_release);
        refreshingLabel = context.getString(R.string.utils_ptr_refreshing);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        // Fixed height plus bottom gravity: if this frame is 30 px tall and contentSize is 60,
        // only the lower half of the row is visible.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, contentSize, Gravity.BOTTOM));

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(GONE);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The gap between spinner and text scales with the row height; for a contentSize of 60 it
        // is 10 px.
        progressParams.rightMargin = contentSize / 6;
        content.addView(progressBar, progressParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        content.addView(texts);

        int textColor = getResources().getColor(R.color.utils_ptr_text);
        labelView = new TextView(context);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        labelView.setTextColor(textColor);
        texts.addView(labelView);
        subLabelView = new TextView(context);
        subLabelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        subLabelView.setTextColor(textColor);
        subLabelView.setVisibility(GONE);
        texts.addView(subLabelView);
        // Puts the pull text on the label at once, so the row never starts blank.
        showState(STATE_PULL);
    }

    /**
     * The height the layout needs to show its content whole.
     */
    int getContentSize() {
        return contentSize;
    }

    void pullToRefresh() {
        showState(STATE_PULL);
    }

    void releaseToRefresh() {
        showState(STATE_RELEASE);
    }

    void refreshing() {
        showState(STATE_REFRESHING);
    }

    void reset() {
        showState(STATE_PULL);
    }

    private void showState(int newState) {
        // Only the refreshing state shows the spinner; any value other than release or refreshing
        // falls back to the pull text.
        state = newState;
        progressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        if (state == STATE_RELEASE) {
            labelView.setText(releaseLabel);
        } else if (state == STATE_REFRESHING) {
            labelView.setText(refreshingLabel);
        } else {
            labelView.setText(pullLabel);
        }
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        subLabelView.setText(label);
        // Null or empty text hides the line, so its space collapses and the main label is centred
        // alone.
        subLabelView.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        this.pullLabel = pullLabel;
        // Re-applies the current state, so a new text shows at once if its state is the one
        // displayed.
        showState(state);
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
        showState(state);
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        this.releaseLabel = releaseLabel;
        showState(state);
    }
}
