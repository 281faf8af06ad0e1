/*
 * Builds one menu row as a vertical stack: a group title, a top line, the row itself, a bottom
 * line and an annotation. The row is a horizontal layout holding a text column of main text over
 * sub text. The constructor builds every view before calling addToRow, so subclasses can place
 * their own views around the text column. The setters then fill texts or toggle views, and an
 * empty text hides its view.
 */
package com.taobao.qui.component.menuitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.qui.QuiUtils;

/**
 * A row of a settings menu: an optional group title above, the row between a top and a bottom
 * line, and an optional annotation below. The row's text comes from android:text.
 */
abstract class CoMenuBaseView extends LinearLayout {

    /**
     * Default colours, packed as ARGB ints with full alpha; subclasses reuse the light text colour
     * for secondary text.
     */
    static final int LINE_COLOR = 0xffdddddd;
    static final int TEXT_COLOR = 0xff333333;
    static final int TEXT_LIGHT_COLOR = 0xff999999;

    protected final TextView mTitleView;
    protected final View mTopLine;
    protected final LinearLayout mRow;
    protected final TextView mTextView;
    protected final TextView mSubTextView;
    protected final View mBottomLine;
    protected final TextView mAnnotationView;
    /**
     * Equal to the row's horizontal padding, so an inset line starts where the row's content
     * starts.
     */
    private final int mLineLeftMargin;

    CoMenuBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = QuiUtils.dp2px(context, 15);
        mLineLeftMargin = padding;
        mTitleView = smallText(context, padding);
        addView(mTitleView);
        mTopLine = line(context);
        // The height is 1 in pixels, not dp, so a line stays one physical pixel thick on every
        // density.
        addView(mTopLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        mRow = new LinearLayout(context);
        mRow.setGravity(Gravity.CENTER_VERTICAL);
        mRow.setBackgroundColor(Color.WHITE);
        // The row never gets shorter than 48dp, even when it shows only a single line of text.
        mRow.setMinimumHeight(QuiUtils.dp2px(context, 48));
        mRow.setPadding(padding, 0, padding, 0);
        addView(mRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        mTextView = new TextView(context);
        mTextView.setTextColor(TEXT_COLOR);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTextView.setSingleLine();
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(mTextView);
        mSubTextView = new TextView(context);
        mSubTextView.setTextColor(TEXT_LIGHT_COLOR);
        mSubTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Starts hidden, so a row without sub text is laid out as one centred line.
        mSubTextView.setVisibility(GONE);
        texts.addView(mSubTextView);
        // This is a virtual call made during construction, so an override runs before the
        // subclass's own constructor body. Fields that the override assigns must not have
        // initializers in the subclass, because those run after super() returns and would
        // overwrite the values.
        addToRow(context, texts);
        mBottomLine = line(context);
        addView(mBottomLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        mAnnotationView = smallText(context, padding);
        addView(mAnnotationView);
        // The text is read only after every view exists. An absent attribute gives null, which
        // leaves the main text empty.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            setText(a.getText(0));
            a.recycle();
        }
    }

    /**
     * Adds the text column to the row, with what the kind of row puts around it.
     */
    protected void addToRow(Context context, View texts) {
        // Width 0 with weight 1 makes the text column fill the row's leftover width, which pushes
        // any views added after it to the right edge.
        mRow.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private static TextView smallText(Context context, int padding) {
        TextView view = new TextView(context);
        view.setTextColor(TEXT_LIGHT_COLOR);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // The vertical padding is half the horizontal padding, using integer division; for
        // example, 45px gives 22px above and below.
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setVisibility(GONE);
        return view;
    }

    private static View line(Context context) {
        View line = new View(context);
        line.setBackgroundColor(LINE_COLOR);
        return line;
    }

    private static void setOrHide(TextView view, CharSequence text) {
        view.setText(text);
        // Null and "" both give GONE rather than INVISIBLE, so the hidden view takes up no space
        // in the stack.
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setTitleText(CharSequence text) {
        setOrHide(mTitleView, text);
    }

    /**
     * Unlike the other text setters, this one never hides the view, so an empty main text still
     * keeps its height.
     */
    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public void setText(int resId) {
        mTextView.setText(resId);
    }

    public void setSubText(CharSequence text) {
        setOrHide(mSubTextView, text);
    }

    public void setAnnotationText(CharSequence text) {
        setOrHide(mAnnotationView, text);
    }

    public void setNeedTopLine(boolean need) {
        mTopLine.setVisibility(need ? VISIBLE : GONE);
    }

    public void setNeedBottomLine(boolean need) {
        mBottomLine.setVisibility(need ? VISIBLE : GONE);
    }

    public void needTopLineLeftMargin(boolean need) {
        ((LayoutParams) mTopLine.getLayoutParams()).leftMargin = need ? mLineLeftMargin : 0;
        mTopLine.requestLayout();
    }

    public void needBottomLineLeftMargin(boolean need) {
        ((LayoutParams) mBottomLine.getLayoutParams()).leftMargin = need ? mLineLeftMargin : 0;
        mBottomLine.requestLayout();
    }

    public void setTopLineColor(int color) {
        mTopLine.setBackgroundColor(color);
    }

    public void setBottomLineColor(int color) {
        mBottomLine.setBackgroundColor(color);
    }
}
