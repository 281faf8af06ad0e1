package com.taobao.qui.component.tab;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.qui.R;
import com.taobao.qui.cell.CeBubble;
import com.taobao.qui.cell.CeHeadImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * [平铺Tab]
 *
 */
public class CoFlatTab extends LinearLayout {

    /**
     * Only SMALL changes anything, in setTabType; mType is stored but this class never reads it.
     */
    public enum TabType {
        SMALL(1), NORMAL(2);
        private int mType;

        TabType(int type) {
            mType = type;
        }
    }

    private Context mContext;
    private List<FlatTabItem> mDataList = new ArrayList<FlatTabItem>();
    private int mTabViewHeight;

    public CoFlatTab(Context context) {
        this(context, null);
    }

    public CoFlatTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViewStyle runs before any tab exists, so the bar's own layout params are fixed before
     * children are added.
     */
    public CoFlatTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initViewStyle();
        // Default tab height. setTabType(SMALL) overrides it, but the height is read in
        // initTabView, so it only affects tabs added afterwards.
        mTabViewHeight = (int) mContext.getResources().getDimension(R.dimen.qui_tab_height_normal);
    }

    /**
     * 添加TAB(仅名字)
     *
     * @param name
     * @param clickListener
     */
    public void addTab(String name, OnClickListener clickListener) {
        // Null arguments throw a RuntimeException before any view is inflated, so no half-built
        // tab is left behind.
        checkNull(name);
        checkNull(clickListener);
        initTabView(null, name, clickListener);
    }

    /**
     * 添加TAB(带图标)
     *
     * @param drawable
     * @param name
     * @param clickListener
     */
    public void addTab(Drawable drawable, String name, OnClickListener clickListener) {
        checkNull(drawable);
        checkNull(name);
        checkNull(clickListener);
        initTabView(drawable, name, clickListener);
    }

    /**
     * 设置默认选中tab
     *
     * @param index
     */
    public void setDefaultSelectedTab(int index) {
        // Goes through the shared click listener, so the tab at index gets the selected style, all
        // other tabs are reset, and that tab's own listener fires. An index outside 0..size-1
        // throws IndexOutOfBoundsException.
        mTabClickListener.onClick(mDataList.get(index).layout);
    }

    /**
     * 更新tab名称
     *
     * @param index
     * @param name
     */
    public void updateTabName(int index, String name) {
        // index is 0-based, in the order the tabs were added.
        mDataList.get(index).title.setText(name);
    }

    /**
     * 是否显示红点提示
     *
     * @param index
     * @param enable
     */
    public void showRedPoint(int index, boolean enable) {
        FlatTabItem item = mDataList.get(index);
        if (enable == true) {
            item.redPoint.setVisibility(VISIBLE);
        } else {
            item.redPoint.setVisibility(GONE);
        }
    }

    /**
     * 是否显示未读数小气泡
     *
     * @param tabIndex   从0开始
     * @param enable     否显示未读数小气泡
     * @param unreadNum 未读消息条数
     */
    public void showUnreadNum(int tabIndex, boolean enable, int unreadNum) {
        // The badge count is set only when enabling; hiding keeps the last count on the bubble.
        FlatTabItem item = mDataList.get(tabIndex);
        if (enable == true) {
            item.unreadBadge.setVisibility(VISIBLE);
            item.unreadBadge.setUnreadNum(unreadNum);
        } else {
            item.unreadBadge.setVisibility(GONE);
        }
    }

    /**
     * 设置Tab类型
     *
     * @param tabType 类型
     */
    public void setTabType(TabType tabType) {
        // NORMAL leaves the current height unchanged. Tabs that were already added keep the height
        // they were created with.
        if (tabType == TabType.SMALL) {
            mTabViewHeight = (int) mContext.getResources().getDimension(R.dimen.qui_tab_height_small);
        }
    }

    /**
     * Builds one tab. mDataList and the child views of this layout are both appended here, so a
     * list index equals the child index.
     */
    private void initTabView(Drawable drawable, String name, OnClickListener clickListener) {
        RelativeLayout layout = (RelativeLayout) View.inflate(mContext, R.layout.qui_flat_tab_item, null);
        layout.setOnClickListener(mTabClickListener);
        FlatTabItem item = new FlatTabItem();
        item.layout = layout;
        item.icon = (CeHeadImageView) layout.findViewById(R.id.icon);
        item.title = (TextView) layout.findViewById(R.id.name);
        item.underline = layout.findViewById(R.id.underline);
        item.redPoint = (CeBubble) layout.findViewById(R.id.red_point);
        item.unreadBadge = (CeBubble) layout.findViewById(R.id.unread);
        item.listener = clickListener;
        //设置icon
        if (drawable != null) {
            item.icon.setVisibility(VISIBLE);
            item.icon.setBackgroundDrawable(drawable);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) item.title.getLayoutParams();
            params.setMargins(mContext.getResources().getDimensionPixelSize(R.dimen.qui_tab_name_left_margin), 0, 0, 0);
            item.title.setLayoutParams(params);
        }
        //属性
        item.icon.setHeadType(CeHeadImageView.HeadType.HEAD_TYPE_1);
        //属性
        item.title.setText(name);
        // The underline uses the same color as a selected title; only its visibility changes on
        // selection.
        item.underline.setBackgroundColor(mContext.getResources().getColor(R.color.qui_link_normal));

        mDataList.add(item);
        // Width 0 with weight 1 splits the width evenly, e.g. three tabs each get one third of the
        // bar.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, mTabViewHeight, 1);
        addView(layout, params);
    }

    /**
     * Shared by every tab. Exactly one item, the clicked one, gets the selected style and its own
     * listener called; every other item is reset.
     */
    private OnClickListener mTabClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            for (FlatTabItem item : mDataList) {
                // Matched by view identity against the inflated item layout.
                if (v == item.layout) {
                    item.title.setTextColor(mContext.getResources().getColor(R.color.qui_link_normal));
                    item.underline.setVisibility(VISIBLE);
                    item.icon.setSelected(true);
                    item.icon.setPressed(true);
                    item.listener.onClick(v);
                } else {
                    item.title.setTextColor(mContext.getResources().getColor(R.color.qui_text_normal));
                    item.underline.setVisibility(GONE);
                    item.icon.setSelected(false);
                    item.icon.setPressed(false);
                }
            }
        }
    };

    /**
     * Always forces MATCH_PARENT width and WRAP_CONTENT height, replacing any width or height from
     * XML.
     */
    private void initViewStyle() {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        setLayoutParams(params);
        setGravity(Gravity.CENTER);
    }

    /**
     * Rejects null with a RuntimeException.
     */
    private void checkNull(Object obj) {
        if (obj == null) {
            throw new RuntimeException("参数不能为空!");
        }
    }

    /**
     * View references and the caller's listener for one tab.
     */
    private class FlatTabItem {
        RelativeLayout layout;
        CeHeadImageView icon;
        TextView title;
        //下划线
        View underline;
        //红点
        CeBubble redPoint;
        CeBubble unreadBadge;
        OnClickListener listener;
    }

}
