/*
 * Shows a user's blacklist state as a text button and toggles that state on click. The user
 * arrives through setTag: an IDefriend tag is kept, the button becomes its own click listener, and
 * the selected state and label are set from getIInBlacklist(). A click passes the kept user and
 * this same button to BlacklistHelper.toggleBlacklist. setBlacklisted is public, so outside code
 * can redraw the button after a change.
 */
package com.app.wantoutiao.view.user.userinfo;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.app.utils.util.view.BaseTextView;
import com.app.wantoutiao.R;
import com.app.wantoutiao.bean.interactive.IDefriend;
import com.app.wantoutiao.helper.BlacklistHelper;

public class BlacklistButton extends BaseTextView implements View.OnClickListener {
	private IDefriend friend;

	public BlacklistButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initStyle();
	}

	public BlacklistButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BlacklistButton(Context context) {
		this(context, null);
	}

	/**
	 * Called by every constructor. The dimension is already in pixels, so COMPLEX_UNIT_PX stops it
	 * being scaled a second time. A color state list lets the text color follow the view's
	 * selected state.
	 */
	private void initStyle() {
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_font_size11));
		setBackgroundResource(R.drawable.attention_fans_btn_bg);
		setTextColor(getResources().getColorStateList(R.color.gray_to_green));
		setGravity(Gravity.CENTER);
		int padding = (int) getResources().getDimension(R.dimen.common_space5);
		setPadding(0, padding, 0, padding);
	}

	/**
	 * Sets the button's tag.
	 * <p>
	 * If the tag implements IDefriend, the button also handles clicks for it
	 * and shows its blacklist state.
	 *
	 * @param tag The tag to associate with the button
	 */
	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
		if (tag != null && tag instanceof IDefriend) {
			friend = (IDefriend) tag;
			setOnClickListener(this);
		}
		// A tag that is not an IDefriend leaves the earlier user in place, so that user's state is
		// shown again.
		if (friend != null) {
			setBlacklisted(friend.getIInBlacklist());
		}
	}

	/**
	 * The selected flag and the label are the only things that change, with true for blacklisted
	 * and false otherwise.
	 */
	public void setBlacklisted(boolean blacklisted) {
		if (blacklisted) {
			setSelected(true);
			setText(getResources().getString(R.string.common_inBlacklist));
		} else {
			setSelected(false);
			setText(getResources().getString(R.string.common_unBlacklist));
		}
	}

	@Override
	public void onClick(View v) {
		if (friend != null) {
			BlacklistHelper.getInstance().toggleBlacklist(v.getContext(), friend, (BlacklistButton) v);
		}
	}
}
