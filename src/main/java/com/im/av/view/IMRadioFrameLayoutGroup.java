/*
 * Keeps at most one IMRadioFrameLayout child checked by remembering the checked id. Each child
 * added gets one shared listener, which records a newly checked child and unchecks the previous
 * one. check() drives the same change from code.
 */
package com.im.av.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A row of {@link IMRadioFrameLayout}s of which one at most is checked, as a RadioGroup.
 */
public class IMRadioFrameLayoutGroup extends LinearLayout {

    /**
     * -1 means nothing is checked.
     */
    private int mCheckedId = -1;

    private final IMRadioFrameLayout.OnCheckedChangeListener mChildListener = new IMRadioFrameLayout.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(View rootView, boolean checked) {
            if (!checked) {
                // Clears the record only when the item being unchecked is the one recorded.
                if (rootView.getId() == mCheckedId) {
                    mCheckedId = -1;
                }
                return;
            }
            int previous = mCheckedId;
            mCheckedId = rootView.getId();
            if (previous != -1 && previous != mCheckedId) {
                // Unchecking the previous item calls back here with checked false, but its id no
                // longer matches mCheckedId, so the new id is kept.
                setCheckedStateForView(previous, false);
            }
        }
    };

    public IMRadioFrameLayoutGroup(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public IMRadioFrameLayoutGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof IMRadioFrameLayout) {
            IMRadioFrameLayout item = (IMRadioFrameLayout) child;
            item.setGroupListener(mChildListener);
            // A child that is already checked when added replaces the earlier checked one, so the
            // last one added wins.
            if (item.isChecked()) {
                if (mCheckedId != -1) {
                    setCheckedStateForView(mCheckedId, false);
                }
                mCheckedId = item.getId();
            }
        }
        super.addView(child, index, params);
    }

    public int getCheckedId() {
        return mCheckedId;
    }

    public void check(int id) {
        // Checking the current id does nothing; check(-1) unchecks everything.
        if (id != -1 && id == mCheckedId) {
            return;
        }
        if (mCheckedId != -1) {
            setCheckedStateForView(mCheckedId, false);
        }
        if (id != -1) {
            setCheckedStateForView(id, true);
        }
        mCheckedId = id;
    }

    private void setCheckedStateForView(int id, boolean checked) {
        // Ids that match no descendant, or match a view of another type, are ignored.
        View view = findViewById(id);
        if (view instanceof IMRadioFrameLayout) {
            ((IMRadioFrameLayout) view).setChecked(checked);
        }
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
