/*
 * Drives the chat detail screen. It resolves or creates the conversation from the launch bundle,
 * loads and pages its messages into a list shared with the list adapter, and turns row clicks and
 * long-press menus into sends, resends, copies, deletions and viewer launches. Listeners
 * registered in initConversation push new or changed messages to the adapter. Send callbacks
 * broadcast upload progress locally and move cached bitmaps from the pre-upload key to the
 * uploaded URL. initView must succeed before loadInfo, setAdapter or message actions run, because
 * they use the conversation it sets, and onDestroy removes the listeners again.
 */
package com.alibaba.mobileim.kit.chat.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.app.AlertDialog;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.FileTransferMsg;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.cloud.YWCloudManager;
import com.alibaba.mobileim.config.ConfigManager;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.IYWSecurityListener;
import com.alibaba.mobileim.conversation.YWAudioMessageBody;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWFileMessageBody;
import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.conversation.YWSecurityMessageSender;
import com.alibaba.mobileim.conversation.YWVideoMessageBody;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.kit.chat.ChattingDetailAdapter;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.view.IChattingDetailView;
import com.alibaba.mobileim.kit.chat.view.IListView;
import com.alibaba.mobileim.kit.common.IMPushNotificationHandler;
import com.alibaba.mobileim.ui.common.IWwAsyncBaseAdapter;
import com.alibaba.mobileim.kit.imageviewer.ShowImageActivity;
import com.alibaba.mobileim.gingko.model.httpmodel.NetWorkState;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.lib.presenter.conversation.Conversation;
import com.alibaba.mobileim.lib.presenter.conversation.P2PConversation;
import com.alibaba.mobileim.lib.presenter.hongbao.HongbaoManager;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.ui.voicechat.VoiceChatActivity;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.OriginalImageRelatedProcesser;
import com.alibaba.mobileim.utility.ShortVideoKitProcesser;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.utility.custommsg.DeviceMsg;
import com.alibaba.mobileim.utility.custommsg.DeviceMsgKProcesser;
import com.alibaba.mobileim.utility.custommsg.DeviceMsgPProcesser;
import com.alibaba.mobileim.xplugin.expressionpkg.ExpressionPkgPluginKitFactoryMgr;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkgPluginKitFactory;
import com.alibaba.mobileim.xplugin.filetransfer.FileTransferPluginCoreFactoryMgr;
import com.alibaba.mobileim.xplugin.filetransfer.FileTransferPluginKitFactoryMgr;
import com.alibaba.mobileim.xplugin.filetransfer.interfacex.IXFileTransferKit;
import com.alibaba.mobileim.xplugin.filetransfer.interfacex.IXFileTransferPluginCoreFactory;
import com.alibaba.mobileim.xplugin.filetransfer.interfacex.IXFileTransferPluginKitFactory;
import com.alibaba.mobileim.xplugin.tribe.TribePluginKitFactoryMgr;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeChattingDetailPresenter;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.log.LogHelper;
import com.alibaba.wxlib.util.FirstTimeUtil;
import com.alibaba.wxlib.util.RequestPermissionUtil;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the per-screen state shared by the loaders, listeners and dialogs below: the conversation,
 * the live message list, the list view and the adapter. Most methods assume initView has already
 * set mConversation and mConversationManager.
 */
public abstract class ChattingDetailPresenter {
	public static final String ASYNC_REANDER_FRAGMENT = "async_render_fragment";
	public static final int AUTO_CLOUD_MESSAGE_REQUEST = 71;
	public static final String CHAT_FROM_NOTIFICATION = "chatFromNotification";
	/**
	 * Same value that failSendMsg passes, together with INFO_UPLOAD_FAIL, when it marks a message
	 * as failed.
	 */
	public static final int CODE_UPLOAD_FAIL = 33;
	public static final String CURRENT_UPLOAD_MSGID = "upload_msg_id";
	public static final String CURRENT_UPLOAD_PROGRESS = "upload_progress";
	/**
	 * Image upload progress and results go out as local broadcasts under these actions. The extras
	 * use the CURRENT_ and PRE_UPLOAD_ keys, and receivers can match a row through
	 * CURRENT_UPLOAD_MSGID.
	 */
	public static final String CURRENT_UPLOAD_PROGRESS_ACTION = "com.alibaba.mobileim.progress";
	public static final String CURRENT_UPLOAD_URL = "upload_url";
	/**
	 * Bundle keys read by initView and the image viewer launch: conversation type and id, user id,
	 * tribe id, app key, service contact, the my-computer flag and the flag that puts the
	 * conversation into the list.
	 */
	public static final String EXTRA_APPKEY = "extraAppKey";
	public static final String EXTRA_AT_MSG = "atMsgId";
	public static final String EXTRA_CHANGE_TO_MAINACCOUNT = "extra_change_to_mainaccount";
	public static final String EXTRA_CVSID = "conversationId";
	public static final String EXTRA_CVS_TYPE = "conversationType";
	public static final String EXTRA_ESERVICE_CONTACT = "eservicecontact";
	public static final String EXTRA_GROUPID = "extraGroupId";
	public static final String EXTRA_LOAD_SPECIFIC_MSG_TIME = "extra_load_msg";
	public static final String EXTRA_LONG_USERID = "extraLongUserId";
	public static final String EXTRA_MSG_RECEIVE_TYPE = "msgRecType";
	public static final String EXTRA_MYCOMPUTER = "extraMyComputer";
	public static final String EXTRA_OPEN_CHAT_FROM = "openChatFrom";
	public static final String EXTRA_RECEIVERID = "receiverId";
	public static final String EXTRA_TEMP_INTO_CONVERSATIONLIST = "EXTRA_TEMP_INTO_CONVERSATIONLIST";
	public static final String EXTRA_TRIBEID = "extraTribeId";
	public static final String EXTRA_USERID = "extraUserId";
	public static final String EXTRA_VIDEO_CHAT_AvatarUrl = "VideoChatAvatarUrl";
	public static final String EXTRA_VIDEO_CHAT_Introduction = "VideoChatintroduction";
	public static final String EXTRA_VIDEO_CHAT_NICK = "VideoChatNick";
	public static final String EXTRA_VIDEO_CHAT_ROOM_ID = "VideoChatRoomId";
	public static final String EXTRA_VIDEO_CHAT_Title = "VideoChatTitle";
	public static final String EXTRA_VIDEO_CHAT_UID = "VideoChatRoomUID";
	public static final String INFO_UPLOAD_FAIL = "upload framePic or video failed";
	public static final int MAX_ONCE_READ_MSG_SIZE = 99;
	public static final String PRE_UPLOAD_URL = "pre_upload_url";
	private static final String TAG = "ChattingDetailPresenter";
	public static final String UPDATE_CUSTOM_EXPRESSION_ACTION = "updateCustomExpressionAction";
	public static final String UPDATE_OTHER_EXPRESSION_ACTION = "updateOtherExpressionAction";
	public static final String UPLOAD_PROGRESS_RESULT_ACTION = "com.alibaba.mobileim.upload.result";
	public static final String UPLOAD_RESULT = "upload_result";
	/**
	 * Video uploads use their own broadcast action, and UPLOAD_VIDEO_STATUS carries one of the
	 * three status strings that follow.
	 */
	public static final String UPLOAD_VIDEO_PROGRESS_RESULT_ACTION = "com.alibaba.mobileim.wx.uploadvideo.progress";
	public static final String UPLOAD_VIDEO_STATUS = "upload_video_status";
	public static final String UPLOAD_VIDEO_STATUS_DOING = "doing";
	public static final String UPLOAD_VIDEO_STATUS_FAIL = "fail";
	public static final String UPLOAD_VIDEO_STATUS_SUCCSESS = "success";

	/**
	 * Bound to the main looper, so every runnable posted here runs on the UI thread, next to the
	 * list view and adapter it touches.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper());
	//数据相关
	protected IWwAsyncBaseAdapter adapter;
	protected YWConversation mConversation;
	/**
	 * Live list returned by the message loader. The adapter renders it, and MyPresenterResult
	 * removes member-nick update entries from it in place, so its indices are the adapter
	 * positions used by onItemClick and the long-click menu.
	 */
	protected List<YWMessage> chattingDetaiList;
	protected List<YWMessage> atMessageList;
	protected YWCloudManager mCloudManager;
	protected String conversationName;
	/**
	 * Empty until initView resolves the conversation. initView sets it back to empty whenever it
	 * finishes the activity.
	 */
	protected volatile String conversationId = "";
	public String userId;
	/**
	 * Cleared by onLoadMsg and set by a successful load. The runnable posted in onLoadMsg checks
	 * it, so the loading indicator is skipped when loading has already finished.
	 */
	private boolean msgLoad;
	protected boolean hasNewMsgCome;
	/**
	 * A value above zero makes initConversation load 100 messages around this time, with scrolling
	 * off, instead of the default first page.
	 */
	protected long loadSpecificMsgTime;

	/**
	 * True while the last row is on screen. It decides whether incoming messages scroll the list
	 * to the bottom or call onInvisibleItemComing instead.
	 */
	private boolean isLastVisible = true;
	/**
	 * checkCodeFlag is true while an auth-check prompt is open. checkCodeList collects every
	 * message id that needed a check in the meantime, so resendCheckcodeMsgs can resend all of
	 * them.
	 */
	private boolean checkCodeFlag = false;
	protected List<Long> checkCodeList = new ArrayList<Long>();
	protected IListView mListView;
	protected Activity context;
	protected Fragment mFragment;
	private final AspectChattingFragment mAspectChattingFragment;
	protected Bundle bundle;
	/**
	 * Null when no tribe plugin factory is registered. Every use below checks for null first.
	 */
	private IXTribeChattingDetailPresenter mXTribeChattingDetailPresenterImpl;
	protected YWConversationManager mConversationManager;
	protected View parentView;
	protected UserContext mUserContext;
	private IChattingDetailView view;
	protected String mPageName;
	private boolean mIsConversationFistCreated;
	protected boolean mIsMyComputerConv;
	protected final BaseAdvice baseAdvice;
	protected final BaseAdvice baseAdviceUI;
	protected final BaseAdvice baseAdviceOperation;
	private final String longUserId;
	/**
	 * Withdraw window in seconds. It is compared with server seconds in isSupportWithdrawMessage
	 * and divided by 60 for the minutes shown in sendMsg.
	 */
	private int mWithdrawTimeGap;
	private AlertDialog mPwdDialog;
	//是否把此会话临时加入到会话列表中
	private boolean tempIntoConvList;
	/**
	 * Callback for putting the conversation on top. Only failure is reported, as a toast.
	 */
	protected IWxCallback setTopResult = new IWxCallback() {
		@Override
		public void onSuccess(Object... result) {

		}

		@Override
		public void onProgress(int progress) {

		}

		@Override
		public void onError(int errorCode, String description) {
			//错误处理，返回errorCode和description
			IMNotificationUtils.getInstance().showToast(R.string.aliwx_conversation_top_fail_tip, context);
		}
	};

	/**
	 * Captures the screen objects and per-account settings. The bundle must carry a parcelable
	 * "user_context", otherwise a WXRuntimeException is thrown before the IM kit is looked up. The
	 * kit is found by the user's short id and app key, and the withdraw window comes from that
	 * account's preferences.
	 */
	public ChattingDetailPresenter(Activity context, Fragment mFragment,
			Bundle bundle, View parentView, IChattingDetailView view,
			BaseAdvice baseAdvice, BaseAdvice baseAdviceUI,
			BaseAdvice baseAdviceOperation, String longUserId, String pageName) {

		this.context = context;
		this.mFragment = mFragment;
		// The fragment must also be an AspectChattingFragment, or this cast throws. It supplies
		// the hooks used for menu items, menu clicks, resends and custom focus advice.
		this.mAspectChattingFragment = (AspectChattingFragment)this.mFragment;
		this.parentView = parentView;
		this.bundle = bundle;
		// The tribe presenter exists only when the tribe plugin factory is present. initView and
		// onDestroy both skip it when it is null.
		if (TribePluginKitFactoryMgr.getInstance().getPluginFactory() != null) {
			mXTribeChattingDetailPresenterImpl = TribePluginKitFactoryMgr.getInstance().getPluginFactory().createTribeChattingDetailPresenter();
		} else {
			mXTribeChattingDetailPresenterImpl=null;
			integratedTribeModule = false;
		}
		//用户context
		mUserContext = bundle.getParcelable("user_context");
		if (mUserContext == null) {
			throw new WXRuntimeException("mUserContext is null");
		}
		this.view = view;
		this.mPageName = pageName;
		mIsConversationFistCreated = false;
		mIsMyComputerConv = bundle.getBoolean(EXTRA_MYCOMPUTER, false);
		this.baseAdvice = baseAdvice;
		this.baseAdviceUI = baseAdviceUI;
		this.baseAdviceOperation = baseAdviceOperation;
		this.longUserId = longUserId;
		imkit = (YWIMKit)YWAPI.getIMKitInstance(mUserContext.getShortUserId(), mUserContext.getAppkey());
		// A preference value of 0 is treated as unset and replaced by 120 seconds, which sendMsg
		// later shows as 2 minutes.
		mWithdrawTimeGap = mUserContext.getIMCore().getWxAccount().getInternalConfig().getCommonIntPrefs(context,
				"RevokeMessageTime");
		if(0 == mWithdrawTimeGap){
			mWithdrawTimeGap = 120;//默认2min
		}
	}

	/**
	 * 是否查看合并转发消息
	 */
	protected boolean isViewMergedForwardMsg;

	public boolean isViewMergedForwardMsg() {
		return isViewMergedForwardMsg;
	}

	/**
	 * 设置查看合并转发的信息
	 * @param isViewMergedForwardMsg true:查看合并的转发消息
	 */
	public void setViewMergedForwardMsg(boolean isViewMergedForwardMsg) {
		this.isViewMergedForwardMsg = isViewMergedForwardMsg;
	}

	public void setLoadSpecificMsgTime(long loadSpecificMsgTime) {
		this.loadSpecificMsgTime = loadSpecificMsgTime;
	}

	/**
	 * Callback shared by the first page load and every loadMoreMsg call. onProgress records the
	 * list size before new messages land, and onSuccess compares it with the size afterwards to
	 * keep the reader's place. A progress value of 50 switches the list to the cloud-loading view
	 * until success or error hides it again.
	 */
	private class MyPresenterResult implements IWxCallback {
		private boolean isShowCloudView = false;
		private int preSize = 0;
		/**
		 * When false, onSuccess leaves the list position alone. The specific-time load in
		 * initConversation uses a separate instance set to false.
		 */
		public boolean bScroll = true;

		public void setScroll(boolean scroll) {
			bScroll = scroll;
		}

		@Override
		public void onSuccess(Object... result) {

			if (mListView != null) {
				// Member-nick update messages are removed from the shared list before counting, so
				// they are neither shown nor counted as new rows.
				Iterator<YWMessage> iterator = chattingDetaiList.iterator();
				while(iterator.hasNext()){
					 YWMessage msg = iterator.next();
					 if((msg.getSubType() == WXType.WXTribeMsgType.updateMemberNick.getValue())){
						 iterator.remove();
					 }
				}
				// If the size has not changed since onProgress, no older messages arrived and
				// auto-scroll is turned back on. Otherwise it is turned off so the list does not
				// jump to the bottom.
				if (preSize == chattingDetaiList.size()) {
					mListView.setListAutoScroll(true);
				} else {
					mListView.setListAutoScroll(false);
				}
				msgLoad = true;
				if (isShowCloudView) {
					mListView.hideCloudView();
					isShowCloudView = false;
				}
				adapter.notifyDataSetChanged();
				if (bScroll) {
					// The position equals the number of rows added at the top. For example, 20
					// messages before and 35 after moves the list to index 15, where the
					// previously first message now sits.
					mListView.setListToPosition(chattingDetaiList.size()
						- preSize);
				}
				// Async item loading and the trade focus check run 100 ms later on the main
				// handler, after the data change has been announced to the adapter.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						adapter.loadAsyncTask();
						showTradeFocusMessage();
					}
				}, 100);

				mListView.finishLoadMsg();
			}
		}

		@Override
		public void onError(int code, String info) {
			// In debug builds, error code 5 on a live activity throws so it shows up during
			// development. Otherwise the code goes on to hide the cloud view and end the loading
			// state.
			if (!context.isFinishing() && code == 5 && IMChannel.DEBUG) {
				throw new WXRuntimeException("can't be call");
			}
			if (mListView != null) {
				if (isShowCloudView) {
					mListView.hideCloudView();
					isShowCloudView = false;
				}
				mListView.finishLoadMsg();
			}
		}

		@Override
		public void onProgress(int progress) {
			// preSize is overwritten on every progress report. onSuccess depends on the last
			// report having come before the list grew.
			if (chattingDetaiList != null) {
				preSize = chattingDetaiList.size();
			}
			// Only the value 50 switches to the cloud view. Loading is ended first, so the normal
			// loading indicator and the cloud view are not shown together.
			if (progress == 50) {
				mListView.finishLoadMsg();
				mListView.showCloudView();
				isShowCloudView = true;
			}
		}
	}

	protected MyPresenterResult mPresenterResult = new MyPresenterResult();

	public int getUnreadMsgCountWhenInit() {
		return mUnreadMsgCountWhenInit;
	}

	/**
	 * Resolves mConversation from the bundle, first by lookup and then by creation, and returns
	 * false when none can be had. The activity is finished in the empty-id case and when the
	 * conversation is still null after setup. Lookup order is: tribe id for tribe type, then
	 * conversation id, then user id with app key, with the service contact, or alone. On success,
	 * conversationId holds the resolved id, tribe setup has run, and the account dispatch request
	 * may have started.
	 */
	public boolean initView() {
		int conversationType = bundle
				.getInt(EXTRA_CVS_TYPE);
		conversationId = bundle
				.getString(EXTRA_CVSID);
		userId = bundle.getString(EXTRA_USERID);
		tempIntoConvList = bundle.getBoolean(EXTRA_TEMP_INTO_CONVERSATIONLIST,false);
		mEserviceContact = (EServiceContact) bundle.getSerializable(EXTRA_ESERVICE_CONTACT);
		String appKey = bundle.getString(EXTRA_APPKEY);

		// A P2P or SHOP chat needs either a conversation id or a user id. With neither there is
		// nothing to open, so the activity closes at once.
		if ((conversationType == YWConversationType.P2P.getValue()|| conversationType == YWConversationType.SHOP.getValue())
				&& (TextUtils.isEmpty(conversationId))
				&& (TextUtils.isEmpty(userId))) {
			conversationId = "";
			context.finish();
			return false;
		}

		// Kept for the offline check in resendMsgInternal.
		mNetWork = YWChannel.getInstance().getNetWorkState();
		mConversationManager = imkit.getAccount()
				.getConversationManager();
		// getLong returns 0 when the key is missing, so a tribe screen without EXTRA_TRIBEID looks
		// up tribe 0.
		long tribeId = bundle.getLong(EXTRA_TRIBEID);
		//根据群ID、conversationId或userId查询
		if (mConversationManager != null) {
			if (conversationType == YWConversationType.Tribe.getValue()) {
				mConversation = mConversationManager
						.getConversation(tribeId);
			} else if (!TextUtils.isEmpty(conversationId)) {
				mConversation = mConversationManager.getConversationById(conversationId);
				if (mConversation == null) {
					// An unknown conversation id becomes a custom P2P conversation, so this branch
					// leaves mConversation null only if the creator returns null.
					mConversation = mConversationManager
							.getConversationCreater()
							.createCustomConversation(conversationId, YWConversationType.P2P);
				}
			}  else if(!TextUtils.isEmpty(userId)){
				if(!TextUtils.isEmpty(appKey)){
					mConversation = mConversationManager
							.getConversationByUserId(userId, appKey);
				} else if (mEserviceContact != null) {
					mConversation = mConversationManager
							.getConversationCreater()
							.createConversation(mEserviceContact);
				}else{
					mConversation = mConversationManager
							.getConversationByUserId(userId);

				}
			}
		}
		mCloudManager = imkit.getAccount().getCloudManager();

		// The page size for the first load and for loadMoreMsg comes from a resource integer, not
		// from MAX_ONCE_READ_MSG_SIZE.
		onceReadSize = context.getResources().getInteger(R.integer.aliwx_once_read_msg_size);

		//根据其他参数新建
		if (mConversation == null) {
			// Reached only when lookup failed. HJTribe conversations are keyed as "tribe" plus the
			// id, so tribe 123 becomes "tribe123".
			if (conversationType == YWConversationType.Tribe.getValue()){
				mConversation = mConversationManager.getConversationCreater().createTribeConversation(tribeId);
			}else if(conversationType == YWConversationType.HJTribe.getValue()){
				mConversation = mConversationManager.getConversationCreater().createCustomConversation("tribe"+ tribeId, YWConversationType.HJTribe);
			}
			else if (!TextUtils.isEmpty(userId)) {
				if(!TextUtils.isEmpty(appKey)){
					IYWContact contact = YWContactFactory.createAPPContact(userId, appKey);
					mConversation = mConversationManager.getConversationCreater().createConversationIfNotExist(contact);

				}else if (mEserviceContact != null) {
					mConversation = mConversationManager
							.getConversationCreater()
							.createConversation(mEserviceContact);
				}else{
					mConversation = mConversationManager
							.getConversationCreater()
							.createConversationIfNotExist(userId);
				}

			}
			// Set even when creation returned null. That case returns false just below, before the
			// flag matters.
			mIsConversationFistCreated = true;
		}

		//创建失败
		if(mConversation == null){
			WxLog.e(TAG,"initView mConversation is null");
			return false;
		}
		//设置其进入到会话列表
		if(tempIntoConvList){
			mConversationManager.updateConversationPositionInCvsList(mConversation);
		}

		//初始化群相关的处理
		if(mXTribeChattingDetailPresenterImpl!=null) {
			// The tribe presenter gets the same conversation, manager, kit and main handler.
			// onDestroy calls its own onDestroy later.
			mXTribeChattingDetailPresenterImpl.init(context, mConversation, mConversationManager, imkit, handler);
		}
		if ((conversationType == YWConversationType.Tribe.getValue()||
				conversationType == YWConversationType.HJTribe.getValue() && mConversation != null)
				&& mXTribeChattingDetailPresenterImpl!=null) {
			mXTribeChattingDetailPresenterImpl.handleMySelfInfo(conversationType, tribeId);
		}

		//获取会话详情失败
		if (mConversation == null) {
			conversationId = "";
			context.finish();
			return false;
		}

		// From here on, conversationId is the resolved conversation's own id, replacing whatever
		// the bundle carried. A chat opened by user id therefore gets its real id here.
		conversationId = mConversation.getConversationId();

		// The dispatch request runs for a contact marked for bypass, and in every debug build. A
		// config value of "1" for "enable_new_dispatch" selects the JSON-based variant.
		if ((mEserviceContact != null && mEserviceContact.isNeedByPass()) || IMChannel.DEBUG) {
			if("1".equalsIgnoreCase(ConfigManager.getConfig(longUserId, "im.common", "enable_new_dispatch"))){
				asyncNewFengLiu(mEserviceContact);
			}else{
				asyncFengLiu(mEserviceContact);
			}
		}
		return true;
	}

	/**
	 * Registered on the message loader in initConversation and removed in onDestroy. It refreshes
	 * the adapter when messages change or arrive.
	 */
	private IYWMessageListener mModelListener = new IYWMessageListener() {

		@Override
		public void onInputStatus(byte status) {
		}

		@Override
		public void onItemUpdated() {
			if(adapter!=null){
				adapter.notifyDataSetChangedWithAsyncLoad();
			}
		}

		@Override
		public void onItemComing() {
			//最后一条为更新群成员昵称的消息时不刷新界面
			if(chattingDetaiList!=null && chattingDetaiList.size()>0){
				int size = chattingDetaiList.size();
				if(chattingDetaiList.get(size-1) != null){
					IMsg msg = chattingDetaiList.get(size-1);
					WxLog.d(TAG,"msg:"+msg.getSubType());
					if(msg.getSubType() == WXType.WXTribeMsgType.updateMemberNick.getValue()){
						return;
					}
				}
			}
			// adapter and mListView are used here without checks, so both must be set before any
			// message can arrive after initConversation registers this listener.
			adapter.notifyDataSetChangedWithAsyncLoad();
			// Scrolls to the new end only when the user is already at the bottom. Otherwise the
			// view is told that a row arrived out of sight.
			if (isLastVisible) {
				mListView.scollListToPosition(chattingDetaiList.size());
			} else {
				mListView.onInvisibleItemComing();
			}
		}
	};

	/**
	 * The listener's work runs on the main handler. Every message id that needs a check is queued,
	 * but only the first one opens the view's prompt until resendCheckcodeMsgs or
	 * resetCheckcodeFlag clears checkCodeFlag.
	 */
	private IYWSecurityListener mSecurityListener = new IYWSecurityListener() {

		@Override
		public void onNeedAuthCheck(final long msgId,final String url,final String ticket) {
			WxLog.d(TAG, "onNeedAuthCheck msgId:"+msgId);
			handler.post(new Runnable() {
				@Override
				public void run() {
					checkCodeList.add(msgId);
					if (checkCodeFlag == false) {
						view.onNeedAuthCheck(msgId, url, ticket);
						checkCodeFlag = true;
					}
				}
			});
		}
	};

	/**
	 * Records the unread count, registers the message and security listeners, and starts the first
	 * load, which returns the live list the adapter shows. It also sets the kit's top conversation
	 * id, and when there were unread messages it marks the conversation read and cancels the push
	 * notification.
	 */
	protected void initConversation() {
		int unreadCount = 0;
		if (mConversation != null) {
			unreadCount = mConversation.getUnreadCount();
			mUnreadMsgCountWhenInit = unreadCount;
			mConversation.getMessageLoader().addMessageListener(
					mModelListener);

			((YWSecurityMessageSender) mConversation.getMessageSender())
					.addSecurityListener(mSecurityListener);

			int onceReadSize = this.onceReadSize;

			//单次加载定位的时候
			if (loadSpecificMsgTime > 0) {
				MyPresenterResult callback = new MyPresenterResult();
				//由后面内部滚动
				callback.setScroll(false);
				// A fresh callback with scrolling off is used, so the shared mPresenterResult
				// keeps its own scroll setting. 100 messages are loaded around the target time.
				chattingDetaiList = mConversation.getMessageLoader()
						.loadMessage(100, loadSpecificMsgTime, false/*bShow*/, callback);
			} else {
				chattingDetaiList = mConversation.getMessageLoader().loadMessage(
						onceReadSize, mPresenterResult);
			}
		}

		// Runs even when mConversation is null, with whatever conversationId holds at that point.
		imkit.setTopConversationId(conversationId);

		// 如果有未读消息则同步标记已读
		if (unreadCount > 0) {
			mConversationManager.markReaded(mConversation);
			// 清理消息通知
			IMPushNotificationHandler.getInstance(mUserContext).cancelNotification();
		}
	}

	/**
	 * 加载聊天信息
	 */
	public List<YWMessage> loadInfo(IListView listView) {
		mListView = listView;
		initConversation();
		onLoadMsg();
		return chattingDetaiList;
	}

	/**
	 * 重发安全码消息
	 */
	public void resendCheckcodeMsgs() {
		for (Long msgId : checkCodeList) {
			WxLog.d(TAG, "resendCheckcodeMsgs："+msgId);
			for (YWMessage msg : chattingDetaiList) {
				if (msg.getMsgId() == msgId) {
					resendMsgInternal(msg);
				}
			}
		}
		checkCodeList.clear();
		checkCodeFlag = false;
	}

	/**
	 * 重置安全码发送中标识
	 */
	public void resetCheckcodeFlag() {
		WxLog.d(TAG, "resetCheckcodeFlag");
		checkCodeFlag = false;
		checkCodeList.clear();
		if (null != adapter) {
			adapter.notifyDataSetChanged();
		}
	}

	public void setSyncCloudState(boolean usercloud, boolean autcloud) {
		mCloudManager.setCloudState(usercloud, null);
	}

	/**
	 * 消息加载的消息
	 */
	protected void onLoadMsg() {
		msgLoad = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (msgLoad) {
					return;
				}
				mListView.onLoadMsg();
			}
		});

	}

	//统一使用onceReadSize
	private int onceReadSize;

	/**
	 * Dispatches by message subtype. 1 and 4 open the image viewer, 113 goes to the file-transfer
	 * plugin, 3 to the short-video handler, and 66 handles internal voice-chat and device custom
	 * messages. Other subtypes do nothing, and positions outside the list are ignored.
	 */
	public void onItemClick(int position, View view) {
		if(position < 0 || position >= chattingDetaiList.size()) {
			return;
		}
		YWMessage msg = chattingDetaiList.get(position);
		if(msg == null){
			return;
		}
		switch (msg.getSubType()) {
			case 1:
			case 4:
			{
				ChattingDetailPresenter.this.onImageMessageClick(view, msg, false);
				break;
			}
			case 113: {
				IXFileTransferPluginKitFactory pluginKitFactory = FileTransferPluginKitFactoryMgr.getInstance().getPluginFactory();
				if (pluginKitFactory != null) {
					final IXFileTransferKit xFileTransferKit = pluginKitFactory.createFileTransferKit();
					if (xFileTransferKit != null) {
						xFileTransferKit.onClickFileTransferItem(msg, this.view, mFragment, mIsMyComputerConv, longUserId, mUserContext, mConversation, false, conversationId);
						if (adapter != null && adapter instanceof ChattingDetailAdapter) {
							((ChattingDetailAdapter) adapter).setReadllyReaded(msg);
						}
					}
				}
				break;
			}
			case 3: {
				// mHasClickedIMVideo is a static guard that blocks a second open while one is in
				// progress. onPause clears it.
				if (!ShortVideoKitProcesser.mHasClickedIMVideo) {
					ShortVideoKitProcesser.mHasClickedIMVideo = true;
					ShortVideoKitProcesser.onClickShortVideoItem(msg, this.view, mFragment, mIsMyComputerConv, longUserId, mUserContext, mConversation, false, conversationId);
					if (adapter != null && adapter instanceof ChattingDetailAdapter) {
        				((ChattingDetailAdapter) adapter).setReadllyReaded(msg);
					}
				}
				break;
			}
			case 66: {
				final YWMessageBody body = msg.getMessageBody();
				if (body instanceof YWCustomMessageBody && ((YWCustomMessageBody) body).isInternalVoiceChatMsg()){
					// The channel id is the random number and the current millis joined by "_".
					// For example, 42 at time 5000 gives "42_5000".
					int randomNum = Math.abs(new Random().nextInt());
					long currentTime = System.currentTimeMillis();
					// The peer contact is looked up by the short id of the conversation id, and
					// only its avatar path is passed on, when the contact is found.
					IYWContact contact = imkit.getContactService().getWXIMContact(AccountUtils.getShortUserID(msg.getConversationId()));

					Intent i = new Intent(context, VoiceChatActivity.class);
					i.putExtra("EXTRA_CALLING_TYPE", 256);
					i.putExtra("EXTRA_CHANNEL_ID",
							randomNum + "_" + currentTime);
					i.putExtra("EXTRA_OPEN_TYPE", 2);
					i.putExtra(EXTRA_VIDEO_CHAT_NICK, imkit.getIMCore().getShowName());
					if(contact != null){
						i.putExtra(EXTRA_VIDEO_CHAT_AvatarUrl, contact.getAvatarPath());
					}
					//目标用户的similarUserId
					i.putExtra("EXTRA_TARGET_ID", msg.getConversationId());
					i.putExtra("user_context", imkit.getUserContext());
					context.startActivity(i);
					// This break leaves the switch, so a voice-chat message never reaches the
					// device-message check below.
					break;
				}
				// Only applies in my-computer conversations. A body that fails to parse as a
				// device message throws JSONException and is ignored. Only device type 2 is
				// converted into an image message and opened in the viewer as a device image.
				if(mIsMyComputerConv && DeviceMsgPProcesser.isQianniuDeviceMsg(msg)){
					try{
						DeviceMsg deviceMsg = DeviceMsgPProcesser.unpackDeviceMessage(msg);
						if(SysUtil.isDebug()){
							WxLog.d("ChattingDetailPresenter@dv","is device custom msg");
						}
						if (deviceMsg.getType() == 2) {
							DeviceMsgKProcesser.createDeviceImageMessage(deviceMsg, (Message) msg);
							onImageMessageClick(view, msg, true);
						}
					} catch (JSONException e) {
						if (SysUtil.isDebug()) {
							WxLog.d("ChattingDetailPresenter@dv", "not device custom msg");
						}
					}
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Asks for storage read permission first and does everything else in the success callback, so
	 * a refused permission does nothing. The right GIF stub is tried first, then the left one if
	 * it is missing or gone; with neither, the click is ignored.
	 */
	private void onImageMessageClick(final View view, final YWMessage msg, final boolean deviceImg){
		WxLog.d(TAG, "onItemClick, msgContent = "
				+ msg.getContent());
		RequestPermissionUtil.requestReadSdCardPermission(mFragment, new com.alibaba.mobileim.channel.event.IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				View imageView = view.findViewById(R.id.right_gif_stub);
				if(imageView==null || imageView.getVisibility()==View.GONE)
					imageView = view.findViewById(R.id.left_gif_stub);
				if (imageView == null) {
					return;
				}
				ChattingDetailPresenter.this.view.hidKeyBoard();
				Intent intent = new Intent(ChattingDetailPresenter.this.context,
					ShowImageActivity.class);
				intent.putExtra("fragmentType", "multiImageViewer");
				intent.putExtra(EXTRA_MYCOMPUTER, mIsMyComputerConv);
				intent.putExtra(EXTRA_LONG_USERID, longUserId);
				intent.putExtra("user_context",ChattingDetailPresenter.this.mUserContext);

				// Prefers the conversation's own id and falls back to the field. When both are
				// empty the viewer is started without a conversation id, and only an error is
				// logged.
				if (!TextUtils.isEmpty(mConversation.getConversationId())) {
					intent.putExtra("conversation_id", mConversation.getConversationId());
				} else if(!TextUtils.isEmpty(conversationId)){
					intent.putExtra("conversation_id", conversationId);
				} else {
					WxLog.e(TAG, "onItemClick: conversationId == null ");
				}
				if(deviceImg){
					intent.putExtra("need_device_img", true);
				}else{
					intent.putExtra("need_device_img", false);
				}
				intent.putExtra("current_message", msg);
				// FLAG_ACTIVITY_SINGLE_TOP reuses a viewer that is already at the top of the task
				// instead of stacking another one.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				ChattingDetailPresenter.this.context.startActivity(intent);
			}

			@Override
			public void onError(int errCode, String errMsg) {

			}

			@Override
			public void onProgress(int progress) {

			}
		});
	}

	/**
	 * 加载更多的
	 */
	//统一使用onceReadSize
	public void loadMoreMsg() {
		// Older messages are added to the same live list and reported through mPresenterResult,
		// whose onProgress and onSuccess pair keeps the scroll position.
		if (mListView != null) {
			mListView.onloadMoreMsg();
		}
		if (mConversation != null) {
			mConversation.getMessageLoader().loadMoreMessage(onceReadSize, mPresenterResult);
		}
	}

	/**
	 * Same as loadMoreMsg, but with a page size chosen by the caller instead of onceReadSize.
	 */
	public void loadMoreMsg(int messageNumPerPage) {
		if (mListView != null) {
			mListView.onloadMoreMsg();
		}
		if (mConversation != null) {
			mConversation.getMessageLoader().loadMoreMessage(messageNumPerPage, mPresenterResult);
		}
	}

	/**
	 * 是否已加载所有消息
	 * @return
	 */
	public boolean isNoMoreMessage() {
		// Only the Conversation class can answer. Any other implementation reports false, so
		// callers keep offering to load more.
		if (mConversation instanceof Conversation) {
			return ((Conversation) mConversation).isNoMoreMessage();
		}
		return false;
	}

    private boolean integratedTribeModule;
	/**
	 * Builds the menu as a list of display labels and lets the aspect fragment add its own. On
	 * click, the chosen label is matched by string equality, so each action is identified by its
	 * resource text rather than by its index. Positions outside the list and null messages do
	 * nothing.
	 */
	protected void showOnItemLongClickDialog(int position, String title, final View v) {
		if(position < 0 || position >= chattingDetaiList.size()) {
			return;
		}
		final YWMessage msg = chattingDetaiList.get(position);
		if(msg == null){
			return;
		}
		List<String> items = new ArrayList<String>();
		// Plain copy is offered for subtype 0. Images get their own copy entry below, once their
		// file is on disk.
		if(msg.getSubType() == 0) {
			items.add(context.getResources().getString(R.string.aliwx_copy));
		}
		if(YWAPI.getYWSDKGlobalConfig().enableCustomExpression() && (msg.getSubType() == 1 || msg.getSubType() == 4)) {
			items.add(context.getResources().getString(R.string.aliwx_add_custom_expression));
		}
		// Speech-to-text is offered only when recognized text exists, automatic recognition is
		// off, and the text is not already shown.
		if(msg.getSubType() == 2) {
			if (!TextUtils.isEmpty(((YWAudioMessageBody)msg.getMessageBody()).getAudioText())
					&& !YWAPI.getYWSDKGlobalConfig().enableAutoRecognizeAudio2Text()
					&& !((YWAudioMessageBody) msg.getMessageBody()).getShowText()) {
				items.add("转文字");
			}

		}

		// For images, copy is offered only after a successful download and when the file exists
		// locally. Subtype 4 is found by the MD5 name of its original-resolution content, subtype
		// 1 by that of its original content.
		if ((msg.getSubType() == 1
				|| msg.getSubType() == 4 )

				&& ((YWImageMessageBody) msg.getMessageBody()).getDownloadState() != null
				&& ((YWImageMessageBody) msg.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.success ){

			File file = null;
			if (msg.getSubType() == 4 ){
				file = new File(StorageConstant.getFilePath(), WXUtil.getMD5FileName(((YWImageMessageBody) msg.getMessageBody()).getContent(YWEnum.ShowImageResolutionType.ORIGINAL_IMAGE)));
			}else{
				file = new File(StorageConstant.getFilePath(), WXUtil.getMD5FileName(((YWImageMessageBody) msg.getMessageBody()).getOriContent()));
			}
			if (file.exists()) {
				items.add(context.getResources().getString(R.string.aliwx_copy));
			}
		}
		if (mWithdrawTimeGap == 0)
		{
			mWithdrawTimeGap = mUserContext.getIMCore().getWxAccount().getInternalConfig().getCommonIntPrefs(context,
					"RevokeMessageTime");
		}
		// Withdraw is offered only while isSupportWithdrawMessage accepts the message, which
		// includes the time window.
		if (isSupportWithdrawMessage(msg))
			items.add(context.getResources().getString(R.string.aliwx_with_draw));
		// Resend appears only for messages still in the init send state that were written by the
		// logged-in user.
		if (msg.getHasSend() == YWMessageType.SendState.init
				&& TextUtils.equals(imkit.getIMCore().getLoginUserId(), msg.getAuthorUserId())) {// 待发送，才显示重新发送消息
			items.add(context.getResources().getString(R.string.aliwx_re_send)); // 重新发送
		}
		if (mConversation.isMessageTimeVisible()) {
			items.add(context.getString(R.string.hide_msg_time));
		} else {
			items.add(context.getString(R.string.show_msg_time));
		}
		items.add(context.getResources().getString(R.string.aliwx_del_message)); // 移除
		// Receive again appears for image or audio messages from other users whose download
		// failed.
		if ((msg.getSubType() == 1 || msg.getSubType() == 2)
				&& ((YWFileMessageBody) msg.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail
				&& !TextUtils.equals(imkit.getIMCore().getLoginUserId(), msg.getAuthorUserId())) {
			items.add(context.getResources().getString(R.string.aliwx_receiver_again)); // 重新接收
		}
		items.add(context.getResources().getString(R.string.aliwx_menu_more));

		// When viewing merged-forward messages, only copy and the time toggle stay; every action
		// that changes or fetches again is removed. remove(Object) drops the first matching label
		// and ignores labels that are not in the list.
		if(isViewMergedForwardMsg()){
			items.remove(context.getResources().getString(R.string.aliwx_del_message));
			items.remove(context.getResources().getString(R.string.aliwx_re_send));
			items.remove(context.getResources().getString(R.string.aliwx_menu_more));
			items.remove(context.getResources().getString(R.string.aliwx_receiver_again));
			items.remove(context.getResources().getString(R.string.aliwx_reload_again));
			items.remove(context.getResources().getString(R.string.aliwx_add_custom_expression));
			items.remove(context.getResources().getString(R.string.aliwx_with_draw));
			items.remove("转文字");
		}

		//新增自定义菜单
		mAspectChattingFragment.onMessageLongClickForShowMenu(mAspectChattingFragment, msg, items);

		final String[] strs = new String[items.size()];
		items.toArray(strs);

		WxAlertDialog.Builder builder = new WxAlertDialog.Builder(context,
			1004, mConversation, msg);
		builder.setTitle(title)
			.setItems(strs, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The aspect hook sees the click first. If it returns true, the click is
					// consumed and none of the built-in actions run.
					if (which < strs.length) {
						if(mAspectChattingFragment.onMessageMenuClick(mAspectChattingFragment, msg, strs[which])){
							WxLog.d(TAG, "onMessageMenuClick return true");
						}else if (context.getResources().getString(R.string.aliwx_del_message).equals(strs[which])) {

							mConversation.getMessageLoader().deleteMessage(msg);
							} else if (context.getResources().getString(R.string.aliwx_with_draw).equals(strs[which])) {
							// The withdraw message goes through sendMsg, so it gets the withdraw
							// callback and the one-time explanation dialog.
							YWMessage wm = YWMessageChannel.createWithdrawMessage(msg);
							sendMsg(wm);
						} else if (context.getResources().getString(R.string.aliwx_re_send).equals(
								strs[which])) {
							resendMsgInternal(msg);
							UTWrapper.controlClick(ChattingFragment.extraUtPageName, "Message_Resend");
						} else if (context.getResources().getString(R.string.aliwx_copy).equals(
							strs[which])) {
							// Text goes to the clipboard as is, but images copy a local file path.
							// Content already under the storage directory is used unchanged;
							// otherwise the path is built as storage dir plus separator plus the
							// MD5 file name of the content.
							UTWrapper.controlClick(ChattingFragment.extraUtPageName, "Message_Copy");
							ClipboardManager cm = (ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
							String content = msg.getMessageBody().getContent();
							switch(msg.getSubType()){
								case 1:
									content = ((YWImageMessageBody)msg.getMessageBody()).getOriContent();
									break;
								case 4:
									content = ((YWImageMessageBody)msg.getMessageBody())
										.getContent(YWEnum.ShowImageResolutionType.ORIGINAL_IMAGE);
									break;
								default:
									break;
							}
							if((!TextUtils.isEmpty(content))){
								if(msg.getSubType() == 1 ||
									msg.getSubType() == 4) {
									//图片复制的是本地原图路径
									if(content.startsWith(StorageConstant.getFilePath())) {
										cm.setText(content);
									}else {
										String path = StorageConstant.getFilePath() + File.separator+ WXUtil.getMD5FileName(content);
										if (new File(path).exists()) {
											cm.setText(path);
										} else {
											try {
												cm.setText(path);
											} catch (NullPointerException ex) {
												ex.printStackTrace();
											} catch (IllegalStateException ex) {
												ex.printStackTrace();
											}
										}
									}
								}else {
									try {
										cm.setText(content);
									}catch(NullPointerException ex){
										ex.printStackTrace();
									} catch(IllegalStateException ex){
										ex.printStackTrace();
									}
								}
							}
						} else if (context.getResources().getString(R.string.aliwx_receiver_again).equals(
								strs[which])
								|| context.getResources().getString(R.string.aliwx_reload_again).equals(
										strs[which])) {
							// Setting the image or audio download state back to init and redrawing
							// with async load lets the row load the attachment again.
							if (msg.getSubType() == 1) {
								((YWImageMessageBody) msg.getMessageBody())
									.setHasDownload(YWMessageType.DownloadState.init);
							} else if (msg.getSubType() == 2) {
								((YWAudioMessageBody) msg.getMessageBody())
									.setHasDownload(YWMessageType.DownloadState.init);
							}
							adapter.notifyDataSetChangedWithAsyncLoad();
						} else if (context.getString(R.string.hide_msg_time).equals(strs[which])
							|| context.getString(R.string.show_msg_time).equals(strs[which])) {
							// Flips the conversation-wide time visibility. Only the show direction
							// is counted in the analytics call.
							mConversation.setMessageTimeVisible(!mConversation.isMessageTimeVisible());
							if (context.getString(R.string.show_msg_time).equals(strs[which])) {
								UTWrapper.controlClick(mPageName, "Message_ViewTime");
							}
						} else if (context.getResources().getString(R.string.aliwx_menu_more).equals(
								strs[which])) {//进入多选模式
							// Starts multi-select with the pressed message already selected, and
							// hides message times. setMessageTimeVisible notifies the adapter
							// through the listener set in setAdapter, so a direct redraw is needed
							// only when times are already hidden.
							if (adapter != null && adapter instanceof ChattingDetailAdapter) {
								UTWrapper.controlClick(mPageName, "SelectTribesTransfer");
								((ChattingDetailAdapter) adapter).getSelectedList().add(msg);
								((ChattingDetailAdapter) adapter).setSelectMode(true);
								//隐藏消息时间
								if (mConversation.isMessageTimeVisible()) {
									mConversation.setMessageTimeVisible(false);
								} else {
									adapter.notifyDataSetChanged();
								}
							} else {
								WxLog.e(TAG, "onClick: unsupported adapter ");
							}
						} else if(context.getResources().getString(R.string.aliwx_add_custom_expression).equals(strs[which])) {
							saveCustomExpression(msg);
						}else if ("转文字".equals(strs[which])){
							((YWAudioMessageBody) msg.getMessageBody()).setShowText(true);
							((Conversation)mConversation).updateToDB((Message)msg);
							adapter.notifyDataSetChanged();
						}
					}
				}
			});
		builder.setNegativeButton(context.getResources().getString(R.string.aliwx_cancel),
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

		AlertDialog menuDlg = builder.create();
		menuDlg.show();
	}

	/**
	 * Rejects images over 2 MB (1024*1024*2 = 2,097,152 bytes) with a toast. Otherwise it hands
	 * the message to the expression plugin, if one is registered. On success it broadcasts
	 * UPDATE_CUSTOM_EXPRESSION_ACTION locally so listeners can refresh.
	 */
	public void saveCustomExpression(YWMessage ywMessage) {
		if(((YWImageMessageBody)ywMessage.getMessageBody()).getFileSize() > 1024*1024*2) {
			IMNotificationUtils.getInstance().showToast("表情大小不能超过2M", context);
		}else {
			IXExpressionPkgPluginKitFactory pluginKitFactory = ExpressionPkgPluginKitFactoryMgr.getInstance().getPluginFactory();
			if (pluginKitFactory != null) {
				UTWrapper.controlClick("", "Expression_AddToExpression");
				pluginKitFactory.createExpressionPkgKit().saveCustomExpressions(context, imkit.getIMCore().getWxAccount(), ywMessage,
						new IWxCallback() {
							@Override
							public void onSuccess(Object... result) {
								IMNotificationUtils.getInstance().showToast(context, "已添加");
								LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(
										UPDATE_CUSTOM_EXPRESSION_ACTION));
							}

							@Override
							public void onError(int errCode, String description) {
								IMNotificationUtils.getInstance().showToast(context, description);
							}

							@Override
							public void onProgress(int progress) {
							}
						});
			}
		}
	}

	/**
	 * 检查消息是否支持撤回
	 * @param msg
	 */
	private boolean isSupportWithdrawMessage(YWMessage msg)
	{
		// Withdraw needs the feature enabled for this account, a message already sent, a subtype
		// other than 65 and 227, and an age within mWithdrawTimeGap seconds of server time. For
		// example, server time 1,000,130,000 ms is 1,000,130 s, so a message at 1,000,000 s is 130
		// s old and fails the default 120 s window.
		int msgType = msg.getSubType();
		if (YWAPI.getYWSDKGlobalConfig().enableWithdrawMessage(mUserContext.getLongUserId())
				&& msg.getHasSend() == YWMessageType.SendState.sended
				&& msgType != 65
				&& msgType != 227
				&& (imkit.getIMCore().getServerTime() / 1000) - msg.getTime() <= mWithdrawTimeGap)
			return true;
		else {
			return false;
		}
	}

	/**
	 * Clears the top conversation id set in initConversation and onResume, marks read any messages
	 * that arrived meanwhile, and lets short-video clicks work again.
	 */
	public void onPause() {
		imkit.setTopConversationId("");
		int unreadCount=0;
		if(mConversation!=null) {
			unreadCount = mConversation.getUnreadCount();
		}
		if(unreadCount>0) {
			mConversationManager.markReaded(mConversation);
		}
		ShortVideoKitProcesser.mHasClickedIMVideo = false;
	}

	/**
	 * 清除聊天
	 */
	public void initClearMsgDialog() {
		WxAlertDialog.Builder builder = new WxAlertDialog.Builder(context,
			1008, null, null);
		builder.setMessage("清空的消息再次漫游时不会出现。你确定要清空聊天消息吗？");
		builder.setCancelable(false)
			.setPositiveButton(R.string.aliwx_confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					if (mConversation != null) {
						mConversation.getMessageLoader().deleteAllMessage();
					}
				}
			}).setNegativeButton(R.string.aliwx_cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private NetWorkState mNetWork;
	private int mUnreadMsgCountWhenInit;
	private final YWIMKit imkit;

	/**
	 * 重新接收消息
	 * @param msg
	 */
	public void regetMsg(final YWMessage msg) {
		// Asks before fetching a failed attachment again. Confirm resets the image, audio or video
		// download state to init and redraws; other subtypes are only redrawn. The dialog is shown
		// only while the activity is not finishing.
		WxAlertDialog.Builder builder = new WxAlertDialog.Builder(context,
			1006, null, null);
		builder.setTitle(R.string.aliwx_receiver_again).setCancelable(false)
			.setNegativeButton(R.string.aliwx_cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			}).setPositiveButton(R.string.aliwx_confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (msg.getSubType() == 1) {
						((YWImageMessageBody) msg.getMessageBody())
							.setHasDownload(YWMessageType.DownloadState.init);
					} else if (msg.getSubType() == 2) {
						((YWAudioMessageBody) msg.getMessageBody())
							.setHasDownload(YWMessageType.DownloadState.init);
					} else if (msg.getSubType() == 3) {
						((YWVideoMessageBody) msg.getMessageBody())
							.setHasDownload(YWMessageType.DownloadState.init);
					}

					adapter.notifyDataSetChangedWithAsyncLoad();
				}
			});
		AlertDialog dialog = builder.create();
		if(!context.isFinishing() && !dialog.isShowing()){
			dialog.show();
		}
	}

	/**
	 * 重新发送消息
	 * @param msg
	 */
	public void resendMsg(final YWMessage msg) {
		// The title reflects the message state: resend for unsent or failed messages, re-sync for
		// failed downloads, and in-progress or finished titles for messages being sent or already
		// sent. Confirm repeats the same checks to choose between resending and resetting the
		// download.
		WxAlertDialog.Builder builder = new WxAlertDialog.Builder(context,
			1005, null, null);
		if (msg != null
			&& (msg.getHasSend() == YWMessageType.SendState.init || msg.getHasSend() == YWMessageType.SendState.failed)) {
			builder.setTitle(R.string.aliwx_re_send_msg);
		} else if (msg.getSubType() == 1
			&& ((YWImageMessageBody) msg.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail) {
			builder.setTitle(R.string.aliwx_re_sync_msg);
		} else if (msg.getSubType() == 2
			&& ((YWAudioMessageBody) msg.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail) {
			builder.setTitle(R.string.aliwx_re_sync_msg);
		} else if (msg.getSubType() == 3
			&& ((YWVideoMessageBody) msg.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail) {
			builder.setTitle(R.string.aliwx_re_sync_msg);
		} else if (msg.getHasSend() == YWMessageType.SendState.sending) {
			builder.setTitle(R.string.aliwx_re_sync_msg_ing);
		} else if (msg.getHasSend() == YWMessageType.SendState.sended) {
			builder.setTitle(R.string.aliwx_re_sync_msg_finish);
		}

		builder.setCancelable(false)
			.setNegativeButton(R.string.aliwx_cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			}).setPositiveButton(R.string.aliwx_confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (msg != null
						&& (msg.getHasSend() == YWMessageType.SendState.failed || msg.getHasSend() == YWMessageType.SendState.init)) {
						// 发送消息
						resendMsgInternal(msg);
					} else if (msg.getSubType() == 1
						&& ((YWImageMessageBody) msg.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail) {
						((YWImageMessageBody) msg.getMessageBody())
							.setHasDownload(YWMessageType.DownloadState.init);
						adapter.notifyDataSetChangedWithAsyncLoad();
					} else if (msg.getSubType() == 2
						&& ((YWAudioMessageBody) msg.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail) {
						((YWAudioMessageBody) msg.getMessageBody())
							.setHasDownload(YWMessageType.DownloadState.init);
						adapter.notifyDataSetChangedWithAsyncLoad();
					} else if (msg.getSubType() == 3
						&& ((YWVideoMessageBody) msg.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail) {
						((YWVideoMessageBody) msg.getMessageBody())
							.setHasDownload(YWMessageType.DownloadState.init);
						adapter.notifyDataSetChangedWithAsyncLoad();
					}
				}
			});
		AlertDialog dialog = builder.create();
		if(!dialog.isShowing()){
			dialog.show();
		}
	}

	/**
	 * Picks a SendMessageResult that remembers the pre-send content for images (1), GIFs (4),
	 * video frames (3) and withdraw messages (65360), so upload progress and cache moves can
	 * follow the URL change. Other messages get a plain result. The message is then sent through
	 * the conversation's sender.
	 */
	public void sendMsg(YWMessage msg) {
		if (null != msg && null != msg.getMessageBody()) {
			LogHelper.i("im@msgsend","[MsgSend-sendMsg]开始发送消息：msgId = " + msg.getMsgId());
			LogHelper.d("im@msgsend", "[MsgSend-sendMsg]start send  message type " + msg.getSubType());
		}
		IWxCallback callback = null;
		if (msg.getSubType() == 1) {
			callback = new SendMessageResult(msg.getMessageBody().getContent(), msg);
		} else if (msg.getSubType() == 3) {
			callback = new SendMessageResult(((YWVideoMessageBody) msg.getMessageBody()).getFramePic(), msg);
		}else if (msg.getSubType() == 4) {
			callback = new SendMessageResult(msg.getMessageBody().getContent(), msg);
		}
		else if (msg.getSubType() == 65360) {
			callback = new SendMessageResult(msg.getMessageBody().getContent(), msg);
		} else {
			callback = new SendMessageResult();
		}

		if(msg.getSubType() == 0) {
			Map<String,String> map = new HashMap<>();
			map.put("event","SendMessage");
		}else if(msg.getSubType() == 2) {
			Map<String,String> map = new HashMap<>();
			map.put("event","SendAudioMessage");
		}else if(msg.getSubType() == 1) {
			Map<String,String> map = new HashMap<>();
			map.put("event","SendPicture");
		}else if(msg.getSubType() == 4) {
			Map<String,String> map = new HashMap<>();
			map.put("event","SendGif");
		}else if(msg.getSubType() == 3) {
			Map<String,String> map = new HashMap<>();
			map.put("event","SendVideo");
		} else if (msg.getSubType() == 67) {
			Map<String,String> map = new HashMap<>();
			map.put("event","SendAutoReply");
		}

		mConversation.getMessageSender().sendMessage(msg, 120, callback);
        //如果是消息撤回，引导一次即可
		if (msg.getSubType() == 65360 ) {
			if (FirstTimeUtil.isFirstTimeAfterInstallation(FirstTimeUtil.FirstTimeAction.WITHDRAW_MESSAGE)) {
				showInfoDialog("功能说明",
						String.format("你可以撤回%d分钟内发送的消息(部分旧版千牛不支持该功能)", (mWithdrawTimeGap / 60)));
			}
		}
	}

	/**
	 * Created once and then reused. Later calls only replace the message, so the title from the
	 * first call stays.
	 */
	private AlertDialog alertInfoDialog;

	/**
	 * Does nothing once the activity is finishing, so no dialog is attached to a closing window.
	 */
	public void showInfoDialog(String title, String msg) {
		if(context == null || context.isFinishing())
			return;

		if (alertInfoDialog == null) {
			int type = 1009;
			int btnText = R.string.aliwx_confirm;

			alertInfoDialog = new WxAlertDialog.Builder(context, type, null, null)
					.setTitle(title)
					.setMessage(msg)
					.setPositiveButton(btnText,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
					.create();
		} else {
			alertInfoDialog.setMessage( msg);
		}
		alertInfoDialog.show();
	}
	// 重新发送消息
	public void reSendMessage(YWMessage message) {
		// Chooses the callback the same way as sendMsg, except withdraw messages get a plain
		// result. Sends again through the conversation's reSendMsg.
		IWxCallback Callback = null;
		if (message.getSubType() == 1) {
			Callback = new SendMessageResult(message.getMessageBody().getContent(), message);
		} else if (message.getSubType() == 3) {
			Callback = new SendMessageResult(((YWVideoMessageBody) message.getMessageBody()).getFramePic(), message);
		}else if (message.getSubType() == 4) {
			Callback = new SendMessageResult(message.getMessageBody().getContent(), message);
		}else {
			Callback = new SendMessageResult();
		}
		mConversation.reSendMsg(message, 120, Callback);
	}

	/**
	 * Sends a message whose media is already uploaded through Conversation and redraws on every
	 * callback. mConversation must be a Conversation instance.
	 */
	public void reallySendMsg(YWMessage message) {
		IWxCallback callback = new IWxCallback() {

			@Override
			public void onSuccess(Object... result) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(int code, String info) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onProgress(int progress) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		};
		((Conversation) mConversation).reallySendMessage(message, callback);
	}

	// 发送消息失败：上传视频失败
	public void failSendMsg(YWMessage message) {
		// Marks the message failed with code 33 and INFO_UPLOAD_FAIL. Only the error callback
		// redraws the list.
		IWxCallback callback = new IWxCallback() {

			@Override
			public void onSuccess(Object... result) {
			}

			@Override
			public void onError(int code, String info) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onProgress(int progress) {
			}
		};
		((Conversation) mConversation).failSendMsg(message, callback, 33, INFO_UPLOAD_FAIL);
	}

	public void sendGoodsUrlMessage(String url) {
		sendMsg(YWMessageChannel.createTextMessage(url));
	}

	/**
	 * preViewContent is the content the message had when sent, and getPicUrl reads its current
	 * content. Broadcasting both lets receivers match a row across the upload, and
	 * updateBitmapCache moves cached bitmaps to the new key.
	 */
	protected class SendMessageResult implements IWxCallback {
		private String preViewContent;
		private YWImageMessageBody mImageMessage = null;
		private YWMessage mMessage;

		protected SendMessageResult() {
			super();
		}

		protected SendMessageResult(YWMessage message) {
			mMessage = message;
		}

		protected SendMessageResult(String oldContent, YWMessage msg) {
			super();
			preViewContent = oldContent;
			mMessage = msg;
			// Only image bodies feed the original-image tag. Video and other bodies leave
			// mImageMessage null.
			if (msg.getMessageBody() instanceof YWImageMessageBody) {
				mImageMessage = (YWImageMessageBody) msg.getMessageBody();
			} else if (msg.getMessageBody() instanceof YWVideoMessageBody) {
				mImageMessage = null;
			}
		}

		/**
		 * Images and GIFs use the message content, video uses the frame picture. Every other
		 * subtype returns null, which suppresses all upload broadcasts for that message.
		 */
		private String getPicUrl() {
			if (mMessage != null) {
				//圖片
				if (mMessage.getSubType() == 1) {
					return mMessage.getContent();
				//視頻
				} else if (mMessage.getSubType() == 3) {
					return ((YWVideoMessageBody) mMessage.getMessageBody()).getFramePic();
				//gif表情
				} else if (mMessage.getSubType() == 4) {
					return mMessage.getContent();
				}
			}
			return null;
		}

		public void updateBitmapCache() {
			ChattingDetailPresenter.updateBitmapCache(preViewContent, getPicUrl());
		}

		private void generateHasOriginalImageTag() {
			if (mImageMessage != null) {
				OriginalImageRelatedProcesser.generateTagHasOriginalImageFile(mImageMessage.getContent(YWEnum.ShowImageResolutionType.ORIGINAL_IMAGE));
			}
		}

		@Override
		public void onSuccess(Object... arg0) {
			LogHelper.i("im@msgsend", "发送消息成功！");
			LogHelper.d("im@msgsend", "send message success！");

			//撤回的是文件传输消息时，需要删除中转站的文件
			if (mMessage != null && mMessage.getSubType() == 65360
					&& ((Message) mMessage).getOriginalMsgType() == 113) {
				String memTempString = ((Message) mMessage).getMemTempString();
				if (!TextUtils.isEmpty(memTempString)) {
					final FileTransferMsg ftm = new FileTransferMsg();
					// The relay file is deleted only when unpackData returns 0. If the core plugin
					// is missing, the code throws in debug builds and otherwise does nothing.
					if (ftm.unpackData(memTempString) == 0) {
						IXFileTransferPluginCoreFactory coreFactory = FileTransferPluginCoreFactoryMgr.getInstance().getPluginFactory();
						if (coreFactory != null) {
							coreFactory.createFileTransferCore().deleteFile(mUserContext.getIMCore().getWxAccount().getWXContext(),  ftm.getNodeId(), ftm.getParentId(), ftm.getNodeName(),
									ftm.getNodeSize(), ftm.getNodeType(), ftm.getMd5(), new IWxCallback() {
										@Override
										public void onSuccess(Object... result) {
											WxLog.d(TAG, "delete success:" + ftm.getNodeName());
										}

										@Override
										public void onError(int errCode, String description) {
											WxLog.d(TAG, "delete onError:" + errCode + "," + description);
										}

										@Override
										public void onProgress(int progress) {

										}
									});
						} else {
							if (SysUtil.isDebug()) {
								throw new RuntimeException(FileTransferPluginCoreFactoryMgr.getInstance()
										.getPluginNotFoundHint());
							}
						}
					}
				}
			}

			// Only messages with a picture URL broadcast. Video uses its own action with status
			// success, subtype 67 sends nothing, and others send the old and new URLs with result
			// true.
			if (getPicUrl() != null) {
				if (mMessage.getSubType() == 3) {
					Intent intent = new Intent(UPLOAD_VIDEO_PROGRESS_RESULT_ACTION);
					intent.putExtra(CURRENT_UPLOAD_URL, getPicUrl());
					intent.putExtra(UPLOAD_VIDEO_STATUS, UPLOAD_VIDEO_STATUS_SUCCSESS);
					intent.putExtra(CURRENT_UPLOAD_MSGID, mMessage.getMsgId());
					LocalBroadcastManager.getInstance(YWChannel.getApplication()).sendBroadcast(intent);
				}else {
					if (mMessage.getSubType() == 67) {
						//自动回复的消息不需要通知功能侧
					}else {
						Intent intent = new Intent(UPLOAD_PROGRESS_RESULT_ACTION);
						intent.putExtra(PRE_UPLOAD_URL, preViewContent);
						intent.putExtra(CURRENT_UPLOAD_URL, getPicUrl());
						intent.putExtra(UPLOAD_RESULT, true);
						intent.putExtra(CURRENT_UPLOAD_MSGID, mMessage.getMsgId());
						LocalBroadcastManager.getInstance(YWChannel.getApplication()).sendBroadcast(intent);
					}
				}
			}
			// 更新缓存的图片的url
			updateBitmapCache();
			// Marks the uploaded original-resolution content as having an original image file.
			// Only image messages reach this.
			generateHasOriginalImageTag();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

		}

		@Override
		public void onError(int errorCode, String arg1) {
			// -4 is logged as a connection failure. 1003 with a non-empty description also shows
			// the description in the info dialog.
			if (errorCode == -4) {
				LogHelper.i("im@msgsend", "发送消息失败,未能连接到服务器，请确认网络是否正常");
			} else {
				LogHelper.i("im@msgsend", "发送消息失败,错误码： " + errorCode + " 错误信息：" + arg1);
			}
			if(errorCode == 1003 && !TextUtils.isEmpty(arg1)){
				 //显示提示信息
				showInfoDialog("提示",arg1);
			}
			LogHelper.d("im@msgsend", "send message fail！ code=" + errorCode + " info=" + arg1);
			if (getPicUrl() != null) {
				if (mMessage.getSubType() == 3) {
					Intent intent = new Intent(UPLOAD_VIDEO_PROGRESS_RESULT_ACTION);
					intent.putExtra(CURRENT_UPLOAD_URL, getPicUrl());
					intent.putExtra(UPLOAD_VIDEO_STATUS, UPLOAD_VIDEO_STATUS_FAIL);
					intent.putExtra(CURRENT_UPLOAD_MSGID, mMessage.getMsgId());
					LocalBroadcastManager.getInstance(YWChannel.getApplication()).sendBroadcast(intent);
				} else {
					Intent intent = new Intent(UPLOAD_PROGRESS_RESULT_ACTION);
					intent.putExtra(CURRENT_UPLOAD_URL, getPicUrl());
					intent.putExtra(UPLOAD_RESULT, false);
					intent.putExtra(CURRENT_UPLOAD_MSGID, mMessage.getMsgId());
					LocalBroadcastManager.getInstance(YWChannel.getApplication()).sendBroadcast(intent);
				}
				// For picture messages, error 206 with a description adds that text to the chat as
				// a local system message through sendMsg.
				if(errorCode == 206 && !TextUtils.isEmpty(arg1)){
					YWMessage tipMsg = YWMessageChannel.createLocalSystemMessage(arg1);
					if(tipMsg != null) {
						sendMsg(tipMsg);
					}
				}
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

		}

		@Override
		public void onProgress(int progress) {
			// Moves the cached bitmap as soon as the URL differs from the preview content, so the
			// row keeps its picture under the new key during the upload. Video progress uses its
			// own action with status doing.
			String picUrl = getPicUrl();
			if(picUrl != null && !picUrl.equals(preViewContent) && !TextUtils.isEmpty(picUrl)) {
				updateBitmapCache();
			}
			if (getPicUrl() != null) {
				if (mMessage.getSubType() == 3) {
					Intent intent = new Intent(UPLOAD_VIDEO_PROGRESS_RESULT_ACTION);
					intent.putExtra(CURRENT_UPLOAD_URL, getPicUrl());
					intent.putExtra(UPLOAD_VIDEO_STATUS, UPLOAD_VIDEO_STATUS_DOING);
					intent.putExtra(CURRENT_UPLOAD_PROGRESS, progress);
					intent.putExtra(CURRENT_UPLOAD_MSGID, mMessage.getMsgId());
					LocalBroadcastManager.getInstance(YWChannel.getApplication()).sendBroadcast(intent);
				} else {
					Intent intent = new Intent(CURRENT_UPLOAD_PROGRESS_ACTION);
					intent.putExtra(PRE_UPLOAD_URL, preViewContent);
					intent.putExtra(CURRENT_UPLOAD_URL, getPicUrl());
					intent.putExtra(CURRENT_UPLOAD_PROGRESS, progress);
					intent.putExtra(CURRENT_UPLOAD_MSGID, mMessage.getMsgId());
					LocalBroadcastManager.getInstance(YWChannel.getApplication()).sendBroadcast(intent);
				}
			}
		}

	}

	/**
	 * Refuses with a toast when there is no network or the account is not logged in. Otherwise,
	 * custom messages (66) without extra info get a transparent-flag entry. Subtype 65 template
	 * messages carrying a "hongbao_id" are resent by HongbaoManager. All other messages go to the
	 * aspect hook first, and then to the short-video case or reSendMessage.
	 */
	public void resendMsgInternal(YWMessage msg) {
		if (mNetWork.isNetWorkNull()) {
			IMNotificationUtils.getInstance().showToast(R.string.aliwx_net_null, context);
		} else if (imkit.getAccount().getLoginState() != YWLoginState.success){
			IMNotificationUtils.getInstance().showToast(R.string.aliwx_server_unconnected, context);
		} else {
			//自定义消息补充透传标记
			if (msg instanceof Message) {
				Message msg1 = (Message) msg;
				if(msg1.getSubType() == 66&&(msg1.getMsgExInfo() == null || msg1.getMsgExInfo().size()==0)){
					YWMessageBody body = msg1.getMessageBody();
					if (body instanceof YWCustomMessageBody) {
						msg1.setMsgExInfo("cstmMsgTrans",String.valueOf(((YWCustomMessageBody) body).getTransparentFlag()));
					}
				}
			}
			// The list is redrawn before the resend starts.
			adapter.notifyDataSetChanged();
			boolean isHongbao = (msg.getSubType() == 65
					&& msg instanceof TemplateMessage
					&& !TextUtils.isEmpty(((TemplateMessage) msg).getExtraValue("hongbao_id")));
			if (!isHongbao) {
				if(!mAspectChattingFragment.onResendMessage(mFragment,msg,mConversation)){
					if (msg.getSubType() == 3
							&& ((Message) msg).getLocalMessageFromType() != null
							&& ((Message) msg).getLocalMessageFromType()
							.equals("STVideo")) {
						String previewPath = ((Message) msg).getPic();
						String localPath = ((Message) msg).getResource();
						// Both the preview and the video must already be http URLs for the message
						// alone to be sent again. A local path in either one triggers a full
						// upload of the video and its first frame.
						boolean isCloudUrl = previewPath.startsWith("http")
								&& localPath.startsWith("http");
						if (isCloudUrl) {
							// 是云上的短视频：不需要重传视频，只需要重发视频消息。
							reallySendMsg(msg);
						} else {
							// 是本地缓存的短视频：只需要重新上传视频和第一帧图片。
							ShortVideoKitProcesser.startReUploadVideo(msg.getMsgId(), previewPath, localPath);
						}
					} else {
						reSendMessage(msg);
					}
				}
			} else {
				try{
					IWxCallback callback = new IWxCallback() {

						@Override
						public void onProgress(int prg) {
						}

						@Override
						public void onError(int code, String info) {
						}

						@Override
						public void onSuccess(Object... arg0) {
							// Success marks the message sent, saves it, and redraws on the main
							// handler. Errors and progress are ignored.
							handler.post(new Runnable() {

								@Override
								public void run() {
									Message msg1 = (Message) msg;
									msg1.setHasSend(YWMessageType.SendState.sended);
									if (mConversation instanceof Conversation) {
										((Conversation) mConversation).updateToDB(msg1);
									}
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}

								}
							});
						}
					};
					if (imkit != null && imkit.getIMCore() != null && imkit.getIMCore().getWxAccount() != null) {
					 	HongbaoManager.getInstance().resendHongbaoMsg(imkit.getIMCore().getWxAccount(), msg, callback);
					}
				}catch(Throwable e){
					WxLog.e(TAG, e.getMessage(), e);
				}
			}
		}

	}

	static int testValue = 0;
	private EServiceContact mEserviceContact;

	/**
	 * Copies a bitmap cached under oldUrl to newUrl in memory. On disk it does the same only when
	 * a non-http key becomes an http one, and if the plain key misses it tries both keys with an
	 * "r" suffix: local key P and remote key U become Pr and Ur. A null newUrl returns at once.
	 */
	public static void updateBitmapCache(String oldUrl, String newUrl) {
		if (newUrl == null) {
			return;
		}

		/**
		 * 更新内存缓存
		 */
		IMBitmapCache cache = IMBitmapCache.getInstance(2);

		if (cache != null) {
			Bitmap bitmap = cache.get(oldUrl);
			WxLog.d(TAG, "get bitmapCache pre" + oldUrl);
			if (bitmap != null) {
				cache.save(newUrl, bitmap);
				WxLog.d(TAG, "get bitmapCache after" + newUrl);
			}
		}

		/**
		 * 更新磁盘缓存
		 */
		if (!TextUtils.isEmpty(oldUrl) && !TextUtils.isEmpty(newUrl) && !oldUrl.equals(newUrl)
				&& !oldUrl.startsWith("http") && newUrl.startsWith("http")) {

			// 缩略图缓存在原地址下，或在带"r"后缀的地址下
			IMImageCache imageCache = IMImageCache.findOrCreateCache(
					YWChannel.getApplication(),
					StorageConstant.getFilePath());

			if (imageCache != null) {
				// The plain key is tried first. The "r" variant is tried only when it misses, and
				// newUrl gets the suffix only when that bitmap is found.
				Bitmap bitmap = imageCache.getBitmap(oldUrl);
				if(bitmap != null){
					imageCache.putBitmap(newUrl, bitmap);
					if(IMChannel.DEBUG) {
						WxLog.d("ChattingDetailPresenter@OriginalPic", " [leftRightTheSame] picSendThreadCached thumbnail pic update before! url = " + oldUrl);
					}
					if(IMChannel.DEBUG) {
						WxLog.d("ChattingDetailPresenter@OriginalPic", " [leftRightTheSame] picSendThreadCached thumbnail pic update after! url = " + newUrl);
					}
				}else{
						oldUrl += "r";
						bitmap = imageCache.getBitmap(oldUrl);
						if(bitmap != null){
							newUrl += "r";
							imageCache.putBitmap(newUrl, bitmap);
							if(IMChannel.DEBUG) {
								WxLog.d("ChattingDetailPresenter@OriginalPic", " [right] picSendThreadCached thumbnail pic update before! url = " + oldUrl);
							}
							if(IMChannel.DEBUG) {
								WxLog.d("ChattingDetailPresenter@OriginalPic", " [right] picSendThreadCached thumbnail pic update after! url = " + newUrl);
							}
						}
				}
			}
		}
	}

	/**
	 * When the adapter is a ChattingDetailAdapter, mConversation must already be a non-null
	 * Conversation, so this runs after initView. The adapter then receives time-visibility
	 * changes, and onDestroy unregisters it.
	 */
	public void setAdapter(IWwAsyncBaseAdapter adapter) {
		this.adapter = adapter;
		if (adapter instanceof ChattingDetailAdapter) {
			((Conversation) mConversation)
					.setMessageTimeVisibilityChangeListener((ChattingDetailAdapter) adapter);
		}
	}

	/**
	 * Undoes the registrations made in initConversation and setAdapter. The tribe presenter is
	 * destroyed only when the message loader is present.
	 */
	public void onDestroy() {
		if (mConversation != null) {
			if (mConversation.getMessageLoader() != null) {
			mConversation.getMessageLoader().removeMessageListener(
				mModelListener);
				if(mXTribeChattingDetailPresenterImpl!=null){
					mXTribeChattingDetailPresenterImpl.onDestroy();
				}
			}

			if (mConversation.getMessageSender() != null) {
				((YWSecurityMessageSender) mConversation.getMessageSender())
					.removeSecurityListener(mSecurityListener);
			}
			// 清空ChattingDetailAdapter中mConversation引用
			((Conversation) mConversation)
				.setMessageTimeVisibilityChangeListener(null);
		}
	}

	/**
	 * Sets the top conversation id again after onPause cleared it.
	 */
	public void onResume() {
		// 标记正在阅读
		imkit.setTopConversationId(conversationId);
	}

	public void setLastVisible(boolean visible) {
		this.isLastVisible = visible;
	}

	public void onSetConversationTop() {
		if (mConversation != null) {
			mConversationManager.setTopConversation(mConversation);
		}
	}

	/**
	 * Scrolls to the end only while the last row is visible, like incoming messages do.
	 */
	public void scollListToPosition() {
		if (isLastVisible) {
			mListView.scollListToPosition(chattingDetaiList.size());
		}
	}

	/**
	 * Pending focus item and message type, set by setTradeFocusMsg and used by
	 * showTradeFocusMessage after a load. An empty item id means nothing is pending.
	 */
	private String tradeFocusItemId;
	private int tradeFocusMsgType;

	public void setTradeFocusMsg(String tradeFocusItemId, int tradeFocusMsgType) {
		this.tradeFocusItemId = tradeFocusItemId;
		this.tradeFocusMsgType = tradeFocusMsgType;
	}

	public void resetTradeFocusMsg() {
		tradeFocusItemId = "";
		tradeFocusMsgType = 0;
	}

	private Message mTradeFocusMsg;

	private IMessage getTradeFocusMsgToSend() {
		if (mTradeFocusMsg != null) {

			if (mTradeFocusMsg.getSubType() == 56) {
				return null;
			}

			int msgCount = chattingDetaiList.size();
			if (msgCount > 0) {
				for (int i = msgCount - 1; i >= 0; i--) {
					YWMessage msg = chattingDetaiList.get(i);
					if (msg.getSubType() == 9) {
						if (msg.getHasSend() != YWMessageType.SendState.sended) {
							continue;
						}

						String mFocusId = msg.getMessageBody().getContent();
						String msgId = mTradeFocusMsg.getContent();
						if (!mFocusId.equals(msgId)) {
							return mTradeFocusMsg;
						} else {
							return null;
						}
					}
				}
				return mTradeFocusMsg;

			}

		}

		return null;
	}


	/**
	 * Runs after each successful load. With no latest message it always sends the focus message.
	 * Otherwise it sends only when the aspect fragment forces it, or when the newest message
	 * differs in subtype or content from the pending one. Both sending paths clear the pending
	 * request, so one request is sent once; on success the list scrolls to the bottom, which
	 * requires mFragment to be a ChattingFragment.
	 */
	private void showTradeFocusMessage() {
		if (!TextUtils.isEmpty(tradeFocusItemId)) {
			YWMessage msg = mConversation.getLastestMessage();
			if (msg == null) {
				// The timestamp is server time in seconds, from milliseconds divided by 1000.
				mTradeFocusMsg = (Message) YWMessageChannel.createTradeFocusMessage(
					tradeFocusItemId,
					imkit.getIMCore().getLongLoginUserId(),
					conversationId, tradeFocusMsgType,
						imkit.getAccount().getServerTime() / 1000);

				if (mConversation != null) {
					mConversation.getMessageSender().sendMessage(mTradeFocusMsg, 120, new IWxCallback() {
						@Override
						public void onSuccess(Object... result) {
							((ChattingFragment) mFragment).scrollToBottom(true);
						}

						@Override
						public void onError(int errorCode, String description) {

						}

						@Override
						public void onProgress(int progress) {

						}
					});

				}
				resetTradeFocusMsg();

			} else {
				if (mAspectChattingFragment.enableCustomFocusAdvice() || msg.getSubType() != tradeFocusMsgType
						|| !msg.getMessageBody().getContent().equals(tradeFocusItemId)) {
					//重新发一条焦点信息
					mTradeFocusMsg = (Message) YWMessageChannel.createTradeFocusMessage(
							tradeFocusItemId,
							imkit.getIMCore().getLoginUserId(),
							conversationId, tradeFocusMsgType,
						imkit.getAccount().getServerTime() / 1000);
					resetTradeFocusMsg();

					if (mConversation != null) {
						mConversation.getMessageSender().sendMessage(mTradeFocusMsg, 120, new IWxCallback() {
							@Override
							public void onSuccess(Object... result) {
								((ChattingFragment) mFragment).scrollToBottom(true);
							}

							@Override
							public void onError(int errorCode, String description) {

							}

							@Override
							public void onProgress(int progress) {

							}
						});
					}
				}
			}
		}
	}

	public boolean getIsConversationFirstCreated() {
		return mIsConversationFistCreated;
	}

	public boolean isLastVisible() {
		return isLastVisible;
	}

	public boolean isMyComputerConv() {
		return mIsMyComputerConv;
	}

	public AspectChattingFragment getmAspectChattingFragment(){
		return mAspectChattingFragment;
	}

	/**
	 * Affects only the shared callback used by first and later page loads. The specific-time load
	 * uses its own instance.
	 */
	public void setScroll(boolean scroll) {
		if (mPresenterResult != null) {
			mPresenterResult.setScroll(scroll);
		}
	}

	/**
	 * Asks the server which account should serve this chat when the contact carries parameters; an
	 * empty map stops early. The map is copied before "toId" is removed, so the contact's own map
	 * stays intact. For group accounts the app key's prefix is added and the id converted; other
	 * accounts get a prefix from AccountUtils. The first result element goes to
	 * handleFenliuResult, and failures only log, except that debug builds rethrow.
	 */
	private void asyncFengLiu(EServiceContact eServiceContact) {
		if (eServiceContact != null && eServiceContact.getEserviceParam() != null) {
			if(eServiceContact.getEserviceParam().isEmpty()) {
				WxLog.d(TAG,"getEserviceParam is empty");
				return;
			}
			Map<String, String> eParam = new HashMap<String, String>(eServiceContact.getEserviceParam());
			String longUserId = mUserContext.getLongUserId();
			String toId;
			if (AccountUtils.isAliGroupAccount(longUserId)) {
				String prefix = AccountInfoTools.getPrefix(imkit.getUserContext().getAppkey());
				String ouId = prefix + eParam.remove("toId");
				toId = AccountUtils.hupanIdToTbId(ouId);
			} else {
				toId = AccountUtils.addCnTaobaoPrefix(eParam.remove("toId"));
			}

			HttpChannel.getInstance().asyncRedirectChildAccountForLongUserId(longUserId, toId, eParam, new IWxCallback() {

				@Override
				public void onSuccess(Object... result) {
					try {
						String account = (String) result[0];
						handleFenliuResult(account);
					} catch (Exception e) {
						WxLog.e(TAG, "handleFenliuResult e=" + e.getMessage());
						if (IMChannel.DEBUG) {
							throw e;
						}
					}
				}

				@Override
				public void onError(int errCode, String description) {
					WxLog.e(TAG, "asyncRedirectChildAccountForLongUserId code=" + errCode + " info=" + description);
				}

				@Override
				public void onProgress(int progress) {

				}
			});

		}
	}

	/**
	 * Retargets a P2P conversation to the returned account after tbIdToHupanId. An empty account
	 * or a missing contact leaves the conversation unchanged.
	 */
	private void handleFenliuResult(String account) {
		WxLog.d(TAG, "handleFenliuResult account=" + account + " mEserviceContact=" + mEserviceContact);
		if (!TextUtils.isEmpty(account) && mEserviceContact != null) {
			// 服务端返回的账号转为hupanId后作为会话目标
			if (mConversation != null && mConversation instanceof P2PConversation && !TextUtils.isEmpty(account)) {
				((P2PConversation) mConversation).setTargetId(AccountUtils.tbIdToHupanId(account));
			}
		}
	}

	/**
	 * Follows the same flow as asyncFengLiu, but uses the converted current user id, calls
	 * asyncNewRedirectChildAccount, and handles the result as JSON.
	 */
	private void asyncNewFengLiu(EServiceContact contact) {
		String itemId = "itemId";
		String shopId = "shopId";
		String orderId = "orderId";
		// In debug builds without a contact, a contact is built from the conversation's short id
		// and given one parameter, chosen by the static testValue counter after it is incremented,
		// modulo 3. The first call gives shopId, then orderId, then itemId, and the cycle repeats,
		// with values chosen by environment.
		if (contact == null && IMChannel.DEBUG) {
			contact = new EServiceContact(AccountUtils.getShortUserID(conversationId));
			testValue++;
			WXType.WXEnvType envType = IMChannel.getEnvType();
			switch (testValue % 3) {
				case 0:
					if (envType == WXType.WXEnvType.daily || envType == WXType.WXEnvType.test) {
						contact.getEserviceParam().put(itemId, "2000100631944");
					} else {
						contact.getEserviceParam().put(itemId, "43660997838");
					}

					break;
				case 1:
					if (envType == WXType.WXEnvType.daily || envType == WXType.WXEnvType.test) {
						contact.getEserviceParam().put(shopId, "45379710");
					} else {
						contact.getEserviceParam().put(shopId, "58498313");
					}

					break;
				case 2:
					if (envType == WXType.WXEnvType.daily || envType == WXType.WXEnvType.test) {
						contact.getEserviceParam().put(orderId, "192390961309180");
					} else {
						contact.getEserviceParam().put(orderId, "22532442632267106");
					}

					break;
				default:
					contact.getEserviceParam().put(itemId, "2000100631944");
					break;
			}

		}
		if (contact != null && contact.getEserviceParam() != null) {
			if(contact.getEserviceParam().isEmpty()) {
				WxLog.d(TAG, "getEserviceParam is empty");
				return;
			}
			Map<String, String> eParam = new HashMap<String, String>(contact.getEserviceParam());
			final String tbId = AccountUtils.hupanIdToTbId(mUserContext.getLongUserId());
			String toId;
			if (AccountUtils.isAliGroupAccount(tbId)) {
				String prefix = AccountInfoTools.getPrefix(imkit.getUserContext().getAppkey());
				String ouId = prefix + eParam.remove("toId");
				toId = AccountUtils.hupanIdToTbId(ouId);
			} else {
				toId = AccountUtils.addCnTaobaoPrefix(eParam.remove("toId"));
			}

			HttpChannel.getInstance().asyncNewRedirectChildAccount(tbId, toId, eParam, new IWxCallback() {

				@Override
				public void onSuccess(Object... result) {
					try {
						String account = (String) result[0];
						handleNewFenliuResult(account);
					} catch (Exception e) {
						WxLog.e(TAG, "handleFenliuResult e=" + e.getMessage());
						if (IMChannel.DEBUG) {
							throw e;
						}
					}
				}

				@Override
				public void onError(int errCode, String description) {
					WxLog.e(TAG, "asyncRedirectChildAccountForLongUserId code=" + errCode + " info=" + description);
				}

				@Override
				public void onProgress(int progress) {

				}
			});

		}
	}

	/**
	 * Reads dispatchedNick from the JSON; a parse failure leaves nick null. With a non-empty nick,
	 * a P2P conversation is retargeted to it and keeps the raw JSON. In debug builds the method
	 * goes ahead even without a contact or params.
	 */
	private void handleNewFenliuResult(String params) {
		// params为JSON，其中dispatchedNick为当前接待客服的昵称
		WxLog.i(TAG, "handleFenliuResult param=" + params + " mEserviceContact=" + mEserviceContact);
		if (!TextUtils.isEmpty(params) && mEserviceContact != null || IMChannel.DEBUG) {
			String nick = null;
			try {
				JSONObject o = new JSONObject(params);
				nick = o.optString("dispatchedNick");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (mConversation != null && mConversation instanceof P2PConversation && !TextUtils.isEmpty(nick)) {
				((P2PConversation) mConversation).setTargetId(AccountUtils.tbIdToHupanId(nick));
				((P2PConversation) mConversation).setFengliuData(params);
			}
		}
	}


}
