/*
 * Runs the settings screen for one conversation. init() resolves the peer contact and conversation
 * type from the intent extras, and initView() builds a shop or contact header and a menu for
 * pinning, message-receive mode, do-not-disturb and clearing history. For peers whose id starts
 * with "cnbotbot" it adds a subscribe/unsubscribe button and a push-channel switch list, both
 * loaded by synchronous mtop requests on WXThreadPoolMgr. Background results are posted back
 * through mUIHandler on the main looper. The main shared state is mContact, mMsgRecFlag and
 * msgSettingItemList, which the menu view renders and which the notify helpers search by indexOf.
 */
package com.alibaba.mobileim.chatsetting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.mobileim.TribeBaseActivity;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactHeadClickCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.fundamental.widget.RoundedImageView;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.fundamental.widget.image.feature.extend.GrayRoundRectFeature;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.gingko.model.robot.SubscribeResult;
import com.alibaba.mobileim.gingko.model.robot.market.RobotMarketsResult;
import com.alibaba.mobileim.gingko.model.robot.push.BotsPushResult;
import com.alibaba.mobileim.gingko.model.robot.push.Result;
import com.alibaba.mobileim.gingko.model.robot.relation.GetBotRelationResult;
import com.alibaba.mobileim.gingko.model.settings.YWPeerSettingsModel;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.tribeinfo.TribeInfoUtils;
import com.alibaba.mobileim.tribeinfo.ui.CreateTribeActivity;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.YWIMPersonalSettings;
import com.alibaba.mobileim.utility.YWTitleViewTool;
import com.alibaba.mobileim.xplugin.support.SupportPluginKitFactoryMgr;
import com.alibaba.sdk.android.tribe.R;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.qui.component.menuitem.CoMenuItemListView;
import com.taobao.qui.component.titlebar.CoTitleBar;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single onClick handles four views by id: the shop header, the contact icon, the create-room
 * icon and the robot add/delete button.
 */
public class ChatSettingActivity extends TribeBaseActivity implements View.OnClickListener {

	private static final String TAG = "ChatSettingActivity";

	/**
	 * onActivityResult checks this request code. Any other result goes down the
	 * message-receive-flag branch instead.
	 */
	private static final int GET_CREATE_TRIBE_CODE = 100;

	private ImageView createRoom;

	private TextView workNotifyName;

	private TextView mRobotDesc;

	private TextView addOrDeleteButton;

	private View addOrDeleteButtonLine;

	/**
	 * 消息设置列表View
	 */
	private CoMenuItemListView msgSettingItemListView;

	/**
	 * Each item is one object per initView run. The menu click listener compares against these
	 * fields by identity, and the update helpers find their position with indexOf.
	 */
	private CoMenuItemListView.SettingItem msgRecSettingItem;

	private CoMenuItemListView.SettingItem chatSetTopSettingItem;

	private CoMenuItemListView.SettingItem msgNoDisturbSettingItem;

	private CoMenuItemListView.SettingItem msgClearSettingItem;

	/**
	 * One instance is added several times to msgSettingItemList and once at the end of
	 * robotChannelItemList, so indexOf is never used on it.
	 */
	private CoMenuItemListView.SettingItem settingDividerItem;

	/**
	 * The order of this list depends on mAccountType and isNotifyWork, so positions are always
	 * looked up with indexOf rather than fixed numbers.
	 */
	private List<CoMenuItemListView.SettingItem> msgSettingItemList;

	private TextView mMsgReceiveType;

	private ImageView mTmallIcon;

	private RoundedImageView mShopIcon;

	private TextView mShopName;

	private RoundedImageView contactIcon;

	private IYWContactService mContactService;
	/**
	 * Replaced by every asyncGetContact call and by its profile callback. Most methods dereference
	 * it, so init must set it before initView runs.
	 */
	private IWxContact mContact;

	/**
	 * Only getIsAliEmployee is read from it. The value "1" makes the create-room button show the
	 * group-creation dialog instead of creating the group directly.
	 */
	private IWxContact mLoginContact;

	private CoMenuItemListView robotChannelItemListView;
	private List<CoMenuItemListView.SettingItem> robotChannelItemList;
	/**
	 * Written on a pool thread in requestRobotRelation and read on the UI thread.
	 * modifyRobotRelation rewrites its status after a successful save.
	 */
	private GetBotRelationResult getBotRelationResult;

	private LinearLayout robotPushContainer;

	private CoTitleBar coTitleBar;

	private String mConversationId;

	/**
	 * Set to true by the first successful profile callback. After that, asyncGetContact skips the
	 * network refresh.
	 */
	private boolean mIsContactFetched;

	private ContactHeadParser mContactHeadParser;

	/**
	 * Bound to the main looper. Every background result, and each delayed navigation after a robot
	 * status change, runs through this handler.
	 */
	private Handler mUIHandler = new Handler(Looper.getMainLooper());

	/**
	 * A local broadcast action carrying "robotId" and "robotStatus". It is sent after the user
	 * adds or deletes a robot.
	 */
	public static final String MODIFY_ROBOT_STATUS = "modify_robot_status";
	/**
	 * An intent extra key. The value "robotMarket" sets mFromRobotMarket.
	 */
	public static final String FROM_ACTIVITY = "from_activity";

	private YWConversationManager mConversationManager;

	private YWConversationType mConversationType;

	/**
	 * The peer's receive flag. It comes from the contact, and a peer-settings cache entry
	 * overrides it. A value of 1 shows the only-receive text and checks do-not-disturb. The
	 * do-not-disturb toggle changes 1 to 2, and changes 0 or 2 to 1.
	 */
	private int mMsgRecFlag;

	/**
	 * Either 2 or 1. It changes the title, the menu layout and what the create-room icon opens.
	 */
	private int mAccountType = 2;

	private boolean mFromRobotMarket = false;

	/**
	 * The order matters. The content view must exist before any findViewById call, and
	 * mAccountType must be set before initTitle and initMsgSettingMenuItems read it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_setting);
		// An app id of 164738 gives 2; any other app id gives 1.
		mAccountType = mUserContext.getAppid() == 164738 ? 2 : 1;
		setTitleTheme();
		init();
		initView();
	}

	/**
	 * Must run before initView, because the header choice, the robot checks and the menu all read
	 * mContact and mConversationType. The "conversationId" extra is split into an app key and a
	 * short id to look up the contact.
	 */
	private void init() {
		mContactHeadParser = new ContactHeadParser(this, mUserContext, null, 1, 0);
		mConversationManager = getIMKit().getIMCore().getConversationService();
		mContactService = getIMKit().getContactService();
		initLoginContact(mContactService);

		// A missing "conversationType" extra defaults to P2P.
		mConversationType = YWConversationType.valueOf(getIntent().getIntExtra("conversationType", YWConversationType.P2P.getValue()));
		mConversationId = getIntent().getStringExtra("conversationId");
		mContact = (IWxContact) mContactService.getWXIMContact(AccountInfoTools.getAppkeyFromUserId(mConversationId),
				AccountInfoTools.getShortUserID(mConversationId));

		mFromRobotMarket = TextUtils.equals("robotMarket", getIntent().getStringExtra(FROM_ACTIVITY));

		// A P2P chat with a seller is shown as SHOP, so initView builds the shop header.
		if (mConversationType == YWConversationType.P2P && mContact.isSeller()) {
			mConversationType = YWConversationType.SHOP;
		}
		// An empty avatar path triggers a profile refresh. setupShopView also calls
		// asyncGetContact unconditionally.
		if (TextUtils.isEmpty(mContact.getAvatarPath())) {
			asyncGetContact();
		}
		updateMsgRecFlag();
	}

	/**
	 * Two steps: first the contact's own flag, then the cached peer setting if one exists.
	 */
	private void updateMsgRecFlag() {
		mMsgRecFlag = mContact.getMsgRecFlag();
		checkMsgRecFlagAgain();
	}

	/**
	 * When the login contact is absent or lacks the employee field, a profile request is fired
	 * with no callback. Only the request is made here.
	 */
	private void initLoginContact(IYWContactService contactService) {
		mLoginContact = (IWxContact) contactService.getWXIMContact(mUserContext.getAppkey(), mUserContext.getShortUserId());
		// 如果Login No Profile，则执行Update Profile获取【是否为阿里员工】字段。
		if (mLoginContact == null || mLoginContact.getIsAliEmployee() == null) {
			IYWContact loginContact = YWContactFactory.createAPPContact(mUserContext.getShortUserId(), mUserContext.getAppkey());
			contactService.getWXIMContact(loginContact, null);
		}
	}

	/**
	 * Can run more than once: from onCreate, and again from the profile callback in
	 * asyncGetContact. Each run rebuilds the header, the menu items and the click listener from
	 * scratch.
	 */
	private void initView() {
		initTitle();
		workNotifyName = (TextView) findViewById(R.id.work_notify_name);
		RelativeLayout shopInfo = (RelativeLayout) findViewById(R.id.shop_info);
		RelativeLayout contactInfo = (RelativeLayout) findViewById(R.id.contact_info);
		if (mConversationType == YWConversationType.SHOP) {
			setupShopView(shopInfo, contactInfo);
		} else {
			setupNormalView(shopInfo, contactInfo);
		}

		msgSettingItemList = new ArrayList<CoMenuItemListView.SettingItem>();
		settingDividerItem = new CoMenuItemListView.SettingItem();
		settingDividerItem.setType(3);
		msgSettingItemListView = (CoMenuItemListView) findViewById(R.id.msg_setting_list_view);

		msgRecSettingItem = new CoMenuItemListView.SettingItem();
		msgRecSettingItem.setType(1).setSettingText(getResources().getText(R.string.msg_receive_setting).toString());
		chatSetTopSettingItem = new CoMenuItemListView.SettingItem();
		chatSetTopSettingItem.setType(0).setSettingText("置顶聊天");
		msgNoDisturbSettingItem = new CoMenuItemListView.SettingItem();
		msgNoDisturbSettingItem.setType(0).setSettingText("免打扰");
		msgClearSettingItem = new CoMenuItemListView.SettingItem();
		msgClearSettingItem.setType(2).setSettingText(getResources().getText(R.string.clear_chatting_msg).toString());

		// The list must be filled before initSettingItems hands it to the view.
		initMsgSettingMenuItems();
		msgSettingItemListView.initSettingItems(msgSettingItemList);

		// This only posts to mUIHandler, so the text and checkbox update after initView returns.
		updateMsgReceiveType();

		initSetTopView(mConversationId);

		msgSettingItemListView.setOnItemClickListener(new CoMenuItemListView.OnItemClickListener() {
			@Override
			public void onItemClick(View itemRoot, CoMenuItemListView.SettingItem item, int position) {
				// A missing conversation counts as not pinned, so the request is to pin.
				// setConversationTop then does nothing because it cannot find the conversation.
				if (item == chatSetTopSettingItem) {
					YWConversation conversation = mConversationManager.getConversationByConversationId(mConversationId);
					setConversationTop(mConversationId, conversation == null || !conversation.isTop());
				} else if (item == msgNoDisturbSettingItem) {
					// The flag is re-read first so the toggle acts on the latest cached setting.
					// For example, a flag of 1 calls modifyMsgRecType(2). A flag of 0 or 2 calls
					// modifyMsgRecType(1). Any other value does nothing.
					updateMsgRecFlag();
					if (mMsgRecFlag == 1) { // 免打扰，修改为接受并提醒
						modifyMsgRecType(2);
					} else if (mMsgRecFlag == 2 || mMsgRecFlag == 0) {
						modifyMsgRecType(1);
					}

				} else if (item == msgRecSettingItem) {
					// Request code 0. The activity's result code comes back to onActivityResult
					// and is taken there as the new flag. The conversation type sent is always
					// P2P.
					Intent intent = new Intent(ChatSettingActivity.this, SetMsgRecTypeActivity.class);
					intent.putExtra("user_context", mUserContext);
					intent.putExtra("conversationType", YWConversationType.P2P.getValue());
					intent.putExtra("conversationId", mConversationId);
					intent.putExtra("msgRecType", mMsgRecFlag);
					startActivityForResult(intent, 0);
				} else if (item == msgClearSettingItem) {
					initClearMsgDialog();
				}
			}
		});

		// A "sub_status" extra supplies the subscription state directly and skips the relation
		// request. fillDataWithMarketInfo then overlays the cached market entry on the header.
		if (isRobot()) {
			specializeRobotView();
			if (!getIntent().hasExtra("sub_status")) {
				requestRobotRelation();
			} else {
				initRobotViewWithRelation(getIntent().getBooleanExtra("sub_status", false), false);
			}
			fillDataWithMarketInfo();
		} else if (isNotifyWork()) {
			// createRoom is assigned only in setupNormalView.
			createRoom.setVisibility(View.GONE);
		}
	}

	/**
	 * 消息设置列表
	 */
	private void initMsgSettingMenuItems() {
		// Clears first, because changeVisibility calls this again to refill the list. When
		// mAccountType is 2 the entries are: divider, pin, no-disturb, divider, clear, divider,
		// divider (7). When it is 1 and the peer is not a notify-work id: divider, receive, pin,
		// clear, divider, divider (6). For a notify-work id with type 1, clear is left out (5).
		msgSettingItemList.clear();
		msgSettingItemList.add(settingDividerItem);
		if (mAccountType != 2)
			msgSettingItemList.add(msgRecSettingItem);
		msgSettingItemList.add(chatSetTopSettingItem);
		if (!isNotifyWork() && mAccountType != 2) {
			msgSettingItemList.add(msgClearSettingItem);
		}
		if (mAccountType == 2) {
			msgSettingItemList.add(msgNoDisturbSettingItem);
			msgSettingItemList.add(settingDividerItem);
			msgSettingItemList.add(msgClearSettingItem);
		}
		msgSettingItemList.add(settingDividerItem);
		msgSettingItemList.add(settingDividerItem);
	}

	/**
	 * Reads the "list" JSON from the "robotMarket" preferences and parses it with fastjson. It
	 * finds the first entry whose botNick equals the contact's lid. Only a Contact instance gets
	 * the icon URL and summary, and then the description text and icon view are updated. Parse
	 * errors are only logged.
	 */
	private void fillDataWithMarketInfo() {
		WxLog.d(TAG, "fillDataWithMarketInfo()");
		SharedPreferences localSP = IMPrefsTools.getPreferences(IMChannel.getApplication(), "robotMarket");
		String json = localSP.getString("list", null);
		RobotMarketsResult resultAll = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				resultAll = JSON.parseObject(json, RobotMarketsResult.class);
				if (resultAll == null || resultAll.getResult() == null)
					return;
				for (com.alibaba.mobileim.gingko.model.robot.market.Result result : resultAll.getResult()) {
					if (TextUtils.equals(mContact.getLid(), result.getBotNick())) {
						if (mContact instanceof Contact) {
							((Contact) mContact).setIconUrl(result.getHeadPicUrl());
							((Contact) mContact).setSelfDesc(result.getSummary());
							mRobotDesc.setText("简介：" + result.getSummary());
							IMImageViewConfig imageConfig = new IMImageViewConfig(result.getHeadPicUrl());
							GrayRoundRectFeature.safeSetGayFeature(contactIcon, false);
							contactIcon.setImageUrl(imageConfig);
							break;
						}
					}
				}
			} catch (Exception e) {
				WxLog.d(TAG, "fillDataWithMarketInfo: " + e);
			}
		}
	}

	/**
	 * Shows the contact header and wires the create-room icon and the avatar to onClick. The head
	 * parser callback sets the icon URL, or a placeholder bitmap on error.
	 */
	private void setupNormalView(RelativeLayout shopInfo, RelativeLayout contactInfo) {
		shopInfo.setVisibility(View.GONE);
		contactInfo.setVisibility(View.VISIBLE);
		contactIcon = (RoundedImageView) findViewById(R.id.contact_icon);
		// A radius of 2 dp is converted to pixels for the current screen density.
		contactIcon.setCornerRadius(DensityUtil.dip2px(this, 2));
		createRoom = (ImageView) findViewById(R.id.create_room_icon);
		createRoom.setVisibility(View.VISIBLE);
		createRoom.setOnClickListener(this);

		String lid = mContact.getLid();
		mContactHeadParser.parse(AccountInfoTools.getShortUserID(lid), AccountInfoTools.getAppkeyFromUserId(lid), true,
				new ContactHeadParser.ContactHeadParserCallback() {
					@Override
					public void onSuccess(String headPath, boolean isFirstParse) {
						IMImageViewConfig imageConfig = new IMImageViewConfig(headPath);
						// The gray feature is enabled when isFirstParse is false.
						GrayRoundRectFeature.safeSetGayFeature(contactIcon, !isFirstParse);
						contactIcon.setImageUrl(imageConfig);
					}

					@Override
					public void onError(Bitmap bitmap) {
						contactIcon.setPlaceHoldDrawable(new BitmapDrawable(bitmap));
					}
				});
		contactIcon.setOnClickListener(this);
	}

	/**
	 * Must run before requestRobotChannel, because it creates robotChannelItemList, which the
	 * channel callback clears and fills. The description comes from getSignatures, and it is
	 * hidden when that is empty.
	 */
	private void specializeRobotView() {
		if (createRoom != null) {
			createRoom.setVisibility(View.GONE);
		}
		mRobotDesc = (TextView) findViewById(R.id.xiao_wang_robot_desc);
		if (mContact == null || TextUtils.isEmpty(mContact.getSignatures())) {
			mRobotDesc.setVisibility(View.GONE);
		} else {
			mRobotDesc.setVisibility(View.VISIBLE);
			mRobotDesc.setText("简介：" + mContact.getSignatures());
		}
		TextView robotName = (TextView) findViewById(R.id.xiao_wang_robot);
		robotName.setVisibility(View.VISIBLE);
		robotName.setText(mContact.getUserName());
		addOrDeleteButton = (TextView) findViewById(R.id.add_or_delete_button);
		addOrDeleteButton.setVisibility(View.VISIBLE);
		addOrDeleteButton.setOnClickListener(this);
		addOrDeleteButtonLine = findViewById(R.id.add_or_delete_button_line);
		addOrDeleteButtonLine.setVisibility(View.VISIBLE);
		robotChannelItemListView = (CoMenuItemListView) findViewById(R.id.robot_channel_list_view);
		robotChannelItemList = new ArrayList<CoMenuItemListView.SettingItem>();
	}

	/**
	 * A synchronous mtop call on a pool thread. The status string goes through
	 * Boolean.parseBoolean, so only "true" in any case counts as subscribed. A null result or null
	 * inner result means not subscribed. If the request or parse throws, it is only logged and the
	 * view is not updated.
	 */
	private void requestRobotRelation() {
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			@Override
			public void run() {
				try {
					WxLog.d(TAG, "requestRobotRelation: ");
					Map<String, String> map = new HashMap<String, String>();
					map.put("botNick", mContact.getLid());
					String jsonStr = YWAPI.getYWSDKMtopAdvice().syncMtopRequest("mtop.bots.subscribe.relation.get", "1.0", true, true, map);
					getBotRelationResult = JSON.parseObject(jsonStr, GetBotRelationResult.class);
					// Nothing is posted once the activity is finishing.
					if (!isFinishing())
						mUIHandler.post(new Runnable() {
							@Override
							public void run() {
								if (getBotRelationResult != null && getBotRelationResult.getResult() != null && Boolean.parseBoolean(getBotRelationResult.getResult().getStatus()))
									initRobotViewWithRelation(true, false);
								else
									initRobotViewWithRelation(false, false);
							}
						});
				} catch (Exception e) {
					WxLog.d(TAG, "run: " + e);
				}
			}
		});
	}

	/**
	 * The button tag, true or false, records the state that onClick reads to choose delete or add.
	 * isUserModify is true only when called from modifyRobotRelation, which then broadcasts the
	 * change and leaves the screen.
	 */
	private void initRobotViewWithRelation(boolean relation, final boolean isUserModify) {
		if (relation) {
			// Loads the push-channel list for a subscribed robot.
			requestRobotChannel();
			coTitleBar.setTitle(getString(R.string.chat_setting));
			addOrDeleteButton.setText(R.string.delete_robot);
			addOrDeleteButton.setTag(Boolean.valueOf(true));
			changeVisibility(View.VISIBLE);
			// For example, opening from the robot market gives 0 ms, and any other source waits
			// 350 ms before the runnable runs.
			long delay = mFromRobotMarket ? 0 : 350;
			mUIHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isUserModify) {
						Intent intent = new Intent(MODIFY_ROBOT_STATUS);
						intent.putExtra("robotId", mContact.getLid());
						intent.putExtra("robotStatus", true);
						LocalBroadcastManager.getInstance(ChatSettingActivity.this).sendBroadcast(intent);
					}
					// Opens the chat with the robot and finishes this screen. This happens right
					// after a user add, or whenever the screen was opened from the market with the
					// robot already subscribed.
					if (mFromRobotMarket || isUserModify) {
						Intent newIntent = getIMKit().getChattingActivityIntent(AccountUtils.getShortUserID(mContact.getLid()), IMChannel.sAppKey);
						newIntent.putExtra("conversationId", mContact.getLid());
						startActivity(newIntent);
						overridePendingTransition(R.anim.aliwx_slide_right_in, R.anim.aliwx_slide_left_out);
						finish();
					}
				}
			}, delay);
		} else {
			// For an unsubscribed robot, the title shows the robot's name and the message menu is
			// emptied.
			coTitleBar.setTitle(mContact.getUserName());
			addOrDeleteButton.setText(R.string.add_robot);
			addOrDeleteButton.setTag(Boolean.valueOf(false));
			changeVisibility(View.GONE);
			long delay = 350;
			mUIHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isUserModify) {
						// Deletes the conversation and marks the "isFirstSeeRobotNew" preference
						// for this conversation. It then asks chatting screens to finish,
						// broadcasts the false status and closes this screen.
						removeConversation(mConversationId);
						IMPrefsTools.setBooleanPrefs(IMChannel.getApplication(), "isFirstSeeRobotNew" + mConversationId, true);
						LocalBroadcastManager.getInstance(ChatSettingActivity.this).sendBroadcast(new Intent("finish_wx_chatting"));
						Intent intent = new Intent(MODIFY_ROBOT_STATUS);
						intent.putExtra("robotId", mContact.getLid());
						intent.putExtra("robotStatus", false);
						LocalBroadcastManager.getInstance(ChatSettingActivity.this).sendBroadcast(intent);
						finish();
					}
				}
			}, delay);
		}
	}

	/**
	 * Any value other than VISIBLE, such as INVISIBLE, clears the list. Either way the whole view
	 * is refreshed.
	 */
	private void changeVisibility(int visibility) {
		if (visibility == View.VISIBLE) {
			initMsgSettingMenuItems();
		} else {
			msgSettingItemList.clear();
		}
		msgSettingItemListView.notifyDataSetChanged();
	}

	/**
	 * The callback can fire twice. It fires once at once with the JSON cached under this user's
	 * long id and this bot, if there is any, and again after the network reply, which overwrites
	 * that cache first. Both deliveries rebuild the channel list from scratch.
	 */
	private void requestRobotChannel() {
		// The cache key joins the user's long id with the robot lid. A cached response is shown at
		// once on the UI thread.
		String localJson = IMPrefsTools.getStringPrefs(IMChannel.getApplication(), "PushBotsRelation" + mUserContext.getLongUserId() + mContact.getLid());
		if (!TextUtils.isEmpty(localJson)) {
			BotsPushResult result = JSON.parseObject(localJson, BotsPushResult.class);
			if (callback != null)
				callback.onSuccess(result);
		}
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			@Override
			public void run() {
				WxLog.d(TAG, "run: requestRobotChannel");
				Map<String, String> pushMap = new HashMap<String, String>();
				pushMap.put("botNick", mContact.getLid());
				// The raw response is cached before it is parsed, so the next call shows it
				// immediately even if this parse fails.
				String jsonStr = YWAPI.getYWSDKMtopAdvice().syncMtopRequest("mtop.bots.push.relation", "1.0", true, true, pushMap);
				IMPrefsTools.setStringPrefs(IMChannel.getApplication(), "PushBotsRelation" + mUserContext.getLongUserId() + mContact.getLid(), jsonStr);
				BotsPushResult result = JSON.parseObject(jsonStr, BotsPushResult.class);
				if (callback != null)
					callback.onSuccess(result);
			}
		});
	}

	/**
	 * Hides the contact header and makes the shop header clickable. It always starts a profile
	 * refresh, not only when the avatar path is empty.
	 */
	private void setupShopView(RelativeLayout shopInfo, RelativeLayout contactInfo) {
		contactInfo.setVisibility(View.GONE);
		shopInfo.setVisibility(View.VISIBLE);
		shopInfo.setOnClickListener(this);
		mShopIcon = (RoundedImageView) findViewById(R.id.shop_icon);
		mShopIcon.setCornerRadius(DensityUtil.dip2px(this, 2));
		mShopName = (TextView) findViewById(R.id.shop_name);
		mTmallIcon = (ImageView) findViewById(R.id.tmall_icon);

		updateShopView();
		asyncGetContact();
	}

	/**
	 * The default title is chat_setting. When mAccountType is 2, notify-work ids get "setting" and
	 * others get p2p_chat_setting. initRobotViewWithRelation later overwrites the title for
	 * robots.
	 */
	private void initTitle() {
		YWTitleViewTool.initSystemBarForActivity(null, this, mUserContext);
		coTitleBar = (CoTitleBar) findViewById(R.id.cotitle);
		coTitleBar.setBackActionListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		coTitleBar.setTitle(getString(R.string.chat_setting));
		if (mAccountType == 2) {
			if (isNotifyWork()) {
				coTitleBar.setTitle(getString(R.string.setting));
			} else {
				coTitleBar.setTitle(getString(R.string.p2p_chat_setting));
			}
		}
	}

	/**
	 * 清空消息记录
	 */
	protected void initClearMsgDialog() {
		// The dialog cannot be cancelled, so only the two buttons close it. Confirm deletes every
		// message through the conversation's message loader. If the conversation is not found, it
		// shows a failure toast instead.
		String desc = getResources().getString(R.string.clear_chatting_msg_confirm);
		WxAlertDialog.Builder builder = new WxAlertDialog.Builder(this);
		builder.setMessage(desc).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TBS.Adv.ctrlClicked("Page_WangXin_Chat", CT.Button, "Setting_ClearChat");
				YWConversation conversation = getIMKit().getIMCore().getConversationService()
						.getConversationByConversationId(mConversationId);
				if (conversation != null) {
					conversation.getMessageLoader().deleteAllMessage();
				} else {
					IMNotificationUtils.getInstance().showToast(
							getResources().getString(R.string.chatting_msg_failed), ChatSettingActivity.this);
				}
			}
		}).setNegativeButton(R.string.aliwx_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}


	/**
	 * 加载消息接收view
	 */
	private void updateMsgReceiveType() {
		// Posted, so callbacks can call it from any thread. Each item is refreshed only if it is
		// in the list: type 2 leaves out the receive item, and type 1 leaves out no-disturb.
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				String receiveAndReminds = getResources().getString(R.string.receive_and_remind);
				//接收不提醒
				String msgTypeTitle = mMsgRecFlag == 1 ? getResources().getString(R.string.only_receive) : receiveAndReminds;
				msgRecSettingItem.setSettingRightText(msgTypeTitle);
				if(msgSettingItemList.contains(msgRecSettingItem)){
					msgSettingItemListView.notifyDataItemChanged(msgSettingItemList.indexOf(msgRecSettingItem));
				}
				initTribeNoDisturbTypeView(mMsgRecFlag);
			}
		});

	}

	/**
	 * Falls back to the show name when the shop name is empty. An identity value of 22 shows the
	 * extra icon and removes vertical centering, because addRule with 0 clears that rule. Any
	 * other value hides the icon and centers the name.
	 */
	private void updateShopView() {
		String lid = mContact.getLid();
		mContactHeadParser.parse(AccountInfoTools.getShortUserID(lid), AccountInfoTools.getAppkeyFromUserId(lid), true,
				new ContactHeadParser.ContactHeadParserCallback() {
					@Override
					public void onSuccess(String headPath, boolean isFirstParse) {
						IMImageViewConfig imageConfig = new IMImageViewConfig(headPath);
						GrayRoundRectFeature.safeSetGayFeature(mShopIcon, !isFirstParse);
						mShopIcon.setImageUrl(imageConfig);
					}

					@Override
					public void onError(Bitmap bitmap) {
						mShopIcon.setPlaceHoldDrawable(new BitmapDrawable(bitmap));
					}
				});
		String shopName = mContact.getShopName();
		if (TextUtils.isEmpty(shopName)) {
			shopName = mContact.getShowName();
		}
		mShopName.setText(shopName);
		RelativeLayout.LayoutParams shopNameLayoutParam = (RelativeLayout.LayoutParams) mShopName.getLayoutParams();
		if (mContact.getUserIdentity() == 22) {
			mTmallIcon.setVisibility(View.VISIBLE);
			shopNameLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL, 0);
		} else {
			mTmallIcon.setVisibility(View.GONE);
			shopNameLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
		}
		mShopName.setLayoutParams(shopNameLayoutParam);
	}

	/**
	 * The cache belongs to the current long user id and is keyed by the peer's lid. The flag
	 * changes only when an entry exists.
	 */
	private void checkMsgRecFlagAgain() {
		if (mContact != null) {
			YWIMPersonalSettings personalSettings = YWIMPersonalSettings.getInstance(mUserContext.getLongUserId());
			YWPeerSettingsModel setting = (YWPeerSettingsModel) personalSettings.getPeerSettingCache().get(mContact.getLid());
			if (setting != null) {
				mMsgRecFlag = setting.getFlag();
			}
		}
	}

	/**
	 * Reloads mContact from the contact service on every call. The network refresh runs only
	 * before the first success, and only when the delivery score is missing or the profile is
	 * older than 3600000 ms (one hour). For example, a profile updated two hours ago is refreshed.
	 * mIsContactFetched is what stops the initView, setupShopView, asyncGetContact cycle from
	 * requesting again.
	 */
	public void asyncGetContact() {
		mContact = (IWxContact) mContactService.getWXIMContact(
				AccountInfoTools.getAppkeyFromUserId(mConversationId),
				AccountInfoTools.getShortUserID(mConversationId));
		if (!mIsContactFetched) {
			long iLastUpdateProfile = mContact.getLastUpdateProfile();
			if (mContact.getDeliveryScore() == null || System.currentTimeMillis() - iLastUpdateProfile > 3600000L) {
				IWxCallback profileCallback = new IWxCallback() {
					@Override
					public void onSuccess(final Object... result) {
						// Set on the callback's thread, before the UI work is posted.
						mIsContactFetched = true;
						mUIHandler.post(new Runnable() {
							@Override
							public void run() {
								// Recomputes SHOP or P2P from isSeller and rebuilds the whole view
								// with the fetched contact.
								Contact contact = (Contact) result[0];
								if (contact != null) {
									mContact = contact;
									if (mContact.isSeller()) {
										mConversationType = YWConversationType.SHOP;
									} else {
										mConversationType = YWConversationType.P2P;
									}
									initView();
								}
							}
						});
					}

					@Override
					public void onProgress(int arg0) {

					}

					@Override
					public void onError(int arg0, String arg1) {
					}
				};
				IYWContact cont = YWContactFactory.createAPPContact(AccountInfoTools.getShortUserID(mConversationId), AccountInfoTools.getAppkeyFromUserId(mConversationId));
				mContactService.getWXIMContact(cont, profileCallback);
			}
		}
	}

	//接收返回的群信息, 选中的员工id.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		// An OK result for GET_CREATE_TRIBE_CODE opens CreateTribeActivity with the returned
		// contacts preselected. Any other result whose code differs from mMsgRecFlag is taken as
		// the new flag. It is stored on the contact and the view is refreshed. For example, a
		// result code of 1 while the flag is 2 switches the view to only-receive.
		super.onActivityResult(requestCode, resultCode, i);
		if (resultCode == Activity.RESULT_OK && requestCode == GET_CREATE_TRIBE_CODE) {

			ArrayList<String> contactlist = i.getStringArrayListExtra("contactList");
			i.getStringArrayListExtra("tribeList");

			Intent intent = new Intent(this, CreateTribeActivity.class);
			intent.putExtra("user_context", mUserContext);
			Map<Object, Object> map = new HashMap<Object, Object>();

			if (contactlist != null) {
				for (int temp = 0; temp < contactlist.size(); temp++) {
					// Each id maps to its list index. For example, ["a","b"] becomes {a=0, b=1}.
					map.put(contactlist.get(temp), temp);
				}
			}

			intent.putExtra("pre_selected_ids", (HashMap) map);
			startActivity(intent);
		} else if (mMsgRecFlag != resultCode) {
			mMsgRecFlag = resultCode;
			if (mContact instanceof Contact) {
				((Contact) mContact).setMsgRecFlag(mMsgRecFlag);
			}
			updateMsgReceiveType();
		}
	}

	/**
	 * True only for the two exact ids shown. Other ids with the "cnnotify" prefix return false.
	 */
	private boolean isNotifyWork() {
		String lid = mContact.getLid();
		if (!TextUtils.isEmpty(lid) && lid.startsWith("cnnotify")) {
			if ("cnnotify工作通知".equals(lid)
					|| "cnnotify团队管理".equals(lid)) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Any lid starting with "cnbotbot" is treated as a robot.
	 */
	private boolean isRobot() {
		String lid = mContact.getLid();
		if (!TextUtils.isEmpty(lid) && lid.startsWith("cnbotbot")) {
			return true;
		}
		return false;
	}

	/**
	 * Shared by both deliveries from requestRobotChannel. Each delivery clears the channel list
	 * and rebuilds it on the UI thread. If the result list is null or empty, the list is cleared
	 * but the view is neither re-initialized nor given a new listener.
	 */
	private IWxCallback callback = new IWxCallback() {
		@Override
		public void onSuccess(final Object... obj) {
			if (obj != null && obj[0] != null && obj[0] instanceof BotsPushResult) {
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						final BotsPushResult result = (BotsPushResult) obj[0];
						robotChannelItemList.clear();
						if (result != null && result.getResult() != null && !result.getResult().isEmpty()) {
							int count = 0;
							for (final Result r : result.getResult()) {
								CoMenuItemListView.SettingItem item = new CoMenuItemListView.SettingItem();
								item.setType(0).setSettingText(r.getDisplayName())
										.setChecked(Boolean.parseBoolean(r.getStatus()));
								// Only the first channel item gets the heading text.
								if (count++ == 0) {
									item.setTitleText("是否订阅推送");
								}
								robotChannelItemList.add(item);
							}
							// The divider goes last, so item positions 0 to n-1 line up with the
							// result indexes that the click listener uses.
							robotChannelItemList.add(settingDividerItem);
							robotChannelItemListView.initSettingItems(robotChannelItemList);
							robotChannelItemListView.setOnItemClickListener(new CoMenuItemListView.OnItemClickListener() {
								@Override
								public void onItemClick(View itemRoot, CoMenuItemListView.SettingItem item, int position) {
									// The listener captures this delivery's result, so a later
									// delivery replaces both the items and the listener.
									final Result r = result.getResult().get(position);
									boolean currentChecked = Boolean.parseBoolean(r.getStatus());
									// The action URL asks for the opposite of the current status.
									// For example, status "true" appends "&status=false". The
									// local status and checkbox flip right after the action is
									// called, without waiting for its outcome.
									String robotChannelUrl = r.getProtocol() + "&fromId=" + getIMKit().getUserContext().getLongUserId() + "&status=" + String.valueOf(!currentChecked);
									ActionUtils.callSingleAction(ChatSettingActivity.this, robotChannelUrl, getIMKit().getIMCore().getWxAccount().getWXContext());
									r.setStatus(String.valueOf(!currentChecked));
									item.setChecked(!currentChecked);
									robotChannelItemListView.notifyDataItemChanged(position);
								}
							});
						}
					}
				});
			}
		}

		@Override
		public void onProgress(int progress) {

		}

		@Override
		public void onError(int code, String info) {

		}
	};

	/**
	 * Robot add and delete both check the network first. A null tag means the relation has not
	 * been loaded yet.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The profile screen opens only when the head-click callback returns a non-null intent.
		if (id == R.id.shop_info) {
			UTWrapper.controlClick("Page_WangXin_Chat", "Setting_ViewProfile");
			IYWContactHeadClickCallback headClickCallback = getIMKit().getContactHeadClickCallback();
			if (headClickCallback != null) {
				Intent shopIntent = headClickCallback.onShowProfileActivity(
						AccountInfoTools.getShortUserID(mConversationId),
						AccountInfoTools.getAppkeyFromUserId(mConversationId));
				if (shopIntent != null) {
					startActivity(shopIntent);
				}
			}
		} else if (id == R.id.contact_icon) {
			IYWContactHeadClickCallback headClickCallback = getIMKit().getContactHeadClickCallback();
			// Notify-work ids ignore avatar clicks. If no profile intent is returned,
			// onDisposeProfileHeadClick is asked for one.
			if (!isNotifyWork() && headClickCallback != null) {
				Intent intent = headClickCallback.onShowProfileActivity(AccountInfoTools.getShortUserID(mConversationId),
						AccountInfoTools.getAppkeyFromUserId(mConversationId));
				if (intent == null) {
					intent = headClickCallback.onDisposeProfileHeadClick(this, AccountInfoTools.getShortUserID(mConversationId),
							AccountInfoTools.getAppkeyFromUserId(mConversationId));
				}
				if (intent != null) {
					startActivity(intent);
				}
			}
		} else if (id == R.id.create_room_icon) {
			// When mAccountType is 2, an implicit intent is started with the peer's user id and
			// the user's own short id as required selections. Otherwise a plugin factory must
			// exist or an IllegalStateException is thrown. Employees, whose field is "1", get the
			// dialog; others create a chatting group directly.
			if (mAccountType == 2) {
				Intent intent = new Intent("com.taobao.qianniu.activity.SELECT");
				intent.putExtra("type", "create_tribe");
				ArrayList<String> staffList = new ArrayList<String>();
				if (mContact != null) {
					staffList.add(mContact.getUserId());
				}
				staffList.add(mUserContext.getShortUserId());
				intent.putStringArrayListExtra("must_selected_staff", staffList);
				startActivity(intent);
			} else {
				if (SupportPluginKitFactoryMgr.getInstance().getPluginFactory() == null) {
					throw new IllegalStateException(SupportPluginKitFactoryMgr.getInstance().getPluginNotFoundHint());
				}
				ArrayList<String> staffList = new ArrayList<String>();
				staffList.add(mContact.getLid());
				if (mLoginContact != null &&
						mLoginContact.getIsAliEmployee() != null &&
						"1".equals(mLoginContact.getIsAliEmployee())) {
					TribeInfoUtils.showCreateTribeDialog(this, true, staffList, mUserContext);
				} else {
					TribeInfoUtils.showCreateTribe(this, true, staffList, mUserContext, YWTribeType.CHATTING_GROUP.type);
				}
			}
		} else if (id == R.id.add_or_delete_button) {
			if (YWChannel.getInstance().getNetWorkState().isNetWorkNull()) {
				IMNotificationUtils.getInstance().showToast(R.string.aliwx_net_null, this);
			} else {
				// A true tag asks for confirmation before deleting. A false tag adds at once.
				if (v.getTag() != null && (Boolean) v.getTag()) {
					WxAlertDialog.Builder builder = new WxAlertDialog.Builder(this);
					builder.setMessage("确认删除" + mContact.getShowName() + "？");
					builder.setNegativeButton("取消", null);
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							modifyRobotRelation(false);
						}
					});
					builder.create().show();
				} else if (v.getTag() != null) {
					modifyRobotRelation(true);
				} else {
					IMNotificationUtils.getInstance().showToast(this, "应用异常，请稍后重试");
				}
			}
		}
	}

	/**
	 * Checks the network again, because the delete path arrives here later from a dialog. The
	 * progress dialog is dismissed on every outcome: success, a null parse result, or an
	 * exception. Any non-null SubscribeResult counts as success.
	 */
	private void modifyRobotRelation(final boolean toStatus) {
		if (YWChannel.getInstance().getNetWorkState().isNetWorkNull()) {
			IMNotificationUtils.getInstance().showToast(R.string.aliwx_net_null, this);
		} else {
			baseShowProgressDialog();
			WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
				@Override
				public void run() {
					try {
						WxLog.d(TAG, "run: modifyRobotRelation" + toStatus);
						final Map<String, String> pushMap = new HashMap<String, String>();
						pushMap.put("botNick", mContact.getLid());
						pushMap.put("status", String.valueOf(toStatus));
						String jsonStr = YWAPI.getYWSDKMtopAdvice().syncMtopRequest("mtop.bots.subscribe.relation.save", "1.0", true, true, pushMap);
						final SubscribeResult subscribeResult = JSON.parseObject(jsonStr, SubscribeResult.class);
						mUIHandler.post(new Runnable() {
							@Override
							public void run() {
								if (subscribeResult != null) {
									// Keeps the cached relation in step with the saved status.
									if (getBotRelationResult != null && getBotRelationResult.getResult() != null) {
										getBotRelationResult.getResult().setStatus(String.valueOf(toStatus));
									}
									if (!isFinishing()) {
										if (toStatus) {
											IMNotificationUtils.getInstance().showToast(ChatSettingActivity.this, "添加成功");
										} else {
											IMNotificationUtils.getInstance().showToast(ChatSettingActivity.this, "删除成功");
										}
										// Passing true for isUserModify makes the view broadcast
										// the change and navigate or finish after the delay.
										initRobotViewWithRelation(toStatus, true);
									}
								} else {
									if (toStatus) {
										IMNotificationUtils.getInstance().showToast(ChatSettingActivity.this, "添加失败");
									} else {
										IMNotificationUtils.getInstance().showToast(ChatSettingActivity.this, "删除失败");
									}
								}
								baseDismissProgressDialog();
							}
						});

					} catch (Exception e) {
						mUIHandler.post(new Runnable() {
							@Override
							public void run() {
								if (toStatus) {
									IMNotificationUtils.getInstance().showToast(ChatSettingActivity.this, "添加失败");
								} else {
									IMNotificationUtils.getInstance().showToast(ChatSettingActivity.this, "删除失败");
								}
								baseDismissProgressDialog();
							}
						});
						WxLog.d(TAG, "run: " + e);
					}
				}
			});
		}
	}

	/**
	 * Does nothing when the requested type equals the current flag. It passes the app key, the
	 * user id, the type and 10 to the settings call.
	 */
	private void modifyMsgRecType(final int msgType) {
		if (mMsgRecFlag != msgType) {
			if (YWChannel.getInstance().getNetWorkState().isNetWorkNull()) {
				IMNotificationUtils.getInstance().showToast(R.string.aliwx_net_null, this);
			} else {
				baseShowProgressDialog();
				// 统计修改消息接收类型
				TBS.Adv.ctrlClicked("Page_WangXin_Chat", CT.Button, "Setting_RemindSetting");
				YWIMPersonalSettings.getInstance(mUserContext.getLongUserId())
						.configP2PMsgReceiveSettings(getIMKit().getIMCore().getWxAccount(), mContact.getAppKey(),
								mContact.getUserId(),
								msgType,
								10, new IWxCallback() {
									@Override
									public void onSuccess(Object... result) {
										// Re-reads the flag from the contact and cache, so the
										// view shows what was stored rather than msgType.
										updateMsgRecFlag();
										updateMsgReceiveType();
										baseDismissProgressDialog();
										// Analytics are sent only when the contact's app key is
										// exactly "cnbotbot".
										if (mContact.getAppKey().equals("cnbotbot")) {
											if (msgType == 1) {
												UTWrapper.controlClick("Page_Chatbot_", "Page_Chatbot_消息设置改为仅接收");
											} else {
												UTWrapper.controlClick("Page_Chatbot_", "Page_Chatbot_消息设置改为接收并提醒");
											}
										}
									}

									@Override
									public void onProgress(int progress) {

									}

									@Override
									public void onError(int errCode, String description) {
										baseDismissProgressDialog();
										IMNotificationUtils.getInstance().showToast(R.string.setting_fail, ChatSettingActivity.this);
										// After a failure the flag is re-read so the view shows
										// the stored state again.
										updateMsgRecFlag();
										updateMsgReceiveType();
									}
								});
			}
		}
	}


	/**
	 * The no-disturb item is checked only when the flag is 1. It is refreshed only if the current
	 * layout contains it.
	 */
	private void initTribeNoDisturbTypeView(int flag) {
		msgNoDisturbSettingItem.setChecked(false);
		if (flag == 1) {
			msgNoDisturbSettingItem.setChecked(true);
		} else {
			msgNoDisturbSettingItem.setChecked(false);
		}

		if (msgSettingItemList.contains(msgNoDisturbSettingItem)) {
			msgSettingItemListView.notifyDataItemChanged(msgSettingItemList.indexOf(msgNoDisturbSettingItem));
		}

	}

	/**
	 * Posted, so the pin state is read after initView has finished building the list.
	 */
	private void initSetTopView(final String conversationId) {
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				updateConversationIsTopView(conversationId);
			}
		});
	}

	/**
	 * Runs on the UI thread and does nothing when no conversation matches the id.
	 */
	private void removeConversation(final String conversationId) {
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				YWConversation conversation = mConversationManager.getConversationByConversationId(conversationId);
				if (conversation != null)
					mConversationManager.deleteConversation(conversation);
			}
		});
	}

	/**
	 * Calls setTopConversation only when the wanted state differs from the current one. Both
	 * success and error refresh the pin item, so after a failure the checkbox matches the
	 * conversation's actual state again.
	 */
	private void setConversationTop(final String conversationId, final boolean newIsTop) {
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				YWConversation conversation = mConversationManager.getConversationByConversationId(conversationId);
				if (conversation != null && ((newIsTop && !conversation.isTop()) || (!newIsTop && conversation.isTop()))) {
					mConversationManager.setTopConversation(conversation, newIsTop, new IWxCallback() {
						@Override
						public void onSuccess(Object... result) {
							updateConversationIsTopView(conversationId);
						}

						@Override
						public void onError(int code, String info) {
							IMNotificationUtils.getInstance().showToast(R.string.conversation_set_top_fail, ChatSettingActivity.this);
							updateConversationIsTopView(conversationId);
						}

						@Override
						public void onProgress(int progress) {

						}
					});
				}
			}
		});
	}

	/**
	 * Checked only when the conversation exists and is pinned.
	 */
	private void updateConversationIsTopView(String conversationId) {
		YWConversation conv = mConversationManager.getConversationByConversationId(conversationId);
		if (conv != null && conv.isTop()) {
			chatSetTopSettingItem.setChecked(true);
		} else {
			chatSetTopSettingItem.setChecked(false);
		}
		if (msgSettingItemList.contains(chatSetTopSettingItem)) {
			msgSettingItemListView.notifyDataItemChanged(msgSettingItemList.indexOf(chatSetTopSettingItem));
		}
	}

}
