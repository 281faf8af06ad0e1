/*
 * A RelativeLayout that wraps an EditText and a counter TextView, both found by id in
 * onFinishInflate, so every setter assumes inflation from a layout with both ids has finished.
 * setMaxLength caps input with a LengthFilter and can attach one internal watcher that writes
 * maxLength minus the current length into the counter after each edit. Hiding the counter removes
 * that watcher and hides the counter view.
 */
package com.alibaba.mobileim.ui.common;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;

/**
 * <p>说明: 包括 edittext 和显示剩余输入长度的 textview
 * <p>功能: 展示或隐藏输入长度<p>
 */
public class EditComponent extends RelativeLayout {
    private EditText mEditText;
    private TextView mTextCount;
    private TextWatcher mTextWatcher;
    /**
     * Integer.MAX_VALUE until setMaxLength is called; the watcher reads this field, so a later
     * call changes the shown remainder without adding a new watcher.
     */
    private int mMaxLength = Integer.MAX_VALUE;

    public EditComponent(Context context) {
        super(context);
    }

    public EditComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditComponent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mEditText = (EditText) findViewById(R.id.edit_text);
        mTextCount = (TextView) findViewById(R.id.text_count);
    }

    public void setFilters(InputFilter[] fs) {
        mEditText.setFilters(fs);
    }

    public void setHint(int resid) {
        mEditText.setHint(resid);
    }

    public void setHint(String hint) {
        mEditText.setHint(hint);
    }

    public void setEditTextHeight(int height) {
        this.mEditText.setHeight(height);
    }

    public void setMaxLength(final int maxLength, boolean isShow) {
        mMaxLength = maxLength;
        // This replaces every filter, including any set earlier through setFilters.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)});
        if (isShow) {
            // The guard keeps repeated calls from stacking watchers that would each rewrite the
            // counter.
            if (mTextWatcher == null){
                mTextWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        mTextCount.setText(String.valueOf(mMaxLength - s.length()));
                    }
                };
                mEditText.addTextChangedListener(mTextWatcher);
            }

            // Sets the remainder now, since the watcher fires only on later edits; for example, a
            // max of 20 with 5 characters typed shows 15.
            mTextCount.setText(String.valueOf(mMaxLength - mEditText.length()));
            mTextCount.setVisibility(VISIBLE);
        } else {
            if (mTextWatcher != null){
                mEditText.removeTextChangedListener(mTextWatcher);
                mTextWatcher = null;
            }

            mTextCount.setVisibility(GONE);
        }
    }

    /**
     * Adds a caller's watcher alongside the internal one; setMaxLength neither tracks nor removes
     * it.
     */
    public void addTextChangedListener(TextWatcher textWatcher){
        mEditText.addTextChangedListener(textWatcher);
    }

    public int getTextLength(){
        return mEditText.length();
    }

    public String getText(){
        return mEditText.getText().toString();
    }
}
