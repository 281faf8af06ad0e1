/*
 * Shows a read-only chat history with one contact, built from a JSON string passed in the
 * launching intent. onCreate builds the adapter over the shared `list`, then takes the current
 * account and the contact id from the intent and finishes at once if either is missing.
 * getRecentMsg turns each usable JSON entry into a ChattingMessage appended to `list`, and
 * showList attaches an empty view, rebuilds the adapter's indexer and scrolls to the newest
 * message. As an OnScrollListener it passes the adapter the largest visible-item count seen so
 * far, and it asks the adapter to load asynchronously once scrolling stops.
 */
package com.alibaba.mobileim;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.alibaba.mobileim.adapter.ChattingDetailAdapter;
import com.alibaba.mobileim.model.BaseUser;
import com.alibaba.mobileim.model.MySelf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountFormatter;
import unnamed.AdapterCallback;
import unnamed.ChattingMessage;
import unnamed.ContactList2;
import unnamed.ContentLongClickListener;
import unnamed.ContentTouchHandler;
import unnamed.SessionManager;
import unnamed.SettingPrefs;

/**
 * 近期旺信消息界面
 */
public class RecentWwMsgActivity extends BaseActivity implements OnScrollListener{

	/**
	 * 最大可见项
	 */
	private int maxVisibleItemCount;
	
	/**
	 * 当前账号信息
	 */
	private MySelf self;

	/**
	 * Contact id from EXTRA_USERID; it also serves as the conversation id of every parsed message
	 * and as the receiver of the current user's own messages.
	 */
	private String id;

	/**
	 * 消息列表的listview
	 */
	private ListView listView;

	/**
	 * 联系人的nick
	 */
	public String userName;

	/**
	 * Built over the same `list` reference, so messages added to that list appear once the adapter
	 * is notified.
	 */
	private ChattingDetailAdapter adapter;

	/**
	 * 显示的消息列表
	 */
	public List list;

	public ContentTouchHandler contentTouchListener = new ContentTouchHandler();

	/**
	 * 消息长按菜单监听
	 */
	private OnLongClickListener contentLongClickListener = new ContentLongClickListener(this);

	/**
	 * 附带的消息内容
	 */
	public static final String EXTRA_CONTENT = "extra_content";

	/**
	 * 对应的联系人id
	 */
	public static final String EXTRA_USERID = "extra_user_id";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recent_wwmsg);
		setBackListener();
		setTitle(R.string.online_chatting);

		listView = (ListView) findViewById(R.id.listview);
		// The list must exist before the adapter is created, because the adapter is handed this
		// exact reference.
		list = new ArrayList();
		//构建adapter
		adapter = new ChattingDetailAdapter(this, list, listView, new AdapterCallback(this), contentTouchListener, contentLongClickListener);
		adapter.init();
		listView.setAdapter(adapter);

		//获取当前账号
		self = SessionManager.getInstance().getSelf();
		id = getIntent().getStringExtra(EXTRA_USERID);
		// Returning here matters: getRecentMsg dereferences self, so it must not run without an
		// account.
		if (self == null || id == null) {
			finish();
			return;
		}
		
		// If there is no contact list or the contact is unknown, userName stays null and the
		// contact's messages carry a null author name.
		ContactList2 contactList = SessionManager.getInstance().getContactList();
		if(contactList != null){
			BaseUser user = contactList.getUser(id);
			if (user != null) {
				userName = user.getUserName();
			}
		}
		getRecentMsg();
	}

	/**
	 * 解析最近消息聊天记录列表
	 */
	private void getRecentMsg() {
		//获取聊天记录的数据
		String content = getIntent().getStringExtra(EXTRA_CONTENT);
		// Expects {"retCode":0,"data":[{"sendId","msgTime","content"},...]}. With an empty extra,
		// or a nonzero retCode, the list stays empty; on a JSONException the exception is printed
		// and the entries parsed so far are still shown.
		if (!TextUtils.isEmpty(content)) {
			try {
				JSONObject json = new JSONObject(content);
				int retCode = json.getInt("retCode");
				if (retCode == 0) {
					JSONArray dataArray = json.getJSONArray("data");//消息数组
					if (dataArray != null) {
						int len = dataArray.length();
						JSONObject dataJson = null;
						for (int i = 0; i < len; i++) {
							dataJson = dataArray.optJSONObject(i);
							if (dataJson == null) {
								continue;
							}
							// Entries that are not objects, or that lack any of the three keys,
							// are skipped without stopping the loop.
							if(!dataJson.has("sendId") || !dataJson.has("msgTime") || !dataJson.has("content"))
								continue;
							String userId = dataJson.getString("sendId");//消息发送者id
							// The sender id is normalized through the account-id form, and the
							// comparison with the current user's id is made on that normalized
							// value.
							userId = AccountFormatter.toUserId(AccountFormatter.toAccountId(userId));
							ChattingMessage msg = new ChattingMessage();
							msg.setOwnerId(SettingPrefs.getOwnerId());
							// A non-numeric msgTime throws, which ends parsing; entries added so
							// far are still shown.
							msg.setTime(dataJson.getInt("msgTime"));//消息发送时间
							msg.setContent(dataJson.getString("content"));//消息内容
							msg.setMsgType(3);//消息类型
							// Example: if sendId normalizes to the current user's id, the message
							// is authored by self and addressed to the contact id; any other
							// sender becomes the author, with self as receiver.
							if (userId.equals(self.getUserId())) {//当前用户发送的消息
								msg.setAuthorId(self.getUserId());//发送者设置为当前用户
								msg.setReceiverId(id);
								msg.setAuthorName(self.getUserName());
							} else {//联系人发送的消息
								msg.setAuthorId(userId);//发送者设置为联系人
								msg.setReceiverId(self.getUserId());
								msg.setAuthorName(userName);
							}
							msg.setStatus(0);
							msg.setConversationId(id);
							list.add(msg);
						}
						// Reached only for retCode 0; with any other retCode showList is not
						// called, so no empty view is attached either.
						showList();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showList();
			}
			
		}
	}

	/**
	 * Each call inflates and adds a fresh empty view; the ListView shows it in place of the list
	 * while the adapter has no items.
	 */
	private void showList() {
		//当消息为0时，显示的view
		View emptyView = View.inflate(this, R.layout.list_emtpy_view, null);
		emptyView.setVisibility(View.GONE);
		((TextView)emptyView.findViewById(R.id.empty_text)).setText(R.string.chatting_detail_empty);
		// -1 is MATCH_PARENT for both sizes. The params are RelativeLayout params placed below the
		// title, so the list's parent is cast and used as that container.
		LayoutParams params = new LayoutParams(-1, -1);
		params.addRule(RelativeLayout.BELOW, R.id.title);
		((ViewGroup) listView.getParent()).addView(emptyView, params);
		listView.setEmptyView(emptyView);//为当前listview设置emptyview
		
		// The indexer is rebuilt from the full list before notifying, so the adapter sees both
		// changes together.
		adapter.getIndexer().updateIndexer(list);
		adapter.notifyDataSetChangedWithAsyncLoad();
		// Selects the last index so the newest message is shown; with 5 messages this is position
		// 4.
		listView.setSelection(list.size() - 1);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 0 is SCROLL_STATE_IDLE, so the async load runs only after scrolling stops, not during
		// it.
		if (scrollState == 0 && adapter != null) {
			adapter.loadAsyncTask();
		}
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Keeps the maximum ever seen and never lowers it: visible counts of 6 and then 4 leave it
		// at 6.
		maxVisibleItemCount = visibleItemCount > maxVisibleItemCount ? visibleItemCount : maxVisibleItemCount;
		if (adapter != null)
			adapter.setMaxVisibleItemCount(maxVisibleItemCount);
	}
	
}
