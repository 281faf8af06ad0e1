/*
 * Lists the chat messages of one conversation that matched a full-text search, and opens that chat
 * at a tapped message. A caller stores the results with the static setData, then starts the
 * activity with "url" and "name" extras. The list rows come from the same message list that
 * onItemClick indexes. A tap resolves the conversation as a group ("tribe" prefix) or a one-to-one
 * contact and asks the conversation manager to create it. Its callback then starts the chat screen
 * with the message time, so the chat loads at that message.
 */
package com.alibaba.mobileim.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.model.contact.WxTribe;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.search.SearchResultData;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.mobileim.ui.common.BaseActivity;

public class FTSDetailMsgActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Static, so the caller can pass results without putting them in the Intent; it stays set
	 * across instances until setData replaces it, and every method here reads it.
	 */
	private static SearchResultData data = null;
	private FTSDetailMsgAdapter ftsDetailMsgAdapter;
	TextView title;
	TextView title_back;

	LinearLayout line;
	TextView section_title;
	RelativeLayout section;
	private ListView searchContactsListview;
	private IWangXinAccount mAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("url");
		String name = getIntent().getStringExtra("name");
		// Null results, or an empty head image url or name, end the screen before any view is set
		// up.
		if (data == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
			// 关键数据不能为空
			finish();
			return;
		}

		setContentView(R.layout.activity_fts_detail_msg);
		mAccount = WangXinApi.getInstance().getAccount();

		title = (TextView) findViewById(R.id.title_text);
		title.setText(name);
		title_back = (TextView) findViewById(R.id.title_back);
		title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		line = (LinearLayout) findViewById(R.id.section_title_line);
		line.setVisibility(View.GONE);
		section_title = (TextView) findViewById(R.id.section_title);
		// The header text holds the message count and the search keyword in quotes.
		section_title.setText("共" + data.getMsgList().size() + "条与\"" + data.getSearchKeyword() + "\"相关的聊天记录");
		section_title.setTextSize(14);
		section_title.setBackgroundColor(ContextCompat.getColor(this, R.color.common_bg_color));

		section = (RelativeLayout) findViewById(R.id.section);
		section.setBackgroundColor(ContextCompat.getColor(this, R.color.common_bg_color));

		searchContactsListview = (ListView) findViewById(R.id.search_contacts_listview);
		ftsDetailMsgAdapter = new FTSDetailMsgAdapter(this, data.getMsgList(), url, name, data.getSearchKeyword());
		searchContactsListview.setAdapter(ftsDetailMsgAdapter);
		searchContactsListview.setOnItemClickListener(this);
		ftsDetailMsgAdapter.notifyDataSetChanged();
	}

	public static void setData(SearchResultData data) {
		FTSDetailMsgActivity.data = data;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the same list the adapter was built with, so each row matches its
		// message.
		Message message = data.getMsgList().get(position);
		long msgTime = message.getTime();
		handleMsgItemClick(msgTime);
	}

	private void handleMsgItemClick(long msgTime) {
		String conversationId = data.getConversationId();
		// Group ids are "tribe" followed by the numeric id, e.g. "tribe12345" gives tribeId 12345.
		// A non-numeric tail throws and is caught, and an unknown tribe comes back null, so in
		// both cases no chat opens.
		if (conversationId.startsWith("tribe")) {
			try {
				long tribeId = Long.valueOf(conversationId.substring("tribe".length()));
				WxTribe tribe = (WxTribe) mAccount.getTribeManager().getSingleTribe(tribeId);
				if (tribe != null) {
					openTribeConversation(tribe, msgTime);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else {
			// Any other id is looked up as a contact; an unknown contact opens nothing.
			AbstractContact contact = mAccount.getContactManager().getContact(data.getConversationId());
			if (contact != null) {
				// The callback carries msgTime because the chat starts only after
				// createP2PConversation reports the conversation id.
				CreateConversationResult result = new CreateConversationResult();
				result.setMsgTime(msgTime);
				mAccount.getConversationManager().createP2PConversation(contact.getLid(), result);
			}
		}
	}

	private void openTribeConversation(WxTribe aTribe, final long msgTime) {
		mAccount.getConversationManager().createTribeConversation(aTribe.getTribeId(), new IWxCallback() {

			@Override
			public void onSuccess(Object... result) {
				// The first callback value is taken as the conversation id; msgTime travels as
				// "extra_load_msg" so the chat loads at the tapped message.
				String conversationId = (String) result[0];
				Intent intent = ChattingUtil.getTribeIntent(FTSDetailMsgActivity.this, conversationId);
				intent.putExtra("extra_load_msg", msgTime);
				startActivity(intent);
			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onError(int errCode, String errMsg) {
			}

		});
	}

	private void startP2PConversion(String conversationId, long msgTime) {
		Intent intent = ChattingUtil.getP2PIntent(this, conversationId);
		intent.putExtra("extra_load_msg", msgTime);
		startActivity(intent);
	}

	/**
	 * Callback for the one-to-one path; setMsgTime must be called before it is handed over, or
	 * msgTime stays 0.
	 */
	private class CreateConversationResult implements IWxCallback {
		private long msgTime;

		public void setMsgTime(long msgTime) {
			this.msgTime = msgTime;
		}

		@Override
		public void onSuccess(Object... result) {
			String conversationId = (String) result[0];
			startP2PConversion(conversationId, msgTime);
		}

		@Override
		public void onError(int errCode, String description) {
		}

		@Override
		public void onProgress(int progress) {
		}

	}

}
