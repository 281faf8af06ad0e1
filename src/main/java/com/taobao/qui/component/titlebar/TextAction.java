/*
 * Shows a single-line text button in a title bar, and CoTitleBar also uses it as its default
 * title. Text, size, color and listener are held in fields and applied when buildContentView
 * creates the TextView, which happens once. After that, each setter also updates the view
 * directly.
 */
package com.taobao.qui.component.titlebar;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.qui.QuiUtils;

public class TextAction extends TitleBarAction {
    private String text;
    private View.OnClickListener clickListener;
    /**
     * Passed to TextView.setTextSize(float), which treats the value as sp.
     */
    private float textSize = CoTitleBar.DEFAULT_TITLE_SIZE;
    private int textColor = CoTitleBar.ACTION_TEXT_COLOR;
    /**
     * Used only when text is null and this id is positive.
     */
    private int resId;

    /**
     * Null until buildContentView runs; getView returns it, so callers see null before the action
     * is added to a bar.
     */
    protected TextView textView;

    public TextAction(int resId) {
        this.resId = resId;
    }

    public TextAction(int resId, View.OnClickListener listener) {
        this.resId = resId;
        this.clickListener = listener;
    }

    public TextAction(String text) {
        this.text = text;
    }

    public TextAction(String text, View.OnClickListener listener) {
        this.text = text;
        this.clickListener = listener;
    }

    /**
     * 设置文字颜色
     *
     * @param textColor
     */
    @Override
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        if (textView != null) {
            textView.setTextColor(textColor);
        }
    }

    /**
     * 设置文字字体大小
     *
     * @param textSize
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        if (textView != null) {
            textView.setTextSize(textSize);
        }
    }

    public void setText(String text) {
        this.text = text;
        if (textView != null) {
            textView.setText(text);
        }
    }

    @Override
    public View getView() {
        return textView;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (textView != null) {
            textView.setEnabled(enabled);
        }
    }

    @Override
    protected View buildContentView(Context context) {
        if (textView == null) {
            textView = new TextView(context);
            // Height follows the parent panel, and Gravity.CENTER below centers the text
            // vertically within it.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
            textView.setLayoutParams(params);
            int LeftPadding = QuiUtils.dp2px(context,leftPadding(context));
            int rightPadding = QuiUtils.dp2px(context,rightPadding(context));
            textView.setPadding(LeftPadding,0, rightPadding, 0);
            textView.setTextSize(textSize);
            textView.setTextColor(textColor);
            textView.setGravity(Gravity.CENTER);
            // One line with a middle ellipsis, so a long label keeps its start and its end.
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            // Text given through the constructor or setText takes precedence over the resource id.
            if (text != null) {
                textView.setText(text);
            } else if (resId > 0) {
                textView.setText(resId);
            }
            // A null listener leaves the view with no click listener; setActionListener can add
            // one later.
            if (clickListener != null) {
                textView.setOnClickListener(clickListener);
            }
        }
        return textView;
    }

    @Override
    protected void setVisible(boolean visible) {
        // Before the view exists the visibility request is dropped, not stored.
        if (textView != null) {
            this.visible = visible;
            textView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setActionListener(View.OnClickListener l) {
        this.clickListener = l;
        if (textView != null) {
            textView.setOnClickListener(clickListener);
        }
    }

}
