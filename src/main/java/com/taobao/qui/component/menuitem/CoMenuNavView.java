/*
 * Fills the row with navigation views around the base view's text column. From left to right they
 * are an icon, an icon text, the text column, an icon and its text, a right text, a right image
 * and an arrow. Every optional view starts hidden and is shown by its setter when given content.
 * The arrow, however, starts visible and is toggled by setNeedNav.
 */
package com.taobao.qui.component.menuitem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.qui.QuiUtils;

/**
 * A menu row that leads to another screen: an icon, the text, and on the right a text, an image
 * and the arrow.
 */
public class CoMenuNavView extends CoMenuBaseView {

    private ImageView mIconView;
    private TextView mIconTextView;
    private ImageView mRightTextLeftIconView;
    private TextView mRightTextLeftIconTextView;
    private TextView mRightTextView;
    private ImageView mRightImageView;
    private TextView mNavView;
    /**
     * Forces the right image to show even without a drawable. setRightImageDrawable reads it, and
     * needShowRightImage writes it.
     */
    private boolean mNeedShowRightImage;

    public CoMenuNavView(Context context) {
        this(context, null);
    }

    public CoMenuNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void addToRow(Context context, View texts) {
        int gap = QuiUtils.dp2px(context, 8);
        mIconView = new ImageView(context);
        mIconView.setVisibility(GONE);
        mIconView.setPadding(0, 0, gap, 0);
        mRow.addView(mIconView);
        mIconTextView = new TextView(context);
        mIconTextView.setVisibility(GONE);
        mIconTextView.setPadding(0, 0, gap, 0);
        mRow.addView(mIconTextView);
        // The base view adds the weighted text column at this point, so every view added after it
        // is pushed to the right edge.
        super.addToRow(context, texts);
        mRightTextLeftIconView = new ImageView(context);
        mRightTextLeftIconView.setVisibility(GONE);
        mRow.addView(mRightTextLeftIconView);
        mRightTextLeftIconTextView = new TextView(context);
        mRightTextLeftIconTextView.setVisibility(GONE);
        mRow.addView(mRightTextLeftIconTextView);
        mRightTextView = new TextView(context);
        mRightTextView.setTextColor(TEXT_LIGHT_COLOR);
        mRightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mRightTextView.setSingleLine();
        mRightTextView.setEllipsize(TextUtils.TruncateAt.END);
        // Caps the right text at 180dp and ellipsizes the end, so a long value cannot squeeze the
        // main text column to nothing.
        mRightTextView.setMaxWidth(QuiUtils.dp2px(context, 180));
        mRightTextView.setVisibility(GONE);
        mRow.addView(mRightTextView);
        mRightImageView = new ImageView(context);
        mRightImageView.setVisibility(GONE);
        mRightImageView.setPadding(gap, 0, 0, 0);
        mRow.addView(mRightImageView);
        mNavView = new TextView(context);
        // The arrow glyph, drawn as 22sp text in the light colour. It is visible by default.
        mNavView.setText("\u203a");
        mNavView.setTextColor(TEXT_LIGHT_COLOR);
        mNavView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        mNavView.setPadding(gap, 0, 0, 0);
        mRow.addView(mNavView);
    }

    private static void setOrHide(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    private static void setOrHide(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
        // A null drawable hides the image, so an absent icon leaves no gap in the row.
        view.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    public void setIconDrawable(Drawable drawable) {
        setOrHide(mIconView, drawable);
    }

    public void setIconText(CharSequence text) {
        setOrHide(mIconTextView, text);
    }

    public void setIconTextColor(int color) {
        // A colour of 0 is ignored, so passing 0 keeps the current colour and never makes the text
        // transparent.
        if (color != 0) {
            mIconTextView.setTextColor(color);
        }
    }

    public void setRightText(CharSequence text) {
        setOrHide(mRightTextView, text);
    }

    public void setRightTextBackground(Drawable background) {
        mRightTextView.setBackgroundDrawable(background);
    }

    public void setRightTextLeftIcon(Drawable drawable) {
        setOrHide(mRightTextLeftIconView, drawable);
    }

    public void setRightTextLeftIconText(CharSequence text) {
        setOrHide(mRightTextLeftIconTextView, text);
    }

    public void setRightTextLeftIconTextColor(int color) {
        if (color != 0) {
            mRightTextLeftIconTextView.setTextColor(color);
        }
    }

    public void setRightImageDrawable(Drawable drawable) {
        mRightImageView.setImageDrawable(drawable);
        // The image shows if it has a drawable or if it was forced. For example, with the flag
        // set, passing null still leaves an empty image view visible.
        mRightImageView.setVisibility(drawable != null || mNeedShowRightImage ? VISIBLE : GONE);
    }

    public void needShowRightImage(boolean show) {
        mNeedShowRightImage = show;
        // This sets visibility directly, whatever the drawable. Passing false hides the image even
        // when a drawable is set, until the next setRightImageDrawable call brings it back.
        mRightImageView.setVisibility(show ? VISIBLE : GONE);
    }

    public ImageView getRightImageView() {
        // Gives callers the view itself, for example to load an image into it after
        // needShowRightImage(true).
        return mRightImageView;
    }

    /**
     * Whether the arrow on the right is shown.
     */
    public void setNeedNav(boolean need) {
        mNavView.setVisibility(need ? VISIBLE : GONE);
    }
}
