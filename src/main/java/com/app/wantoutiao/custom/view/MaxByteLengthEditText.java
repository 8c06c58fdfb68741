/*
 * EditText whose single InputFilter caps the content by a byte-style count. ASCII chars count 1
 * and every other UTF-16 char counts 2. The filter computes how much room the edit leaves and then
 * truncates the inserted text to fit. getCurrentByteLen uses the same counting, so callers can
 * show a matching counter.
 */
package com.app.wantoutiao.custom.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 按字节限制长度的输入框：ASCII 字符算 1 个字节，其他字符(如汉字)算 2 个字节
 * 超出上限的输入被截掉
 */
public class MaxByteLengthEditText extends EditText {

    /**
     * With the default Integer.MAX_VALUE, room stays positive and the filter passes every edit.
     */
    private int maxByteLength = Integer.MAX_VALUE;

    public MaxByteLengthEditText(Context context) {
        this(context, null);
    }

    public MaxByteLengthEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public MaxByteLengthEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // setFilters replaces the whole filter array, so this byte filter is the only one applied
        // unless it is changed later.
        setFilters(new InputFilter[]{new ByteLengthFilter()});
    }

    public void setMaxByteLength(int maxByteLength) {
        // Applies only to later edits; text already present is not trimmed.
        this.maxByteLength = maxByteLength;
    }

    /**
     * 当前内容的字节数
     */
    public int getCurrentByteLen() {
        return byteLength(getText());
    }

    private static int byteLength(CharSequence text) {
        if (text == null) {
            return 0;
        }
        int len = 0;
        for (int i = 0; i < text.length(); i++) {
            len += byteLength(text.charAt(i));
        }
        return len;
    }

    private static int byteLength(char c) {
        // Counts per UTF-16 char, so a character outside the BMP, which is stored as two chars,
        // counts 4.
        return c < 128 ? 1 : 2;
    }

    private class ByteLengthFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // 替换后剩余内容的字节数
            int keep = byteLength(dest) - byteLength(dest.subSequence(dstart, dend));
            // The bytes being replaced are subtracted, so replacing a selection frees its room.
            // Example: max 10, dest "abc" plus one CJK char is 5 bytes; with nothing selected,
            // room is 5.
            int room = maxByteLength - keep;
            // When the field is already full, an empty result rejects the insertion, while
            // deletions still pass.
            if (room <= 0) {
                return "";
            }
            int used = 0;
            for (int i = start; i < end; i++) {
                used += byteLength(source.charAt(i));
                // Continuing the example: inserting three CJK chars reaches 6 bytes at the third,
                // which is over 5.
                if (used > room) {
                    // Returns the prefix that fits, here the first two chars, so a paste is cut
                    // rather than rejected entirely.
                    return source.subSequence(start, i);
                }
            }
            // null 表示原样接受
            return null;
        }
    }
}
