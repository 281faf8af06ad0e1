/*
 * Shows a stack of tab rows where clicking one row removes every row added after it. The
 * constructor inflates a container layout and keeps its parent_layout child. addTab inflates one
 * row per call into that child and records the row's views and listener in mDataList. The shared
 * click listener trims the list and the container back to the clicked row, then calls that row's
 * own listener. mDataList and the rows in mParentLayout stay in the same order, so an index into
 * one is an index into the other.
 */
package com.taobao.qui.component.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.qui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * [层级Tab]
 *
 */
public class CoHierarchyTab extends LinearLayout {

    private Context mContext;
    /**
     * Entry i holds the views of the i-th row in mParentLayout, and onClick relies on that to
     * remove rows and entries together.
     */
    private List<HierarchyTabItem> mDataList = new ArrayList<HierarchyTabItem>();
    private LinearLayout mParentLayout;

    public CoHierarchyTab(Context context) {
        this(context, null);
    }

    public CoHierarchyTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoHierarchyTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        //初始化布局
        View view = View.inflate(context, R.layout.qui_hierarchy_tab_layout, null);
        // Tabs go into this inner layout rather than into this view itself, and both addTab and
        // onClick write to it.
        mParentLayout = (LinearLayout) view.findViewById(R.id.parent_layout);
        addView(view);
    }

    /**
     * 添加tab
     *
     * @param name
     * @param clickListener
     */
    public void addTab(String name, OnClickListener clickListener) {
        LinearLayout layout = (LinearLayout) View.inflate(mContext, R.layout.qui_hierarchy_tab_item, null);
        // Every row shares this one listener; the caller's listener is stored on the item and only
        // runs after trimming.
        layout.setOnClickListener(mTabClickListener);
        HierarchyTabItem hierarchyTabItem = new HierarchyTabItem();
        hierarchyTabItem.layout = layout;
        hierarchyTabItem.title = (TextView) layout.findViewById(R.id.name);
        hierarchyTabItem.icon = (ImageView) layout.findViewById(R.id.icon);
        hierarchyTabItem.listener = clickListener;
        hierarchyTabItem.title.setText(name);

        mDataList.add(hierarchyTabItem);
        // Each row spans the full width and takes the qui_tab_height_normal dimension as its fixed
        // height.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.qui_tab_height_normal));
        mParentLayout.addView(layout, params);
    }

    private OnClickListener mTabClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Walks backward from the last tab, dropping each row that is not the clicked view.
            // Example: with tabs A, B, C, D and C clicked, D is removed, the loop stops at C, and
            // C's listener runs. Index 0 is never compared, so a click that matches no later row
            // leaves only the first tab and treats it as clicked.
            int i = mDataList.size() - 1;
            for (; i > 0; i--) {
                if (v == mDataList.get(i).layout) {
                    break;
                } else {
                    //删除
                    mParentLayout.removeView(mDataList.get(i).layout);
                    mDataList.remove(i);
                }
            }
            if (i < 0) {
                i = 0;
            }
            final HierarchyTabItem item = mDataList.get(i);
            // Marks the surviving clicked tab with the dark text color and hides its icon; other
            // rows keep their looks.
            item.title.setTextColor(getResources().getColor(R.color.qui_text_dark));
            item.icon.setVisibility(GONE);
            item.listener.onClick(v);
        }
    };

    private void initView() {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        // Sets this view to full width and content height, reusing the existing params object when
        // there is one.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        setLayoutParams(params);

        mParentLayout = new LinearLayout(mContext);
        android.widget.LinearLayout.LayoutParams parentParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mParentLayout.setLayoutParams(parentParams);
    }

    /**
     * Holds the views of one row and the listener to call after that row is clicked.
     */
    private class HierarchyTabItem {
        LinearLayout layout;
        TextView title;
        ImageView icon;
        OnClickListener listener;
    }

}
