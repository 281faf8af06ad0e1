/*
 * Shows the messages of one plugin in a pull-to-refresh list, with a sliding side menu that holds
 * the plugin's details and its uninstall and clear-messages buttons. init reads the plugin id and
 * the operation-message flag from the intent, builds the conversation id, and picks a display mode
 * and an adapter. It then requests the first page through getPluginNotifyMsg. Results come back
 * later through invalidate, whose first argument is a command code. Pages and new messages are
 * merged into mMsgList, which backs the adapter, and the conversation's last message and time are
 * written back to ConversationStore.
 */
package com.alibaba.mobileim;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.adapter.PluginBaseAdapter;
import com.alibaba.mobileim.adapter.PluginItemAdapter;
import com.alibaba.mobileim.adapter.PluginItemAdapterNew;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshListView;
import com.alibaba.mobileim.fundamental.widget.slidingmenu.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountManager;
import unnamed.AppConfig;
import com.alibaba.mobileim.utility.BitmapCache;
import unnamed.CancelProgressTask;
import unnamed.Conversation;
import unnamed.ConnectionManager;
import unnamed.ConnectionManager2;
import unnamed.ConversationStore;
import unnamed.DialogCancelListener;
import unnamed.DialogConfirmListener;
import unnamed.ImageLoadTask;
import unnamed.LaunchProgressTask;
import unnamed.OpenSlideMenuTask;
import unnamed.PluginInfo;
import unnamed.PluginItemClickListener;
import unnamed.PluginItemLongClickListener;
import unnamed.PluginManager;
import unnamed.PluginMessage;
import unnamed.PluginMessageManager;
import unnamed.PluginScrollListener;
import unnamed.PullBothRefreshListener;
import unnamed.PullDownRefreshListener;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase.Mode;
import unnamed.ResumeRefreshTask;
import unnamed.SessionManager;

public class PluginSecondPageActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Intent extra keys read in init: the plugin id (long, -1 when absent) and whether the page
	 * shows operation messages.
	 */
	static public final String EXR_PLUGIN_ID = "KEY_PLUGIN_ID";
	static public final String EXR_IS_OPERATIONMSG = "KEY_IS_OPERATIONMSG";
	public PluginBaseAdapter myAdapter;
	public long pluginID;
	public ListView pluginMsgListView;
	public PullToRefreshListView mPullRefreshListView;
	public ProgressDialog progressDialog;
	public View pluginNoMsgView;

	public Context mContext;
	public ArrayList mMsgList;
	public String pluginTitle;
	public SlidingMenu mSlidingMenu;
	public final static String EXTRA_OPEN_SLIDE_MENU = "open_slide_menu"; // 打开左滑view

	public Handler handler = new Handler();

	private final int SYSMSG_MODE = 1;

	private final int NORMAL_MODE = 2;

	/**
	 * Set to SYSMSG_MODE or NORMAL_MODE in init. It stays 0 when init returns early, and then none
	 * of the mode branches in this class run.
	 */
	public int DISPLAY_MODE;

	/**
	 * Plugin ids that choose the list behaviour in init: 1 pulls both ways, 2 uses the
	 * system-message layout, and any other id pulls up only.
	 */
	private final int LOGISTICSPLUGINID = 1;

	private final int SYSPLUGINID = 2;

	/**
	 * Static, so it is shared by every instance of this activity. The system-message branches
	 * record the row to select here, and -1 clears it.
	 */
	public static int Position_To_Select = 0;

	public static int Max_visible_item_count = 0;

	public static int getPositionToSelect() {
		return Position_To_Select;
	}

	public static void setPositionToSelect(int position) {
		Position_To_Select = position;
	}

	/**
	 * 加载更多
	 */
	public boolean isListFootShow = false;
	/**
	 * Id of the entry at index 0 in system mode. It is the cursor passed to loadHistoryByTime for
	 * the next, older page.
	 */
	private long minId;
	/**
	 * 当前会话的id
	 */
	private String conversationId;
	/**
	 * 是否为运营消息
	 */
	private boolean mIsOperationMsg;

	private View mContentView;

	private View mMenuView;

	/**
	 * Time of the last entry in normal mode, where older pages are appended at the end. It is the
	 * cursor passed to loadHistory.
	 */
	private long beforeThisTime = 0;

	/**
	 * Time of the most recent message whose timestamp is shown; 0 means no anchor yet. The
	 * SetNeedOrNotShowTime methods compare against it.
	 */
	private long indexTime = 0;

	/**
	 * Page size: 20, or 5 in system mode. Requests ask for one extra item so that invalidate can
	 * tell whether more pages exist.
	 */
	private int ONCE_READ_LENGHT = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setNeedTBS and createPage run only when AppConfig.isDebugMode is false.
		if (!AppConfig.isDebugMode) {
			setNeedTBS(true);
			createPage("插件消息列表");
		}
		setContentView(R.layout.main_slidingmenu);
		init();

	}

	@Override
	protected void onResume() {

		super.onResume();
		if (myAdapter != null) {
			myAdapter.notifyDataSetChanged();
		}
		// The resume refresh task is posted only when messages are already loaded.
		if (mMsgList != null && mMsgList.size() > 0) {
			handler.post(new ResumeRefreshTask(this));
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only plugin conversations are checked: the page closes if the plugin is gone, its status
		// is not 1, or its conversation no longer exists.
		if (mIsOperationMsg == false) {
			PluginInfo info = PluginManager.getInstance().getPluginInfo(
					pluginID);
			if (info == null) {
				finish();
			} else {
				if (info.getStatus() != 1) {
					finish();
				}
			}
			if (getCurrentConversation() == null) {
				finish();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 注册此Activity
		ConnectionManager2.getInstance().refresh();
		ConnectionManager.getInstance().registerListener(conversationId,
				hashCode());

	}

	@Override
	protected void onPause() {

		super.onPause();
		// System mode skips per-message read marking in updateUnReadToRead, so all unread state is
		// cleared when the page is paused.
		if (DISPLAY_MODE == SYSMSG_MODE) {
			setUnReadToZero();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ConnectionManager.getInstance().unregisterListener(conversationId,
				hashCode());
		if (myAdapter != null) {
			myAdapter.recyle();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		ConnectionManager.getInstance().unregisterListener(conversationId,
				hashCode());
	}

	@Override
	public void invalidate(Object... args) {
		// args[0] is an Integer command code and args[1] its payload. Codes with no branch, and
		// calls with no arguments, do nothing.
		if (args.length > 0) {
			if (((Integer) args[0]).intValue() == 1) {
				// 同步的消息回来了
				List list = (List) args[1];
				// An empty page ends the refresh and turns off the load-more footer. The empty
				// view appears only if nothing was loaded earlier.
				if (list == null || list.size() == 0) {
					if (isListFootShow) {
						isListFootShow = false;
					}
					if (mMsgList.size() == 0) {
						pluginNoMsgView.setVisibility(View.VISIBLE);
					}
					if (mPullRefreshListView != null) {
						mPullRefreshListView.onRefreshComplete(false, true);
					}

				} else {
					pluginNoMsgView.setVisibility(View.GONE);
					// True when entries already existed. selectItemAfterRefresh uses it to choose
					// where to scroll.
					boolean bNotify = mMsgList.size() != 0;
					boolean moreToloading = false;
					// The request asked for ONCE_READ_LENGHT + 1 items. Getting, say, 21 with a
					// page size of 20 means more exist, so the extra item is removed from the
					// caller's list and is fetched again with the next page.
					if (list.size() > ONCE_READ_LENGHT) {
						moreToloading = true;
						list.remove(list.size() - 1);
					}
					addMsgList(list);
					updateConversation();
					// Taken together, these two checks leave isListFootShow equal to
					// moreToloading.
					if (moreToloading == true && isListFootShow == false) {
						isListFootShow = true;
					}
					if (moreToloading == false) {
						isListFootShow = false;
					}
					selectItemAfterRefresh(list.size(), bNotify);
					myAdapter.notifyDataSetChangedWithAsyncLoad();
					if (mPullRefreshListView != null) {
						mPullRefreshListView.onRefreshComplete(false, true);
					}
				}

			} else if (((Integer) args[0]).intValue() == 4) {
				// 收到新的消息
				if (mPullRefreshListView != null) {
					mPullRefreshListView.onRefreshComplete(false, true);
				}
				PluginMessage message = (PluginMessage) args[1];
				// Messages for other plugins are ignored, although the refresh still ends for
				// them.
				if (message != null && pluginID == message.getPluginId()) {
					pluginNoMsgView.setVisibility(View.GONE);
					addNewMsg(message);
					myAdapter.notifyDataSetChangedWithAsyncLoad();
					Conversation conversation = getCurrentConversation();
					if (conversation != null) {
						conversation.setLastMessage(message.getContent());
						conversation.setLastTime(message.getTime());
						ConversationStore.save(conversation);
					}
				}

			} else if (((Integer) args[0]).intValue() == 2) {
				// 此命令无需处理

			} else if (((Integer) args[0]).intValue() == 18) {
				// Code 18 shows progress. Code 17 hides it, deletes local messages and closes the
				// page. Code 20 hides it and shows a network error toast.
				launchProgress();

			} else if (((Integer) args[0]).intValue() == 17) {
				cancelProgress();
				deletePluginMsg();
				finish();
			} else if (((Integer) args[0]).intValue() == 20) {
				cancelProgress();
				Toast.makeText(PluginSecondPageActivity.this, "网络异常,请稍后再试",
						Toast.LENGTH_SHORT).show();

			}
		}
	}

	/**
	 * Normal mode scrolls to the last row when a page was appended to existing rows, otherwise to
	 * the top. System mode only records the position: with 1 header and 5 prepended rows it stores
	 * 1 + 5 - 1 = 5, the last new row; on a first load it stores the list's last row.
	 */
	private void selectItemAfterRefresh(int lenthAdded, boolean bNotify) {
		if (DISPLAY_MODE == NORMAL_MODE) {
			if (bNotify == true) {
				pluginMsgListView.setSelection(mMsgList.size() - 1);
			} else {
				pluginMsgListView.setSelection(0);
			}
		} else if (DISPLAY_MODE == SYSMSG_MODE) {

			if (bNotify == true) {

				Position_To_Select = pluginMsgListView.getHeaderViewsCount()
						+ lenthAdded - 1;

			} else {

				Position_To_Select = pluginMsgListView.getHeaderViewsCount()
						+ pluginMsgListView.getFooterViewsCount()
						+ mMsgList.size() - 1;

			}
		}
	}

	/**
	 * Called only with a non-empty page, so the get calls below find an element. Normal mode
	 * appends the page and moves beforeThisTime to the new last entry. System mode inserts each
	 * item at index 0, so the page ends up reversed at the front; it then recomputes every
	 * timestamp flag from a reset anchor and updates minId.
	 */
	private void addMsgList(List list) {
		if (DISPLAY_MODE == NORMAL_MODE) {
			mMsgList.addAll(list);
			beforeThisTime = ((PluginMessage) mMsgList.get(mMsgList.size() - 1))
					.getTime();
		} else if (DISPLAY_MODE == SYSMSG_MODE) {
			for (PluginMessage pm : (List<PluginMessage>) list) {
				mMsgList.add(0, pm);
			}
			indexTime = 0;
			SetNeedOrNotShowTime(mMsgList);
			minId = ((PluginMessage) mMsgList.get(0)).getId();
		}
	}

	/**
	 * In normal mode a message whose msgId is already listed replaces that entry in place;
	 * otherwise it goes to index 0, the newest end. System mode appends it and marks only that
	 * message, continuing from the current time anchor.
	 */
	private void addNewMsg(PluginMessage message) {
		if (DISPLAY_MODE == NORMAL_MODE) {
			String msgId = message.getMsgId();
			boolean found = false;
			int len = mMsgList.size();
			for (int index = 0; index < len; index++) {
				if (((PluginMessage) mMsgList.get(index)).getMsgId().equals(
						msgId)) {
					mMsgList.remove(index);
					mMsgList.add(index, message);
					found = true;
					break;
				}
			}

			if (found == false) {
				mMsgList.add(0, message);
			}
		} else if (DISPLAY_MODE == SYSMSG_MODE) {
			Position_To_Select = -1;
			mMsgList.add(message);
			SetNeedOrNotShowTime(message);
		}

	}

	/**
	 * Walks the list in order. The first message shows its time and becomes the anchor. Each later
	 * one shows its time only when AccountManager.isTimeGap reports a gap from the anchor, and in
	 * that case it becomes the new anchor.
	 */
	private void SetNeedOrNotShowTime(ArrayList list) {
		if (DISPLAY_MODE != NORMAL_MODE) {
			for (PluginMessage plgMsg : (ArrayList<PluginMessage>) list) {
				if (indexTime == 0) {
					plgMsg.setShowTime(true);
					indexTime = plgMsg.getTime();
				} else {
					if ((PluginMessage) list.get(0) != null) {
						if (AccountManager.isTimeGap(plgMsg.getTime(),
								indexTime)) {
							plgMsg.setShowTime(true);
							indexTime = plgMsg.getTime();
						} else {
							plgMsg.setShowTime(false);
						}
					}

				}

			}
		}
	}

	/**
	 * Only sets the flag to true. A message that falls within the gap of the anchor keeps whatever
	 * flag it already had.
	 */
	private void SetNeedOrNotShowTime(PluginMessage plgMsg) {
		if (DISPLAY_MODE != NORMAL_MODE) {
			if (indexTime == 0) {
				plgMsg.setShowTime(true);
				indexTime = plgMsg.getTime();
			} else {
				if (AccountManager.isTimeGap(plgMsg.getTime(), indexTime)) {
					plgMsg.setShowTime(true);
					indexTime = plgMsg.getTime();
				}
			}

		}
	}

	/**
	 * 获取当前Activity所指向的会话，用于更新
	 */
	public final Conversation getCurrentConversation() {
		// Looked up by conversationId in the session's conversation list; the result is null when
		// no conversation matches.
		List<Conversation> list = SessionManager.getInstance()
				.getConversations();

		Conversation conversation = AccountManager.findConversation(
				conversationId, list);
		return conversation;
	}

	/**
	 * Acts only in normal mode and only on messages whose read status is 0.
	 */
	public final void updateConversationUnReadCount(PluginMessage message) {

		if (DISPLAY_MODE == SYSMSG_MODE) {
			return;
		}

		if (message.getReadStatus() == 0) {
			Conversation conversation = getCurrentConversation();
			if (conversation != null) {
				conversation.addUnReadCount(String.valueOf(message
						.getPluginId()));
				ConversationStore.save(conversation);
			}
		}
	}

	/**
	 * 将未读标记为已读
	 */
	public final void updateUnReadToRead(PluginMessage message) {

		if (DISPLAY_MODE == SYSMSG_MODE) {
			return;
		}

		// updateConversationUnReadCount checks read status 0 again, so the status must be set to 1
		// only after that call.
		if (message.getReadStatus() == 0) {
			updateConversationUnReadCount(message);
			PluginMessageManager.getInstance().markRead(pluginID,
					new String[] { message.getMsgId() });
			message.setReadStatus(1);
		}
	}

	/**
	 * The conversation is saved only when it exists and has unread messages. The plugin manager's
	 * unread state is cleared in every case.
	 */
	private void setUnReadToZero() {
		Conversation conv = getCurrentConversation();
		if (conv != null && conv.getUnReadCount() > 0) {
			conv.clearUnRead();
			ConversationStore.save(conv);
		}
		PluginMessageManager.getInstance().clearUnRead(pluginID);
	}

	/**
	 * Asks for one more item than the page size. The cursors minId and beforeThisTime are 0 on the
	 * first request. With no display mode set, nothing is requested.
	 */
	public final void getPluginNotifyMsg() {

		if (DISPLAY_MODE == SYSMSG_MODE) {
			PluginMessageManager.getInstance().loadHistoryByTime(pluginID,
					false, minId, String.valueOf(ONCE_READ_LENGHT + 1));

		} else if (DISPLAY_MODE == NORMAL_MODE) {
			PluginMessageManager.getInstance().loadHistory(pluginID, false,
					beforeThisTime, String.valueOf(ONCE_READ_LENGHT + 1));
		}
	}

	private void initMenuView(PluginInfo info) {
		// Does nothing when the menu view or plugin info is missing, for example for an operation
		// message with no plugin info.
		if (mMenuView == null || info == null) {
			return;
		}
		ImageView pluginLogo = (ImageView) mMenuView
				.findViewById(R.id.plugin_logo);
		// The logo comes from the bitmap cache when present; otherwise an ImageLoadTask fetches it
		// into the image view.
		BitmapCache cache = BitmapCache.getInstance(4);
		Bitmap bmp = cache.get(info.getLogoUrl());
		if (bmp != null) {
			pluginLogo.setImageBitmap(bmp);
		} else {
			ImageLoadTask loadTask = new ImageLoadTask(cache, pluginLogo, null,
					true, 2);
			loadTask.execute(new String[] { info.getLogoUrl() });
		}
		TextView pluginName = (TextView) mMenuView
				.findViewById(R.id.plugin_name);
		pluginName.setText(info.getName());
		TextView pluginDesc = (TextView) mMenuView
				.findViewById(R.id.plugin_desc);
		pluginDesc.setText(info.getDesc());
		Button pluginUninstall = (Button) mMenuView
				.findViewById(R.id.plugin_uninstall);
		pluginUninstall.setOnClickListener(this);
		Button pluginClearMsg = (Button) mMenuView
				.findViewById(R.id.plugin_clearmsg);
		pluginClearMsg.setOnClickListener(this);
	}

	private void init() {
		mContext = this;
		mSlidingMenu = (SlidingMenu) this.findViewById(R.id.slidingMenu);
		mContentView = View.inflate(this, R.layout.plugin_secondpage, null);
		mSlidingMenu.setContent(mContentView);
		mMenuView = View.inflate(this, R.layout.current_plugin_detail, null);
		mSlidingMenu.setMenu(mMenuView);

		setBackListener();
		pluginNoMsgView = mContentView.findViewById(R.id.list_empty_view);

		pluginID = getIntent().getLongExtra(EXR_PLUGIN_ID, -1);
		mIsOperationMsg = getIntent().getBooleanExtra(EXR_IS_OPERATIONMSG,
				false);
		// The second argument to createConversationId is 1 for operation messages and 0 for plugin
		// messages, so the two get different conversation ids.
		if (mIsOperationMsg) {
			conversationId = Conversation.createConversationId(pluginID, 1);
		} else {
			conversationId = Conversation.createConversationId(pluginID, 0);
		}

		Conversation curConv = getCurrentConversation();
		PluginInfo pluginInfo = PluginManager.getInstance().getPluginInfo(
				pluginID);
		// 如果插件信息已经为空，并且不是运营消息
		if (pluginInfo == null && !mIsOperationMsg) {
			if (curConv != null) {
				this.setTitle(curConv.getTitle());
			}
			pluginNoMsgView.setVisibility(View.VISIBLE);
			return;
		} else {

			if (mIsOperationMsg) {
				// 如果是运营消息，不需要显示详情
				mSlidingMenu.setSlidingEnabled(false);
			}
			// 初始化详情页面
			initMenuView(pluginInfo);
			if (pluginInfo != null) {
				pluginTitle = pluginInfo.getName();
			} else {
				pluginTitle = getResources().getString(R.string.msg_list);
			}
			setTitle(pluginTitle);
			View titleButton = mContentView.findViewById(R.id.title_button);
			if (mIsOperationMsg) {
				titleButton.setVisibility(View.GONE);
			} else {
				titleButton.setVisibility(View.VISIBLE);
				titleButton.setOnClickListener(this);
			}

			mMsgList = new ArrayList();
			mPullRefreshListView = (PullToRefreshListView) mContentView
					.findViewById(R.id.plugin_msglist);
			pluginMsgListView = mPullRefreshListView.getRefreshableView();
			// The system plugin gets a pull-down-only list, a page size of 5 and
			// PluginItemAdapterNew. Its rows get no item-click or scroll listeners.
			if (pluginID == SYSPLUGINID) {

				Position_To_Select = -1;
				DISPLAY_MODE = SYSMSG_MODE;
				mPullRefreshListView
						.setMode(Mode.PULL_DOWN_TO_REFRESH);

				ONCE_READ_LENGHT = 5;

				myAdapter = new PluginItemAdapterNew(this, mMsgList,
						pluginMsgListView);
				setPullRefreshListViewListener();

			} else if (pluginID == LOGISTICSPLUGINID) {
				// 支持上拉和下拉两种刷新

				DISPLAY_MODE = NORMAL_MODE;
				mPullRefreshListView
						.setMode(Mode.BOTH);
				myAdapter = new PluginItemAdapter(this, mMsgList,
						pluginInfo == null ? "" : pluginInfo.getLogoUrl());
				pluginMsgListView.setOnItemClickListener(listListener);
				pluginMsgListView.setOnScrollListener(scrollListener);
				setPullRefreshListViewListener2();

			} else {
				DISPLAY_MODE = NORMAL_MODE;
				mPullRefreshListView
						.setMode(Mode.PULL_UP_TO_REFRESH);
				if (pluginInfo == null) {
					myAdapter = new PluginItemAdapter(this, mMsgList, "");
				} else {
					myAdapter = new PluginItemAdapter(this, mMsgList,
							pluginInfo.getLogoUrl());
				}
				pluginMsgListView.setOnItemClickListener(listListener);
				pluginMsgListView.setOnScrollListener(scrollListener);
				setPullRefreshListViewListener();
			}

			// Must come after the branch above, because the request depends on the display mode
			// and the page size.
			getPluginNotifyMsg();

			mPullRefreshListView.setShowIndicator(false);
			mPullRefreshListView.setDisableScrollingWhileRefreshing(false);
			pluginMsgListView.setOnItemLongClickListener(longClickListener);
			pluginMsgListView.setAdapter(myAdapter);

			// When EXTRA_OPEN_SLIDE_MENU is true, opening the menu is posted to the sliding menu's
			// queue instead of running here.
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				boolean isOpenSlideMenu = bundle
						.getBoolean(EXTRA_OPEN_SLIDE_MENU);
				if (isOpenSlideMenu) {
					if (mSlidingMenu != null) {
						mSlidingMenu.post(new OpenSlideMenuTask(this));
					}
				}
			}
		}
	}

	private void setPullRefreshListViewListener() {
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnRefreshListener(new PullDownRefreshListener(this));
	}

	private void setPullRefreshListViewListener2() {
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnRefreshListener(new PullBothRefreshListener(this));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	/**
	 * Precondition: mMsgList is not empty, since both branches read an element. Normal mode scans
	 * for the entry with the greatest time, and the first entry wins ties. System mode takes the
	 * last entry.
	 */
	public final void updateConversation() {

		PluginMessage message = null;

		if (DISPLAY_MODE == NORMAL_MODE) {
			message = (PluginMessage) mMsgList.get(0);
			long max = message.getTime();
			long time = 0;
			for (PluginMessage pm : (ArrayList<PluginMessage>) mMsgList) {
				time = pm.getTime();
				if (time > max) {
					max = time;
					message = pm;
				}
			}
		} else if (DISPLAY_MODE == SYSMSG_MODE) {
			message = (PluginMessage) mMsgList.get(mMsgList.size() - 1);
		}

		Conversation conversation = getCurrentConversation();
		if (conversation != null && message != null) {
			conversation.setLastMessage(message.getContent());
			conversation.setLastTime(message.getTime());
			ConversationStore.save(conversation);
		}

	}

	@Override
	public void onBackPressed() {
		// Back closes an open side menu before it leaves the page.
		if (mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Clears the plugin's stored messages and deletes the conversation "sysplugin" + pluginID from
	 * both the store and the session list, then empties the list on screen.
	 */
	public final void deletePluginMsg() {
		PluginMessageManager.getInstance().clearMessages(pluginID);
		String conversationId = "sysplugin" + pluginID;
		List<Conversation> list = SessionManager.getInstance()
				.getConversations();
		ConversationStore.delete(conversationId);
		AccountManager.deleteConversation(this, conversationId, list);
		mMsgList.clear();
		myAdapter.notifyDataSetChanged();
		pluginNoMsgView.setVisibility(View.VISIBLE);
	}

	public final void unInstallPlugin() {
		PluginManager.getInstance().uninstall(getApplicationContext(),
				pluginID, 0);
	}

	@Override
	public void onClick(View v) {
		// The title button opens the side menu. The two menu buttons ask for confirmation with
		// dialog type 1 (uninstall) or type 2 (clear messages).
		switch (v.getId()) {
		case R.id.title_button:
			if (mSlidingMenu != null) {
				mSlidingMenu.showMenu();
			}
			break;
		case R.id.plugin_uninstall:
			showConfirmDialog(1);
			break;
		case R.id.plugin_clearmsg:
			showConfirmDialog(2);
			break;

		default:
			break;
		}
	}

	/**
	 * 显示插件消息列表页面的对话框
	 * 
	 * @param type
	 *            当前要显示的对话框的类型
	 */
	private void showConfirmDialog(int type) {
		AlertDialog alertDialog = null;
		String message = "";
		switch (type) {
		case 1:
			// 卸载插件时的提示信息
			message = String.format(getResources().getString(
					R.string.plugin_uninstallconfirm), pluginTitle);

			break;
		case 2:
			// 清空插件消息时的提示信息
			message = String.format(getResources().getString(
					R.string.plugin_clearmsgconfirm), pluginTitle);
			break;

		default:
			break;
		}
		// The dialog cannot be cancelled, so only its two buttons close it. The type is passed on
		// to DialogConfirmListener.
		alertDialog = new AlertDialog.Builder(this)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.confirm,
						new DialogConfirmListener(this, type))
				.setNegativeButton(R.string.cancel,
						new DialogCancelListener(this)).create();
		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}
	}

	/**
	 * Progress changes run through handler's queue rather than inline in the caller.
	 */
	public void cancelProgress() {
		handler.post(new CancelProgressTask(this));
	}

	private void launchProgress() {
		handler.post(new LaunchProgressTask(this));
	}

	/**
	 * The listeners are created with the activity as a field initializer, and init attaches them.
	 */
	private AbsListView.OnScrollListener scrollListener = new PluginScrollListener(
			this);

	private AdapterView.OnItemClickListener listListener = new PluginItemClickListener(
			this);
	private AdapterView.OnItemLongClickListener longClickListener = new PluginItemLongClickListener(
			this);

}
