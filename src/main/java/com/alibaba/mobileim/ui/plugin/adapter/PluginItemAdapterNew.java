/*
 * Turns a list of plugin notification messages into rows for a ListView, each row with an optional
 * time header. Rows of detail type 1 are handed to a WebviewManager that shares the same message
 * list, and a loading panel is shown while it returns no view. Type 2 rows show plain text, and
 * their touches come back through this adapter. refresh scrolls to a position held by
 * PluginSecondPageActivity, and recycle clears the web view manager.
 */
package com.alibaba.mobileim.ui.plugin.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.IPluginNotifyMessage;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.PluginSecondPageActivity;
import com.alibaba.mobileim.ui.plugin.WebviewManager;
import com.alibaba.mobileim.utility.Util;

import java.util.List;

public class PluginItemAdapterNew extends PluginBaseAdapter implements View.OnTouchListener {
	protected Context context;

	protected List<IMessage> msglist;

	protected WebviewManager webViewManager;

	private ListView listView;

	protected IWangXinAccount mAccount;
	
	public PluginItemAdapterNew(Context context, List<IMessage> msglist,
			 ListView listView) {
		super();
		this.context = context;
		this.msglist = msglist;
		// The manager gets the same list instance, so later changes to msglist are seen by both.
		this.webViewManager = new WebviewManager(context, msglist, this, null);
		this.listView = listView;
		// The account is read once here and may be null, in which case a shown time header gets no
		// text.
		mAccount = WangXinApi.getInstance().getAccount();
		
	}

	@Override
	public int getCount() {
		return msglist != null ? msglist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return msglist != null && position >= 0 && position < msglist.size() ? msglist
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Shows the time label unless the message arrived within 300 seconds of the
	 * last message that started a new time group.
	 */
	protected boolean needShowTime(IPluginNotifyMessage pluginMsg){
		boolean showTime = true;
		if(msglist.size() > 0) {
			long receiveTime = ((IPluginNotifyMessage)msglist.get(0)).getReceiveTime();
			
			if(!TextUtils.equals(pluginMsg.getPluginMsgId(), ((IPluginNotifyMessage)msglist.get(0)).getPluginMsgId())) {
				// Example with receive times 0, 100, 400, 500: 100 is within 300 of 0 and hides
				// its time; 400 is more than 300 after 0 and shows it; 500 is within 300 of the
				// new group start 400 and hides. A message not found in the list keeps its time
				// shown.
				for(int i = 1; i < msglist.size(); i++) {
					IPluginNotifyMessage msg = (IPluginNotifyMessage)msglist.get(i);
					
					if(TextUtils.equals(pluginMsg.getPluginMsgId(), msg.getPluginMsgId())) {
						if(msg.getReceiveTime() - receiveTime <= 300)
							showTime = false;
						break;
					}
					
					// Only a gap of more than 300 from the current group start begins a new group.
					if(msg.getReceiveTime() - receiveTime > 300)
						receiveTime = msg.getReceiveTime();
				}
			}
		}
		
		return showTime;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (msglist != null && position >= 0 && position < msglist.size()) {
			IPluginNotifyMessage msg = (IPluginNotifyMessage) msglist
					.get(position);
			// convertView is not reused, so each call inflates a new row.
			view = View.inflate(context, R.layout.plugin_msglist_item_new, null);
			TextView msgText = (TextView) view.findViewById(R.id.plugin_textview);
			RelativeLayout loadingRL = (RelativeLayout) view.findViewById(R.id.plugin_msg_loading);
			
			boolean isFirstPluginMsg = needShowTime(msg);
			if(isFirstPluginMsg) {
				TextView showTime = (TextView) view.findViewById(R.id.show_time);				
				showTime.setVisibility(View.VISIBLE);
				// The receive time is multiplied by 1000 before it is formatted against the
				// account's server time, while needShowTime compares the unscaled values.
				if(mAccount != null)
					showTime.setText(Util.getFormatTime(msg.getReceiveTime() * 1000L, mAccount.getServerTime()));
			}
			else 
				((TextView)view.findViewById(R.id.show_time)).setVisibility(View.GONE);
			
			switch (msg.getDetailContentType()) {
			case 1:
				View webView = webViewManager.getView(msg, isFirstPluginMsg);
				// A null result means the web content is not ready, so the inflated row with its
				// loading panel is returned instead.
				if (webView == null) {
					loadingRL.setVisibility(View.VISIBLE);
					break;
				}
				return webView;
			case 2:				
				msgText.setVisibility(View.VISIBLE);
				msgText.setText(msg.getDetailContent());
				// Touches on this text go to onTouch below, which catches
				// ActivityNotFoundException.
				msgText.setOnTouchListener(this);
				break;

			default:
				break;
			}
		}

		return view;
	}

	@Override
	public void loadAsyncTask() {
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.plugin_textview) {
			// If the text view's own touch handling throws ActivityNotFoundException, the event is
			// still reported as consumed; touches on any other view are consumed without handling.
			try {
				return ((TextView) v).onTouchEvent(event);
			} catch (ActivityNotFoundException ex) {
				return true;
			}
		}
		return true;
	}

	@Override
    public void refresh() {
		// A position of 0 or less leaves the scroll position unchanged.
		if(PluginSecondPageActivity.getPositionToSelect() > 0)
			listView.setSelection(PluginSecondPageActivity.getPositionToSelect());
    }
	
	@Override
    public void recycle() {
		if (null != webViewManager) {
			webViewManager.clear();
		}
	}
}
