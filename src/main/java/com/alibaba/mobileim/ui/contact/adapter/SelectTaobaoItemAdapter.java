/*
 * Shows goods rows built in code rather than inflated: a 60 dp picture, a title of at most two
 * lines with the price under it, and a check box that mirrors the item's selected flag. Rows are
 * recycled through a ViewHolder kept as the row's tag, and each call rebinds all four views from
 * the item at that position.
 */
package com.alibaba.mobileim.ui.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.paginglistview.PagingBaseAdapter;
import com.alibaba.mobileim.gingko.model.goods.TaobaoItem;

/**
 * The goods of one tab of SelectTaobaoItemActivity: picture, title, price and whether the item is
 * selected.
 */
public class SelectTaobaoItemAdapter extends PagingBaseAdapter<TaobaoItem> {

    private final Context mContext;

    public SelectTaobaoItemAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {
        WXNetworkImageView image;
        TextView title;
        TextView price;
        CheckBox check;
    }

    /**
     * Converts dp to pixels for this screen's density and truncates, e.g. 12 dp at density 2.0
     * gives 24 px.
     */
    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view given back for reuse must carry a ViewHolder tag, which only rows made in this
        // branch do.
        if (convertView == null) {
            LinearLayout row = new LinearLayout(mContext);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(12), dp(8), dp(12), dp(8));
            holder = new ViewHolder();
            holder.image = new WXNetworkImageView(mContext);
            holder.image.setDefaultImageResId(R.drawable.pic_loading);
            holder.image.setIMErrorImageResId(R.drawable.pic_loading);
            row.addView(holder.image, new LinearLayout.LayoutParams(dp(60), dp(60)));
            LinearLayout texts = new LinearLayout(mContext);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(dp(10), 0, dp(10), 0);
            holder.title = new TextView(mContext);
            holder.title.setMaxLines(2);
            holder.title.setEllipsize(TextUtils.TruncateAt.END);
            holder.title.setTextColor(0xff333333);
            texts.addView(holder.title);
            holder.price = new TextView(mContext);
            holder.price.setTextColor(0xffff5000);
            texts.addView(holder.price);
            // Width 0 with weight 1 gives the text column all the width left between the picture
            // and the check box.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.check = new CheckBox(mContext);
            // The check box takes neither clicks nor focus, so taps reach the row, and only the
            // item's selected flag sets the tick.
            holder.check.setClickable(false);
            holder.check.setFocusable(false);
            row.addView(holder.check);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TaobaoItem item = items.get(position);
        String url = item.getPic();
        holder.image.setEnable(true);
        if (!TextUtils.isEmpty(url)) {
            // An address without an http: or https: prefix, such as one starting with //, gets
            // "http:" in front; one that has either prefix is kept.
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                url = "http:" + url;
            }
            holder.image.setIMImageUrl(url);
        } else {
            // With no picture address the placeholder is set outright, so a recycled row does not
            // keep the previous item's image.
            holder.image.setImageResource(R.drawable.pic_loading);
        }
        holder.title.setText(item.getTitle());
        // The yen sign is added only when the price lacks one: "12.50" shows as "￥12.50", while
        // "￥12.50" stays as it is.
        holder.price.setText(item.getPrice().contains("￥") ? item.getPrice() : "￥" + item.getPrice());
        holder.check.setChecked(item.isSelected());
        return convertView;
    }
}
