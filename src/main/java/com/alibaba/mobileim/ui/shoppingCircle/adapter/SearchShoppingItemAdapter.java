/*
 * Binds ShoppingItem search results to rows that show each item's picture and title. Pictures load
 * through a Volley ImageLoader that the constructor builds over an IMImageCache.
 */
package com.alibaba.mobileim.ui.shoppingCircle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

public class SearchShoppingItemAdapter extends  WwAsyncBaseAdapter{

	
	
	/**
	 * Must be non-null, because getCount and getView use it directly. The caller's list reference
	 * is kept, so later changes to it show after notifyDataSetChanged.
	 */
	private List<ShoppingItem> mList;
	private Context mContext;
	private ImageLoader mImageLoader;
	
	public SearchShoppingItemAdapter(Context mContext,List<ShoppingItem> mList){
		this.mList = mList;
		this.mContext = mContext;
		RequestQueue mQueue = Volley.newRequestQueue(IMChannel.getApplication());
		IMImageCache imageCache = IMImageCache.findOrCreateCache(mContext,Constants.imageRootPath); 
		mImageLoader = new ImageLoader(mQueue,imageCache);
		// A zero batch delay makes the loader hand each image to its view as soon as it arrives.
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
		if(convertView == null){
			holder = new ViewHolder();
			// The row is inflated without a parent, so the inflater applies no parent layout
			// parameters to the row's root.
			convertView = View.inflate(mContext, R.layout.shoppingcircle_search_item, null);
			holder.iconView = (WXNetworkImageView) convertView.findViewById(R.id.search_item_iv);
			holder.iconView.setEnable(true);
			holder.nameView =  (TextView) convertView.findViewById(R.id.search_item_name_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		ShoppingItem item = mList.get(position);
		// A null entry leaves the row untouched; on a recycled view the previous item's picture
		// and title stay.
		if(item != null){
			holder.iconView.setPlaceHoldImageResId(R.drawable.aliwx_default_photo);
			holder.iconView.setImageUrl(item.getPic(), mImageLoader);
			holder.nameView.setText(item.getTitle());

		}
		return convertView;
	}
	
	private class ViewHolder{
		WXNetworkImageView iconView;
		TextView nameView;
	}



}
