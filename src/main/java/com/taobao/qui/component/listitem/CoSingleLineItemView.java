/*
 * Builds a one-line row in code: an optional group title, a white row and a 1 px divider. The row
 * holds a check box, a head image, a title, a weighted holder for one caller view and an icon on
 * the right. setType sizes the row and head and runs at the end of the constructor, so a new view
 * starts NORMAL with its head hidden. showDividerMargin reads the current head visibility and
 * width, so call it after setType or setHeadImageView.
 */
package com.taobao.qui.component.listitem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
 * A list row: a check box, a head image, a title, room for views of the caller and an icon on the
 * right, with an optional group title above and a divider below.
 */
public class CoSingleLineItemView extends LinearLayout {

    public enum ItemType {
        /**
         * NORMAL is a 48dp row with a 32dp hidden head; BIG is a 64dp row with a shown 44dp head.
         */
        NORMAL, BIG
    }

    /**
     * Neither clickable nor focusable, so touches go to the row; callers set its state through
     * this public field.
     */
    public CheckBox mCheckBox;
    /**
     * Public and weighted, so views placed here through addCustomView take the space between the
     * title and the right icon.
     */
    public LinearLayout mCustomLayout;
    public final TextView mGroupTitleView;
    private final LinearLayout mRow;
    private final CeHeadImageView mHeadImageView;
    private final TextView mTitleView;
    private final ImageView mRightImageView;
    private final View mDivider;

    public CoSingleLineItemView(Context context) {
        this(context, null);
    }

    public CoSingleLineItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = QuiUtils.dp2px(context, 12);
        mGroupTitleView = new TextView(context);
        mGroupTitleView.setTextColor(0xff999999);
        mGroupTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mGroupTitleView.setPadding(padding, padding / 2, padding, padding / 2);
        mGroupTitleView.setVisibility(GONE);
        addView(mGroupTitleView);
        mRow = new LinearLayout(context);
        mRow.setGravity(Gravity.CENTER_VERTICAL);
        mRow.setBackgroundColor(Color.WHITE);
        mRow.setPadding(padding, 0, padding, 0);
        addView(mRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mCheckBox = new CheckBox(context);
        mCheckBox.setClickable(false);
        mCheckBox.setFocusable(false);
        mCheckBox.setVisibility(GONE);
        mRow.addView(mCheckBox);
        mHeadImageView = new CeHeadImageView(context);
        mHeadImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mHeadImageView.setVisibility(GONE);
        mRow.addView(mHeadImageView);
        mTitleView = new TextView(context);
        mTitleView.setTextColor(0xff333333);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitleView.setSingleLine();
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setPadding(padding, 0, 0, 0);
        // The title wraps its content, so the custom layout after it, with weight 1, takes the
        // rest and keeps the right icon at the end.
        mRow.addView(mTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mCustomLayout = new LinearLayout(context);
        mCustomLayout.setGravity(Gravity.CENTER_VERTICAL);
        mRow.addView(mCustomLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mRightImageView = new ImageView(context);
        mRightImageView.setVisibility(GONE);
        mRow.addView(mRightImageView);
        mDivider = new View(context);
        mDivider.setBackgroundColor(0xffdddddd);
        addView(mDivider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        // Must come after mRow and mHeadImageView exist, since setType changes both.
        setType(ItemType.NORMAL);
    }

    public void setType(ItemType type) {
        boolean big = type == ItemType.BIG;
        mRow.setMinimumHeight(QuiUtils.dp2px(getContext(), big ? 64 : 48));
        int head = QuiUtils.dp2px(getContext(), big ? 44 : 32);
        // New layout params replace the old ones on each call. In NORMAL the hidden head still
        // gets 32dp, so a later setHeadImageView shows it at that size.
        mHeadImageView.setLayoutParams(new LayoutParams(head, head));
        mHeadImageView.setVisibility(big ? VISIBLE : GONE);
    }

    public CeHeadImageView getHeadImageView() {
        return mHeadImageView;
    }

    public void setHeadImageView(Drawable drawable) {
        mHeadImageView.setImageDrawable(drawable);
        // Shows the head whatever the type. A later setType(NORMAL) hides it again, while
        // setType(BIG) keeps it shown.
        mHeadImageView.setVisibility(VISIBLE);
    }

    public void setTitleText(CharSequence text) {
        mTitleView.setText(text);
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
        LayoutParams params = (LayoutParams) mDivider.getLayoutParams();
        // Uses the layout width, not a measured one, so the margin is right before layout. At
        // density 2 with a BIG head this is 24 + 88 + 24 = 136 px. A shown check box is not
        // counted.
        int head = mHeadImageView.getVisibility() == VISIBLE ? mHeadImageView.getLayoutParams().width : 0;
        params.leftMargin = margin ? mRow.getPaddingLeft() + head + mTitleView.getPaddingLeft() : 0;
        mDivider.setLayoutParams(params);
    }

    public void setRightImageIcon(Drawable drawable) {
        mRightImageView.setImageDrawable(drawable);
        mRightImageView.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    /**
     * Puts view after the title, in place of the views added before.
     */
    public void addCustomView(View view) {
        // Holds one caller view at a time; each call removes what an earlier call added.
        mCustomLayout.removeAllViews();
        mCustomLayout.addView(view);
    }
}
