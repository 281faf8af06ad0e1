/*
 * Drives the message tab: a pull-to-refresh list of the conversations held by DataCenter, with an
 * ad header above it, a title-bar popup for earpiece mode, the PC-online message setting and a
 * friends screen, plus an options menu. onCreate sets the layout, then init builds the title, the
 * list header and the adapter before initMsgListView attaches the adapter and listeners, so that
 * order must hold. Taps are routed by conversation id prefix to system, plugin, tribe or chat
 * screens, and long presses open a dialog whose listener can lead to messgeListItemLongClick.
 * invalidate is the observer entry point: with no arguments it refreshes the list and the parent
 * tabs, and with a code and an AdvInfo it updates the ad header under advLock. Earpiece mode is
 * cached in isEarMode and mirrored to SettingsUtil.
 */
package com.alibaba.mobileim;

import com.alibaba.mobileim.ui.tab.MainTabActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alibaba.mobileim.adapter.MessageAdapter;
import com.alibaba.mobileim.model.MySelf;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshListView;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;

import unnamed.AdvHeaderUpdater;
import unnamed.AdvInfo;
import unnamed.AdvItem;
import unnamed.AdvLoadImageThread;
import unnamed.AdvStore;
import unnamed.AppLogger;
import unnamed.ClearFriendRequestsTask;
import unnamed.CloudAuthFailureHandler;
import unnamed.CloudAuthSuccessHandler;
import unnamed.CloudManager;
import unnamed.Conversation;
import unnamed.ConversationMenuListener;
import unnamed.ConversationStore;
import unnamed.DataCenter;
import unnamed.DebugConfig;
import unnamed.DisplayModeUtil;
import unnamed.MessageRefreshListener;
import unnamed.MessageViewObserver;
import unnamed.NotificationUtil;
import unnamed.PluginMessage;
import unnamed.PluginMessageManager;
import unnamed.RecentContactsCallback;
import unnamed.RecentContactsRequest;
import unnamed.RequestCallback;
import unnamed.RequestManager;
import unnamed.ServerConfig;
import unnamed.SettingsUtil;
import unnamed.TitleHelper;
import unnamed.ToastUtil;
import unnamed.UnreadCountManager;
import unnamed.WwMsgFlagCallback;
import unnamed.WwMsgFlagSetter;

/**
 * 消息列表页
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, MessageViewObserver {

	public static final String TAG = MessageActivity.class.getSimpleName();
	public MessageAdapter adapter;
	public PullToRefreshListView mPullToRefreshListView;
	private ListView mMessageListView;
	public Handler handler = new Handler();
	private ImageView mEmptyImage;
	private TextView mEmtpyText;
	public ViewFlipper viewFlipper;
	private View adv;
	public View cancelAdv;
	/**
	 * Reset to zero by getRecentContacts() before each sync request.
	 */
	public int mGetRctCntsTimes;
    private TitleHelper titleHelper;
    private View buttonView;
    private PopupWindow menu;
    private PopupWindow menBg;
    private CloudManager mCloudMgr;
	public MySelf self;
	
	private TextView earMenuText;
	private ImageView earMenuImage;
	private TextView pcMenuText;
	private ImageView pcMenuImage;
	private ImageView earModeView;
	
	//common toast
	private Toast commonToast;
	private ImageView toastIcon;
	private TextView toastHint;
	/**
	 * Cached earpiece-mode flag; initMode writes it back to SettingsUtil only when the value
	 * actually changes.
	 */
	private boolean isEarMode;

	@Override
	public void invalidate(Object... args) {
		// With no arguments the call is a plain data-change notice. With arguments, args[0] must
		// be an Integer code, or the cast throws ClassCastException.
		if (args.length > 0) {
			switch ((Integer) args[0]) {
			// Code 0 applies the ad info only until a code-1 update has set isAdvUpdated; after
			// that, later code-0 calls are ignored.
			case 0:
				if (args.length == 2 && args[1] instanceof AdvInfo) {
					AdvInfo advInfo = (AdvInfo) args[1];
					// The lock makes the flag check and the currentAdv write one step when calls
					// arrive from different threads, as the thread-name log suggests.
					synchronized (advLock) {
						if (!isAdvUpdated) {
							if (DebugConfig.DEBUG)
								Log.d("setting", Thread.currentThread().getName());
							updateAdvHeader(advInfo);
						}
					}
				}

				break;
			// Code 1 always applies its info and marks the header as updated.
			case 1:
				if (args.length == 2 && args[1] instanceof AdvInfo) {
					AdvInfo advInfo = (AdvInfo) args[1];
					synchronized (advLock) {
						isAdvUpdated = true;
						if (DebugConfig.DEBUG)
							Log.d("setting", Thread.currentThread().getName());
						updateAdvHeader(advInfo);
					}
				}
				break;
			}

		} else {
			refreshAdapter();
			updateTabsInfo();
		}
	}
	
	/**
	 * 通知上层的MainTabActivity刷新tab信息
	 */
	private void updateTabsInfo() {
		// instanceof is false when there is no parent, so a standalone launch skips the tab
		// update.
		if(getParent() instanceof MainTabActivity) {
			((MainTabActivity)getParent()).updateTabsInfo();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Page tracking runs only in non-debug builds.
		if (!DebugConfig.DEBUG) {
			setNeedTBS(true);
			createPage("消息tab");
		}
		Log.d("kop", "messageactivity_oncreate");

		setContentView(R.layout.message);
		// init must run first: it creates the adapter and adds the header view, and the header has
		// to be added before setAdapter on older Android versions.
		init();
		initMsgListView();
	}

	protected void init() {
		if (DisplayModeUtil.isAnimationDisabled(this)) {
			// A zero animation resource turns off the window's open and close animations.
			getWindow().setWindowAnimations(0);
		}
		self = DataCenter.getInstance().getSelf();
		Log.d("kop", "messageactivity_oncreate" + self);
		initTitle();
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.message_list);
		// mMessageListView must be set here, before addAdvHeader adds its header to it.
		mMessageListView = (ListView) mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setShowIndicator(false);
		mPullToRefreshListView.setDisableScrollingWhileRefreshing(false);
		mPullToRefreshListView.setPullLabel(getResources().getString(R.string.pull_to_refresh_contacts_pull_label));
		mPullToRefreshListView.setRefreshingLabel(getResources().getString(R.string.pull_to_refresh_contacts_refreshing_label));
		
		// Once contacts have been synced, the pull header shows the last sync time, formatted as
		// month/day hour:minute. Otherwise a refresh starts by itself.
		if (SettingsUtil.hasSyncedContacts(this)) {
			// Zero means no recorded sync, and the last-updated label is then left unset.
			long lastSyncContactsTime =  0;
			if(self != null) {
				lastSyncContactsTime = self.getLastSyncContactsTime();
			}
			if (lastSyncContactsTime > 0) {
				SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault());
				mPullToRefreshListView.setLastUpdatedLabel(getResources().getString(R.string.last_update_time) + " " + format.format(new Date(lastSyncContactsTime)));
			}
		} else {
			// Posted so that setRefreshing runs after the list view is attached and laid out.
			mPullToRefreshListView.post(new Runnable() {

				@Override
				public void run() {
					mPullToRefreshListView.setRefreshing(true);

				}
			});
		}
		mPullToRefreshListView.setReleaseLabel(getResources().getString(R.string.pull_to_refresh_contacts_release_label));
		
		mPullToRefreshListView.resetHeadLayout();
		// The listener reacts when the user pulls the list to refresh it.
		mPullToRefreshListView.setOnRefreshListener(new MessageRefreshListener(this));
		// Needs mMessageListView from above; it also fills mEmptyImage and mEmtpyText.
		addAdvHeader();

		adapter = new MessageAdapter(this);
	}

	private void initTitle() {
		final LinearLayout liyoutParent = (LinearLayout) findViewById(R.id.title_self_state);
		this.buttonView = View.inflate(this, R.layout.message_title_button, null);
		final ImageButton buttonImage = (ImageButton) buttonView.findViewById(R.id.button);
		buttonImage.setOnClickListener(this);
		earModeView = (ImageView)buttonView.findViewById(R.id.mode);
		// Read from settings so the mode icon in the title matches the stored mode from the first
		// frame.
		isEarMode = SettingsUtil.isEarMode(this);
		if(isEarMode){
			earModeView.setVisibility(View.VISIBLE);
		}
		// TitleHelper receives the inflated button view, which it places in the title bar together
		// with the state menu layout.
		titleHelper = new TitleHelper(liyoutParent, this, buttonView, findViewById(R.id.state_menu_layout));
		titleHelper.setPageName("消息tab");
	}

	private void initMsgListView() {
		mMessageListView.setAdapter(adapter);
		mMessageListView.setOnItemClickListener(this);
		mMessageListView.setOnItemLongClickListener(this);
		mMessageListView.setOnScrollListener(this);
	}

	/**
	 * 长按listview的某一选项调用此方法
	 * @param position 点中的条目下标
	 */
	public void messgeListItemLongClick(Conversation conversation , int position) {
		// position indexes DataCenter's conversation list with the header offset already removed
		// by onItemLongClick. The in-memory entry is removed first so the list and tabs redraw
		// before the store work runs.
		DataCenter.getInstance().getConversations().remove(position);
		updateTabsInfo();
		refreshAdapter();
		if (conversation != null) {
			// The global unread total is recounted only when the removed conversation had unread
			// messages.
			if (conversation.getUnreadCount() > 0) {
				
				UnreadCountManager.getInstance().updateUnreadCount();
			}
			ConversationStore.deleteConversation(conversation.getConversationId());
		}
		// The friend-request conversation is emptied through ClearFriendRequestsTask, and
		// deleteMessages is not called for it.
		if (conversation != null && conversation.getConversationId() != null && conversation.getConversationId().equals("sysfrdreq")) {
			//好友请求
			new ClearFriendRequestsTask(this, null).execute();
		} else {
			// For plugin conversations, the first id part must parse as an integer plugin id. For
			// plugin 0, a second part names a single message code to remove; without one, all of
			// that plugin's messages go.
			if (conversation != null && conversation.getConversationId() != null && conversation.getConversationId().indexOf("sysplugin") == 0) {
				//弱提醒长按删除
				if (Integer.valueOf(conversation.getIdParts()[0]) == 0) {
					String[] values = conversation.getIdParts();
					if (values.length > 1) {
						String pluginCode = values[1];
						PluginMessageManager.getInstance().removePluginMessage(Integer.valueOf(conversation.getIdParts()[0]), pluginCode);
					} else {
						PluginMessageManager.getInstance().removePluginMessages(Integer.valueOf(conversation.getIdParts()[0]));
					}
				} else {
					//插件通知长按删除
					PluginMessageManager.getInstance().removePluginMessages(Integer.valueOf(conversation.getIdParts()[0]));
				}
			}
			// Every other non-null conversation, plugin ones included, has its stored messages
			// deleted.
			if (conversation != null)
				ConversationStore.deleteMessages(conversation.getConversationId());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// 去掉列表头部的广告条
		index = index - mMessageListView.getHeaderViewsCount();
		Conversation chatItem = null;
		// Out-of-range indexes, including the header's -1, and a null list are ignored.
		if (DataCenter.getInstance().getConversations() == null || index < 0 || index >= DataCenter.getInstance().getConversations().size()) {
			
			return;
		} else {
			chatItem = (Conversation) DataCenter.getInstance().getConversations().get(index);
		}
		if (chatItem == null) {
			return;
		}
		String cvsId = chatItem.getConversationId();
		if (TextUtils.isEmpty(cvsId)) {
			return;
		}
		// Friend-request and tribe system conversations both open SystemMsgHelperActivity, which
		// gets the id as an extra.
		if ("sysfrdreq".equals(cvsId) || "sysTribe".equals(cvsId))
		{
			if ("sysTribe".equals(cvsId))
			{
				TBS.Page.ctrlClicked("消息tab", CT.Button, "点击群系统消息");
			}
			Intent intent = new Intent(this ,SystemMsgHelperActivity.class);
			intent.putExtra("conversationId", cvsId);
			startActivity(intent);
		} else if (cvsId.indexOf("sysplugin") == 0) {
			String strPlugIn[] = chatItem.getIdParts();
			if (strPlugIn.length < 2) {
				
				AppLogger.getInstance().getLogger().log(Level.SEVERE, "arry lenght error");
			} else {
				long pluginId = Integer.valueOf(chatItem.getIdParts()[0]);
				// For the default plugin, the message is found by the second id part and opened in
				// place, and any unread count is cleared, stored and pushed to the notification.
				if (pluginId == 0)// 此时对应的是默认插件
				{
					PluginMessage pluginMessage = PluginMessageManager.getInstance().getPluginMessage(pluginId, strPlugIn[1]);
					if (pluginMessage != null) {
						
						pluginMessage.open(this);
					} else {
						
						//提示不存在了
						ToastUtil.showToast(R.string.operation_msg_open_err, this);
					}
					if (chatItem.getUnreadCount() > 0) {
						chatItem.clearUnreadCount();
						ConversationStore.updateConversation(chatItem);
						
						UnreadCountManager.getInstance().updateUnreadCount();
						NotificationUtil.refreshNotification();
					}
				} else {
					// Other plugins open a second-level page keyed by the plugin id as a long. Ids
					// containing operationmsg also set KEY_IS_OPERATIONMSG.
					Intent intent = new Intent(this, PluginSecondPageActivity.class);
					intent.putExtra("KEY_PLUGIN_ID", (long) Integer.valueOf(chatItem.getIdParts()[0]));

					if (cvsId.indexOf("operationmsg") != -1) {
						intent.putExtra("KEY_IS_OPERATIONMSG", true);
					}
					startActivity(intent);
				}
			}
		}else if (cvsId.startsWith("tribe")) {
			// Only ids that are digits after the prefix open the tribe chat. For example,
			// tribe12345 leaves 12345 and opens, while tribeabc does nothing.
			String strIdentifer = cvsId.replaceFirst("tribe", "");
			if(TextUtils.isDigitsOnly(strIdentifer)){
				Intent intent = new Intent(this, TribeChattingDetailActivity.class);
				intent.putExtra("conversationId", cvsId);
				
				startActivity(intent);
			}
		} else {
			// Any other id is treated as a person-to-person chat.
			TBS.Page.ctrlClicked("旺旺消息列表", CT.Button, "打开聊天窗1");
			Intent intent = ChattingDetailActivity.getIntentForChatting(chatItem, this);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("kop", "messageActivity on destroy");
		if (adapter != null) {
			// Lets the adapter release what it holds when the screen is destroyed.
			adapter.recycle();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshAdapter();
		// Posted so the async load runs after the refresh above has been queued. The null guard
		// covers the activity being torn down before the runnable runs.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (mPullToRefreshListView == null || mMessageListView == null || adapter == null) {
					return;
				}
				adapter.loadAsyncTask();	
			}
		});
		if (titleHelper != null) {
			titleHelper.refresh();
		}
		// Re-reads the stored mode so the title icon follows any change made while the screen was
		// paused.
		checkEarMode();
	}
	
	private void checkEarMode(){
		isEarMode = SettingsUtil.isEarMode(this);
		initMode(isEarMode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.viewflipper:
			TBS.Page.ctrlClicked("消息tab", CT.Button, "点击运营位");
			if (viewFlipper != null) {
				// The displayed child index is used directly as an index into currentAdv's items,
				// so the flipper's children must follow the item order.
				int idx = viewFlipper.getDisplayedChild();
				
				if (currentAdv != null && currentAdv.getItems() != null) {
					AdvItem item = (AdvItem) currentAdv.getItems().get(idx);
					if (item != null) {
						// Type 1 opens the value as a URL with ACTION_VIEW, and a missing handler
						// is ignored.
						if (item.getType() == 1) {
							String url = item.getValue();
							if (!TextUtils.isEmpty(url)) {
								try {
									Uri uri = Uri.parse(url);
									startActivity(new Intent(Intent.ACTION_VIEW, uri));
								} catch (ActivityNotFoundException e) {
								}
							}
						} else if (item.getType() == 2) {
							try {
								Intent i = new Intent();
								i.setClassName(getPackageName(), getPackageName() + "." + item.getValue());
								startActivity(i);
								
							} catch (ActivityNotFoundException e) {
								
							}
						}
					}
				}
			}
			break;
		case R.id.cancelAdv:
			TBS.Page.ctrlClicked("消息tab", CT.Button, "关闭运营位");
			// The closed state is persisted so that addAdvHeader skips loading next time. Only the
			// flipper and close button are removed: the header itself stays, so list positions
			// keep their one-item offset.
			SettingsUtil.setAdvClosed(this , true);
			adapter.notifyDataSetChanged();
			ViewGroup parent = (ViewGroup) adv;
			parent.removeView(cancelAdv);
			parent.removeView(viewFlipper);
			AdvStore.markClosed(currentAdv);
			break;
		case R.id.menu2_layout:
			// The toast is given the new state before initMode applies and stores it.
			showChangeModeToast(!isEarMode);
			initMode(!isEarMode);
			hidePopUpWindow();
			break;
        case R.id.menu3_layout:
			hidePopUpWindow();
			// The popup is hidden first, then the PC-online flag is flipped on the server.
			changeReceiveWwMsgSetting();
			TBS.Page.ctrlClicked("消息tab", CT.Button, "点击设置是否接收电脑在线消息");
        	break;
		case R.id.menu1_layout:
			Intent intent1 = new Intent(this, WxFriendsActivity.class);
			intent1.setAction("FROMMSG");
			startActivity(intent1);
			hidePopUpWindow();
			break;
		case R.id.button: 
			TBS.Page.ctrlClicked("消息tab", CT.Button, "右上_点对话");
			// The title state menu is closed so the two menus never show at once.
			if (titleHelper.isMenuShowing()) {
				titleHelper.hideMenu();
			}
			showPopUpWindow();
			break;
		}
	}
	
	private void changeReceiveWwMsgSetting() {
	if(self != null){
			// Flips flag 1 to 0 and any other value to 1. WwMsgFlagCallback handles the reply.
			WwMsgFlagSetter.setWwMsgFlag(this, self, self.getWwMsgFlag() == 1 ? 0 : 1, new WwMsgFlagCallback(this));
		}
	}

	/**
	 * 显示听筒模式toast
	 */
	private void showChangeModeToast(boolean isEarMode) {
		if(isEarMode){
			showCommonToast(R.drawable.earpiece_mode , R.string.changed_to_earpiece_mode);
		}else{
			showCommonToast(R.drawable.speaker_mode , R.string.changed_to_speaker_mode);
		}
	}

	public final void showCommonToast(int pic , int text){
		// The toast and its views are built once and reused, so each call swaps the icon and text
		// on the same toast instead of creating a new one.
		if (commonToast == null) {
			
			commonToast = new Toast(this);
			View mToastView = View.inflate(this, R.layout.common_toast, null);
			toastIcon = (ImageView) mToastView.findViewById(R.id.toast_icon);
			toastHint = (TextView) mToastView.findViewById(R.id.toast_icon_hint);
			commonToast.setView(mToastView);
			commonToast.setDuration(Toast.LENGTH_SHORT);
			commonToast.setGravity(Gravity.CENTER, 0, 0);
		}
		toastIcon.setImageResource(pic);
		toastHint.setText(text);
		commonToast.show();
	}

	/**
	 * The popup's text and icon describe the action of switching away: in ear mode they offer
	 * speaker mode. They stay null until the popup is first shown, hence the checks.
	 */
	private void initMode(boolean isEarMode) {
		if(isEarMode){
			earModeView.setVisibility(View.VISIBLE);
			if(earMenuText != null) {
				earMenuText.setText(getResources().getString(R.string.notinearmode));
			}
			if(earMenuImage != null) {
				earMenuImage.setImageResource(R.drawable.speakermode);
			}
		} else {
			earModeView.setVisibility(View.GONE);
			if(earMenuText != null) {
				earMenuText.setText(getResources().getString(R.string.inearmode));
			}
			if(earMenuImage != null) {
				earMenuImage.setImageResource(R.drawable.earmode);
			}
		}
		// Settings are written only on a real change, which also updates the cached field.
		if(this.isEarMode != isEarMode){
			this.isEarMode = isEarMode;
			SettingsUtil.setEarMode(this, isEarMode);
		}
	}
	/**
	 * Only flags 1 and 0 change the popup; any other value leaves it as it was. Needs the popup
	 * views, so it is called from showPopUpWindow after they are built.
	 */
	private void initPCMode() {
		if(self != null) {
			if(self.getWwMsgFlag() == 1) {
				pcMenuImage.setImageResource(R.drawable.pc_off);
				pcMenuText.setText(R.string.refuse_ww_msg_pc_online);
			} else if(self.getWwMsgFlag() == 0) {
				pcMenuImage.setImageResource(R.drawable.pc_on);
				pcMenuText.setText(R.string.receive_ww_msg_pc_online);
			}
		}
	}
	
	/**
	 * 隐藏下拉条
	 */
	public final void hidePopUpWindow() {
		if (menu != null) {
			menu.dismiss();
		}
		if (menBg != null) {
			menBg.dismiss();
		}
	}


	private void showPopUpWindow() {
		// Both windows are built on first use and reused afterwards. The menu views captured here
		// are the ones initMode and initPCMode later update.
		if (menu == null) {
			View popView = View.inflate(this, R.layout.message_title_btn_popup, null);
			menu = new PopupWindow(popView , getResources().getDimensionPixelSize(R.dimen.pop_up_win_width) , ViewGroup.LayoutParams.WRAP_CONTENT);
			RelativeLayout item1 = (RelativeLayout) popView.findViewById(R.id.menu1_layout);
			RelativeLayout item2 = (RelativeLayout) popView.findViewById(R.id.menu2_layout);
            RelativeLayout item3 = (RelativeLayout) popView.findViewById(R.id.menu3_layout);
			item1.setOnClickListener(this);
			item2.setOnClickListener(this);
            item3.setOnClickListener(this);
			earMenuText = (TextView) popView.findViewById(R.id.changemode);
			earMenuImage = (ImageView) popView.findViewById(R.id.mode_image);
            pcMenuText = (TextView) popView.findViewById(R.id.changepcmode);
			pcMenuImage = (ImageView) popView.findViewById(R.id.mode_pc);
		}
		if (menBg == null) {
			View popBgView = View.inflate(this, R.layout.common_popup_bg, null);
			menBg = new PopupWindow(popBgView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			// A tap anywhere on the full-screen background dismisses both windows.
			popBgView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (menu != null) {
						hidePopUpWindow();
					}
				}
			});
		}
		// Syncs the popup text with the current modes each time it opens.
		initMode(isEarMode);
		initPCMode();
		menBg.setAnimationStyle(R.style.common_popup_bg_animation);
		menu.setAnimationStyle(R.style.messageactivity_menu_animation);
		menBg.showAtLocation(buttonView, Gravity.BOTTOM, 0, 0);
		// Eight dp from the right edge, converted to pixels with the system display metrics.
		int popX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, Resources.getSystem().getDisplayMetrics());
		int[] location=new int[2];
		buttonView.getLocationOnScreen(location);
		// The menu top sits three quarters of the way down the title button. A button at y=50 that
		// is 48 px tall gives 50 + 36 = 86.
		int popY = location[1]+(int) (buttonView.getHeight()*0.75);
		menu.showAtLocation(buttonView, Gravity.RIGHT|Gravity.TOP, popX , popY);
	}

	public final void refreshAdapter() {
		adapter.notifyDataSetChangedWithAsyncLoad();
	}

	public void finishLoadData() {
		if (adapter != null) {
			refreshAdapter();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Only this flag is written; the superclass method is not called.
		if (savedInstanceState != null)
			savedInstanceState.putBoolean("onSaveInstanceState", false);
	}

	/**
	 * The ad shown in the header, set in updateAdvHeader and read by the flipper click and close
	 * handlers.
	 */
	private AdvInfo currentAdv;
	private Object advLock = new Object();
	/**
	 * Set by a code-1 invalidate; once true, code-0 updates are ignored. Guarded by advLock.
	 */
	private boolean isAdvUpdated = false;

	/**
	 * The header is always added, even with ads off, because it also holds the empty-list image
	 * and text. The flipper and close button start hidden.
	 */
	protected void addAdvHeader() {
		long t = System.currentTimeMillis();
		adv = ViewGroup.inflate(this, R.layout.message_adv_header, null);
		viewFlipper = (ViewFlipper) adv.findViewById(R.id.viewflipper);
		viewFlipper.setOnClickListener(this);
		cancelAdv = adv.findViewById(R.id.cancelAdv);
		cancelAdv.setOnClickListener(this);
		viewFlipper.setVisibility(View.GONE);
		cancelAdv.setVisibility(View.GONE);
		viewFlipper.setInAnimation(this, R.anim.slide_in_from_top);
		viewFlipper.setOutAnimation(this, R.anim.slide_out_to_bottom);
		// Ad images are loaded on a named background thread only when ads are enabled and the user
		// has not closed them.
		if (SettingsUtil.isAdvEnabled(this) && !SettingsUtil.isAdvClosed(this)) {

			AdvLoadImageThread loadImageThread = new AdvLoadImageThread(this);
			loadImageThread.setName("AdvLoadImageThread");
			loadImageThread.start();
		}
		mEmptyImage = (ImageView) adv.findViewById(R.id.empty_image);
		mEmtpyText = (TextView) adv.findViewById(R.id.empty_text);
		mMessageListView.addHeaderView(adv);

		if (DebugConfig.DEBUG)
			Log.d("setting", "addAdvHeader time:" + (System.currentTimeMillis() - t));
	}

	private void updateAdvHeader(AdvInfo advInfo) {
		// Recorded before the view work is posted, so clicks map to the newest ad info.
		currentAdv = advInfo;

		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// View changes are posted to the main-thread handler because invalidate may run on another
		// thread; the screen width goes with them.
		handler.post(new AdvHeaderUpdater(this, advInfo, screenWidth));
	}


	@Override
	public void onBackPressed() {
		// Back closes the title menu first, then the popup, and only then leaves the screen.
		if (titleHelper != null && titleHelper.isMenuShowing()) {
			titleHelper.hideMenu();
		} else if (menu != null && menu.isShowing()) {
			hidePopUpWindow();
		} else {
			// With animations off, the activity finishes with no transition. Otherwise, when
			// hosted by a parent, the parent handles back for the whole tab host.
			if (DisplayModeUtil.isAnimationDisabled(this)) {
				finish();
				overridePendingTransition(0, 0);
			} else {
				if (getParent() == null) {
					super.onBackPressed();
				} else {
					getParent().onBackPressed();
				}
			}

		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Long presses are ignored while the list is refreshing. The method always returns true,
		// which consumes the event so no click follows.
		if (!mPullToRefreshListView.isRefreshing()) {
			//这里和Click里面一样
			
			int index = position - mMessageListView.getHeaderViewsCount();
			if (index >= DataCenter.getInstance().getConversations().size() || index < 0) {
				return true;
			}
			final Conversation chatItem = (Conversation) DataCenter.getInstance().getConversations().get(index);
			if (chatItem == null) {
				return true;
			}
			final int itemPos = index;
			String title = chatItem.getDisplayName();
			// Dialog items come from R.array.cvs_array; ConversationMenuListener gets the adjusted
			// index and the conversation for its actions.
			Dialog dialog = new AlertDialog.Builder(MessageActivity.this).setTitle(title).setItems(R.array.cvs_array, new ConversationMenuListener(this,itemPos,chatItem)).create();
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
		return true;
	}
	
	/**
	 * 获取云接口
	 */
	public final synchronized CloudManager getCloudManager(){
		// Built once per activity, and only after self is known; until then it returns null.
		// synchronized makes concurrent first calls share one instance. The user id is URL-encoded
		// as UTF-8.
		if(mCloudMgr == null && self != null){
			try {
				mCloudMgr = new CloudManager(this, self, null, URLEncoder.encode(self.getUserId(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				
				e.printStackTrace();
			}
		}
		return mCloudMgr;
	}
	
	/**
	 * 获取最新联系人列表
	 */
	public final void getRecentContacts(RequestCallback callback) {
		// With missing cloud credentials or a token needing authorization, this starts
		// authorization and sends no request on this call.
		if(self == null || TextUtils.isEmpty(self.getCloudUniqkey()) || TextUtils.isEmpty(self.getCloudToken()) || getCloudManager().needsAuthorize()) {
			if(getCloudManager() != null) {
				getCloudManager().authorize(new CloudAuthSuccessHandler(this), new CloudAuthFailureHandler(this));
			}
			return;
		}
		
		RecentContactsRequest ss = new RecentContactsRequest(getCloudManager());
		// A request that reports itself invalid goes to the failure handler instead of the server.
		if(!ss.isValid()) {
			new CloudAuthFailureHandler(this).handle();
			return;
		}
		// The request URL is the cloud host followed by the recent-contacts path.
		RequestManager.getInstance().request(ServerConfig.getCloudHost() + ServerConfig.getRecentContactsPath(), ss, callback);
	}
	/**
	 * 获取最新联系人
	 */
	public void getRecentContacts() {
		// The counter is reset before each sync started from here.
		mGetRctCntsTimes = 0;
		getRecentContacts(new RecentContactsCallback(this));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The adapter's async loading runs only when scrolling stops.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (adapter != null) {
				adapter.loadAsyncTask();
			}
		}
	}

	private int max_visible_item_count = 0;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Keeps the largest visible count seen so far; it never shrinks. Counts of 7 then 5 leave
		// it at 7.
		max_visible_item_count = visibleItemCount > max_visible_item_count ? visibleItemCount : max_visible_item_count;

		if (adapter != null) {
			adapter.setMax_visible_item_count(max_visible_item_count);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// String resource ids double as menu item ids, which onOptionsItemSelected switches on.
		MenuItem mi = menu.add(0, R.string.sync_lastest_contacts, 0, R.string.sync_lastest_contacts);
		mi.setIcon(R.drawable.menu_sync);

		mi = menu.add(0, R.string.ear_speaker_mode, 0, R.string.ear_speaker_mode);
		mi.setIcon(R.drawable.menu_ear);

		mi = menu.add(0, R.string.switch_account, 0, R.string.switch_account);
		mi.setIcon(R.drawable.menu_switch_account);

		mi = menu.add(0, R.string.setting, 0, R.string.setting);
		mi.setIcon(R.drawable.menu_setting);

		mi = menu.add(0, R.string.exit, 0, R.string.exit);
		mi.setIcon(R.drawable.menuexit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		if (item != null) {
			switch (item.getItemId()) {
			case R.string.sync_lastest_contacts:
				TBS.Page.ctrlClicked("消息tab", CT.Button, "菜单同步最近联系人");
				getRecentContacts();
				break;
			case R.string.ear_speaker_mode:
				// Toggles earpiece mode and shows a toast describing the new mode.
				boolean isEarMode = !this.isEarMode;
				showChangeModeToast(isEarMode);
				initMode(isEarMode);
				this.isEarMode = isEarMode;
				SettingsUtil.setEarMode(this, isEarMode);
				break;
			case R.string.setting:
			// Settings, exit and account switch are left to the base activity.
			case R.string.exit:
			case R.string.switch_account:
				ret = super.onOptionsItemSelected(item);
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
			}
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.string.ear_speaker_mode);
		// The item names the mode the user would switch to, matching the popup's wording.
		if (!isEarMode) {

			item.setTitle(R.string.inearmode);
			item.setIcon(R.drawable.menu_ear);
		} else {
			item.setTitle(R.string.notinearmode);
			item.setIcon(R.drawable.menu_speaker);
		}
		return true;
	}

	private void setEmptyViewVisible(int visible) {
		// Visibility is changed only when it differs from the current value.
		if (mEmtpyText != null && mEmtpyText.getVisibility() != visible) {
			mEmtpyText.setVisibility(visible);
		}
		if (mEmptyImage != null && mEmptyImage.getVisibility() != visible)
			mEmptyImage.setVisibility(visible);
	}

	@Override
	public void onItemCountChanged(int n) {

		// A count of zero shows the empty image and text in the list header; any other count hides
		// them.
		if (n == 0) {
			setEmptyViewVisible(View.VISIBLE);
		} else {
			setEmptyViewVisible(View.GONE);
		}
	}
}
