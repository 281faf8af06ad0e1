/*
 * Lays out an input, a picture and a progress bar in one horizontal row. Callers read the typed
 * code, attach a tap listener to the picture, set the picture and toggle the progress; nothing
 * here links these steps.
 */
package com.ali.user.mobile.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * The picture check code row: the code's input, the picture (a tap asks for another) and a
 * progress shown while a picture loads.
 */
public class AUCheckCodeGetter extends LinearLayout {

    private final EditText mInput;
    private final ImageView mImage;
    private final ProgressBar mProgress;

    public AUCheckCodeGetter(Context context) {
        this(context, null);
    }

    public AUCheckCodeGetter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mInput = new EditText(context);
        mInput.setSingleLine(true);
        mInput.setHint("验证码");
        // Width 0 with weight 1 gives the input all the width left over after the picture and the
        // progress bar.
        addView(mInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mImage = new ImageView(context);
        addView(mImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mProgress = new ProgressBar(context);
        // Hidden until showLoading(true).
        mProgress.setVisibility(GONE);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public String getInputedText() {
        return mInput.getText().toString();
    }

    /**
     * Only taps on the picture reach this listener; the input and progress bar are unaffected.
     */
    public void setOnImageClickListener(OnClickListener listener) {
        mImage.setOnClickListener(listener);
    }

    public void setImage(Drawable drawable) {
        // Replaces whatever picture was shown; a null drawable clears it.
        mImage.setImageDrawable(drawable);
    }

    public void showLoading(boolean loading) {
        // Only the progress bar's visibility changes; the picture and the input stay as they are.
        mProgress.setVisibility(loading ? VISIBLE : GONE);
    }
}
