/*
 * Represents the signed-in user's own account. It holds the profile fields, starts login through
 * the IM core and reacts to the core's login and connection callbacks. Login state moves between
 * IDLE, LOGINING and LOGINED under a lock on the LoginState holder. Callers waiting on a login are
 * queued in mLoginResults and are notified and cleared when login succeeds, fails or reconnects.
 * setEgoAccount must run first: it builds the managers once and registers them in the callback
 * sets that the getters expose, and initManagerData loads their data after a successful login.
 * Profile edits go out as HTTP requests, and saveAccountInfo writes the fields to the accounts
 * content provider.
 */
package com.alibaba.mobileim.gingko.presenter.account;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.WXSecurityStoreWrapper;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.contact.IContactExt;
import com.alibaba.mobileim.channel.event.IContactCallback;
import com.alibaba.mobileim.channel.event.ILoginCallback;
import com.alibaba.mobileim.channel.event.IMessgaeReadedCallback;
import com.alibaba.mobileim.channel.event.IP2PMessageCallback;
import com.alibaba.mobileim.channel.event.IPluginCallback;
import com.alibaba.mobileim.channel.event.IPublicMessageCallback;
import com.alibaba.mobileim.channel.event.ITradeInfoCallback;
import com.alibaba.mobileim.channel.event.ITribeMessageCallback;
import com.alibaba.mobileim.channel.event.IVoipTransport;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.service.InetIO;
import com.alibaba.mobileim.channel.service.InetIOService;
import com.alibaba.mobileim.channel.sso.SsoManager;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.AlarmReceiver;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.eventbus.LoginSuccessEvent;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.plugin.IPluginItem;
import com.alibaba.mobileim.gingko.model.plugin.PluginItem;
import com.alibaba.mobileim.gingko.model.provider.WXAccountsConstrat;
import com.alibaba.mobileim.gingko.model.provider.WXPluginsConstract;
import com.alibaba.mobileim.gingko.model.settings.plugin.PluginSettingsModel;
import com.alibaba.mobileim.gingko.presenter.account.http.AccountAddressUpdateJsonInterpret;
import com.alibaba.mobileim.gingko.presenter.account.http.AccountBindPhoneConfirmJsonInterpret;
import com.alibaba.mobileim.gingko.presenter.account.http.AccountBindPhoneJsonInterpret;
import com.alibaba.mobileim.gingko.presenter.account.http.AccountGenderUpdateJsonInterpret;
import com.alibaba.mobileim.gingko.presenter.account.http.AccountLogisticsAlarmUpdateJsonInterpret;
import com.alibaba.mobileim.gingko.presenter.account.http.AccountNameUpdateJsonInterpret;
import com.alibaba.mobileim.gingko.presenter.account.http.AccountProfileCardBgUpdateJsonInterpret;
import com.alibaba.mobileim.gingko.presenter.account.http.AccountProfileJsonInterpret;
import com.alibaba.mobileim.gingko.presenter.account.http.AccountSignaturesUpdateJsonInterpret;
import com.alibaba.mobileim.gingko.presenter.account.http.AccountVerifyUpdateJsonInterpret;
import com.alibaba.mobileim.gingko.presenter.account.loginevnt.SubMsgThread;
import com.alibaba.mobileim.gingko.presenter.account.sso.WxSsoManager;
import com.alibaba.mobileim.gingko.presenter.account.update.DatabaseUpdateManager;
import com.alibaba.mobileim.gingko.presenter.adv.IAdv;
import com.alibaba.mobileim.gingko.presenter.autologin.H5AutoLoginMgr;
import com.alibaba.mobileim.gingko.presenter.autologin.PackageUpdateMgr;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IPubContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IRoomChatManager;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.contact.PubContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.RoomChatManager;
import com.alibaba.mobileim.gingko.presenter.contact.TribeManager;
import com.alibaba.mobileim.gingko.presenter.contact.WxContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.cache.ContactsCache;
import com.alibaba.mobileim.gingko.presenter.conversation.ConversationManager;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.gingko.presenter.lightservice.LightServiceManager;
import com.alibaba.mobileim.gingko.presenter.plugin.IPluginItemManager;
import com.alibaba.mobileim.gingko.presenter.plugin.PluginItemManager;
import com.alibaba.mobileim.gingko.presenter.robot.ChatRobotManager;
import com.alibaba.mobileim.gingko.presenter.trade.ITradeManager;
import com.alibaba.mobileim.gingko.presenter.trade.TradeManager;
import com.alibaba.mobileim.gingko.voip.IVoipLogic;
import com.alibaba.mobileim.gingko.voip.VoipLogic;
import com.alibaba.mobileim.gingko.utility.MiscUtils;
import com.alibaba.mobileim.kit.common.IMPushNotificationHandler;
import com.alibaba.mobileim.kit.common.INotificationSetting;
import com.alibaba.mobileim.lib.model.contact.Clerk;
import com.alibaba.mobileim.lib.presenter.account.IIMConfig;
import com.alibaba.mobileim.lib.presenter.aop.IAccountAdvice;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWPwdType;
import com.alibaba.mobileim.ui.chat.PushNotificationHandler;
import com.alibaba.mobileim.ui.custom.ContactHelper;
import com.alibaba.mobileim.ui.voip.VoipManager;
import com.alibaba.mobileim.ui.voip.VoipTransport;
import com.alibaba.mobileim.utility.CookieSyncResetMgr;
import com.alibaba.mobileim.utility.IMAutoLoginInfoStoreUtil;
import com.alibaba.mobileim.utility.PinYinUtil;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.mobileim.utility.WebViewCompatibleMgr;
import com.alibaba.mobileim.utility.YWIMPersonalSettings;
import com.alibaba.mobileim.utils.YWSCrashManager;
import com.alibaba.motu.crashreporter.MotuCrashReporter;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The account is itself the IWxCallback handed to mYWIMCore.login, so its onSuccess and onError
 * are the login result handlers. It is also the connection listener that login registers and quit
 * removes.
 */
@SuppressLint("ParcelCreator")
public class WangXinAccount extends AbstractContact implements IWxCallback,
		IWangXinAccount, IAccountAdvice,IYWConnectionListener {

	private static final String TAG = "WangXinAccount";

    /**
     * Transient tag returned both by getIdTag and by getIdTribeTag, whatever tribe id is passed.
     */
    protected transient int idTag;


    /**
     * Mutable holder whose instance is both the state and the monitor. Every read and write of
     * mLoginState, and every drain of mLoginResults, happens inside synchronized on this object.
     */
    private final class LoginState {
        public int mLoginState = IDLE;
    }


    /**
     * Static, so it is shared by every account instance. It holds the last advertisement passed to
     * pushAdv, and addListener replays it to each new listener.
     */
    private static IAdv mAdv;
    private String mAccount;
	/**
	 * Set by the String constructor when a stored token exists, by the Cursor constructor, and
	 * from mWxContext after login. getLid falls back to it while mWxContext is still null.
	 */
	private String mId; // account id
    private String mToken;
	/**
	 * Null until setEgoAccount runs. Some methods check for null, but others (the profile setters,
	 * isPcOnline, getLoginAuthUrl, getContentValues) pass or dereference it directly, so they
	 * expect a context to be present.
	 */
	private EgoAccount mWxContext;
	private ConversationManager mConversationManager;
	private WxContactManager mContactManager;
	private PubContactManager mPubAccountManager;
	private TradeManager mTradeManager;
	private LightServiceManager mLightServiceManager;
	private PluginItemManager mPluginItemManager;
	private TribeManager mTribeManager;
	private RoomChatManager mRoomChatManager;
	private DatabaseUpdateManager databaseUpdateManager;

	/**
	 * Created in initManager. initManagerData and onReConnected call init on it only when it is
	 * non-null.
	 */
	private InternalConfig mInternalConfig;

	/**
	 * A HashSet, so a listener added twice is notified once. Listeners receive event code 0 on
	 * login-state changes, 1 after an avatar upload and 3 with an advertisement. loginOut empties
	 * the set.
	 */
	private Set<IWangXinAccount.IAccountListener> mAccountListeners = new HashSet<IWangXinAccount.IAccountListener>();
	/**
	 * These sets are filled in initManager, and the getters near the end of the class return the
	 * live sets, so callers read and change the same instances.
	 */
	private Set<ILoginCallback> loginNotifys = new HashSet<ILoginCallback>();
	private Set<ITribeMessageCallback> tribeMsgCallbacks = new HashSet<ITribeMessageCallback>();
	private Set<IContactCallback> contactCallbacks = new HashSet<IContactCallback>();
	private Set<IVoipTransport> mVoipCallbacks = new HashSet<IVoipTransport>();
	private Set<IP2PMessageCallback> messageCallbacks = new HashSet<IP2PMessageCallback>();
	private Set<IPluginCallback> pluginCallbacks = new HashSet<IPluginCallback>();
	private Set<IPublicMessageCallback> mPublicCallbacks=new HashSet<IPublicMessageCallback>();
	private Set<IMessgaeReadedCallback> mMessageReadCallbacks = new HashSet<IMessgaeReadedCallback>();
	private Set<ITradeInfoCallback> mTradeInfoCallbacks = new HashSet<ITradeInfoCallback>();
	/**
	 * Bound to the main looper, so posted listener notifications, kick-off broadcasts and toasts
	 * run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private H5AutoLoginMgr mH5AutoLoginMgr;

	private PackageUpdateMgr mPackageUpdateMgr;

	/**
	 * Callers queued by login while a login is pending. onSuccess, onError and onReConnected each
	 * notify every entry and then clear the set under the mLoginState lock.
	 */
	private Set<ILoginResult> mLoginResults = new HashSet<ILoginResult>();

	private boolean mIsFirstLogin = true;

	/**
	 * Volatile so that the unlocked first check in the double-checked blocks of initManager and
	 * initManagerData sees a write made by another thread.
	 */
	private volatile boolean mIsManagerInited = false;
	private volatile boolean mIsManagerLoaded = false;

	private final Object mMgrInitLock = new Object();
	private final Object mMgrLoadedLock = new Object();

	private int mUserIdentity;
	private boolean mIsAliEmployee;

	private String mUserName;
	private String mAvatarPath;
	private String mSignatures;
	private int mGender;
	private String mProvince;
	private String mCity;
	private String mShopName;
	private String mShopUrl;
	private long mBuyerRank;
	private String mBuyerRankPic;
	private long mSellerRank;
	private String mSellerRankPic;
	private String mPhoneNum;
	private int mVerifyFlag; // 加好友是否需要验证
	
	private String mProfileCardBg;

	/**
	 * mHotBuyAlarm stays in memory only; getContentValues writes mLogisticsAlarm as "logis" but
	 * has no column for it.
	 */
	private int mLogisticsAlarm = 0;
	private int mHotBuyAlarm = 1;

	private boolean mEnableMsgReadedCloud = true;
	private boolean mIsProfileSynced = false;
	/**
	 * Defaults to 1 and is overwritten from the cursor only when the seller_channel column exists.
	 */
	private int mSellerChannel = 1;

	private String mNewestVersion;
	private String mNewestUrl;
	/**
	 * Written as the "version" column. When the Cursor constructor reads a stored version below 1,
	 * it resets the group and contact timestamps.
	 */
	private int mVersion = 1;
	/**
	 * Raw value read from the online_state column; getOnlineState converts it to the enum, while
	 * getOnLineState reads the live context instead.
	 */
	private int onlineState;
	private int receiveMsgWhenPcOnline;
    private int tbVipLevel;

	// 联系人时间戳, 用于增量更新
	private int wwContactTimeStamp = -1;
	/**
	 * Like the contact timestamp, these start at -1 and are replaced by the stored values when the
	 * account is read from a cursor.
	 */
	private int wwGroupTimeStamp = -1;
	private int wwTribeTimeStamp = -1;
	private long latestContactTimeStamp  = 0; // 增量拉取用的最新联系人时间戳
	/**
	 * Values of LoginState.mLoginState; they are distinct from the WXType login states that
	 * getLoginState reads from the context.
	 */
	static final int IDLE = 0;
	static final int LOGINING = 1;
	static final int LOGINED = 2;

	private volatile boolean isLogin;
	protected transient String tribeNick;
	protected transient String tribeNickSpell;
	/**
	 * Captured from the login parameters in login and returned by getPassword.
	 */
	private String mPassword;
	private YWIMCore mYWIMCore;
	private LoginState mLoginState = new LoginState();


	// ------------------------------------------------------------------------
	private IWxCallback mFirstCallBack = new IWxCallback() {

		// Runs once the profile request started from onSuccess through getAccountInfo completes.
		// It only fetches clerk details for employee accounts whose context and contact manager
		// exist.
		@Override
		public void onSuccess(Object... result) {

            WxLog.d("test", "mFirstCallBack:"+isAliEmployee());
			if (isAliEmployee() && mWxContext != null
					&& mContactManager != null) {
				// The cache key is the account id plus "_clerkInfo". An empty value means nothing
				// has been stored yet, so the contact is fetched until a value is saved.
				String clerkinfo = PrefsTools.getStringPrefs(IMChannel.getApplication(), mWxContext.getID() + "_clerkInfo");
				if(TextUtils.isEmpty(clerkinfo)){
					mContactManager.getCasContact(mWxContext.getID(),
							new IWxCallback() {

								@Override
								public void onSuccess(Object... result) {
									// The callback expects an IWxContact as its first result.
									// Anything else, or a null array, stops here without caching.
									if (result == null
											|| !(result[0] instanceof IWxContact))
										return;

									Clerk clerk = ((IWxContact) result[0])
											.getClerk();
									// Both parts must be non-empty, and they are stored
									// concatenated: lastName "X" and empId "42" are saved as
									// "X42".
									if (clerk != null
											&& !TextUtils
													.isEmpty(clerk.lastName)
											&& !TextUtils.isEmpty(clerk.empId)) {
										PrefsTools
												.setStringPrefs(
                                                        IMChannel.getApplication(),
														mWxContext.getID()
																+ "_clerkInfo",
														clerk.lastName
																+ clerk.empId);
									}
								}

								@Override
								public void onError(int code, String info) {

								}

								@Override
								public void onProgress(int progress) {

								}
							});
				}
			}
		}

		// A failed profile fetch is only logged; no clerk lookup follows.
		@Override
		public void onError(int code, String info) {
		    WxLog.d("test", "mFirstCallBack onError:");
		}

		@Override
		public void onProgress(int progress) {

		}
	};

	// ------------------------------------------------------------------------

	public WangXinAccount(String account) {

		// A null account is rejected at once, so mAccount is never null for an instance built from
		// a String.
		if (account == null) {
			throw new WXRuntimeException("account object is null in MySelf.");
		}

		this.mAccount = account;
		// The token is looked up in the secure store by account name, which matches the key
		// onSuccess writes. When one is found, mId takes the account value so that getLid returns
		// something before login.
		mToken = WXSecurityStoreWrapper.getString(account);
		if(!TextUtils.isEmpty(mToken)){
			WxLog.d(TAG,"set token from WXSecurityStoreWrapper account="+account);
			mId = account;
		}
	}

	/**
	 * Rebuilds an account from one row of the accounts table. It repairs a user_id that disagrees
	 * with ww_account, prefers a token from the secure store, and copies the profile, timestamp
	 * and flag columns into fields.
	 */
	public WangXinAccount(Cursor cursor) {
		WxLog.d(TAG, "begin WangXinAccount(Cursor cursor) cursor=" + cursor);
		mAccount = cursor.getString(cursor
				.getColumnIndex("ww_account"));
		mId = cursor.getString(cursor
				.getColumnIndex("user_id"));
		WxLog.d(TAG, " mAccount=" + mAccount + " mId=" + mId);
		// Only accounts whose short form is not a phone or mail account are checked. The short
		// forms of ww_account and user_id are compared first as stored, then after
		// traditional-to-simplified conversion.
		if (!TextUtils.isEmpty(mAccount) && !AccountUtils.isTelOrMailAccount(AccountUtils.getShortUserID(mAccount))) {
			String shortAccount = AccountUtils.getShortUserID(mAccount);
			String shortUserId = AccountUtils.getShortUserID(mId);
			if (!TextUtils.equals(shortAccount, shortUserId)) {
				shortAccount = PinYinUtil.convertTraditionToSimple(shortAccount);
				shortUserId = PinYinUtil.convertTraditionToSimple(shortUserId);
				if (!TextUtils.isEmpty(shortAccount) && !(TextUtils.equals(shortAccount, shortUserId))) {
					// When the forms still differ, the account wins. For example, short account
					// "abc" and short user id "abd" give mId = addCnhHupanPrefix("abc").
					mId = AccountUtils.addCnhHupanPrefix(shortAccount);
					String key = "errAccount"+ mId;
					long currentTimeMillis = System.currentTimeMillis();
					long preTimestamp = PrefsTools.getLongPrefs(IMChannel.getApplication(), key);
					// The mismatch is reported at most once every 24 * 60 * 60 * 1000 = 86,400,000
					// ms per corrected id. The time of the last report is kept under "errAccount"
					// plus mId.
					if(currentTimeMillis - preTimestamp > 24 * 60 * 60 * 1000) {
						WXUtil.commitLoginAccountErrorInfo("shortAccount=" + shortAccount + " " +
								"shortUserId=" + shortUserId);
						PrefsTools.setLongPrefs(IMChannel.getApplication(), key, currentTimeMillis);
					}
				}
			}
		}
		String token = cursor.getString(cursor
				.getColumnIndex("token"));
		cursor.getString(cursor
				.getColumnIndex("extra_info"));
		onlineState = cursor.getInt(cursor
				.getColumnIndex("online_state"));
		receiveMsgWhenPcOnline = cursor.getInt(cursor.getColumnIndex("receive_msg_pconline_flag"));
		mToken = token;


		// A non-empty token in the secure store, keyed by the possibly corrected mId, replaces the
		// token from the row when they differ.
		String keychainToken = WXSecurityStoreWrapper.getString(mId);
		if(!TextUtils.isEmpty(keychainToken) && !keychainToken.equals(mToken)){
			mToken = keychainToken;
		}

		mUserName = cursor.getString(cursor
				.getColumnIndex("user_name"));
		mGender = cursor.getInt(cursor
				.getColumnIndex("gender"));
		mProvince = cursor.getString(cursor
				.getColumnIndex("province"));
		mCity = cursor.getString(cursor
				.getColumnIndex("city"));
		mAvatarPath = cursor.getString(cursor
				.getColumnIndex("avatar"));
		mSignatures = cursor.getString(cursor
				.getColumnIndex("signature"));
		mBuyerRank = cursor.getInt(cursor
				.getColumnIndex("buyer_rank"));
		mBuyerRankPic = cursor
				.getString(cursor
						.getColumnIndex("buyer_rank_pic"));
		mSellerRank = cursor.getInt(cursor
				.getColumnIndex("seller_rank"));
		mSellerRankPic = cursor
				.getString(cursor
						.getColumnIndex("seller_rank_pic"));
		mShopName = cursor.getString(cursor
				.getColumnIndex("shop_name"));
		mPhoneNum = cursor.getString(cursor
				.getColumnIndex("phone"));
		mShopUrl = cursor.getString(cursor
				.getColumnIndex("shop_url"));
		mVerifyFlag = cursor.getInt(cursor
				.getColumnIndex("verify_flag"));
		mUserIdentity = cursor.getInt(cursor
				.getColumnIndex("identity"));
		// mAdvTimeStamp is declared further down the class; here it is loaded from adv_last_time,
		// and getContentValues writes it back.
		mAdvTimeStamp = cursor.getLong(cursor
				.getColumnIndex("adv_last_time"));

		wwContactTimeStamp = cursor.getInt(cursor.getColumnIndex("contact_timestamp"));
		wwGroupTimeStamp = cursor.getInt(cursor.getColumnIndex("group_timestamp"));
		wwTribeTimeStamp = cursor.getInt(cursor.getColumnIndex("tribe_timestamp"));
		latestContactTimeStamp = cursor.getLong(cursor.getColumnIndex("latest_contact_timestamp"));

		mProfileCardBg = cursor.getString(cursor
				.getColumnIndex("profile_card_bg"));
		mLogisticsAlarm = cursor.getInt(cursor.getColumnIndex("logis"));
		int version = cursor.getInt(cursor
				.getColumnIndex("version"));

		// getColumnIndex returns -1 for a missing column, so the check lets rows from tables
		// without tbVipLevel still be read; the field then keeps 0.
		if (cursor.getColumnIndex("tbVipLevel") >= 0) {
			tbVipLevel = cursor.getInt(cursor
					.getColumnIndex("tbVipLevel"));
		}

		// A stored 1 means true and any other value false. mYWIMCore is still null inside a
		// constructor, so setAliEmployee only sets the field here.
		boolean bISAliEmployee = cursor.getInt(cursor
				.getColumnIndex("ali_employee"))==1;
		setAliEmployee(bISAliEmployee);

		int sellerChannelIndex = cursor.getColumnIndex("seller_channel");
		if (sellerChannelIndex >= 0) {
			setSellerChannel(cursor.getInt(sellerChannelIndex));
		}

		// Rows saved with a version below 1 have the group timestamp forced to 0 and the contact
		// timestamp to -1, whatever the row held.
		if(version < 1) {
			this.wwGroupTimeStamp = 0;
			this.wwContactTimeStamp = -1;
		}
		if (TextUtils.isEmpty(mToken)) {
			WxLog.d(TAG,
					"create WangXinAccount, token is null.");
		}
		WxLog.d(TAG, "end WangXinAccount(Cursor cursor) cursor=" + cursor);
	}

	@Override
	public void onDisconnect(final int code, final String reason) {
		// Only disconnect code -3 changes state here. It recycles the push handler, marks
		// hasLoginOut, drops to IDLE and, when a context exists, broadcasts a kick-off. Any other
		// code only notifies the listeners.
		if (code == -3) {
			IMPushNotificationHandler.recycle(WangXinApi.getInstance()
					.getIMKit().getUserContext());
			PrefsTools.setBooleanPrefs(IMChannel.getApplication(),
					"hasLoginOut", true);
			synchronized (mLoginState) {
				mLoginState.mLoginState = IDLE;
			}
			if (mWxContext != null) {
				mWxContext.setInitState(WXType.WXInitState.idle);
				// The pool task immediately posts to the main thread. The kick-off intent carries
				// the reason and the id that getLid returns when the runnable runs.
				WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

					@Override
					public void run() {
						handler.post(new Runnable() {

							@Override
							public void run() {
								Intent kickOffIntent = new Intent("com.alibaba.mobileim.kickoff");
								kickOffIntent.putExtra("extraValue", reason);
								kickOffIntent.putExtra("longid",
										getLid());
								LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(kickOffIntent);
							}
						});
					}
				});
			}
		}
		notifyLoginStateChange();
	}

	@Override
	public void onReConnecting() {
		// A reconnect in progress shows as LOGINING, so a login call made meanwhile is queued
		// instead of starting a second login.
		synchronized (mLoginState) {
			mLoginState.mLoginState = LOGINING;
		}
		notifyLoginStateChange();
	}

	@Override
	public void onReConnected() {
		synchronized (mLoginState) {
			mLoginState.mLoginState = LOGINED;
			// Waiters queued during the reconnect are completed as successes and cleared while the
			// lock is held.
			for (ILoginResult item : mLoginResults) {
				item.onSuccess();
			}
			mLoginResults.clear();
		}
		notifyLoginStateChange();
		// The config is set up again after a reconnect, but only if initManager has already
		// created it.
		if (mInternalConfig != null) {
			mInternalConfig.init(IMChannel.getApplication());
		}
		UTWrapper.commitTBSEvent(65102, "Page_ReLogin", 1.0, "", "1", null, null,IMChannel.isWxAppId());
	}

	/**
	 * Called by the core on login failure, and by tokenLogin with -3 when no SSO token is
	 * available. Either way the state returns to IDLE and every queued waiter fails.
	 */
	@Override
	public void onError(int errorCode, String info) {
		WxLog.d(TAG, "onFail" + errorCode);
		AppMonitorWrapper.alarmCommitFailWithNetStatus("Login_WangXinAccount", "login",String.valueOf(errorCode),info);
		String errorMsg = "code" + errorCode + "  info =" + info;
		// Account data is saved only for a positive error code and a context with an id. Otherwise
		// only an analytics event is sent.
		if(mWxContext != null && !TextUtils.isEmpty(mWxContext.getID()) && errorCode > 0){
			saveAccountInfo();
		}else{
			UTWrapper.commitUTEvent(65144, "SERVICE_BIND_CASH", "mWxContext is null " + errorMsg);
		}

		synchronized (mLoginState) {
			mLoginState.mLoginState = IDLE;
			// Waiters receive the error code with an empty message. With no waiter, the failure
			// becomes an app-wide local broadcast instead: code 34 selects the versionold action
			// and any other code the accountout action.
			if (mLoginResults.size() > 0) {
				for (ILoginResult item : mLoginResults) {
					item.onFailed(errorCode, "");
				}
				mLoginResults.clear();
			} else {
				if (errorCode == 34) {
					Intent kickOffIntent = new Intent("com.alibaba.mobileim.versionold");
					LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(kickOffIntent);
				}else {
					Intent kickOffIntent = new Intent("com.alibaba.mobileim.accountout");
					LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(kickOffIntent);
				}
			}

		}
		notifyLoginStateChange();
	}

	/**
	 * Completes a login. It binds the context and managers, sets up push, persists the token,
	 * releases waiters and then starts the background follow-up work.
	 */
	@Override
	public void onSuccess(Object... result) {
		WxLog.d(TAG, "onLoginSuccess");
		// The first login may arrive before setEgoAccount was called; taking the context from the
		// core here also creates the managers.
		if(mWxContext == null) {
			setEgoAccount(mYWIMCore.getWxAccount().getWXContext());
		}
		if(mWxContext != null && !TextUtils.isEmpty(mWxContext.getAccount())) {
			Intent intent = new Intent(SysUtil.sApp, InetIOService.class);

			// The condition reduces to: bit 0 of the inet mode config is set, offline XPush is
			// enabled, and XPush is enabled for this account. For a config of 3 with both switches
			// on, the service is stopped; in every other case it is started.
			if ((InetIO.getInstance().getInetModeConfig() & 1) != 0
					&& (((InetIO.getInstance().getInetModeConfig() & 1) == 0)
					|| WXUtil.getOfflineXpushEnable())
					&& InetIO.getInstance().isXPushEnable(mWxContext.getAccount())) {
				IMChannel.setShouldExitApp(true);
				SysUtil.sApp.stopService(intent);
			} else {
				// Any Throwable from starting the service is swallowed, so login completion
				// continues even if the service cannot start.
				try {
					WxLog.i(TAG, "XPush不可用!");
					IMChannel.setShouldExitApp(false);
					SysUtil.sApp.startService(intent);
				} catch (Throwable e) {}
			}
		}
        WxLog.d("WangxinAccount", "onLoginSuccess" + mWxContext.getAccount());
		PrefsTools.setBooleanPrefs(IMChannel.getApplication(),
				"hasLoginOut", false);
        PrefsTools.setStringPrefs(IMChannel.getApplication(), "account", mWxContext.getAccount());
        MotuCrashReporter.getInstance().setUserNick(AccountUtils.getShortUserID(mWxContext.getAccount()));
		// Manager data can only load now, because initManagerData needs the context bound above.
		initManagerData();
		// the voice call service starts with the account, so that a call reaches it
		VoipManager.getInstance().initServer(mWxContext);
		// Token and id are refreshed from the context. The token is stored under the account name,
		// the same key the String constructor reads back.
		mToken = mWxContext.getToken();
		mId = mWxContext.getID();
		

		WXSecurityStoreWrapper.putString(mWxContext.getAccount(), mWxContext.getToken());
		

		// Waiters are notified while the lock is held, in HashSet order, which is unspecified, and
		// each call is timed in the log. A waiter that calls login again re-enters the lock, sees
		// LOGINED and succeeds at once.
		synchronized (mLoginState) {
			mLoginState.mLoginState = LOGINED;
			if (mLoginResults.size() > 0) {
				WxLog.d(TAG, "当前已有的notify**********************************");
				for (ILoginResult item : mLoginResults) {
					WxLog.d(TAG, "notify = " + item.hashCode());
				}
				WxLog.d(TAG, "当前已有的notify**********************************");
				for (ILoginResult item : mLoginResults) {
					WxLog.d(
							TAG,
							"login success notifying : notify = "
									+ item.hashCode());
					long start = System.currentTimeMillis();
					item.onSuccess();
					WxLog.d(TAG, item.getClass().getSimpleName() + " onSuccess spent time:"+(System.currentTimeMillis() - start));
				}
				mLoginResults.clear();
			} else {
				WxLog.d(TAG, "onLoginSuccess, notify == null");
			}
		}

		// Without a stored name, the short form of the id becomes the display name, so getShowName
		// rarely falls through to null after login.
		if (TextUtils.isEmpty(mUserName)) {
			mUserName = AccountUtils.getShortUserID(mWxContext.getID());
		}
		// The same user context keys both the push handler's receiver id and its notification
		// settings further down.
		UserContext userContext = new UserContext(mYWIMCore.getLoginUserId(), mYWIMCore.getAppKey());
		IMPushNotificationHandler.getInstance(userContext).setMsgReceiverId(mYWIMCore.getLongLoginUserId());
		getAccountInfo(mFirstCallBack);
		notifyLoginStateChange();
		ContactHelper.prepare();
		// Persisting the account runs on a pool thread, so the database write does not delay the
		// rest of the login handling.
		WXThreadPoolMgr.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// 保存登录信息到数据库里面
				saveAccountInfo();

			}
		});

		// 订阅消息
		WXThreadPoolMgr.getInstance().execute(new SubMsgThread(mWxContext));
		// mTradeManager exists here because setEgoAccount ran initManager before this point.
		WXThreadPoolMgr.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				MiscUtils.updateClientInfoWhenFirstLogin(
                        IMChannel.getApplication(), WangXinAccount.this);
				// awaken
                AlarmReceiver.startAwake(IMChannel.getApplication());
				mTradeManager.init();
			}
		});
		mContactManager.getContactsCache().setYwContactsCache(ContactsCache.getInstance(mWxContext.getID()));
		// The settings read the preferences on every call, both defaulting to true, so later
		// changes to the voice and vibration settings take effect without re-registering.
		IMPushNotificationHandler.getInstance(userContext).setNotificationSetting(new INotificationSetting() {
			@Override
			public boolean isPhoneVoice() {
				return IMPrefsTools.getBooleanPrefs(IMChannel.getApplication(),"setting_voice", true);
			}

			@Override
			public boolean isPhoneVibrator() {
				return IMPrefsTools.getBooleanPrefs(IMChannel.getApplication(),"settingVibration", true);
			}
		});

		// 拉取插件的推送设置
		final List<Long> longArrayList = new ArrayList<Long>();
		// Plugin ids from the tab-bar list and from the custom tab config list go into one list,
		// so an id present in both appears twice.
		List<IPluginItem> tabbarPluginList = getPluginItemManager().getPluginItemList();
		for(int i = 0;i < tabbarPluginList.size();i++){
			longArrayList.add(tabbarPluginList.get(i).getPluginId());
		}

		//添加自定义插件
		List myTabConfigList = getPluginItemManager().getMyTabConfigPluginList();
		// The config list is raw, so each element is cast to PluginItem.
		for (int i = 0; i < myTabConfigList.size(); i++) {
			longArrayList.add(((PluginItem) myTabConfigList.get(i)).getPluginId());
		}

		// The task key is "PLUGIN_PUSH" plus the account id, with an interval of 3,600,000 ms (one
		// hour), so each account keeps its own timing.
		Util.doSomethingAfterInterval("PLUGIN_PUSH" + getLid(), 3600000l, new Runnable() {
			@Override
			public void run() {
				YWIMPersonalSettings.getInstance(mWxContext.getID()).getPluginSettings(WangXinApi.getInstance().getIMKit().getIMCore().getWxAccount(),
						longArrayList, 30, new IWxCallback() {
							@Override
							public void onSuccess(final Object... result) {
								// The first result is taken as a map from plugin id to settings.
								// Ids with no local plugin item or no setting are skipped; the
								// others get their receive type updated and their row replaced in
								// the plugins provider.
								HashMap<Long, PluginSettingsModel> map=(HashMap<Long, PluginSettingsModel>)result[0];
								for(int i=0;i<longArrayList.size();i++){
                                    long value = longArrayList.get(i);
									PluginItem pluginItem = (PluginItem)getPluginItemManager().getPluginItem(value);
									PluginSettingsModel pluginSettingsModel = map.get(value);
									if (pluginItem!=null && pluginSettingsModel!=null) {
										pluginItem.setPluginRecvType(pluginSettingsModel.getItems().getPush());
										ContentValues statusValues = pluginItem.getContentValues();
										DataBaseUtils.replaceValue(IMChannel.getApplication(),
												WXPluginsConstract.Plugins.CONTENT_URI, getAccount(), statusValues);
									}
								}
							}

							// A failed settings fetch leaves the plugin rows as they were.
							@Override
							public void onError(int i, String s) {

							}

							@Override
							public void onProgress(int i) {

							}
						});
			}
		});

		AppMonitorWrapper.alarmCommitSuccessWithNetStatus("Login_WangXinAccount", "login");
        // Subscribers on the default EventBus learn of the login together with the account name.
        EventBus.getDefault().post(new LoginSuccessEvent(mWxContext.getAccount()));
		if (SysUtil.isDebug()) {
			YWSCrashManager.getInstance().checkAsyncUploadAnalyzLog(SysUtil.getApplication(), 10000);
		}
		// The online notification is shown only when the settingShowOnline preference is true and
		// the app is not in the foreground.
		if (PrefsTools.getBooleanPrefs(SysUtil.sApp, "settingShowOnline") && !SysUtil.isForeground()) {
			PushNotificationHandler.getInstance().showNotification(SysUtil.sApp, 1, getShowName());
		}
	}

	@Override
	public IConfig getInternalConfig() {
		// Null until initManager has run.
		return this.mInternalConfig;
	}

	@Override
	public IIMConfig getIMInternalConfig() {
		// Requires setYWIMCore to have been called; there is no null check.
		return this.mYWIMCore.getInternalConfig();
	}

	/**
	 * Registers this account with the core and then lets at most one login run at a time. Callers
	 * that arrive while one is running are queued and answered by the same result.
	 */
	@Override
	public void login(ILoginResult notify, final YWLoginParam loginParam, long timeoutInSecond) {
		mYWIMCore.addConnectionListener(this);

		// The IM kit is created lazily from the login user id on the first login that finds none.
		if (WangXinApi.getInstance().getIMKit() == null) {
			WangXinApi.getInstance().setIMKit((YWIMKit) YWAPI.getIMKitInstance(loginParam.getUserId(),"YOUR_APP_KEY"));
		}
		AppMonitorWrapper.counterCommitWithNetStatus("Login_WangXinAccount", "login",1.0);
		// 如果正在登陆或者已经登陆成功, 直接返回
		synchronized (mLoginState) {
			WxLog.d(TAG, "mLoginState" + mLoginState.mLoginState + " this:"
					+ this);
			// When already logged in, the caller succeeds at once without being queued, and the
			// call is still logged as a failure with code -100.
			if (mLoginState.mLoginState == LOGINED) {
				if (notify != null) {
					notify.onSuccess();
				}
				AppMonitorWrapper.alarmCommitFailWithNetStatus("Login_WangXinAccount", "login","-100","mLoginState=LOGINED");
				return;
			}
			if (notify != null) {
				WxLog.d(TAG, "start login : new notify = " + notify);
				mLoginResults.add(notify);
			}
			WxLog.d(TAG, "当前已有的notify+++++++++++++++++++");
			for (ILoginResult item : mLoginResults) {
				WxLog.d(TAG, "notify = " + item);
			}
			WxLog.d(TAG, "当前已有的notify+++++++++++++++++++");
			// Example: calls A and B arrive together. A is queued and starts the login; B is
			// queued and returns here. The result from onSuccess or onError then reaches both.
			if (mLoginState.mLoginState == LOGINING) {
				AppMonitorWrapper.alarmCommitFailWithNetStatus("Login_WangXinAccount", "login","-101","mLoginState=LOGINING");
				return;
			}
			mLoginState.mLoginState = LOGINING;
		}
		
		
		isLogin = false;

		mPassword = loginParam.getPassWord();
		// SSO-token logins are resolved off the calling thread. Every other type is sent directly,
		// with the prefixed user id kept as the account and the password as the token.
		if(loginParam.getPwdType() == YWPwdType.ssoToken) {
			tokenLogin(loginParam, notify, timeoutInSecond);
		} else {
			mAccount = AccountUtils.addCnhHupanPrefix(loginParam.getUserId());
			mToken = loginParam.getPassWord();
			loginParam.setLoginTimeOut(timeoutInSecond);
			// Timeout, TCP channel type and server type 0 are set the same way in tokenLogin, so
			// both paths send matching parameters.
			loginParam.setTcpChannelType(InetIO.getInstance().getInetModeConfig());
			loginParam.setServerType(0);
			UTWrapper.commitUTEvent(65144, "SERVICE_BIND_CASH", "mYWIMCore.login start login");
			mYWIMCore.login(loginParam, this);
		}

	}

	/**
	 * Runs on a pool thread because fetching the SSO token may block. A parameter that already
	 * carries a password is sent unchanged apart from timeout, channel and server type.
	 */
	private void tokenLogin(final YWLoginParam tokenloginParam, final ILoginResult notify, final long timeoutInSecond) {
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			@Override
			public void run() {
				YWLoginParam loginParam = tokenloginParam;
				if(loginParam.getPwdType() == YWPwdType.ssoToken && TextUtils.isEmpty(loginParam.getPassWord())) {
					String token = SsoManager.getSsoToken(IMChannel.getApplication());
					// With no SSO token, the login fails through onError with -3, which resets the
					// state and fails the waiters. Debug builds also show a toast on the main
					// thread.
					if (TextUtils.isEmpty(token)) {
						if(IMChannel.DEBUG) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(IMChannel.getApplication(), "获取ssotoken失败", Toast.LENGTH_SHORT).show();
								}
							});

						}
						onError(-3, "");
						return;
					}
					// A new parameter is built from the packed SSO data, so the caller's object is
					// not changed in this branch.
					loginParam = YWLoginParam.createLoginParam(loginParam.getUserId(), WxSsoManager.getSsoParam(token).packData());
					loginParam.setPwdType(YWPwdType.ssoToken);
				}
				loginParam.setLoginTimeOut(timeoutInSecond);
				loginParam.setTcpChannelType(InetIO.getInstance().getInetModeConfig());
				loginParam.setServerType(0);
				mYWIMCore.login(loginParam, WangXinAccount.this);
			}
		});
	}

	/**
	 * Logs the user out. A pool task blanks the stored token, clears the auto-login data and
	 * removes WebView cookies, while quit and the listener clearing run right away on the calling
	 * thread.
	 */
	@Override
	public void loginOut() {
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			@Override
			public void run() {
				// The task needs a context because getContentValues reads from it; without one, no
				// stored data is cleared.
				if(mWxContext != null) {
					ContentValues values = getContentValues();
					values.put("token", "");
					DataBaseUtils
							.updateValue(
									IMChannel.getApplication(),
									WXAccountsConstrat.Accounts.CONTENT_URI,
									"allaccounts",
									"user_id" + "=?",
									new String[] { mAccount }, values);
					IMAutoLoginInfoStoreUtil.setHasLogout();
					IMAutoLoginInfoStoreUtil.clearLoginToken();
					IMAutoLoginInfoStoreUtil.clearLoginToken(mAccount);
                    boolean canSync = false;
					if (WebViewCompatibleMgr.isEnable()) {
						// 登出时清除cookie
						CookieSyncManager.createInstance(IMChannel.getApplication());
						CookieManager cookieManager = CookieManager
								.getInstance();
						cookieManager.removeAllCookie();
						// Cookies are synced only when the reset manager allows it, and the reset
						// manager is told whether that sync happened.
						if (CookieSyncResetMgr.getInstance()
								.canCookieSync()) {
							CookieSyncManager.getInstance().sync();
							canSync = true;
						}

						CookieSyncResetMgr.getInstance().startResetCookieSyncManager(canSync);
					}
				}
			}
		});

        quit();

		// The listeners are cleared after quit, so the change to IDLE in quit reaches none of
		// them.
		mAccountListeners.clear();
	}

	@Override
	public void quit() {
		WxLog.d(TAG, "quit");
		synchronized (mLoginState) {
			mLoginState.mLoginState = IDLE;
		}
		mYWIMCore.logout(null);
		mYWIMCore.removeConnectionListener(this);
	}

	/**
	 * Builds the managers exactly once per instance using double-checked locking. A later
	 * setEgoAccount with another context does not rebuild them, so managers that received a
	 * context keep the first one.
	 */
	private void initManager() {
		WxLog.d(TAG, "initManager: mIsManagerInited = " + mIsManagerInited);
		if (!mIsManagerInited) {
			synchronized (mMgrInitLock) {
				if (!mIsManagerInited) {
					mInternalConfig = new InternalConfig(mWxContext);
					mPubAccountManager = new PubContactManager(this);
					WxLog.d(TAG, "initManager: mContactManager is inited");
					// The contact manager must exist before the tribe and conversation managers,
					// and the plugin manager before the conversation manager, since they are
					// passed in as arguments.
					mContactManager = new WxContactManager(WangXinAccount.this, IMChannel.getApplication());
					databaseUpdateManager = new DatabaseUpdateManager();
					mTribeManager = new TribeManager(mWxContext, IMChannel.getApplication(), mContactManager);
					mRoomChatManager = new RoomChatManager(this, IMChannel.getApplication());
					mPluginItemManager = new PluginItemManager(this, IMChannel.getApplication());
					mConversationManager = new ConversationManager(this,
							IMChannel.getApplication(), mContactManager,
							mTribeManager, mPluginItemManager);
					mTradeManager = new TradeManager(IMChannel.getApplication(), this);
					mLightServiceManager = new LightServiceManager(this);
					mH5AutoLoginMgr = new H5AutoLoginMgr(mWxContext);
					mPackageUpdateMgr = new PackageUpdateMgr(this);
					// Registration is what routes events: the conversation manager joins the
					// plugin, public, contact and login sets, and the other managers join the sets
					// they serve.
					pluginCallbacks.add(mConversationManager);
					mPublicCallbacks.add(mConversationManager);
					contactCallbacks.add(mContactManager);
					contactCallbacks.add(mConversationManager);
					loginNotifys.add(mConversationManager);
					loginNotifys.add(mPubAccountManager);
					loginNotifys.add(mContactManager);
					loginNotifys.add(mTribeManager);
					loginNotifys.add(mPluginItemManager);
					loginNotifys.add(databaseUpdateManager);
					loginNotifys.add(mLightServiceManager);
					mTradeInfoCallbacks.add(mTradeManager);
					// The robot singleton also joins the account listeners, so loginOut's clear
					// removes it too.
					loginNotifys.add(ChatRobotManager.getInstance());
					mAccountListeners.add(ChatRobotManager.getInstance());
					mVoipCallbacks.add(new VoipTransport());
					// Set last inside the lock, so a thread that sees true also sees every manager
					// assigned above.
					mIsManagerInited = true;
				}
			}
		}
	}

	@Override
	public void initManagerData() {
		if (mInternalConfig != null) {
			if(mInternalConfig != null)
				mInternalConfig.init(IMChannel.getApplication());
			if (!mIsManagerLoaded) {
				synchronized (mMgrLoadedLock) {
					if (!mIsManagerLoaded) {
						// The public account manager stands in for the whole manager set; loading
						// is skipped, and can be retried later, when it is missing.
						if (mPubAccountManager != null) {
							mPubAccountManager.init();
							// The contact manager needs the login id before its contacts are
							// initialised.
							mContactManager.setLid(mWxContext.getID());
							mContactManager.initContacts();
							mTribeManager.initTribe();
							mConversationManager.init();
							WxLog.d(TAG, "initManagerData, call initPluginItems()");
							mPluginItemManager.initPluginItems();
							mIsManagerLoaded = true;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Maps the account to accounts-table columns. Account name, token, PC-online flag, update
	 * time, extra info and online state come from the context rather than from fields, so a
	 * context is required.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("user_id", getLid());

        values.put("user_name", mUserName);
        values.put("ww_account", mWxContext.getAccount());
        values.put("avatar", mAvatarPath);
        values.put("token", mWxContext.getToken());
        values.put("phone", mPhoneNum);
        values.put("province", mProvince);
        values.put("city", mCity);
        values.put("shop_name", mShopName);
        values.put("shop_url", mShopUrl);
        values.put("buyer_rank", mBuyerRank);
        values.put("buyer_rank_pic", mBuyerRankPic);
        values.put("seller_rank", mSellerRank);
        values.put("seller_rank_pic", mSellerRankPic);
        values.put("gender", mGender);
        values.put("verify_flag", mVerifyFlag);
        values.put("receive_msg_pconline_flag", mWxContext.isNotifyMsgWhenPCWWOnline() ? 1 : 0);
        values.put("logis", mLogisticsAlarm);
        values.put("signature", mSignatures);
        values.put("identity", mUserIdentity);
        values.put("last_update_time", mWxContext.getServerTime());
        values.put("adv_last_time", mAdvTimeStamp);

        // 联系人更新时间戳
        values.put("contact_timestamp", wwContactTimeStamp);
        values.put("group_timestamp", wwGroupTimeStamp);
        values.put("tribe_timestamp", wwTribeTimeStamp);
        values.put("latest_contact_timestamp", latestContactTimeStamp);

        values.put("ali_employee", isAliEmployee()?1:0);
        values.put("seller_channel", getSellerChannel());
        values.put("extra_info", mWxContext.getExtraInfo());
        // An offline state is never written; the column is simply left out of the values in that
        // case.
        if(mWxContext.getOnlineState() != WXType.WXOnlineState.offline)
        	values.put("online_state", mWxContext.getOnlineState().getValue());
        values.put("version", mVersion);
        values.put("profile_card_bg", mProfileCardBg);
        values.put("tbVipLevel", tbVipLevel);
        return values;
    }
	
	/**
	 * Does nothing without a context. Otherwise it replaces the row with every column, then
	 * updates the row matching the current id with all columns except ww_account, skipping that
	 * step when the id or account name is empty.
	 */
	public void saveAccountInfo() {

        if (mWxContext != null) {
            DataBaseUtils.replaceValue(IMChannel.getApplication(),
                    WXAccountsConstrat.Accounts.CONTENT_URI,
                    "allaccounts", getContentValues());

            ContentValues values = getContentValues();
            values.remove("ww_account");
            String id = getLid();
            String account =mWxContext.getAccount();
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(account)) {
                DataBaseUtils
                        .updateValue(
                                IMChannel.getApplication(),
                                WXAccountsConstrat.Accounts.CONTENT_URI,
                                "allaccounts",
                                "user_id" + "=?",
                                new String[]{id}, values);
            }

        }
	}

	@Override
	public YWIMCore getYWIMCore() {
		return mYWIMCore;
	}

    @Override
    public IConversationManager getConversationManager() {
        return mConversationManager;
    }

	@Override
	public IContactManager getContactManager() {
		return mContactManager;
	}

	@Override
	public ITribeManager getTribeManager() {
		return mTribeManager;
	}

	@Override
	public IRoomChatManager getRoomChatManager() {
		return mRoomChatManager;
	}

	@Override
	public IPluginItemManager getPluginItemManager() {
		return mPluginItemManager;
	}

	@Override
	public H5AutoLoginMgr getH5AutoLoginMgr() {
		return mH5AutoLoginMgr;
	}

	@Override
	public PackageUpdateMgr getPackageUpdateMgr() {
		return mPackageUpdateMgr;
	}

	@Override
	public EgoAccount getWXContext() {
		return mWxContext;
	}

	/**
	 * The interSet setters below change memory only; the values reach the database on the next
	 * saveAccountInfo.
	 */
	public void interSetUserIdentity(int identity) {
		mUserIdentity = identity;
	}

	public void interSetAvatarPath(String avatarPath) {
		mAvatarPath = avatarPath;
	}

	public void interSetSignatures(String signatures) {
		this.mSignatures = signatures;
	}

	public void interSetGender(int gender) {
		this.mGender = gender;
	}

	public void interSetPhoneNum(String phone) {
		this.mPhoneNum = phone;
	}

	public void interSetProvince(String province) {
		this.mProvince = province;
	}

	public void interSetCity(String city) {
		this.mCity = city;
	}

	public void interSetShopName(String shopName) {
		this.mShopName = shopName;
	}

	public void interSetShopUrl(String shopUrl) {
		this.mShopUrl = shopUrl;
	}

	public void interSetBuyerRank(long buyerRank) {
		this.mBuyerRank = buyerRank;
	}

	public void interSetBuyerRankPic(String buyerRankPic) {
		this.mBuyerRankPic = buyerRankPic;
	}

	public void interSetSellerRank(long sellerRank) {
		this.mSellerRank = sellerRank;
	}

	public void interSetSellerRankPic(String sellerRankPic) {
		this.mSellerRankPic = sellerRankPic;
	}

	public void interSetVerifyFlag(int verifyFlag) {
		this.mVerifyFlag = verifyFlag;
	}

	public void interSetLogisticsAlarm(int logisticsAlarm) {
		this.mLogisticsAlarm = logisticsAlarm;
	}

	public void interSetHotBuyAlarm(int hotBuyAlarm) {
		this.mHotBuyAlarm = hotBuyAlarm;
	}

	public void interSetUserName(String username) {
		this.mUserName = username;
	}

	public void interSetProfileCardBg(String profileCardBg) {
		this.mProfileCardBg = profileCardBg;
	}

	public void interSetProfileSynced(boolean isProfileSynced) {
		this.mIsProfileSynced = isProfileSynced;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	/**
	 * Uses the stored name, then the short form of the context id. It returns null when the name
	 * is empty and there is no context yet.
	 */
	@Override
	public String getShowName() {
		if(!TextUtils.isEmpty(mUserName)){
			return mUserName;
		} else {
			if (mWxContext != null) {
				return AccountUtils.getShortUserID(mWxContext.getID());
			}
		}
		return null;
	}

	@Override
	public String getProfileCardBackground() {
		return mProfileCardBg;
	}

	/**
	 * Loaded from adv_last_time by the Cursor constructor and written back by getContentValues.
	 */
	private long mAdvTimeStamp;

	public long getAdvTimeStamp() {
		return mAdvTimeStamp;
	}

	public void setAdvTimeStamp(long stamp) {
		mAdvTimeStamp = stamp;
	}

	/**
	 * Stores the advertisement in the static field and notifies listeners with code 3 on the main
	 * thread, so listeners added later also receive it through addListener.
	 */
	public void pushAdv(final IAdv adv) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				mAdv = adv;
				for (IAccountListener item : mAccountListeners) {
					item.onAccountListener(
							3, adv);
				}
			}
		});
	}

	/**
	 * Posted to the main thread, so listeners hear of a state change after the state field has
	 * already been updated.
	 */
	private void notifyLoginStateChange() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				for (IAccountListener item : mAccountListeners) {
					item.onAccountListener(
							0,
							null);
				}
			}
		});
	}


	/**
	 * The contact-interface members from here on that return 0, false, null or an empty string
	 * hold no account data for this class.
	 */
	@Override
	public int getType() {
		return 0;
	}

	@Override
	public int getIdTag() {
		return idTag;
	}

	@Override
	public int getOnlineStatus() {
		return 0;
	}

	@Override
	public boolean isProfileExists() {
		return false;
	}

	@Override
	public boolean isNeedRequestServer() {
		return false;
	}

	@Override
	public String getRecommendReason() {
		return null;
	}

	@Override
	public long getGroupId() {
		return 0;
	}

	@Override
	public boolean isBlocked() {
		return false;
	}

	@Override
	public int getDistance() {
		return 0;
	}

	@Override
	public String getTribeShowName(long tribeId) {
		return null;
	}

	@Override
	public String getPinyinOfTribeShowName(long tribeId) {
		return null;
	}

	@Override
	public String getTribeNick() {
		return tribeNick;
	}

	@Override
	public String getTribeNickSpell() {
		return tribeNickSpell;
	}

	/**
	 * The tribe id is not used; every tribe sees the same tag.
	 */
	@Override
	public int getIdTribeTag(long tribeId) {
		return idTag;
	}

	@Override
	public String getMd5Phone() {
		return null;
	}

	@Override
	public int getMsgRecFlag() {
		return 0;
	}

	@Override
	public String getUserProfileName() {
		return null;
	}

	@Override
	public String getUserName() {
		return null;
	}

	@Override
	public long getLastUpdateProfile() {
		return 0;
	}

	@Override
	public void setLastUpdateProfile(long lastUpdateProfile) {

	}

	@Override
	public String getLocalName() {
		return null;
	}

	@Override
	public List<IContactExt> getContactExt() {
		return null;
	}

	@Override
	public String getRegion() {
		return null;
	}

	/**
	 * Falls back to the device clock until a context provides server time.
	 */
	@Override
	public long getServerTime() {
		if(mWxContext==null){
			return System.currentTimeMillis();
		}
		return mWxContext.getServerTime();
	}

	public int getWwContactTimeStamp() {
		return this.wwContactTimeStamp;
	}

	public void setWwContactTimeStamp(int timeStamp) {
		this.wwContactTimeStamp = timeStamp;
	}

	public int getWwGroupTimeStamp() {
		return wwGroupTimeStamp;
	}

	public void setWwGroupTimeStamp(int wwGroupTimeStamp) {
		this.wwGroupTimeStamp = wwGroupTimeStamp;
	}

	public int getWwTribeTimeStamp() {
		return this.wwTribeTimeStamp;
	}

	/**
	 * Unlike the other timestamp setters, this one persists at once through saveAccountInfo, which
	 * does nothing while there is no context.
	 */
	public void setWwTribeTimeStamp(int wwTribeTimeStamp) {
		this.wwTribeTimeStamp = wwTribeTimeStamp;
		saveAccountInfo();
	}
	public long getLatestContactTimeStamp() {
		return this.latestContactTimeStamp;
	}

	public void setLatestContactTimeStamp(long timeStamp) {
		this.latestContactTimeStamp = timeStamp;
	}

	@Override
	public void setEnableMsgReadedCloud(boolean enable) {
		mEnableMsgReadedCloud = enable;
	}

	@Override
	public boolean isEnableMsgReadedCloud() {
		return mEnableMsgReadedCloud;
	}

	/**
	 * Reads the live context, so it needs a bound context.
	 */
	@Override
	public boolean isPcOnline() {

		return mWxContext.isPCWWOnline();
	}


	@Override
	public void setIdTag(int idTag) {
		this.idTag = idTag;
	}

	@Override
	public void generalTribeNickSpell() {

		String name = tribeNick;
		if (!TextUtils.isEmpty(name)) {
			ArrayList<String> spelllist = PinYinUtil.generateSpell(name).nameSpellsList;
			String[] items = new String[spelllist.size()];
			spelllist.toArray(items);
			String connect = TextUtils.join("\r", items);

			tribeNickSpell = connect;

		}

	}

	@Override
	public void setTribeNick(String nick){
		tribeNick = nick;
	}

	@Override
	public void addListener(IAccountListener listener) {
		if (mAdv != null)
			listener.onAccountListener(3,
					mAdv);
		mAccountListeners.add(listener);
	}

	@Override
	public void removeListener(IAccountListener listener) {
		mAccountListeners.remove(listener);
	}

	@Override
	public int getSellerChannel() {
		return mSellerChannel;
	}

	public void setSellerChannel(int sellerChannel) {
		mSellerChannel = sellerChannel;
	}

	@Override
	public void setAvatarPath(String avatarPath, final IWxCallback callback) {
		HttpChannel.getInstance().setProfileAvatar(mWxContext, avatarPath,
				new IWxCallback() {

					@Override
					public void onSuccess(Object... result) {
						if (result == null || result.length != 1) {
							onError(11, "");
							return;
						}
						String avatarPath = (String) result[0];
						if (avatarPath != null) {
							// The new path is saved before the caller's callback runs. Listeners
							// then get code 1 on the thread that delivered the response, not
							// through the main-thread handler.
							mAvatarPath = avatarPath;
							saveAccountInfo();
							if (callback != null) {
								callback.onSuccess(mAvatarPath);
							}
							if (mAccountListeners != null) {
								for (Iterator<IWangXinAccount.IAccountListener> iterator = mAccountListeners
										.iterator(); iterator.hasNext();) {
									IWangXinAccount.IAccountListener listener = (IWangXinAccount.IAccountListener) iterator
											.next();
									listener.onAccountListener(
											1,
											null);
								}

							}
						} else {
							onError(11, "");
						}
					}

					@Override
					public void onProgress(int progress) {

					}

					@Override
					public void onError(int errCode, String info) {
						if (callback != null) {
							callback.onError(errCode, info);
						}
					}
				});

	}

	@Override
	public void getAccountInfo(final IWxCallback callback) {
		if(mWxContext != null){
            AccountProfileJsonInterpret interpret = new AccountProfileJsonInterpret(this,
                    callback, mAccountListeners);
            HttpChannel.getInstance().asyncGetAccountProfile(mWxContext, interpret);
        }

	}

	@Override
	public boolean isProfileSynced() {
		return mIsProfileSynced;
	}

	@Override
	public boolean IsDataLoaded() {
		return mIsManagerLoaded;
	}
	
	public boolean isInvalidate() {
		return false;
	}
	@Override
	public boolean isCnhhupanFriend() {
		return false;
	}

	@Override
	public void setSignatures(final String signatures, final IWxCallback callback) {
		AccountSignaturesUpdateJsonInterpret wxFriendshipJsonInterpret = new AccountSignaturesUpdateJsonInterpret(
				this, callback, mAccountListeners, signatures);
		HttpChannel.getInstance().setSignatures(mWxContext, signatures,
				wxFriendshipJsonInterpret);
	}

	@Override
	public void setShowName(final String userName, IWxCallback callback) {
		AccountNameUpdateJsonInterpret accountNameUpdateJsonInterpret = new AccountNameUpdateJsonInterpret(
				this, callback, mAccountListeners, userName);
		HttpChannel.getInstance().setProfileNickName(mWxContext, userName,
				accountNameUpdateJsonInterpret);
	}

	@Override
	public void setThirdAppBundle(Bundle bundle) {
	}

	@Override
	public void setContactAddNeedVerify(final boolean needVerify,
			IWxCallback callback) {

		AccountVerifyUpdateJsonInterpret accountVerifyUpdateJsonInterpret = new AccountVerifyUpdateJsonInterpret(
				this, callback, mAccountListeners, (needVerify ? 1 : 0));
		HttpChannel.getInstance().setContactVerify(mWxContext, needVerify,
				accountVerifyUpdateJsonInterpret);
	}

	@Override
	public void setReceiveMsgWhenPCWWOnline(boolean isClose, IWxCallback callback) {
		HttpChannel.getInstance().setNotifyMsgWhenPCOnline(mWxContext, isClose, callback);
	}

    @Override
    public void setBlockMessagesIfPcOnline(boolean isbBlock) {
        
    }

	@Override
	public void setGender(final int gender, IWxCallback callback) {
		AccountGenderUpdateJsonInterpret accountGenderUpdateJsonInterpret = new AccountGenderUpdateJsonInterpret(
				this, callback, mAccountListeners, gender);
		HttpChannel.getInstance().setGender(mWxContext, gender,
				accountGenderUpdateJsonInterpret);
	}

	@Override
	public void setFriendValidateType(int arg0) {
	}

	@Override
	public void setAddress(String province, String city, IWxCallback callback) {
		AccountAddressUpdateJsonInterpret accountAddressUpdateJsonInterpret = new AccountAddressUpdateJsonInterpret(
				this, callback, mAccountListeners, province, city);
		HttpChannel.getInstance().setAddress(mWxContext, null, province, city,
				null, accountAddressUpdateJsonInterpret);

	}

	@Override
	public void setProfileCardBackground(String url, IWxCallback callback) {
		AccountProfileCardBgUpdateJsonInterpret accountProfileCardBgUpdateJsonInterpret = new AccountProfileCardBgUpdateJsonInterpret(
                this, callback, mAccountListeners, url);
        HttpChannel.getInstance().setProfileCardBackground(mWxContext, url,
                accountProfileCardBgUpdateJsonInterpret);
	}

	@Override
	public void checkBindPhoneCode(String phone, String checkCode,
			IWxCallback callback) {
		StringBuilder builder = new StringBuilder();
		try {
			builder.append(HttpChannel.getWxapiDomain()
					+ "api/v2/users/phone_no.json?");
			builder.append("&act=check");
			builder.append("&phone_num=").append(phone);
			builder.append("&check_code=").append(checkCode);
			builder.append("&tbnick=").append(
					URLEncoder.encode(getLid(), "UTF-8"));
			builder.append("&b_token=").append(mWxContext.getToken());
            AccountBindPhoneConfirmJsonInterpret interpret = new AccountBindPhoneConfirmJsonInterpret(this,
                    callback, mAccountListeners, phone);
			if(!TextUtils.isEmpty(phone) && phone.indexOf("chat_roam")!=-1){
				interpret.setIsRoaming(true);
			}
            HttpChannel.getInstance().asyncGetRequest(builder.toString(), interpret);
		} catch (UnsupportedEncodingException e) {
			WxLog.w(TAG,"checkBindPhoneCode", e);
		}

	}

	@Override
	public void getBindPhoneCode(String areaCode, IWxCallback callback) {
		StringBuilder builder = new StringBuilder();
		try {
			builder.append(HttpChannel.getWxapiDomain()
					+ "api/v2/users/phone_no.json?");
			builder.append("act=getcode");
			// bind 和uppdate 操作
			builder.append("&PUT=true");
			builder.append("&phone_num=").append(areaCode);
			builder.append("&tbnick=").append(
					URLEncoder.encode(getLid(), "UTF-8"));
			builder.append("&b_token=").append(mWxContext.getToken());
            AccountBindPhoneJsonInterpret wxFriendshipJsonInterpret = new AccountBindPhoneJsonInterpret(
					callback);
            HttpChannel.getInstance().asyncGetRequest(builder.toString(), wxFriendshipJsonInterpret);
		} catch (UnsupportedEncodingException e) {
			WxLog.w(TAG,"getBindPhoneCode", e);
		}

	}

	@Override
	public void clearGPSData() {
		IWxCallback callback = new IWxCallback() {

			@Override
			public void onSuccess(Object... result) {

			}

			@Override
			public void onError(int errCode, String info) {

			}

			@Override
			public void onProgress(int progress) {

			}
		};
		SocketChannel.getInstance().searchLatentContact(getWXContext(), callback, WXType.WXLatentContactType.clearGPSData, 0, 0,10);

	}

	@Override
	public WXType.WXInitState getInitState() {
		return mWxContext == null ? WXType.WXInitState.idle : mWxContext.getInitState();
	}

	@Override
	public String getLoginAuthUrl() {
		return mWxContext.getAuthUrl();
	}


	@Override
	public void setLogisticsAlarm(boolean isClose,  final IWxCallback callback) {
		StringBuilder builder = new StringBuilder();
		builder.append(HttpChannel.getWxapiDomain()
				+ "api/profile/updateSetting.json?");

		String url = builder.toString();

		Map<String,String> properties = new HashMap<String,String>();
		properties.put("settingKey", "logis");
		properties.put("settingValue", String.valueOf(isClose?1:0));
        AccountLogisticsAlarmUpdateJsonInterpret interpret = new AccountLogisticsAlarmUpdateJsonInterpret(
                this, callback, mAccountListeners, (isClose?1:0));
        HttpChannel.getInstance().asyncPostSignRequest(mWxContext, url, properties, interpret);
	}

	@Override
	public boolean isReceiveMsgWhenPCWWOnline() {
		if(mWxContext != null){
			return mWxContext.isNotifyMsgWhenPCWWOnline();
		}else{
			return true;
		}
	}

	@Override
	public String getNewestVersion() {
		return mNewestVersion;
	}

	@Override
	public void setNewestVersion(String newestVersion) {
		this.mNewestVersion = newestVersion;
	}

	@Override
	public String getNewestUrl() {
		return mNewestUrl;
	}

	@Override
	public void setNewestUrl(String newestUrl) {
		mNewestUrl = newestUrl;
	}

	@Override
	public int getLogisticsAlarm() {
		return mLogisticsAlarm;
	}

	@Override
	public String getPubAccountName() {
		return null;
	}

	@Override
	public String getPubAccountContent() {
		return null;
	}

	@Override
	public String getBuyerImg() {
		return null;
	}

	@Override
	public int getVipLevel() {
		return 0;
	}

	@Override
	public long getPubAccountId() {

		return 0;
	}

	@Override
	public int getPubAccountFollowFlag() {

		return 0;
	}

	@Override
	public String getSellerRankImage() {

		return null;
	}

	@Override
	public String getSellerPraiseRate() {

		return null;
	}

	@Override
	public String getDescriptionScore() {

		return null;
	}

	@Override
	public int getDescriptionFlag() {

		return 0;
	}

	@Override
	public String getDescriptionRate() {

		return null;
	}

	@Override
	public String getServiceScore() {

		return null;
	}

	@Override
	public int getServiceFlag() {

		return 0;
	}

	@Override
	public String getServiceRate() {

		return null;
	}

	@Override
	public String getDeliveryScore() {

		return null;
	}

	@Override
	public int getDeliveryFlag() {

		return 0;
	}

	@Override
	public String getDeliveryRate() {

		return null;
	}

	@Override
	public boolean isSeller() {
		return mUserIdentity == 22
				|| mUserIdentity == 2
				|| mUserIdentity == 21
				|| mUserIdentity == 23;
	}

	@Override
	public LightServiceManager getLightServiceManager() {
		return mLightServiceManager;
	}

	@Override
	public ITradeManager getTradeManager() {

		return this.mTradeManager;
	}

	@Override
	public IVoipLogic getVoipLogic() {
		return new VoipLogic(getConversationManager());
	}

	@Override
	public String getCreateDate() {
		return null;
	}

	@Override
	public String getShopBenfit() {
		return null;
	}

	@Override
	public String getShopRelation() {
		return null;
	}

	@Override
	public int getUserIdentity() {
		return mUserIdentity;
	}
	@Override
	public String getFirstChar() {

		return "";
	}

	@Override
	public boolean isFirstCharEnglish(){
		return false;
	}

	@Override
	public int compareTo(IWxContact another) {
		return 0;
	}

	@Override
	public String getIsAliEmployee() {
		return null;
	}

	@Override
	public boolean isAliEmployee() {
		return mIsAliEmployee;
	}

	public void setAliEmployee(boolean bAliEmployee) {
		// The flag is mirrored into the core's account only when the core and its account are
		// present.
		mIsAliEmployee = bAliEmployee;
		if(mYWIMCore != null && mYWIMCore.getWxAccount() != null) {
			mYWIMCore.getWxAccount().setIsALiEmployee(bAliEmployee);
		}
	}

	@Override
	public IPubContactManager getPubAccountManager() {
		return mPubAccountManager;
	}

	@Override
	public Clerk getClerk() {
		return null;
	}

	@Override
	public int getGender() {
		return mGender;
	}

	@Override
	public String getLid() {
	    return mWxContext == null ? mId : mWxContext.getID();
	}

	@Override
	public String getSignatures() {
		return mSignatures;
	}

	@Override
	public String getSid() {
		return AccountUtils.getShortUserID(getLid());
	}

	@Override
	public String getAvatarPath() {
		return mAvatarPath;
	}

    @Override
    public String getUserId() {
        return getAccount();
    }

    @Override
	public String getAppKey() {
		return null;
	}

	@Override
	public WXType.WXOnlineState getOnLineState() {
    	return mWxContext == null ? WXType.WXOnlineState.offline : mWxContext.getOnlineState();
    }
	
	@Override
	public void setOnLineState(WXType.WXOnlineState onlineState) {
		mWxContext.setOnlineState(onlineState);
		saveAccountInfo();
	}

	@Override
	public String[] getShortPinyins() {
		return null;
	}

	@Override
	public String[] getPinyins() {
		return null;
	}

	@Override
	public long getBuyerRank() {
		return mBuyerRank;
	}

	@Override
	public String getBuyerRankPic() {
		return mBuyerRankPic;
	}

	@Override
	public long getSellerRank() {
		return mSellerRank;
	}

	@Override
	public String getSellerRankPic() {
		return mSellerRankPic;
	}

	@Override
	public String getShopName() {
		return mShopName;
	}

	@Override
	public String getShopUrl() {
		return mShopUrl;
	}

	@Override
	public String getProvince() {
		return mProvince;
	}

	@Override
	public String getCity() {
		return mCity;
	}

	@Override
	public String getPhone() {
		return mPhoneNum;
	}

	@Override
	public boolean isContactAddNeedVerify() {
		return mVerifyFlag == 1;
	}
	
    
	@Override
	public WXType.WXLoginState getLoginState() {
	    return mWxContext == null ? WXType.WXLoginState.idle : mWxContext.getLoginState();
	}

	@Override
	public WXType.WXOnlineState getOnlineState() {
		return WXType.WXOnlineState.valueOf((byte) onlineState);
	}

    @Override
    public boolean notifyMsgWhenPCWWOnline() {
        return receiveMsgWhenPcOnline == 1;
    }

	@Override
	public String getPassword() {
		return this.mPassword;
	}

	@Override
	public Set<ILoginCallback> getLoginCallback() {
		return loginNotifys;
	}

	@Override
	public Set<ITribeMessageCallback> getTribeMessageCallback() {
		return tribeMsgCallbacks;
	}
	
	@Override
	public Set<IContactCallback> getContactCallback() {
		return contactCallbacks;
	}

	@Override
	public Set<IP2PMessageCallback> getP2PMessageCallback() {
		return messageCallbacks;
	}

	@Override
	public Set<IMessgaeReadedCallback> getMessagereadedCallback() {
		return  mMessageReadCallbacks;
	}
	
	@Override
	public Set<IPluginCallback> getPluginCallback() {
		return pluginCallbacks;
	}

	@Override
	public Set<IVoipTransport> getVoipCallback() {
		return mVoipCallbacks;
	}

	@Override
	public Set<IPublicMessageCallback> getPublicMessageCallback() {
		return mPublicCallbacks;
	}

	@Override
	public Set<ITradeInfoCallback> getTradeInfoCallback() {
		return mTradeInfoCallbacks;
	}

	@Override
	public void setEgoAccount(EgoAccount wxContext) {
		UTWrapper.commitUTEvent(65144, "SERVICE_BIND_CASH", "WangXinAccount.setEgoAccount");
        mWxContext = wxContext;
        mWxContext.getLoginParam().setAccountType(0);
        WxLog.w(TAG, "setEgoAccount " + wxContext + " hash:" + this);
        initManager();
	}

	@Override
	public void onProgress(int progress) {
		
	}

	@Override
	public void setYWIMCore(YWIMCore ywCore) {
		mYWIMCore = ywCore;
	}

    @Override
    public int getTbVipLevel() {
        return tbVipLevel;
    }

    public void setTbVipLevel(int tbVipLevel) {
        this.tbVipLevel = tbVipLevel;
    }

	@Override
	public String getAccount() {
		return mAccount;
	}

	@Override
	public String getToken() {
		return mToken;
	}

    @Override
    public String toString() {
        return "WangXinAccount{" +
                "mAccount='" + mAccount + '\'' +
                ", mId='" + mId + '\'' +
                ", mWxContext=" + mWxContext +
                ", mIsFirstLogin=" + mIsFirstLogin +
                ", mMgrInitLock=" + mMgrInitLock +
                ", mMgrLoadedLock=" + mMgrLoadedLock +
                ", mUserIdentity=" + mUserIdentity +
                ", mIsAliEmployee=" + mIsAliEmployee +
                ", mUserName='" + mUserName + '\'' +
                ", mAvatarPath='" + mAvatarPath + '\'' +
                ", mSignatures='" + mSignatures + '\'' +
                ", mGender=" + mGender +
                ", mProvince='" + mProvince + '\'' +
                ", mCity='" + mCity + '\'' +
                ", mShopName='" + mShopName + '\'' +
                ", mShopUrl='" + mShopUrl + '\'' +
                ", mBuyerRank=" + mBuyerRank +
                ", mBuyerRankPic='" + mBuyerRankPic + '\'' +
                ", mSellerRank=" + mSellerRank +
                ", mSellerRankPic='" + mSellerRankPic + '\'' +
                ", mVerifyFlag=" + mVerifyFlag +
                ", mEnableMsgReadedCloud=" + mEnableMsgReadedCloud +
                ", mIsProfileSynced=" + mIsProfileSynced +
                ", mNewestVersion='" + mNewestVersion + '\'' +
                ", mNewestUrl='" + mNewestUrl + '\'' +
                ", mSellerChannel=" + mSellerChannel +
                ", onlineState=" + onlineState +
                ", receiveMsgWhenPcOnline=" + receiveMsgWhenPcOnline +
                ", mVersion=" + mVersion +
                ", idTag=" + idTag +
                ", tribeNick='" + tribeNick + '\'' +
                ", tribeNickSpell='" + tribeNickSpell + '\'' +
                ", mAdvTimeStamp=" + mAdvTimeStamp +
                ", wwContactTimeStamp=" + wwContactTimeStamp +
                ", wwGroupTimeStamp=" + wwGroupTimeStamp +
                ", wwTribeTimeStamp=" + wwTribeTimeStamp +
                ", isLogin=" + isLogin +
                ", latestContactTimeStamp=" + latestContactTimeStamp +
                ", mLoginState=" + mLoginState +
                ", mFirstCallBack=" + mFirstCallBack +
                '}';
    }
}
