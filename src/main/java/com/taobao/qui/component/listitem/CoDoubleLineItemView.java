/*
 * Builds the whole two-line row in code in the constructor. It is a vertical stack of an optional
 * group title, a white row at least 64dp high, and a 1 px divider. The row places a check box and
 * a 44dp head image before a weighted text column, with the unread bubble and the dot after it.
 * Setters change text and show or hide their views. The getters hand the head, title and bubble
 * views to callers, who fill them and set their visibility themselves.
 */
package com.taobao.qui.component.listitem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.qui.QuiUtils;
import com.taobao.qui.cell.CeHeadImageView;

/**
 * A list row of two lines: a check box and a head image, then a title with an icon after it and a
 * content line below, which a notify text in its own colour may lead; on the right an unread
 * bubble or a quiet dot. An optional group title stands above, a divider below.
 */
public class CoDoubleLineItemView extends LinearLayout {

    /**
     * The check box is neither clickable nor focusable, so touches on it are not taken from the
     * row. Callers set its checked state through this public field.
     */
    public CheckBox mCheckBox;
    public TextView mGroupTitleView;
    /**
     * Hidden until setContentText shows it. With it and the notify text both gone, the content
     * line takes no space and the title stands alone.
     */
    public TextView mContentTextView;
    private final CeHeadImageView mHeadImageView;
    private final TextView mTitleView;
    private final ImageView mDescribeIcon;
    private final TextView mContentNotifyView;
    /**
     * The unread bubble has no setter here; callers set its text and visibility through
     * getUnreadBubble.
     */
    private final TextView mUnreadBubble;
    private final View mNotRemindBubble;
    private final View mDivider;

    public CoDoubleLineItemView(Context context) {
        this(context, null);
    }

    public CoDoubleLineItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = QuiUtils.dp2px(context, 12);
        mGroupTitleView = new TextView(context);
        mGroupTitleView.setTextColor(0xff999999);
        mGroupTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // Half padding above and below, which is 6dp with the 12dp padding.
        mGroupTitleView.setPadding(padding, padding / 2, padding, padding / 2);
        mGroupTitleView.setVisibility(GONE);
        addView(mGroupTitleView);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundColor(Color.WHITE);
        row.setMinimumHeight(QuiUtils.dp2px(context, 64));
        row.setPadding(padding, 0, padding, 0);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mCheckBox = new CheckBox(context);
        mCheckBox.setClickable(false);
        mCheckBox.setFocusable(false);
        mCheckBox.setVisibility(GONE);
        row.addView(mCheckBox);
        // The head image is always shown at 44dp; unlike the single-line row, this class has no
        // type that hides it.
        int head = QuiUtils.dp2px(context, 44);
        mHeadImageView = new CeHeadImageView(context);
        mHeadImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        row.addView(mHeadImageView, new LayoutParams(head, head));

        LinearLayout lines = new LinearLayout(context);
        lines.setOrientation(VERTICAL);
        lines.setPadding(padding, 0, padding, 0);
        // Width 0 with weight 1 gives the text column all the space left after the head and the
        // bubbles, so long titles ellipsize instead of pushing the bubbles off the row.
        row.addView(lines, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        LinearLayout titleLine = new LinearLayout(context);
        titleLine.setGravity(Gravity.CENTER_VERTICAL);
        lines.addView(titleLine);
        mTitleView = new TextView(context);
        mTitleView.setTextColor(0xff333333);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitleView.setSingleLine();
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        titleLine.addView(mTitleView);
        mDescribeIcon = new ImageView(context);
        // A third of the padding, 4dp, separates the icon from the title.
        mDescribeIcon.setPadding(padding / 3, 0, 0, 0);
        mDescribeIcon.setVisibility(GONE);
        titleLine.addView(mDescribeIcon);
        LinearLayout contentLine = new LinearLayout(context);
        lines.addView(contentLine);
        mContentNotifyView = new TextView(context);
        mContentNotifyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mContentNotifyView.setSingleLine();
        // Shown only by setContentNotifyText with non-empty text. Its colour stays the TextView
        // default until setContentNotifyTextColor.
        mContentNotifyView.setVisibility(GONE);
        contentLine.addView(mContentNotifyView);
        mContentTextView = new TextView(context);
        mContentTextView.setTextColor(0xff999999);
        mContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mContentTextView.setSingleLine();
        mContentTextView.setEllipsize(TextUtils.TruncateAt.END);
        mContentTextView.setVisibility(GONE);
        contentLine.addView(mContentTextView);

        mUnreadBubble = new TextView(context);
        mUnreadBubble.setTextColor(Color.WHITE);
        mUnreadBubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mUnreadBubble.setGravity(Gravity.CENTER);
        // Only a minimum width is set, and there is no padding, so a one or two digit count fits
        // the 18dp oval while longer text widens it.
        mUnreadBubble.setMinWidth(QuiUtils.dp2px(context, 18));
        mUnreadBubble.setBackgroundDrawable(dot(0xffff3b30));
        mUnreadBubble.setVisibility(GONE);
        row.addView(mUnreadBubble);
        int dot = QuiUtils.dp2px(context, 8);
        mNotRemindBubble = new View(context);
        // The same red oval as the bubble, at a fixed 8dp by 8dp from the layout params below.
        mNotRemindBubble.setBackgroundDrawable(dot(0xffff3b30));
        mNotRemindBubble.setVisibility(GONE);
        row.addView(mNotRemindBubble, new LayoutParams(dot, dot));

        mDivider = new View(context);
        mDivider.setBackgroundColor(0xffdddddd);
        // A height of 1 is one pixel, not 1dp.
        addView(mDivider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Returns a new drawable on each call, so the bubble and the dot do not share one.
     */
    private static Drawable dot(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    public CeHeadImageView getHeadImageView() {
        return mHeadImageView;
    }

    public TextView getTitleTextView() {
        return mTitleView;
    }

    public TextView getUnreadBubble() {
        return mUnreadBubble;
    }

    public View getNotRemindBubble() {
        return mNotRemindBubble;
    }

    public void setTitleText(CharSequence text) {
        mTitleView.setText(text);
    }

    /**
     * Shows the content line with text.
     */
    public void setContentText(CharSequence text) {
        // Unlike the notify and group title setters, this one shows the line even for null or
        // empty text.
        mContentTextView.setText(text);
        mContentTextView.setVisibility(VISIBLE);
    }

    /**
     * Leads the content line with text, such as a mention of the user; null removes it.
     */
    public void setContentNotifyText(CharSequence text) {
        mContentNotifyView.setText(text);
        // TextUtils.isEmpty treats null and "" alike, so either hides the view. The text is still
        // set first.
        mContentNotifyView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setContentNotifyTextColor(int color) {
        mContentNotifyView.setTextColor(color);
    }

    /**
     * Shows the icon after the title; null hides it.
     */
    public void setDescribeIcon(Drawable drawable) {
        mDescribeIcon.setImageDrawable(drawable);
        // A null drawable both clears the image and hides the view, so the title keeps its width.
        mDescribeIcon.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    public void setGroupTitle(CharSequence text) {
        mGroupTitleView.setText(text);
        mGroupTitleView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void showCheckBox(boolean show) {
        mCheckBox.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * With margin the divider starts below the title, else it spans the whole row.
     */
    public void showDividerMargin(boolean margin) {
        // The divider was added with this class's LayoutParams, so the cast matches.
        LayoutParams params = (LayoutParams) mDivider.getLayoutParams();
        // 68dp is the 12dp row padding plus the 44dp head plus the 12dp column padding, which
        // lines the divider up with the title. A shown check box is not counted.
        params.leftMargin = margin ? QuiUtils.dp2px(getContext(), 68) : 0;
        mDivider.setLayoutParams(params);
    }
}
