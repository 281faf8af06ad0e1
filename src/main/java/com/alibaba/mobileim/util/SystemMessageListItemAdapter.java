/*
 * Reads the list live on each call, so getCount and getView see changes to it once the list view
 * redraws. Each getView takes the model under "Msg" from the map at that position, fills the
 * title, time and body views, and sets a click listener that forwards to the listener given at
 * construction.
 */
package com.alibaba.mobileim.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.model.SysHistoryMessageModel;

import java.util.List;
import java.util.Map;

/**
 * Rows of the system message history (each map's "Msg"): title, time and body, unhandled ones in
 * bold. A tap goes to the history's item listener.
 */
public class SystemMessageListItemAdapter extends BaseAdapter {
	final Activity activity;
	final List messages;
	final AdapterView.OnItemClickListener listener;

	public SystemMessageListItemAdapter(Activity activity, List messages, AdapterView.OnItemClickListener listener) {
		this.activity = activity;
		this.messages = messages;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, and the click handler passes it as both position and id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// A recycled row is reused as it is; every view in it is set again below, so nothing from
		// its earlier message stays.
		final View view = convertView != null ? convertView
				: LayoutInflater.from(activity).inflate(R.layout.system_message_list_item, parent, false);
		SysHistoryMessageModel msg = (SysHistoryMessageModel) ((Map) messages.get(position)).get("Msg");
		TextView title = (TextView) view.findViewById(R.id.system_message_item_title);
		title.setText(msg.title);
		// Set on every bind in both directions, so a reused row that showed an unhandled message
		// loses its bold when it now shows a handled one.
		title.getPaint().setFakeBoldText(!msg.isHandled);
		((TextView) view.findViewById(R.id.system_message_item_time)).setText(UIHelper.formatMessageTime(msg.date));
		((TextView) view.findViewById(R.id.system_message_item_body)).setText(msg.body);
		// A fresh listener is attached on each bind so the captured position matches the message
		// the row now shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemClick((AdapterView<?>) parent, view, position, position);
			}
		});
		return view;
	}
}
