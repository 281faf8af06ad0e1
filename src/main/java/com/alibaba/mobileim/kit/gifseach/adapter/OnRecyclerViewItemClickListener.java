/*
 * Click callback for a RecyclerView item, giving the clicked view and its adapter position.
 */
package com.alibaba.mobileim.kit.gifseach.adapter;

import android.view.View;

public interface OnRecyclerViewItemClickListener {

    void onItemClick(View view, int position);
}
