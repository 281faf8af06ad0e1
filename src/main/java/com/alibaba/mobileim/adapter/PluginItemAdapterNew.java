/*
 * Turns a list of PluginMessage objects into list rows, inflating a new row for each position with
 * an optional time header and then either a web view from PluginWebViewManager or plain text. The
 * manager is built with this adapter and owns the web views; recyle destroys it once the screen is
 * finished with the list. refresh scrolls the bound ListView to a position read from a static
 * field of PluginSecondPageActivity. onTouch passes touches on the text view back to that view.
 */
package com.alibaba.mobileim.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.PluginSecondPageActivity;
import com.alibaba.mobileim.R;

import java.util.List;

import unnamed.PluginMessage;
import unnamed.PluginWebViewManager;
import unnamed.TimeUtil;

public class PluginItemAdapterNew extends PluginBaseAdapter implements View.OnTouchListener {
	private Context context;
	private List msglist;
	private ListView listView;
	private PluginWebViewManager webViewManager;

	public PluginItemAdapterNew(Context context, List msglist,ListView listView) {
		this.context = context;
		this.msglist = msglist;
		this.webViewManager = new PluginWebViewManager(context, this);
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return msglist != null ? msglist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return msglist != null && position >= 0 && position < msglist.size() ? msglist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (msglist != null && position >= 0 && position < msglist.size()) {
			PluginMessage msg = (PluginMessage) msglist.get(position);

			// convertView is ignored, so every call inflates a fresh row and recycled rows are
			// never reused.
			view = View.inflate(context, R.layout.plugin_msglist_item_new, null);

			TextView textView = (TextView) view.findViewById(R.id.plugin_textview);
			RelativeLayout textloading = (RelativeLayout) view.findViewById(R.id.plugin_msg_loading);

			if (msg.hasTime()) {
				//加入时间显示，即对应msg的 getTime()
				View line = (View) view.findViewById(R.id.line);
				TextView timeTxt = (TextView) view.findViewById(R.id.show_time);
				line.setVisibility(View.VISIBLE);
				timeTxt.setVisibility(View.VISIBLE);
				// getTime is treated as seconds; the 1000L literal makes the multiplication run in
				// long even if getTime returns an int, where something like 1,700,000,000 times
				// 1000 would overflow.
				String dtime = TimeUtil.formatTime(msg.getTime()*1000L);
				timeTxt.setText(dtime);
			}

			// Types other than 1 and 2 return the inflated row with only the time header set.
			switch (msg.getType()) {
				case 1:// webview消息
					View wv = webViewManager.createView(msg);
					if (wv != null) {
						// The manager's view replaces the inflated row entirely, so that row loses
						// the time header set above.
						view = wv;
					} else {
						// wv未加载完成时以下文代替，加载完成时复用。
						textloading.setVisibility(View.VISIBLE);
					}
					break;
				case 2:// text消息
					textView.setVisibility(View.VISIBLE);
					textView.setText(msg.getContent());
					textView.setOnTouchListener(this);
					break;
			}
		}
		// Null for a null list or an out-of-range position.
		return view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.plugin_textview) {
			try {
				// If the text view's own touch handling throws ActivityNotFoundException, the
				// exception is swallowed and the method falls through to return true.
				return ((TextView) v).onTouchEvent(event);
			} catch (ActivityNotFoundException e) {
			}
		}
		// Every touch is reported as consumed, including touches on other views.
		return true;
	}

	@Override
	public void loadAsyncTask() {

	}

	/**
	 * 定位到需要选中的条目
	 */
	@Override
	public void refresh() {
		// Only positive values scroll, so 0 and negative values leave the list where it is.
		if(PluginSecondPageActivity.Position_To_Select>0){
			listView.setSelection(PluginSecondPageActivity.Position_To_Select);
		}
	}

	/**
	 * 界面销毁前，调用。主动释放数据
	 */
	@Override
	public void recyle() {
		if (this.webViewManager != null) {
			webViewManager.destroy();
		}
	}
}
