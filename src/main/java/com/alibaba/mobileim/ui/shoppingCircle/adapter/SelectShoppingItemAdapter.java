/*
 * Shows ShoppingItem pictures for choosing goods, one picture per row view with no text. Each
 * picture URL comes from the item and gets a size suffix for one matched host. It then loads
 * through a Volley ImageLoader built over an IMImageCache in the constructor. Items without a
 * picture path show the default photo instead.
 */
package com.alibaba.mobileim.ui.shoppingCircle.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.model.shoppingCircle.ShoppingItem;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;

import java.util.List;

/**
 * @Description: 选择商品Adapter
 */
public class SelectShoppingItemAdapter extends WwAsyncBaseAdapter {

    /**
     * Must be non-null and hold non-null items, because getView calls getPic on each entry without
     * a check.
     */
    private List<ShoppingItem> mList;
    private Context mContext;
    private ImageLoader mImageLoader;

    public SelectShoppingItemAdapter(Context context, List<ShoppingItem> mList) {
        this.mList = mList;
        this.mContext = context;
        RequestQueue mQueue = Volley.newRequestQueue(IMChannel.getApplication());
        IMImageCache imageCache = IMImageCache.findOrCreateCache(mContext, Constants.imageRootPath);
        mImageLoader = new ImageLoader(mQueue, imageCache);
        mImageLoader.setBatchedResponseDelay(0);
    }

    @Override
    public void loadAsyncTask() {

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.shoppingcircle_select_shopping_single_item, null);
            holder.iconView = (WXNetworkImageView) convertView.findViewById(R.id.item_icon);
            holder.iconView.setEnable(true);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		// Set on every bind, before either branch below assigns the URL.
		holder.iconView.setPlaceHoldImageResId(R.drawable.aliwx_default_photo);
        String imagePath = mList.get(position).getPic();
        // An empty or null path skips the load, and the image view shows the placeholder.
        if (!TextUtils.isEmpty(imagePath)){
            // URLs containing the checked host marker get "_300x300.jpg" appended, so ".../a.jpg"
            // becomes ".../a.jpg_300x300.jpg"; other URLs load as given.
            if (imagePath.contains("taobaocdn")){
            	imagePath = imagePath + "_300x300.jpg";
            }
			holder.iconView.setImageUrl(imagePath, mImageLoader);
        } else {
            // Both the URL and the image resource are reset, since a recycled view may still hold
            // the previous item's picture.
            holder.iconView.setImageUrl(null, mImageLoader);
            holder.iconView.setImageResource(R.drawable.aliwx_default_photo);
        }

        return convertView;
    }

    private class ViewHolder {
        WXNetworkImageView iconView;
    }
}
