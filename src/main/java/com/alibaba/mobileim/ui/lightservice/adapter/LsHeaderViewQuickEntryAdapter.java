/*
 * Shows quick-entry items from a list of DataList objects, each row with the rule's icon and name.
 * setDataLists replaces the whole list by reference, and getCount treats a null list as empty.
 * Icons load through a CustomImageLoader built in the constructor on a new Volley request queue
 * and the shared IMImageCache. Rows are reused through ViewHolder, and every call to getView sets
 * the icon and text again.
 */
package com.alibaba.mobileim.ui.lightservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.fundamental.widget.WxCustomNetworkImageView;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.rule.DataList;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;

import java.util.ArrayList;
import java.util.List;

public class LsHeaderViewQuickEntryAdapter extends BaseAdapter {

	/**
	 * Starts empty, so the adapter shows no rows until setDataLists is called.
	 */
	private List<DataList> dataLists = new ArrayList<DataList>();
	private LayoutInflater mInflater;
	private CustomImageLoader mImageLoader;

	public List<DataList> getDataLists() {
		return dataLists;
	}

	/**
	 * Stores the caller's list itself rather than a copy.
	 */
	public void setDataLists(List<DataList> dataLists) {
		this.dataLists = dataLists;
	}

	public LsHeaderViewQuickEntryAdapter(Context context) {
		mInflater = LayoutInflater.from(context);

		RequestQueue requestQueue = Volley.newRequestQueue(IMChannel
				.getApplication());
		IMImageCache cache = IMImageCache.findOrCreateCache(
				IMChannel.getApplication(), Constants.imageRootPath);
		mImageLoader = new CustomImageLoader(requestQueue, cache);
		// A delay of zero stops the loader from holding finished icons back so it can deliver them
		// in batches.
		mImageLoader.setBatchedResponseDelay(0);

	}

	@Override
	public int getCount() {
		// A null list gives a count of 0, so getView is not asked for any rows.
		return dataLists != null ? dataLists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dataLists != null ? dataLists.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ls_header_quick_entry_item,
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.headIv = (WxCustomNetworkImageView) convertView
					.findViewById(R.id.quick_entry_icon);
			viewHolder.nameTv = (TextView) convertView
					.findViewById(R.id.quick_entry_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Default and error images are set before the icon URL, so the default head shows while
		// loading and on failure.
		viewHolder.headIv.setDefaultImageResId(R.drawable.ls_default_head);
		viewHolder.headIv.setErrorImageResId(R.drawable.ls_default_head);
		viewHolder.headIv.setImageUrlEnabled(dataLists.get(position)
				.getRuleIcon(), mImageLoader);
		viewHolder.nameTv.setText(dataLists.get(position).getRuleName());

		return convertView;
	}

	/**
	 * Caches the icon and name views of a row so reuse skips findViewById.
	 */
	private class ViewHolder {
		WxCustomNetworkImageView headIv;
		TextView nameTv;

	}
}
