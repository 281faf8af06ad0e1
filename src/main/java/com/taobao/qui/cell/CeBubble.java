/*
 * Draws a red badge with rounded corners and white, centred 11sp text. Until a count is set it is
 * sized as an 8dp dot; setUnreadNum raises both minimums to 18dp so the number fits.
 */
package com.taobao.qui.cell;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.taobao.qui.QuiUtils;

/**
 * The red bubble that shows a count of unread messages, or a dot when it has no text.
 */
public class CeBubble extends TextView {

    private static final int MAX_NUM = 99;

    public CeBubble(Context context) {
        this(context, null);
    }

    public CeBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xffff3b30);
        // A 9dp radius is half of the 18dp minimum that setUnreadNum sets, so the badge gets fully
        // rounded ends at that size.
        background.setCornerRadius(QuiUtils.dp2px(context, 9));
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        int padding = QuiUtils.dp2px(context, 4);
        setPadding(padding, 0, padding, 0);
        setMinWidth(QuiUtils.dp2px(context, 8));
        setMinHeight(QuiUtils.dp2px(context, 8));
    }

    public void setUnreadNum(int unreadNum) {
        // Counts above 99 read "99+", so 150 shows "99+". Zero and negative numbers are shown as
        // written.
        setText(unreadNum > MAX_NUM ? MAX_NUM + "+" : String.valueOf(unreadNum));
        setMinWidth(QuiUtils.dp2px(getContext(), 18));
        setMinHeight(QuiUtils.dp2px(getContext(), 18));
    }
}
