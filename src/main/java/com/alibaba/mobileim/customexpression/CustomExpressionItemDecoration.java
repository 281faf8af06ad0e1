/*
 * Gives every item of the grid the same pixel margin on all four sides.
 */
package com.alibaba.mobileim.customexpression;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 表情网格中每项四周留出相同的间距
 */
public class CustomExpressionItemDecoration extends RecyclerView.ItemDecoration {

    /** 间距，dp */
    private static final int SPACE_DP = 4;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Converts dp to pixels rounded to nearest by adding 0.5 before the int cast truncates: at
        // density 1.5, 4 × 1.5 + 0.5 = 6.5 gives 6 px; at density 2.75, 11.5 gives 11 px.
        int space = (int) (SPACE_DP * view.getResources().getDisplayMetrics().density + 0.5f);
        // Each item gets space on every side, so two neighbouring items end up 2 × space apart.
        outRect.set(space, space, space, space);
    }
}
