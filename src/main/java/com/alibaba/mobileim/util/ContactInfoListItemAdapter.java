/*
 * Shows each map in items as a row: its "text" as a string, plus an arrow shown only when "flag"
 * is Boolean.TRUE.
 */
package com.alibaba.mobileim.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.mobileim.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of a menu or an information list: each map's "text", with an arrow when its "flag" says
 * the row leads on.
 */
public class ContactInfoListItemAdapter extends BaseAdapter {
	final Activity activity;
	final List items;

	public ContactInfoListItemAdapter(Activity activity, List items) {
		this.activity = activity;
		this.items = items;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(activity).inflate(R.layout.contact_info_list_item, parent, false);
		Map item = (Map) items.get(position);
		((TextView) view.findViewById(R.id.contact_info_item_text)).setText(String.valueOf(item.get("text")));
		view.findViewById(R.id.contact_info_item_arrow).setVisibility(
				Boolean.TRUE.equals(item.get("flag")) ? View.VISIBLE : View.GONE);
		return view;
	}
}
