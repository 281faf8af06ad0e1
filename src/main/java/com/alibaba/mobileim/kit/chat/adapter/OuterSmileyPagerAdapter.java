/*
 * Reuses the base adapter unchanged for one group's smiley pages.
 */
package com.alibaba.mobileim.kit.chat.adapter;

import android.view.View;

import java.util.List;

/**
 * 一组表情的各页，只用来给页码圆点提供页数
 */
public class OuterSmileyPagerAdapter extends ExpandPagerAdapter {

    public OuterSmileyPagerAdapter(List<? extends View> pages) {
        super(pages);
    }
}
