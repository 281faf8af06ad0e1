/*
 * Shows city entries, each coloured by its type, and puts a check image next to the selected city.
 * The selection is a city name passed in through setLastFilterResultString. When it is empty, the
 * entry whose name equals the fixed literal in getView is checked instead. A new selection appears
 * only when getView runs again.
 */
package com.alibaba.mobileim.ui.lightservice.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.ui.lightservice.LsFilterCityActivity;

import java.util.List;

public class LsFilterCityAdapter extends BaseAdapter {

	/**
	 * Held by reference and never copied. getCount reads it directly, so it must not be null.
	 */
	private List<LsFilterCityActivity.City> mDataList;
	private LayoutInflater mInflater;
	private Context mContext;
	private String mLastFilterResultString;

	public LsFilterCityAdapter(Context context, List<LsFilterCityActivity.City> sortCitys) {
		mDataList = sortCitys;
	 
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {

		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with the parent but not attached, so the item gets the list's layout
			// params.
			convertView = mInflater.inflate(R.layout.ls_filter_city_item,
					parent, false);
			viewHolder.mLsFilterNameTv = (TextView) convertView
					.findViewById(R.id.ls_filter_name_tv);
			viewHolder.mSelectIv = (ImageView) convertView
					.findViewById(R.id.ls_select_iv);
			convertView.setTag(viewHolder);
		}

		// The holder is read from the tag on both paths, including just after it was set on a new
		// row.
		viewHolder = (ViewHolder) convertView.getTag();
		LsFilterCityActivity.City item = mDataList.get(position);
		if (item != null) {
			// Type 1 gets common_line_color; every other type gets ls_act_title_color.
			if (item.getType() == 1) {
				viewHolder.mLsFilterNameTv.setTextColor(mContext
						.getResources().getColor(R.color.common_line_color));
			} else {
				viewHolder.mLsFilterNameTv.setTextColor(mContext.getResources()
						.getColor(R.color.ls_act_title_color));
			}
			viewHolder.mLsFilterNameTv.setText(item.getCity());

			// The item whose name equals a non-empty selection is checked. If the selection is
			// empty, only the literal fallback entry is checked, and every other row hides the
			// check image.
			if (!TextUtils.isEmpty(mLastFilterResultString)
					&& mLastFilterResultString.equals(item.getCity())) {
				viewHolder.mSelectIv.setVisibility(View.VISIBLE);
			} else if(TextUtils.isEmpty(mLastFilterResultString)&&"其他城市".equals(item.getCity())){
				viewHolder.mSelectIv.setVisibility(View.VISIBLE);
			}else{
				viewHolder.mSelectIv.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private class ViewHolder {

		ImageView mSelectIv;
		TextView mLsFilterNameTv;
	}

	/**
	 * Stores the selected city name used by getView to place the check image.
	 */
	public void setLastFilterResultString(String string) {
		this.mLastFilterResultString = string;
	}
}
