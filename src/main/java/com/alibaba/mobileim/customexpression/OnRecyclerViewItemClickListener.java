/*
 * Callback for a tap on a list item, given the tapped view and its position.
 */
package com.alibaba.mobileim.customexpression;

import android.view.View;

/**
 * RecyclerView列表项的点击
 */
public interface OnRecyclerViewItemClickListener {

    void onItemClick(View view, int position);
}
