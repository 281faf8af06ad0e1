/*
 * Backs the tab row: each DrawMessage becomes a TextView whose background depends on its position
 * and on whether it is the selected tab. The list is copied at construction, so the tabs change
 * only when a new adapter is built. A click records the new index, notifies the listener, and then
 * redraws every row so the highlight moves.
 */
package com.alibaba.mobileim.appmonitor.tiptool;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.mobileim.appmonitor.ResourceUtil;
import com.alibaba.mobileim.appmonitor.tiptool.TooltipMgr.DrawMessage;

import java.util.ArrayList;
import java.util.List;

public class HeadAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	/**
	 * A private copy filled in the constructor, so later changes to the caller's list are not
	 * seen.
	 */
	private List<DrawMessage> heads = new ArrayList<TooltipMgr.DrawMessage>();
	private ButtonListClickListener mButtonListClickListener;
	/**
	 * Position drawn with the checked background; it is changed by setCurrentIndex and by tab
	 * clicks.
	 */
	private int currentIndex = 0;
	private Context mContext;

	public HeadAdapter(Context context, List<DrawMessage> heads,
			ButtonListClickListener buttonListClickListener) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		this.heads.clear();
		this.heads.addAll(heads);
		mButtonListClickListener = buttonListClickListener;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	@Override
	public int getCount() {
		return heads.size();
	}

	@Override
	public DrawMessage getItem(int position) {
		return heads.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(ResourceUtil
					.getLayoutIdByName(mContext, "aliwx_tooltip_head"), null);
			viewHolder = new ViewHolder();
			viewHolder.headButton = (TextView) convertView
					.findViewById(ResourceUtil.getIdByName(mContext,
							"tooltip_headview"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final DrawMessage msg = getItem(position);

		// selector
		int id = 0;
		// Examples: with 4 tabs, positions 0–3 get first, middle_with_right, middle and last. With
		// 2 tabs, position 0 takes the first branch before the count-2 test, and position 1 gets
		// last. With 1 tab, only first is used.
		if (position == 0) {
			id = ResourceUtil.getDrawableIdByName(mContext,
					"aliwx_tooltip_button_first");
		} else if (position > 0 && (position < (getCount() - 2))) {
			id = ResourceUtil.getDrawableIdByName(mContext,
					"aliwx_tooltip_button_middle_with_right");
		} else if (position == getCount() - 2) {
			id = ResourceUtil.getDrawableIdByName(mContext,
					"aliwx_tooltip_button_middle");
		} else if (position == getCount() - 1) {
			id = ResourceUtil.getDrawableIdByName(mContext,
					"aliwx_tooltip_button_last");
		}
		Drawable drawable = mContext.getResources().getDrawable(id);
		viewHolder.headButton.setBackgroundDrawable(drawable);
		viewHolder.headButton.setTextColor(Color.parseColor("#112433"));

		// checked
		if (currentIndex == position) {
			int resId;
			if (currentIndex == 0) {
				resId = ResourceUtil.getDrawableIdByName(mContext,
						"aliwx_tooltip_button_first_checked");
			} else if (currentIndex == getCount() - 1) {
				resId = ResourceUtil.getDrawableIdByName(mContext,
						"aliwx_tooltip_button_last_checked");
			} else {
				resId = ResourceUtil.getDrawableIdByName(mContext,
						"aliwx_tooltip_button_middle_checked");
			}
			Drawable drawable1 = mContext.getResources().getDrawable(resId);
			viewHolder.headButton.setBackgroundDrawable(drawable1);
			viewHolder.headButton.setTextColor(Color.parseColor("#dfdfdf"));
		}
		viewHolder.headButton.setText(msg.name);
		viewHolder.headButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// With a null listener, a click changes nothing, not even the selected index.
				if (mButtonListClickListener != null) {
					setCurrentIndex(position);
					mButtonListClickListener.onClick(position, view);
					// Rebinding every row makes the previous tab lose its checked look and the
					// clicked tab gain it.
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

	public interface ButtonListClickListener {
		public void onClick(int position, View view);
	}

	public static class ViewHolder {
		public TextView headButton;
	}
}
