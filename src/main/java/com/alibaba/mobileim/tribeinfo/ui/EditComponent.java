/*
 * Compound view that pairs an EditText with a remaining-character counter, both looked up by ID
 * when inflation finishes. Callers set hints, filters and a max length through it and read the
 * text back. setMaxLength can install a watcher that keeps the counter in step with the text.
 */
package com.alibaba.mobileim.tribeinfo.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.tribe.R;

public class EditComponent extends RelativeLayout {

    private TextWatcher mTextWatcher;
    private EditText mEditText;
    private TextView mTextCount;
    /**
     * The default means no limit until setMaxLength is called; only the counter text reads it.
     */
    private int mMaxLength=Integer.MAX_VALUE;

    public EditComponent(Context context) {
        super(context);
    }

    public EditComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views are found only here, so if this view lacks these IDs, mEditText stays
        // null and every other method throws.
        mEditText = (EditText) findViewById(R.id.edit_text);
        mTextCount = (TextView) findViewById(R.id.text_count);
    }

    public void setFilters(InputFilter[] filters) {
        // Replaces every filter on the text, including a LengthFilter set by setMaxLength.
        mEditText.setFilters(filters);
    }

    public void setHint(int resId) {
        mEditText.setHint(resId);
    }

    public void setHint(String text) {
        mEditText.setHint(text);
    }

    public void setEditTextHeight(int height) {
        mEditText.setHeight(height);
    }
    
    public void setMaxLength(int maxLength,boolean showCount){
    	mMaxLength=maxLength;
    	// Replaces all current filters with this one LengthFilter, so any other filters must be
    	// set again after this call.
    	mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)});
        if (showCount) {
            // The watcher is added only once, however often this runs; it reads mMaxLength on each
            // change, so a later limit is picked up.
            if (mTextWatcher == null) {
                mTextWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (mTextCount != null) {
                            // Shows remaining over maximum: with a limit of 20 and 5 chars typed
                            // it reads "15/20".
                            mTextCount.setText((mMaxLength - s.length()) + "/" + mMaxLength);
                        }
                    }
                };
                mEditText.addTextChangedListener(mTextWatcher);
            }
            if (mTextCount != null) {
                // Fills the counter for text already present, because the watcher fires only on
                // later changes.
                mTextCount.setText((mMaxLength - mEditText.length()) + "/" + mMaxLength);
                mTextCount.setVisibility(VISIBLE);
            }
        } else {
            // Turning the counter off removes the watcher and forgets it, so a later call with
            // showCount true adds a fresh one.
            if (mTextWatcher != null) {
                mEditText.removeTextChangedListener(mTextWatcher);
                mTextWatcher = null;
            }
            if (mTextCount != null) {
                mTextCount.setVisibility(GONE);
            }
        }
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }

    public int getTextLength() {
        return mEditText.length();
    }

    public String getText() {
        return mEditText.getText().toString();
    }
}
