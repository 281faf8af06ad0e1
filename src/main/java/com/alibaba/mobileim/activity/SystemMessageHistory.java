/*
 * Lists system messages one page at a time inside the ListTab parent and keeps that parent's tab
 * badge at index 3 in step with the unread count. Refreshes go through the Handler: onResume,
 * onDataRefresh and item clicks post MSG_REFRESH, and handleMessage then calls loadMessages.
 * loadMessages fetches currentPage from SystemMessageMgr and rebuilds the adapter, the title and
 * the paging buttons. currentPage and pageFlag are shared state: the paging buttons change
 * currentPage, and the manager's reply in pageFlag corrects it. onCreate registers this screen as
 * the data-refresh listener in slot 3, and onDestroy clears that slot.
 */
package com.alibaba.mobileim.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.listener.DataRefreshListener;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.model.ContactModel;
import com.alibaba.mobileim.model.SysHistoryMessageModel;
import com.alibaba.mobileim.model.SystemMessageMgr;
import com.alibaba.mobileim.util.AliActivity;
import com.alibaba.mobileim.util.NotifyManager;
import com.alibaba.mobileim.util.SystemMessageListItemAdapter;
import com.alibaba.mobileim.util.UIHelper;
import com.alibaba.mobileim.widget.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SystemMessageHistory extends AliActivity implements
		Handler.Callback, View.OnClickListener, DataRefreshListener,
		AdapterView.OnItemClickListener {

	/**
	 * Codes carried in arg1 of handler messages and dispatched in handleMessage.
	 */
	public static final int MSG_REFRESH = 2;
	private static final int MSG_SHOW_MESSAGE = 1;
	/**
	 * Id of the message that raised a notification. It is copied from NotifyManager in onResume
	 * and looked up when MSG_SHOW_MESSAGE is handled.
	 */
	long lastMessageId;
	SystemMessageListItemAdapter adapter;

	private Handler handler = new Handler(this);
	private ListView listView;
	Button firstButton;
	LinearLayout subMenu = null;
	/**
	 * Raw list of HashMaps, each holding a SysHistoryMessageModel under the key "Msg". It is
	 * replaced on every load and passed to the adapter.
	 */
	List messages;
	TextView infoText;
	Button secondButton;
	/**
	 * Asks for confirmation before clearing all system messages. On yes, it clears the stored
	 * messages and the in-memory list, updates the badge, and resets the screen to the empty state
	 * with a (0/0) title.
	 */
	protected void onOffline() {
		AlertDialog.Builder mAlert = new AlertDialog.Builder(this);
		LayoutInflater.from(this);
		mAlert.setMessage(R.string.System_History_Clear_Verify_Text);
		mAlert.setPositiveButton(R.string.CYes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Without the service helper nothing happens, so the list and the UI stay
						// as they were.
						if (AppManager.aliwwInstance.mAliwwServiceUtil != null) {
							AppManager.aliwwInstance.mAliwwServiceUtil
									.clearSystemMessages();
							messages.clear();
							adapter.notifyDataSetChanged();
							if (AppManager.aliwwInstance != null) {
								ListTab tabGroup = (ListTab) getParent();
								 int sysMsgCount = AppManager.aliwwInstance.mAliwwServiceUtil
				                             .getUnreadSystemMsgCount();
				                     tabGroup.setTabBadge(3, sysMsgCount > 0 ? ContactModel
				                             .getUnreadMsgCountStr(sysMsgCount) : null);
							}
							rightButton.setVisibility(View.INVISIBLE);
							titleText.setText(getString(R.string.System_History_Title_Text)
									+ "(0" + "/0" + ")");
							subMenu.setVisibility(View.GONE);
							infoText.setVisibility(View.VISIBLE);
							infoText.setText(R.string.RListEmptySysMsg);
							firstButton.setEnabled(false);
							secondButton.setEnabled(false);

						}
					}
				});
		mAlert.setNegativeButton(R.string.CCancle, null);
		mAlert.create().show();
	}

	/**
	 * Posts through the Handler, so the work runs on the handler's looper after the current
	 * callback returns rather than inside it.
	 */
	public void sendHandlerMessage(int msgType) {
		Message msg = handler.obtainMessage();
		msg.arg1 = msgType;
		handler.sendMessage(msg);
	}

	@Override
	public boolean interceptBack() {

		// Back is consumed only when the parent is a ListTab and its handleBack reports that it
		// handled the press; otherwise default handling applies.
		Activity group = getParent();
		if (group instanceof ListTab) {
			if (((ListTab) group).handleBack() == true)
				return true;
		}
		return false;
	}

	@Override
	public void onDataRefresh() {
		sendHandlerMessage(MSG_REFRESH);
	}

	private void initViews() {
		titleLayout.setBackgroundResource(R.drawable.list_contact_title_back);
		titleImage.setVisibility(View.GONE);
		subMenu = (LinearLayout) findViewById(R.id.list_sub_menu_navigate);
		subMenu.setVisibility(View.GONE);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		leftButton.setVisibility(View.GONE);
		titleText.setText(R.string.System_History_Title_Text);
		rightButton.setVisibility(View.INVISIBLE);
		rightButton.setBackgroundResource(R.drawable.btn_clear);
		rightButton.setText(R.string.CClear);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOffline();
				NotifyManager.cancelMessageNotification(0);
			}
		});
		listView = (ListView) findViewById(R.id.list_sub_menu_listview);
		listView.setOnItemClickListener(this);
		listView.setSelector(R.drawable.list_selector_background);

		infoText = (TextView) findViewById(R.id.list_info_text);
		firstButton = (Button) findViewById(R.id.button_first);
		secondButton = (Button) findViewById(R.id.button_second);
		firstButton.setOnClickListener(this);
		secondButton.setOnClickListener(this);
	}

	@SuppressWarnings("unchecked")
	private void loadMessages() {
		if (AppManager.aliwwInstance != null
				&& AppManager.aliwwInstance.mSystemMessageMgr != null) {
			// pageFlag is cleared and then filled in by the manager with the page count and the
			// page actually returned.
			pageFlag.reset();
			messages = AppManager.aliwwInstance.mSystemMessageMgr
					.getMessageByPageNumber(currentPage, pageFlag);
			// The manager's page number replaces the requested one, so the -1 set in onCreate
			// becomes whatever page the manager returns.
			currentPage = pageFlag.currentPageCount;
			if (messages == null)
				messages = new ArrayList();
			// Zero pages means there are no messages, so the clear button is hidden and the empty
			// text is shown.
			if (pageFlag.pageCount == 0) {
				rightButton.setVisibility(View.INVISIBLE);
				infoText.setVisibility(View.VISIBLE);
				infoText.setText(R.string.RListEmptySysMsg);
			} else {
				rightButton.setVisibility(View.VISIBLE);
				infoText.setVisibility(View.GONE);
			}

			// The paging buttons are only used when there are two or more pages. The first button
			// steps back and the second steps forward, both wrapping at the ends, so their labels
			// change on the first and last pages to show where the wrap leads.
			if (pageFlag.pageCount <= 1) {
				subMenu.setVisibility(View.GONE);
				firstButton.setEnabled(false);
				secondButton.setEnabled(false);
			} else {
				subMenu.setVisibility(View.VISIBLE);
				firstButton.setEnabled(true);
				secondButton.setEnabled(true);

				if (this.currentPage == 1) {
					firstButton.setText(R.string.MHLastPage);
					secondButton.setText(R.string.MHNextPage);
				} else if (this.currentPage == pageFlag.pageCount) {
					firstButton.setText(R.string.MHPriorPage);
					secondButton.setText(R.string.MHFirstPage);
				} else {
					firstButton.setText(R.string.MHPriorPage);
					secondButton.setText(R.string.MHNextPage);
				}
			}
			// The title shows the current page and the total, for example (2/5).
			titleText.setText(getString(R.string.System_History_Title_Text)
					+ "(" + pageFlag.currentPageCount + "/" + pageFlag.pageCount
					+ ")");

			adapter = new SystemMessageListItemAdapter(this,
					messages, this);
			listView.setAdapter(adapter);
			if (messages.size() > 0) {
				// Scrolls to the last row of the page.
				listView.setSelection(messages.size() - 1);
			}
			if (AppManager.aliwwInstance != null
					&& AppManager.aliwwInstance.mAliwwServiceUtil != null) {

				ListTab tabGroup = (ListTab) getParent();
				int count = AppManager.aliwwInstance.mAliwwServiceUtil
						.getUnreadSystemMsgCount();
				tabGroup.setTabBadge(3,
						count > 0 ? ContactModel.getUnreadMsgCountStr(count)
								: null);
			}
		}
	}

	/**************************************
	 * Pagetion *
	 *************************************/
	private SystemMessageMgr.MarkFlag pageFlag = new SystemMessageMgr.MarkFlag(
			false, false, false);
	int currentPage = 0;

	/*************************************
	 * Overrides of Interface Handler.Callback
	 ***********************************/
	@Override
	public boolean handleMessage(Message msg) {
		// Dispatches on arg1, which sendHandlerMessage sets. Unknown codes are ignored but still
		// reported as handled.
		switch (msg.arg1) {
		case MSG_REFRESH:
			loadMessages();
			break;
		case MSG_SHOW_MESSAGE:
			if (AppManager.aliwwInstance.mAliwwServiceUtil != null
					&& AppManager.aliwwInstance != null
					&& AppManager.aliwwInstance.mAliwwServiceUtil != null) {

				com.aliyun.mobile.imservice.Message message = AppManager.aliwwInstance.mAliwwServiceUtil
						.getSystemMessage(lastMessageId);
				// The dialog appears only for an unread message; the badge is updated in either
				// case.
				if (message != null && !message.isRead()) {
					SysHistoryMessageModel model = new SysHistoryMessageModel(
							message);
					model.ShowMessageDialog(this);
				}
				if (AppManager.aliwwInstance != null) {
					ListTab tabGroup = (ListTab) getParent();
					 int sysMsgCount = AppManager.aliwwInstance.mAliwwServiceUtil
	                             .getUnreadSystemMsgCount();
	                     tabGroup.setTabBadge(3, sysMsgCount > 0 ? ContactModel
	                             .getUnreadMsgCountStr(sysMsgCount) : null);
				}
			}
			break;
		}
		return true;
	}

	/******************************************
	 * Overrides of AdapterView.OnItemClickListener *
	 *****************************************/
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		SysHistoryMessageModel model = null;

		// Positions outside the current page's list are ignored.
		if (position >= 0 && position < messages.size()) {
			HashMap map = (HashMap) messages.get(position);
			model = (SysHistoryMessageModel) map.get("Msg");
			NotifyManager.cancelMessageNotification(0);
			// A message that is already handled opens the detail screen. An unhandled one shows
			// its dialog, is marked read and handled, and then the list and the badge are
			// refreshed.
			if (model.isHandled) {
				UIHelper.startSystemMessageDetail(this, false, model);
			} else {
				model.ShowMessageDialog(this);
				if (AppManager.aliwwInstance.mAliwwServiceUtil != null) {
					AppManager.aliwwInstance.mAliwwServiceUtil
							.markSystemMessageRead(model.msgId);
					model.isHandled = true;
					sendHandlerMessage(MSG_REFRESH);
					if (AppManager.aliwwInstance != null) {
						ListTab tabGroup = (ListTab) getParent();
						int sysMsgCount = AppManager.aliwwInstance.mAliwwServiceUtil
						          .getUnreadSystemMsgCount();
						  tabGroup.setTabBadge(3, sysMsgCount > 0 ? ContactModel
						                  .getUnreadMsgCountStr(sysMsgCount) : null);
					}
				}
			}
		}
	}

	/*************************************
	 * Overrides of OnClickListener *
	 ************************************/
	@Override
	public void onClick(View v) {

		// Paging wraps around. With 5 pages, pressing first on page 1 gives 0, which becomes 5;
		// pressing second on page 5 gives 6, which becomes 1.
		if (v == firstButton) {
			currentPage--;
			firstButton.setText(R.string.MHPriorPage);
			if (currentPage <= 0)
				currentPage = pageFlag.pageCount;
			loadMessages();
		} else if (v == secondButton) {
			currentPage++;
			if (currentPage > pageFlag.pageCount)
				currentPage = 1;
			loadMessages();
		}
	}

	/*********************************
	 * Overrides of Activity Methods *
	 ********************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns early when the base class reports a pending restart, before any views or
		// listeners are set up.
		if (restartPending) {
			return;
		}
		if (AppManager.aliwwInstance == null) {
			finish();
			return;
		}
		AppManager.aliwwInstance.setDataRefreshListener(this, 3);
		setContentView(R.layout.message_history);
		initTitleBar();
		initViews();
		// The first load asks for page -1, and loadMessages then takes the page the manager
		// reports.
		currentPage = -1;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (AppManager.aliwwInstance != null) {
			// Clears the slot-3 listener registered in onCreate, so refreshes no longer reach this
			// finished screen.
			AppManager.aliwwInstance.setDataRefreshListener(null, 3);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// A nonzero id from NotifyManager marks a message that raised a notification. It is
		// remembered for MSG_SHOW_MESSAGE, and that notification is cancelled.
		if (NotifyManager.lastMessageId != 0) {
			lastMessageId = NotifyManager.lastMessageId;
			NotifyManager.cancelMessageNotification(lastMessageId);
		}
		// The refresh is queued rather than run here, so the reload happens after onResume
		// finishes.
		sendHandlerMessage(MSG_REFRESH);
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (AppManager.aliwwInstance == null) {
			finish();
			return;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
