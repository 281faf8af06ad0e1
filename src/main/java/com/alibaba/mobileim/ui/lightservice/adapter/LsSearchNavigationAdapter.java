/*
 * Shows category entries as plain text rows: the caller supplies a list through setDataList, and
 * each row displays that entry's name.
 */
package com.alibaba.mobileim.ui.lightservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.categoryget.DataList;

import java.util.List;

public class LsSearchNavigationAdapter extends BaseAdapter {
	Context mContext;
	List<DataList> mDataList;

	public LsSearchNavigationAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// With no list set, the adapter reports zero rows and getItem returns null.
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public DataList getItem(int position) {
		return mDataList != null ? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call. Its root is cast straight to TextView, so the item
		// layout's root must be a TextView.
		View result = LayoutInflater.from(mContext).inflate(
				R.layout.ls_search_navigation_adapter_item, parent, false);
		TextView textView = (TextView) result;
		textView.setText(mDataList.get(position).getName());
		return result;
	}

	/**
	 * Only the field is replaced; the adapter does not notify observers itself.
	 */
	public void setDataList(List<DataList> dataList) {
		mDataList = dataList;
	}
}
