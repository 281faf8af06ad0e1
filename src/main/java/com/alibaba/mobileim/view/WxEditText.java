/*
 * A text field that shows a search icon on its left and, once it holds text, a delete icon on its
 * right; releasing a touch over the delete icon clears the text and hides the delete icon again.
 */
package com.alibaba.mobileim.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.alibaba.mobileim.R;

public class WxEditText extends EditText {

    private boolean mMagnifyingGlassShown = true;

    private Drawable searchIcon;
    private Drawable deleteIcon;

    public WxEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both icons come from the left and right compound drawables set in XML and are resized to
        // one square size; the right icon is then hidden until text appears.
        int iconSize = getResources().getDimensionPixelSize(R.dimen.search_icon_size);
        searchIcon = getCompoundDrawables()[0];
        if (searchIcon != null) {
            searchIcon.setBounds(0, 0, iconSize, iconSize);
        }

        deleteIcon = getCompoundDrawables()[2];
        if (deleteIcon != null) {
            deleteIcon.setBounds(0, 0, iconSize, iconSize);
        }
        setCompoundDrawables(searchIcon, null, null, null);
    }

    @Override
    public boolean onPreDraw() {
        // The icon set is swapped only when the field changes between empty and non-empty.
        boolean newValue = TextUtils.isEmpty(getText());

        boolean drawn;
        if (mMagnifyingGlassShown != newValue) {
            mMagnifyingGlassShown = newValue;
            if (mMagnifyingGlassShown) {
                setCompoundDrawables(searchIcon, null, null, null);
                // Returning false cancels this draw pass, so the next one uses the new drawables.
                drawn = false;
            } else {
                setCompoundDrawables(searchIcon, null, deleteIcon, null);
                drawn = false;
            }
        } else {
            drawn = super.onPreDraw();
        }
        return drawn;
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The touch is still passed on to the base class afterwards, so the release also moves the
        // cursor or focus.
        if (event.getAction() == MotionEvent.ACTION_UP && deleteIcon != null) {
            // E.g. width 600, icon intrinsic width 48 and right padding 16: releases at x > 536
            // clear the field, even while the delete icon is hidden.
            if (event.getX() > getWidth() - deleteIcon.getIntrinsicWidth() - getPaddingRight()) {
                setText(null);
                if (searchIcon != null) {
                    setCompoundDrawables(searchIcon, null, null, null);// 清除搜索框中的文本
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
