package com.alibaba.mobileim.util;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * The contacts that a search of the contact list shows, one row each (the map's "user"); it sits
 * in searchListView in place of the grouped list.
 */
public class SearchAdapter extends SimpleAdapter {
	final ExpandableListView exListView;
	final View searchListView;

	public SearchAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			ExpandableListView exListView, View searchListView) {
		super(context, data, resource, new String[] {"user"}, new int[] {android.R.id.text1});
		this.exListView = exListView;
		this.searchListView = searchListView;
	}
}
