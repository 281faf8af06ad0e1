/*
 * Shows logistics messages as a vertical timeline, one row per item, with connector lines above
 * and below the icon depending on where the row sits. The first row is highlighted with black text
 * and a blue icon, and later rows use grey. A single item shows the blue icon with no connectors.
 * A null list counts as empty.
 */
package com.alibaba.mobileim.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;

import java.util.List;

import unnamed.LogisticsViewHolder;
import unnamed.LogisticsItem2;

public class LogisticsAdapter extends BaseAdapter {

	private Context mContext;
	private List mlist;
	private int blackColor;
	private int greyColor;

	public LogisticsAdapter(Context context, List list) {
		this.mContext = context;
		this.mlist = list;
		blackColor = this.mContext.getResources().getColor(R.color.black);
		greyColor = this.mContext.getResources().getColor(R.color.logistics_grey);
	}

	@Override
	public int getCount() {
		return mlist != null ? mlist.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		if (mlist == null || i < 0 || i >= mlist.size()) {
			return null;
		}
		return mlist.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		LogisticsViewHolder holder = null;
		if (view == null) {
			view = View.inflate(mContext, R.layout.logistics_msg_item, null);
			holder = new LogisticsViewHolder();
			holder.top = (ImageView) view.findViewById(R.id.logistics_timeline_top);
			holder.bottom = (ImageView) view.findViewById(R.id.logistics_timeline_bottom);
			holder.icon = (ImageView) view.findViewById(R.id.logistics_icon);
			holder.msg = (TextView) view.findViewById(R.id.logistics_msg);
			holder.msgTime = (TextView) view.findViewById(R.id.logistics_msg_time);
			holder.splitLine = (ImageView) view.findViewById(R.id.splitline);
			view.setTag(holder);
		} else {
			holder = (LogisticsViewHolder) view.getTag();
		}

		if (mlist != null && mlist.size() > 0 && i >= 0 && i < mlist.size()) {
			// The connectors and split line are hidden first because rows are recycled, and each
			// case below shows only what it needs.
			resetViewHolder(holder);

			LogisticsItem2 item = (LogisticsItem2) mlist.get(i);
			holder.msg.setText(item.getMessage());
			holder.msgTime.setText(item.getTime());
			// A lone item shows no connector lines, only the blue icon and split line.
			if (mlist.size() == 1) {
				holder.icon.setImageResource(R.drawable.logistics_blue);
				holder.splitLine.setVisibility(View.VISIBLE);
			} else if (i == 0) {
				holder.msg.setTextColor(blackColor);
				holder.msgTime.setTextColor(blackColor);
				holder.bottom.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(R.drawable.logistics_blue);
				holder.splitLine.setVisibility(View.VISIBLE);
			} else if (i == mlist.size() - 1) {
				holder.msg.setTextColor(greyColor);
				holder.msgTime.setTextColor(greyColor);
				holder.top.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(R.drawable.logistics_grey);
				holder.splitLine.setVisibility(View.VISIBLE);
			} else {
				holder.msg.setTextColor(greyColor);
				holder.msgTime.setTextColor(greyColor);
				holder.top.setVisibility(View.VISIBLE);
				holder.bottom.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(R.drawable.logistics_grey);
				holder.splitLine.setVisibility(View.VISIBLE);
			}
		} else {
			// Out-of-range positions return null instead of a view.
			view = null;
		}
		return view;
	}

	private void resetViewHolder(LogisticsViewHolder holder) {
		if (holder != null){
			holder.top.setVisibility(View.INVISIBLE);
			holder.bottom.setVisibility(View.INVISIBLE);
			holder.splitLine.setVisibility(View.INVISIBLE);
		}
	}
}
