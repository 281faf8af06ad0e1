/*
 * Backs a list of topics the user follows. Each row shows the topic image, its name, a
 * participation count, and today's new-share count, which is hidden when it is zero or less. The
 * list arrives through setList by reference and is null until then, which getCount reports as no
 * rows. Images load through a Volley loader over the IMImageCache for Constants.imageRootPath.
 */
package com.alibaba.mobileim.ui.shoppingCircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.model.shoppingCircle.TopicItem;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;

import java.util.ArrayList;

public class MyFavorTopicsAdapter extends BaseAdapter{
	/**
	 * Stays null until setList is called; while it is null, getCount returns 0 and no rows are
	 * bound.
	 */
	private ArrayList<TopicItem> list;
	private LayoutInflater inflater;
	private Context mContext;
	private ViewHolder holder;
	private ImageLoader mImageLoader;

	public MyFavorTopicsAdapter(Context mContext) {
		super();
		inflater = LayoutInflater.from(mContext);
		RequestQueue mQueue = Volley
				.newRequestQueue(IMChannel.getApplication());
		IMImageCache imageCache = IMImageCache.findOrCreateCache(mContext,
				Constants.imageRootPath);
		mImageLoader = new ImageLoader(mQueue, imageCache);
		mImageLoader.setBatchedResponseDelay(0);
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return list != null?list.size():0;
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the position, not the TopicItem; callers that need the item read it from
		// getList.
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		WXNetworkImageView icon;
		TextView title;
		TextView popularity;
		TextView newShareToday;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The list is not null-checked here; it relies on getCount returning 0 for a null list, so
		// no row is requested.
		TopicItem item = list.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.myfavortopics_fragment_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (WXNetworkImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.popularity = (TextView) convertView.findViewById(R.id.popularity);
			holder.newShareToday = (TextView) convertView.findViewById(R.id.new_share_today);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		this.setImageView(holder.icon, item.getImageUrl());
		holder.title.setText(item.getName());
		holder.popularity.setText(this.getSolvedTextByCount(item.getActiveCount()));
		// A count of zero or less hides the label, while 3 shows "3" followed by the
		// new_share_count string.
		if(item.getIncrShareCount()<=0){
			holder.newShareToday.setVisibility(View.GONE);
		}else{
			holder.newShareToday.setVisibility(View.VISIBLE);
			holder.newShareToday.setText(String.valueOf(item.getIncrShareCount()) + mContext.getResources().getString(R.string.new_share_count));
		}
		return convertView;
	}

	
	private void setImageView(WXNetworkImageView imageView, String url) {
		imageView.setEnable(true);
		imageView.setImageUrl(url, mImageLoader);
		imageView
				.setPlaceHoldImageResId(R.drawable.wq_common_grey_btn_bg);
		imageView
				.setErrorImageResId(R.drawable.wq_common_grey_btn_bg);
	}
	
	/**
	 * Negative counts are clamped to 0, and a suffix is always added: 850 gives "850" plus
	 * people_participated, and 25000 gives "2.5" plus ten_thousand_people_participated.
	 */
	private String getSolvedTextByCount(long count){
		String counttext = "";
		if(count < 0){
			count = 0;
		}
		if(count < 10000){
			counttext = String.valueOf(count) + mContext.getResources().getString(R.string.people_participated);
		}else{
			double k = count / 10000.0;
			counttext = String.format("%.1f", k) + mContext.getResources().getString(R.string.ten_thousand_people_participated);
		}	
		return counttext;
	}

	public ArrayList<TopicItem> getList() {
		return list;
	}

	/**
	 * Stores the caller's list by reference and does not notify, so the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void setList(ArrayList<TopicItem> list) {
		this.list = list;
	}
	
}
