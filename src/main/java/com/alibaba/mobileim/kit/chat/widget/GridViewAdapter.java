/*
 * Adapts a list of reply-bar items into grid cells. Each cell is a vertical LinearLayout built in
 * code, with a 56 dp icon above a 12 sp centered label. A recycled cell is found by child
 * position, with the icon at index 0 and the label at index 1, so the building code and the
 * binding code must keep that order. A null list yields zero cells.
 */
package com.alibaba.mobileim.kit.chat.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;

import java.util.List;

/**
 * 输入栏扩展区一页里的功能项：图标和文字
 */
public class GridViewAdapter extends BaseAdapter {

    private static final int ICON_DP = 56;

    private final Context mContext;
    private final List<ReplyBarItem> mItems;

    public GridViewAdapter(Context context, List<ReplyBarItem> items, NormalChattingDetailPresenter presenter) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids come from each item's own id, not from its position.
        return mItems.get(position).getItemId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes convertView is a cell this adapter built earlier.
        LinearLayout view = (LinearLayout) convertView;
        if (view == null) {
            // Converts dp to px as 56 × density, truncated. Example: at density 3.0 the icon is
            // 168 px square.
            int iconSize = (int) (ICON_DP * mContext.getResources().getDisplayMetrics().density);
            view = new LinearLayout(mContext);
            view.setOrientation(LinearLayout.VERTICAL);
            view.setGravity(Gravity.CENTER_HORIZONTAL);
            view.addView(new WXNetworkImageView(mContext), new LinearLayout.LayoutParams(iconSize, iconSize));
            TextView label = new TextView(mContext);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            label.setGravity(Gravity.CENTER);
            view.addView(label);
        }
        ReplyBarItem item = mItems.get(position);
        WXNetworkImageView icon = (WXNetworkImageView) view.getChildAt(0);
        // A resource id greater than 0 is used in preference to a url. If the item has neither,
        // the icon is not touched.
        if (item.getItemImageRes() > 0) {
            icon.setImageResource(item.getItemImageRes());
        } else if (!TextUtils.isEmpty(item.getItemImageUrl())) {
            icon.setImageUrl(item.getItemImageUrl(), false, false, ICON_DP);
        }
        ((TextView) view.getChildAt(1)).setText(item.getItemLabel());
        return view;
    }
}
