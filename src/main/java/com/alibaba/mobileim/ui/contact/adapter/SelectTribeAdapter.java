/*
 * Adds optional check boxes to the tribe rows of WxTribeAdapter, ticking each tribe whose id maps
 * to true in the checked map.
 */
package com.alibaba.mobileim.ui.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.gingko.presenter.contact.ITribe;
import com.taobao.qui.component.listitem.CoSingleLineItemView;

import java.util.List;
import java.util.Map;

/**
 * The tribes to pick from, each with a check box when picking several.
 */
public class SelectTribeAdapter extends WxTribeAdapter {

	private final Map<Long, Boolean> mCheckedMap;
	private final boolean mIsChecked;

	@SuppressWarnings("unchecked")
	public SelectTribeAdapter(Context context, List tribeList, Map<Long, Boolean> checkedMap, boolean isChecked) {
		super(context, (List<ITribe>) tribeList);
		mCheckedMap = checkedMap;
		mIsChecked = isChecked;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent builds the row, which must be a CoSingleLineItemView; the box is shown or
		// hidden on every call because rows are reused.
		CoSingleLineItemView itemView = (CoSingleLineItemView) super.getView(position, convertView, parent);
		itemView.showCheckBox(mIsChecked);
		ITribe tribe = mTribeList.get(position);
		// A null tribe, a null map, an id missing from the map or a false value all leave the box
		// unticked.
		Boolean checked = tribe == null || mCheckedMap == null ? null : mCheckedMap.get(tribe.getTribeId());
		itemView.mCheckBox.setChecked(checked != null && checked);
		return itemView;
	}
}
