/*
 * A single clickable entry in the self-help menu bar. It inflates self_help_menu_layout into
 * itself, shows a BaseMenuItem's title in a TextView and toggles a notify marker view. Taps on the
 * text are forwarded, with the bound item, to a SelfHelpMenuBar.OnMenuItemClickListener. Text
 * color and size come from the SelfHelpMenuItem styleable attributes, falling back to a gray color
 * and the second text size dimension. init should run before any click, since onClick passes on
 * the bound item, which is null until then.
 */
package com.alibaba.mobileim.ui.selfhelpmenu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.mobileim.lib.model.selfhelpmenu.BaseMenuItem;
import com.alibaba.sdk.android.R;

/**
 * 自助菜单栏中的单个菜单项
 *
 */
public class SelfHelpMenuItem extends FrameLayout implements View.OnClickListener {

    private TextView textView;

    private View notify;

    private View container;

    private BaseMenuItem baseMenuItem;

    private SelfHelpMenuBar.OnMenuItemClickListener onMenuItemClickListener;

    private int textColor;

    private int textSize;

    private ColorStateList colorStateList;

    private int defaultTextColor;

    private int defaultTextSize;

    public SelfHelpMenuItem(Context context) {
        // Every constructor chains down to the three-argument one, so initialization happens in
        // one place.
        this(context, null);
    }

    public SelfHelpMenuItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelfHelpMenuItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Views must be inflated first, because the attribute handling below writes to textView.
        initViews();
        defaultTextColor = this.getResources().getColor(R.color.aliwx_color_gray_01);
        defaultTextSize = (int) this.getResources().getDimension(R.dimen.aliwx_second_text_size);
        // defStyle is used as the default style attribute, and the array is recycled once its two
        // values are read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelfHelpMenuItem, defStyle, 0);
        ColorStateList csl = a.getColorStateList(R.styleable.SelfHelpMenuItem_menuItemTextColor);
        if (csl == null) {
            textView.setTextColor(defaultTextColor);
        } else {
            textView.setTextColor(csl);
        }
        // getDimension returns pixels, and the cast truncates them (for example 14.6 becomes 14).
        // COMPLEX_UNIT_PX applies them without any further scaling.
        int textSize = (int) a.getDimension(R.styleable.SelfHelpMenuItem_menuItemTextSize, defaultTextSize);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        a.recycle();
    }

    private void initViews() {
        // With attachToRoot set to true, inflate returns this FrameLayout, so container is the
        // item itself.
        container = LayoutInflater.from(getContext()).inflate(R.layout.self_help_menu_layout, this, true);
        textView = (TextView) container.findViewById(R.id.self_help_menu_text);
        // Only the text view listens for clicks, so a tap elsewhere in the item does not reach the
        // menu listener.
        textView.setOnClickListener(this);
        notify = container.findViewById(R.id.self_help_menu_notify);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        textView.setTextColor(textColor);
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        // TextView.setTextSize(float) reads the value as scaled pixels, unlike the constructor,
        // which passes pixels.
        textView.setTextSize(textSize);
    }

    public void setColorStateList(ColorStateList csl) {
        this.colorStateList = csl;
        textView.setTextColor(csl);
    }

    public void changeNotifyVisibility(int visibility) {
        // Values other than the three standard visibility constants are ignored.
        if (visibility == View.VISIBLE || visibility == View.INVISIBLE || visibility == View.GONE) {
            notify.setVisibility(visibility);
        }
    }

    public void init(BaseMenuItem baseMenuItem) {
        this.baseMenuItem = baseMenuItem;
        textView.setText(baseMenuItem.getTitle());
        // INVISIBLE rather than GONE keeps the marker's space reserved when there is nothing to
        // notify.
        if (baseMenuItem.isShouldNotify()) {
            notify.setVisibility(View.VISIBLE);
        } else {
            notify.setVisibility(View.INVISIBLE);
        }
    }

    public void setOnMenuItemClickListener(SelfHelpMenuBar.OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a tap is silently ignored.
        if (onMenuItemClickListener != null) {
            onMenuItemClickListener.onClick(baseMenuItem);
        }
    }

    public TextView getTextView() {
        return textView;
    }
}
