/*
 * An EditText whose right compound drawable acts as a clear button. The icon is shown while the
 * field has text and hidden when the field is empty or loses focus, and a tap released over the
 * icon empties the field. Focus changes and text changes both go through setClearIconVisible,
 * which keeps the left, top and bottom drawables. shake plays a short horizontal wobble on the
 * field.
 */
package com.app.wantoutiao.custom.view.textview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.app.wantoutiao.R;

/**
 * 
 * @类名称：ClearEditText
 * @类描述：带清除图标的 文本框
 *
 */
public class ClearEditText extends EditText implements TextWatcher,
        View.OnFocusChangeListener {

    /**
     * The icon shown at the right edge. It is taken from a right drawable set in the layout, or
     * else from login_input_cancel.
     */
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.drawable.login_input_cancel);
        }
        // The bounds must be set here because setClearIconVisible uses setCompoundDrawables, which
        // draws with the drawable's existing bounds.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
                clearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    public boolean onTouchEvent(MotionEvent event) {
        /*
		 * 手指抬起且落在右侧清除图标的横向范围内（扣除右内边距）时清空文本
		 */
        if (getCompoundDrawables()[2] != null) {

            boolean touchable = event.getAction() == MotionEvent.ACTION_UP
                    && event.getX() > (getWidth() - getPaddingRight() - clearDrawable
                    .getIntrinsicWidth())
                    && (event.getX() < ((getWidth() - getPaddingRight())));

            if (touchable) {
                this.setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

	/*
	 * 此处相当于一个标识位，如果编辑框中有文本，则显示Clear的图标， 当然这个图标的显示和隐藏，要随时监测什么时候文本为空，什么 时候不为空，
	 * 所以要添加一个文本监听事件。
	 */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /*
	 * 当输入框里面内容发生变化的时候回调的方法
	 */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    public void afterTextChanged(Editable s) {
        // Runs after every edit, including setText, so the icon follows the text length whether or
        // not the field has focus.
        setClearIconVisible(s.length() > 0);
    }

	/**
	 * 晃动输入框
	 */
	public void shake() {
		clearAnimation();
		this.setAnimation(createShakeAnimation(5)); // 开始晃动提示
	}

	public static Animation createShakeAnimation(int counts) {
		// CycleInterpolator(counts) turns the 0-to-10 pixel move into counts sine cycles over 1000
		// ms, so shake swings the field between 10 pixels left and right of its place 5 times in
		// one second.
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
		translateAnimation.setInterpolator(new CycleInterpolator(counts));
		translateAnimation.setDuration(1000);
		return translateAnimation;
	}
}
