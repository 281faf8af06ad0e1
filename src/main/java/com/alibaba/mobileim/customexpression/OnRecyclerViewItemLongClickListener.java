/*
 * Callback for a long press on a list item, given the pressed view and its position.
 */
package com.alibaba.mobileim.customexpression;

import android.view.View;

/**
 * RecyclerView列表项的长按
 */
public interface OnRecyclerViewItemLongClickListener {

    void onItemLongClick(View view, int position);
}
