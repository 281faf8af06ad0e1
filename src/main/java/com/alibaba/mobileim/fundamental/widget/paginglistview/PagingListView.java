package com.alibaba.mobileim.fundamental.widget.paginglistview;

import android.content.Context;
import android.util.AttributeSet;

import com.alibaba.mobileim.fundamental.widget.LsCustomListView;

/**
 * A list that asks its Pagingable listener for the next page when scrolled to its end.
 */
public class PagingListView extends LsCustomListView {

    public PagingListView(Context context) {
        super(context);
    }

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
