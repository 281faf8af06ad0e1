/*
 * Serves a fixed list of prebuilt views as pager pages. Pages are never created here, only
 * attached to and detached from the container.
 */
package com.alibaba.mobileim.kit.chat.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 输入栏扩展区的翻页，每页是一个已建好的View
 */
public class ExpandPagerAdapter extends PagerAdapter {

    private final List<? extends View> mPages;

    public ExpandPagerAdapter(List<? extends View> pages) {
        mPages = pages;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page view is its own key object, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = mPages.get(position);
        // A page that is already attached is not added again, since a View can have only one
        // parent.
        if (page.getParent() == null) {
            container.addView(page);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaching leaves the view in the list, so it can be attached again later.
        container.removeView((View) object);
    }
}
