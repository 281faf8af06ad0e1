/*
 * Lays out menu items side by side in one horizontal row. Each item is built as a
 * SelfHelpMenuItem, given an equal share of the width and wired to the caller's listener.
 */
package com.alibaba.mobileim.ui.selfhelpmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.alibaba.mobileim.lib.model.selfhelpmenu.BaseMenuItem;

import java.util.List;

/**
 * 自助菜单栏：一行平分宽度的菜单项，点击交给OnMenuItemClickListener
 */
public class SelfHelpMenuBar extends LinearLayout {

    public SelfHelpMenuBar(Context context) {
        this(context, null);
    }

    public SelfHelpMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Shows one item a menu entry, in the given order, each telling the listener of its clicks.
     */
    public void setMenuItems(List<? extends BaseMenuItem> items, OnMenuItemClickListener listener) {
        // Clears the old items first, so each call replaces the row rather than adding to it. The
        // list must not be null, as the loop reads it directly.
        removeAllViews();
        for (BaseMenuItem item : items) {
            SelfHelpMenuItem view = new SelfHelpMenuItem(getContext());
            view.init(item);
            view.setOnMenuItemClickListener(listener);
            // Zero width with weight 1 splits the width evenly, e.g. four items get a quarter
            // each.
            addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public interface OnMenuItemClickListener {
        void onClick(BaseMenuItem menuItem);
    }
}
