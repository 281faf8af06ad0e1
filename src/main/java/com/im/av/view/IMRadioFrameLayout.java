/*
 * A FrameLayout holding a checked flag that a click can set but never clear. Each change goes to
 * two listeners: the one the app sets, and the one its group sets through the package-private
 * setter.
 */
package com.im.av.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame that checks itself when clicked, as a radio button does, inside an
 * {@link IMRadioFrameLayoutGroup}.
 */
public class IMRadioFrameLayout extends FrameLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(View rootView, boolean checked);
    }

    private boolean mChecked;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    private OnCheckedChangeListener mGroupListener;

    public IMRadioFrameLayout(Context context) {
        super(context);
    }

    public IMRadioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    void setGroupListener(OnCheckedChangeListener listener) {
        mGroupListener = listener;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        // Returning early on no change stops the two listeners from calling each other in a loop.
        if (mChecked == checked) {
            return;
        }
        mChecked = checked;
        // Mirrors the state into the view's selected state, so selected drawables follow it.
        setSelected(checked);
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, checked);
        }
        if (mGroupListener != null) {
            mGroupListener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean performClick() {
        // A click on a checked item leaves it checked, as with a radio button.
        if (!mChecked) {
            setChecked(true);
        }
        return super.performClick();
    }
}
