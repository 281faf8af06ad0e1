/*
 * Runs the login life cycle of one IM account. It builds the account's managers and a
 * MessageDispatcher, starts a socket or token login, and turns the channel's login callbacks into
 * results for waiting IWxCallback objects and for IYWConnectionListener listeners. The threads
 * share three pieces of state, each under its own monitor: mLoginState under its own monitor,
 * mLoginResults under syncLoginResults, and the isLogin/isTimeOut flags under obj. All listener
 * and callback notification is posted to a main-thread Handler. initManager must run before login,
 * because login hands mMsgDispatcher to SocketChannel and the success paths call initManagerData,
 * which uses the managers that initManager creates. A delayed timeoutTask races the success and
 * failure callbacks, and isTimeOut() decides which side reports the outcome.
 */
package com.alibaba.mobileim.lib.presenter.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.mobileim.lib.presenter.hongbao.HongbaoKitProcesser;
import com.alibaba.mobileim.roam.RoamCenter;
import com.alibaba.mobileim.roam.transform.TransformRecorder;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWAccount;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.EgoAccountHolder;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.MessageDispatcher;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.account.ProfileAccount;
import com.alibaba.mobileim.channel.constant.WXConstant;
import com.alibaba.mobileim.channel.constant.WXType;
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
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.AlarmReceiver;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.config.ConfigEvent;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWDBContact;
import com.alibaba.mobileim.gingko.presenter.associatinginput.AssociatingInputManager;
import com.alibaba.mobileim.gingko.presenter.associatinginput.IAssociatingInputManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.selfhelpmenu.ISelfHelpMenuManager;
import com.alibaba.mobileim.gingko.presenter.selfhelpmenu.SelfHelpMenuManager;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.gingko.model.httpmodel.NetWorkState;
import com.alibaba.mobileim.lib.presenter.aop.AdviceBinder;
import com.alibaba.mobileim.lib.presenter.aop.IAccountAdvice;
import com.alibaba.mobileim.lib.presenter.cloud.CloudManagerFactory;
import com.alibaba.mobileim.lib.presenter.cloud.ICloudMessageManager;
import com.alibaba.mobileim.lib.presenter.contact.ContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.lib.presenter.conversation.ConversationManager;
import com.alibaba.mobileim.lib.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.gingko.presenter.message.IMsgReadedHandlerItf;
import com.alibaba.mobileim.lib.presenter.message.MessageList;
import com.alibaba.mobileim.lib.presenter.message.MsgReadedHandlerMgr;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginCode;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMAutoLoginInfoStoreUtil;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.YWIMPersonalSettings;
import com.alibaba.mobileim.utils.TrafficStatUtil;
import com.alibaba.mobileim.xplugin.tcms.TcmsOperWrapper;
import com.alibaba.mobileim.xplugin.tribe.TribePluginCoreFactoryMgr;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeManager;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribePluginCoreFactory;
import com.alibaba.util.IMUtilConfig;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.log.LogHelper;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.WXWeakHashSet;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import com.alibaba.mobileim.gingko.presenter.account.InternalConfig;

public class Account implements ILoginCallback, com.alibaba.mobileim.lib.presenter.account.IAccount {

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000. It sets how long a cached server
     * address stays usable and how often the full settings are fetched again.
     */
    public static final long SERVER_DAY = 86400000L;
    private static final String TAG = "Account";
    /**
     * An address reported by onServerAddressNotify that equals one of these entries is never
     * cached.
     */
    private static final String[] DEFAULTADDRESS_LIST = {
            "ims.im.hupan.com:443",
            "ims.im.hupan.com:80"
    };
	/**
	 * Filled in by onVersionNotify and read back through getNewestVersion and getNewestUrl.
	 */
	private String mNewestVersion;
	private String mNewestUrl;
	/**
	 * Set from the profile lookup on each successful login. getShowName prefers it over the short
	 * user ID.
	 */
	private String mUserName;

	/**
	 * Holds the account ID, token, login parameters and login, online and init states. The
	 * constructor ensures it is never null.
	 */
	private EgoAccount mWxContext;

	/**
	 * Bound to the main looper. Login results, listener events, timeoutTask and every change to
	 * mLoginStateListener all run on the main thread through this handler.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private ConversationManager mConversationManager;
	private String mPrefix;
	private ContactManager mContactManager;
	/**
	 * Created lazily by getIXTribeManager. It stays null when no tribe plugin factory is
	 * registered, so every use is null-checked.
	 */
	private IXTribeManager mIXTribeManager;
	private MessageDispatcher mMsgDispatcher;
	/**
	 * 消息已读功能控制
	 */
	private MsgReadedHandlerMgr mMsgReadedHandler;
    private InternalConfig mInternalConfig;

	private ICloudMessageManager mCloudMessageManager;

    /**
     * Must be set through setYWAccount before initManager runs, because initManager dereferences
     * it to reach the YW contact manager.
     */
    private YWAccount mYwAccount;

	public void setIsALiEmployee(boolean b) {
		isALiEmployee = b;
	}

	public boolean isALiEmployee() {
		return isALiEmployee;
	}

	private boolean isALiEmployee; // 是否为阿里员工

	public void setYWAccount(YWAccount ywAccount) {
		this.mYwAccount = ywAccount;
	}

	public YWAccount getYwAccount() {
		return mYwAccount;
	}

	/**
	 * A null EgoAccount is reported as a UT event and then rejected with WXRuntimeException. For
	 * any prefix that AccountUtils does not classify as a group account, the EgoAccount ID is
	 * reset to its account name. Otherwise the ID it already holds is kept.
	 */
	public Account(EgoAccount WxContext, String mPrefix) {
		if (WxContext == null) {
			UTWrapper.commitUTEvent(65144, "SERVICE_BIND_CASH",
					"Account.Account() EgoAccount is null");
			throw new WXRuntimeException("WXContext object is null in MySelf.");
		}
		mWxContext = WxContext;
		this.mPrefix = mPrefix;
		if(!AccountUtils.isAliGroupAccount(this.mPrefix)){
			mWxContext.setID(mWxContext.getAccount());
		}
	}

	private NetWorkState mNetWorkState;
	private AssociatingInputManager associatingInputManager;
	private SelfHelpMenuManager selfMenuManager;

    /**
     * 当后台返回所分配的server时。判断是不是默认列表的地址，如果不是则缓存，作为下次登录使用
     */
    @Override
    public void onServerAddressNotify(String serverAddress) {
        // Empty or null addresses are ignored. A non-default address is written only when it
        // differs from the stored one, so its timestamp marks the first time it was stored.
        // Example: the same address reported again 20 hours later leaves the time unchanged, so it
        // still expires 24 hours after the first store.
        if (!TextUtils.isEmpty(serverAddress)) {
            boolean isSymbool = false;
            for (String string : DEFAULTADDRESS_LIST) {
                if (string.equals(serverAddress)) {
                    isSymbool = true;
                    break;
                }
            }
            if (!isSymbool) {
                String addressInpref = IMPrefsTools.getStringPrefs(IMChannel.getApplication(), "login_success_address");
                if (!serverAddress.equals(addressInpref)) {
                    IMPrefsTools.setStringPrefs(IMChannel.getApplication(), "login_success_address", serverAddress);
                    IMPrefsTools.setLongPrefs(IMChannel.getApplication(), "login_success_address_set_time", System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * Double-checked creation under this object's monitor. If the plugin factory is missing, the
     * method returns null and tries again on the next call, because the field is still null.
     */
    public IXTribeManager getIXTribeManager() {
		if (mIXTribeManager != null) {
			return mIXTribeManager;
		}
		synchronized (this) {
			if (mIXTribeManager != null) {
				return mIXTribeManager;
			}
			IXTribePluginCoreFactory factory = TribePluginCoreFactoryMgr.getInstance().getPluginFactory();
			if (factory != null) {
				mIXTribeManager = factory.createTribeManager();
			}
		}
		return mIXTribeManager;
	}

	/**
	 * Runs once per Account. The volatile flag gives a fast path, and a second check inside
	 * mMgrInitLock stops a concurrent caller from building the managers twice. The flag is set
	 * only after all wiring is done, so a caller that waits on the lock returns only after the
	 * first caller has finished.
	 */
	public void initManager() {
		if (!mIsManagerInited) {
			synchronized (mMgrInitLock) {
				if (mIsManagerInited) {
					return;
				}
				
				mInternalConfig = new InternalConfig(mWxContext);
				// ContactManager is built before ConversationManager because the conversation
				// manager is passed the contact manager.
				mContactManager = new ContactManager(this, IMChannel.getApplication());
				mCloudMessageManager = CloudManagerFactory.createCloudMessageManager(IMChannel.getApplication(), this);
				selfMenuManager = new SelfHelpMenuManager(this,IMChannel.getApplication());
				associatingInputManager = AssociatingInputManager.getInstance();
				mConversationManager = new ConversationManager(this, IMChannel.getApplication(),
						mContactManager);
				mConversationManager.setYWContactMgr(mYwAccount
						.getContactManager());
				mMsgReadedHandler = new MsgReadedHandlerMgr(this);
				mMsgDispatcher = new MessageDispatcher(mWxContext,
						IMChannel.getApplication());
				// Registering this Account as a login notifier is what routes onLoginSuccess,
				// onFail, onLogout and the other ILoginCallback events here from the socket
				// channel.
				mMsgDispatcher.addLoginNotify(this);
				mMsgDispatcher.addMessageCallback(mConversationManager);
				mMsgDispatcher.addLoginNotify(mConversationManager);
				mMsgDispatcher.addMessageReadCallback(mMsgReadedHandler);
				// The tribe callback is registered only if getIXTribeManager already created the
				// tribe manager before this call. A manager created later is not wired to the
				// dispatcher here.
				if (mIXTribeManager != null) {
					mMsgDispatcher.addTribeMsgCallback(mIXTribeManager.getTribeMsgCallback());
				}
				if (mConversationManager.getIXTribeConversationMgr() != null) {
					mMsgDispatcher.addTribeMsgCallback(mConversationManager.getIXTribeConversationMgr()
							.getTribeMsgCallback());
				}
				mMsgDispatcher.addContactCallback(mContactManager);
				mMsgDispatcher.addContactCallback(mConversationManager);
				// Publishes the EgoAccount under its current ID, which the constructor may have
				// replaced with the account name.
				EgoAccountHolder.getInstance().putEgoAccount(mWxContext.getID(), mWxContext);
				// Advice callbacks are added after the built-in managers, so they are registered
				// with the dispatcher after them.
				doAccountAdvice();
				mIsManagerInited = true;
			}
		}
	}

	@Override
	public void onFail(final int code) {
		// Network availability is only logged, and only when the login parameters carry a password
		// type. It does not change how the failure is handled.
		WxLog.d(TAG, "onFail" + code);
		LogHelper.d("im@login", "[Login-onFail]onFail" + code);

		if (mWxContext != null && mWxContext.getLoginParam() != null && mWxContext.getLoginParam().getPwdType() != null) {
			if (SysUtil.isNetworkAvailable()) {
				LogHelper.i("im@login", "[Login-onFail]登录失败，请确认当前连接的wifi能否连上互联网");
				LogHelper.d("im@login", "[Login-onFail]network 200");
			} else {
				LogHelper.i("im@login", "[Login-onFail]登录失败，当前无网络信号！");
				LogHelper.d("im@login", "[Login-onFail]no network");
			}
		}
		// Code -2 comes from timeoutTask, which has already set isTimeOut. Calling isTimeOut() for
		// it would return early, so the check is skipped. For any other code, isTimeOut()
		// returning true means the timeout has already reported -2, and this late failure is
		// dropped.
		if (code != -2) { // code == -2表示登录超时
			if (isTimeOut()) {
				return; // 已经超时，直接返回
			}
		}
		if (!TextUtils.isEmpty(mWxContext.getID())) {
			AccountInfoTools.saveAccount(this);
		}
		
		// Posted to the main thread. It resets the state to IDLE, then gives each pending callback
		// one onError. Iterating a copy lets callbacks change mLoginResults while it runs, and
		// removeAll drops only the callbacks that were notified.
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (mLoginState) {
					mLoginState.mLoginState = IDLE;
					synchronized (syncLoginResults) {
						if (mLoginResults.size() > 0) {
							Set<IWxCallback> notify = new HashSet<IWxCallback>(
									mLoginResults);
							for (IWxCallback iWxCallback : notify) {
								iWxCallback.onError(code, YWLoginCode.getErrorDescription(code));
							}

							mLoginResults.removeAll(notify);
							notify.clear();
							notify = null;
						}
					}
				}
				// Codes 1, 3, 34 and -2 get a fixed message. Codes 2 and 78 take their text from
				// WXConstant.LOGONTYPE. Any other code is reported to listeners as -255. Example:
				// a failure with code 5 reaches listeners as onDisconnect(-255, ...) with the
				// generic retry text.
				for (IYWConnectionListener i : (Iterable<IYWConnectionListener>) mLoginStateListener) {
					if (i != null) {
						if (code == 34 || code == 1 || code == 3 || code == -2) {
							// 1 帐号不存在 3.帐号已被系统禁止 34.版本已过期 -2表示长连接超时
							String desc;
							if (code == 3) {
								desc = "登录失败：该帐号被系统禁止";
							}else if (code == 34) {
								desc = "登录失败：当前版本已过期，请升级后使用。";
							} else if (code == 1) {
								desc = "登录失败：帐号不存在。";
							} else {
								desc = "登录失败：请稍后重试。";
							}
							i.onDisconnect(code, desc);
						} else if(code == 2){
							i.onDisconnect(code, "登录失败："+ WXConstant.LOGONTYPE.getErrorDescription(code));
						} else if(code == 78){
							i.onDisconnect(code, "登录失败："+ WXConstant.LOGONTYPE.getErrorDescription(code));
						} else {
							i.onDisconnect(-255, "登录失败，请稍后重试。");
						}
					}
				}
			}
		});
	}

	/**
	 * Decides which side reports the outcome. If the timeout has not fired, it sets isLogin so a
	 * later timeoutTask does nothing, removes the pending timer and returns false. So a call to it
	 * uses up the race, and it must be called only by a path that will report the result.
	 */
	private boolean isTimeOut() {
		boolean isTimeout = true;
		synchronized (obj) {
			WxLog.d(TAG, "isTimeOut = " + isTimeOut + ", isLogin = " + isLogin);
			LogHelper.d("im@login", "[Login-isTimeOut]isTimeOut = " + isTimeOut
					+ ", isLogin = " + isLogin);
			if (!isTimeOut) {
				isLogin = true;
				handler.removeCallbacks(timeoutTask);
				isTimeout = false;
			}
		}
		return isTimeout;
		
	}
	
	/**
	 * 当前程序是否是第一次登录(开启到结束算一个周期)
	 */
	private boolean isFirstLogin = true;
	/**
	 * Set at the start of login and used only to log how long the login took.
	 */
	private long loginStartTime;
	@Override
	public void onLoginSuccess(final String userId, final String nick) {
		LogHelper.i("im@login", "[Login-onLoginSuccess]" + userId + " 登录成功！");
		WxLog.d(TAG, "onLoginSuccess>>>cost time:" + (SystemClock.elapsedRealtime() - loginStartTime));
		// Moves the account from offline to online. Other online states are left as they are.
		if (mWxContext.getOnlineState() == WXType.WXOnlineState.offline) {
			mWxContext.setOnlineState(WXType.WXOnlineState.online);
		}
		
		/*
		 * 登录成功，自动关闭掉此标记位
		 */
		SysUtil.setShouldKeepForeground(false);
		// If the timeout has already reported failure, this whole success path is skipped.
		if (!isTimeOut()) {
			
			// The stored user ID, token, app key, password type, account type and app ID are the
			// inputs kept for a later auto-login.
			if (YWAPI.getYWSDKGlobalConfig().enableAutoLogin()) {
				//登录成功后，将用户信息放在key-value中做自动登录使用
				IMAutoLoginInfoStoreUtil.setLoginUserId(AccountUtils.getShortUserID(userId));
				IMAutoLoginInfoStoreUtil.setLoginToken(mWxContext.getToken());
				IMAutoLoginInfoStoreUtil.setLoginToken(userId, mWxContext.getToken());
				IMAutoLoginInfoStoreUtil.setAppkey(mYwAccount.getAppKey());
				IMAutoLoginInfoStoreUtil.setPwdType(mWxContext.getLoginParam().getPwdType().getValue());
				if(AccountUtils.isAliGroupAccount(userId)){
					IMAutoLoginInfoStoreUtil.setAccounntType(IMAutoLoginInfoStoreUtil.ACCOUNT_TYPE_TAOBAO); 
				}else{
					IMAutoLoginInfoStoreUtil.setAccounntType(IMAutoLoginInfoStoreUtil.ACCOUNT_TYPE_OPENIM); 
				}
				IMAutoLoginInfoStoreUtil.setAppId(IMChannel.getAppId());//登录成功后存储appId
			}
			
			IMPrefsTools.setBooleanPrefs(IMChannel.getApplication(),
			        "hasLoginOut", false);
			
			IMPrefsTools.setStringPrefs(IMChannel.getApplication(),
					"account", mWxContext.getAccount());
			if (SysUtil.isDebug()) {
				WxLog.e("@et", "loginAccount :" + mWxContext.getAccount());
			}

			// The wake alarm is started for every TCP channel type except 1.
			if (mWxContext.getLoginParam().getTCPChannelType() != 1) {
				AlarmReceiver.startAwake(IMChannel.getApplication());
			}
			
			// Manager data is loaded before the init state is signalled, so threads woken below
			// find the caches ready.
			initManagerData();
			
			// 登录成功，唤醒等待初始化完成的线程
			WXType.WXInitState state = mWxContext.getInitState(); 
			mWxContext.getLoginParam().setToken(mWxContext.getToken());
			synchronized (state) {
				mWxContext.setInitState(WXType.WXInitState.success);
				state.notifyAll();
			}
			// The ID becomes the user ID returned by the server, and getLid, addLoginAccount and
			// the later settings calls use that value.
			mWxContext.setID(userId);
			
			YWAPI.addLoginAccount(getLid());
			TransformRecorder.getInstance().syncLocal(this, new RoamCenter.EmptySyncCallback());
			HongbaoKitProcesser.checkHongbaoEnabled(this, null);
			
			IMAutoLoginInfoStoreUtil.setHasLogined();

			// 在主线程通知登录回调
			handler.post(new Runnable() {
				@Override
				public void run() {
					synchronized (mLoginState) {
						mLoginState.mLoginState = LOGINED;
						synchronized (syncLoginResults) {
							if (mLoginResults.size() > 0) {
								WxLog.d(TAG, "当前已有的notify**********************************");
								for (IWxCallback iWxCallback : mLoginResults) {
									WxLog.d(TAG, "notify = " + iWxCallback.hashCode());
								}
								WxLog.d(TAG, "当前已有的notify**********************************");
								for (IWxCallback iWxCallback : mLoginResults) {
									WxLog.d(TAG, "login success notifying : notify = " + iWxCallback.hashCode());
									iWxCallback.onSuccess();
								}
							mLoginResults.clear();
							} else {
								WxLog.d(TAG, "onLoginSuccess, notify == null");
							}
						}
					}
				}
			});
			
			// The show name is looked up with the short form of the server user ID.
			mUserName = getLoginUserShowName(AccountUtils.getShortUserID(userId));

			// mIsFirstLogin is separate from isFirstLogin. It limits the profile request to the
			// first successful login of this Account instance, and the result only copies the user
			// identity onto the logged-in user's Contact entry.
			if (mIsFirstLogin) {
				mIsFirstLogin = false;
				if (IMUtilConfig.sEnableGetMyselfProfile && !IMUtilConfig.isSpecialApp()) {
					// 获取登录用户信息
					HttpChannel.getInstance().asyncGetAccountProfile(mWxContext,
							new IWxCallback() {

								@Override
								public void onSuccess(Object... result) {
									if (result != null && result.length >= 1
									        && result[0] instanceof ProfileAccount) {
										IContactManager contactMgr = getContactManager();
										if (contactMgr == null) {
											WxLog.i(TAG, "asyncGetAccountProfile contactManager is null");
										} else {
											IWxContact iWxContact = contactMgr.getContact(userId);
											if (iWxContact != null
											        && iWxContact instanceof Contact) {
												WxLog.i(TAG, "asyncGetAccountProfile userid="
												        + iWxContact.getUserId());
												ProfileAccount profileAccount = (ProfileAccount) result[0];
												WxLog.i(
												        TAG,
												        "asyncGetAccountProfile UserIdentity="
												                + profileAccount.getUserIdentity());
												((Contact) iWxContact).setUserIdentity(profileAccount
														.getUserIdentity());

											} else {
												WxLog.i(TAG, "asyncGetAccountProfile iWxContact is not Contact,=" + iWxContact);
											}
										}
									}
								}

								@Override
								public void onProgress(int currentProgress) {

								}

								@Override
								public void onError(int errCode, String description) {

								}
							});

				}
			}

			// 将新登录帐号保存下来
			AccountInfoTools.saveAccount(this);


			// Example: a stored value of 0 always triggers a fetch. A stored value of now minus 2
			// days gives a difference of 172,800,000, which is more than SERVER_DAY, so it
			// fetches. The absolute value also triggers a fetch when the stored time is more than
			// a day ahead of the server time.
			long lastGetAllSettingsTime =
					IMPrefsTools.getLongPrefs(IMChannel.getApplication(), getLid() + "lastGetAllSettingsTime", 0);
			long now = getServerTime();
            if(lastGetAllSettingsTime == 0 || Math.abs(lastGetAllSettingsTime-now) > SERVER_DAY){
				if(!IMUtilConfig.isSpecialApp()) {
					YWIMPersonalSettings.getInstance(
							mYwAccount.getLongLoginUserId()).getAllSettings(
							mYwAccount, 10, null);
				}
			}
			
            // Common settings are requested on every successful login, unlike the full settings,
            // which depend on the daily check.
            if(!IMUtilConfig.isSpecialApp()){
				YWIMPersonalSettings.getInstance(mYwAccount.getLongLoginUserId()).getCommonSettings(mYwAccount, 10, null);
			}
			if (!IMUtilConfig.isSpecialApp()){
				if(IYWContactService.isBlackListEnable()){
					mYwAccount.getContactManager().syncBlackContacts(null); //同步用户黑名单
				}
				// After the contact sync, profiles are requested for at most the first 100 cached
				// contacts. Example: 250 cached contacts request 100 profiles, while 40 request
				// all 40.
				mContactManager.syncContacts(1,new IWxCallback(){

					@Override
					public void onSuccess(Object... result) {
						if (mYwAccount != null && mYwAccount.getContactManager() != null){
							List<IYWDBContact> allContacts = mYwAccount.getContactManager().getContactsFromCache();//获取本地保存的所有联系人
							List<IYWContact> contacts = new ArrayList<IYWContact>();
							int contactCount = Math.min(allContacts.size(), 100);
							for (int i = 0; i < contactCount; i++) {
								contacts.add(allContacts.get(i));
							}
							mYwAccount.getContactManager().getCrossContactProfileInfos(contacts);
						}
					}

					@Override
					public void onProgress(int progress) {

					}

					@Override
					public void onError(int errCode, String description) {

					}
					
				});
			}

			TcmsOperWrapper.addExtraInfo("userid:"+userId+";nick:"+nick);
			TcmsOperWrapper.afterLoginSuccess();
			// Subscribes to network changes so the account is marked offline when the network
			// drops. loginOut removes this subscription again.
			mNetWorkState = YWChannel.getInstance().getNetWorkState();
			if(mNetWorkState != null){
				mNetWorkState.addNetWorkChangeListener(mNetWorkStateChangeListener);
			}
			// Only logs a runtime error when no P2P push listeners are registered. Login continues
			// either way.
			if(mConversationManager.getP2PPushListener().size() == 0){
				WxLog.e(TAG, new RuntimeException("ConversationManager, mP2PPushListeners.size() = 0").toString());
			}

			setFirstLogin(true);

			// 增加打开数据网络的时候，进行正常的网络通知
			if (mNetworkChangeListener == null) {
				mNetworkChangeListener = new DataNetworkChangeListener();
			}
			if (!hasRegNetChangedListener) {
				try {
					IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");

					// SDK内部判断切换网络时发送的action为"com.alibaba.mobileim.TCMSNETWORKACTION"
					intentFilter.addAction("com.alibaba.mobileim.TCMSNETWORKACTION");
					SysUtil.sApp.registerReceiver(mNetworkChangeListener, intentFilter);
					hasRegNetChangedListener = true;
				} catch (Throwable e) {
					WxLog.e(TAG, "account registerNetworkChangeReceiver meet exception!");
				}
			}
		}
	}
	/**
     * 获取登录用户的显示昵称
     * @return
     */
    private String getLoginUserShowName(String userid){
        String userShowName = userid;
        String appKey = mYwAccount.getAppKey();
        try {
            Class clazz =  Class.forName("com.alibaba.mobileim.kit.common.IMUtility");
            if(clazz != null){
                Method method = clazz.getMethod("getContactProfileInfo", String.class,String.class);
                if(method != null){
                	IYWContact contact = (IYWContact) method.invoke(clazz, userShowName,appKey);
                	if (contact != null && contact.getShowName() != null) {
                		userShowName = contact.getShowName();
                    }
                }
            }
        } catch (Exception e) {
        	WxLog.w(TAG,e.getMessage());
        }
        WxLog.d(TAG, "showName = "+userShowName);
        return userShowName;
    }
	/**
	 * Volatile because it is set on the login callback thread and cleared in onLogout.
	 */
	private volatile boolean hasRegNetChangedListener = false;

	/**
	 * 网络断开时将在线状态置为离线
	 */
	NetWorkState.INetWorkStateChangeListener mNetWorkStateChangeListener = new NetWorkState.INetWorkStateChangeListener(){
		
		@Override
		public void onNetWorkChange() {
			if(mNetWorkState.isNetWorkNull()){
				setOnLineState(WXType.WXOnlineState.offline);
			}
		}
		
	};

	private DataNetworkChangeListener mNetworkChangeListener;

	/**
	 * isLogin means the outcome has been claimed by success or failure, and isTimeOut means
	 * timeoutTask has fired. login resets both, and every read or write that decides the race
	 * holds obj.
	 */
	private volatile boolean isLogin;
	private volatile boolean isTimeOut;
	private final Object obj = new Object();

	/**
	 * Runs on the main thread once login's timeout expires. A login state of success counts as
	 * logged in. Otherwise, if a network is available, it marks the timeout, closes the socket,
	 * resets the init state and reports -2. Without a network it does nothing, so the state stays
	 * LOGINING and pending callbacks keep waiting.
	 */
	private Runnable timeoutTask = new Runnable() {
		
		@Override
		public void run() {
			synchronized (obj) {
				if(mWxContext.getLoginState() == WXType.WXLoginState.success){
					WxLog.d(TAG,"登录超时，但是登录成功，所以不应该自动调用logout");
					isLogin = true;
				}
				
				if (!isLogin) {
					if(SysUtil.isNetworkAvailable()){
						isTimeOut = true;
						WxLog.d(TAG,"登录超时，自动调用logout");
						SocketChannel.getInstance().logout(mWxContext);
						mWxContext.setInitState(WXType.WXInitState.idle);
				        onFail(-2);
					} else {
						WxLog.d(TAG,"登录超时，但是没有网络，所以不应该自动调用logout");
					}
				}
			}
		}
	};
	
	@Override
	public void onVersionNotify(final String newestVersion,
			final String newestUrl) {
		// Keeps the values for the getters and passes them to the advice bound to the short
		// account ID, when there is one.
		mNewestVersion = newestVersion;
		mNewestUrl = newestUrl;

		String accountId = AccountUtils.getShortUserID(mWxContext.getAccount());
		IAccountAdvice anvice = AdviceBinder.getAccountAdvice(accountId);
		if (anvice != null) {
			anvice.setNewestUrl(newestUrl);
			anvice.setNewestVersion(newestVersion);
		}
	}

	@Override
	public void onForceDisconnect(final byte type, final String id,
	        final String desc) {
		WxLog.d(TAG, "onForceDisconnect");
		// The multi-account map is keyed by the EgoAccount ID, so the entry is removed before any
		// state is reset.
		YWAPI.getMultiAccountIMKitMap().remove(mWxContext.getID());
		IMPrefsTools.setBooleanPrefs(IMChannel.getApplication(),
		        "hasLoginOut", true);
		synchronized (mLoginState) {
			mLoginState.mLoginState = IDLE;	
		}
		mWxContext.setInitState(WXType.WXInitState.idle);
		
		// Runs the SDK logout and then reports code -3 with the server's description to every
		// listener on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				mYwAccount.logout(null);// SDK 内部调用logout
                // 通知上层被强制登出
                for (IYWConnectionListener i : (Iterable<IYWConnectionListener>) mLoginStateListener) {
                    if (i != null) {
                        i.onDisconnect(-3,
                                desc);
                    }
                }
			}
		});
	}
	
	@Override
	public void onOtherPlatformLoginStateChange(int value1, int value2, int value3) {

	}
	
    /**
     * A mutable holder, so the same instance can serve as the lock for every state change. Values
     * go IDLE to LOGINING to LOGINED, and failure, logout or force disconnect set IDLE again.
     */
    private class LoginState{
        public int mLoginState = IDLE;
    }
	private LoginState mLoginState = new LoginState();
	static final int IDLE = 0;
	static final int LOGINING = 1;
	static final int LOGINED = 2;

	@Override
	public void onLogining() {
		synchronized (mLoginState) {
			mLoginState.mLoginState = LOGINING;
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				for (IYWConnectionListener i : (Iterable<IYWConnectionListener>) mLoginStateListener) {
					if (i != null) {
						i.onReConnecting();
					}
				}
			}
		});
	}

	@Override
	public void onReLoginSuccess() {
		if (mWxContext.getOnlineState() == WXType.WXOnlineState.offline) {
			mWxContext.setOnlineState(WXType.WXOnlineState.online);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (mLoginState) {
					mLoginState.mLoginState = LOGINED;
					synchronized (syncLoginResults) {
						IWxCallback cb;
						Iterator<IWxCallback> it = mLoginResults.iterator();
						while (it.hasNext()) {
							cb = it.next();
							cb.onSuccess();
						}
						mLoginResults.clear();
					}
				}
				for (IYWConnectionListener i : (Iterable<IYWConnectionListener>) mLoginStateListener) {
					if (i != null) {
						i.onReConnected();
					}
				}
			}
		});


		TcmsOperWrapper.afterLoginSuccess();
	}

	/**
	 * 
	 * @param callback
	 * @param timeout
	 */
	@Override
	public synchronized void login(final IWxCallback callback, long timeout) {
		loginStartTime = SystemClock.elapsedRealtime();
		WxLog.d(TAG, "mLoginState"+mLoginState.mLoginState+" this:"+this.getLid());
		if (mLoginState.mLoginState == LOGINED) {
			if (callback != null) {
				callback.onSuccess();
			}
		} else {
			
			if (callback != null) {
				synchronized (syncLoginResults) {
					mLoginResults.add(callback);
				}
			}

			if (mLoginState.mLoginState == LOGINING) {// 如果正在登录了
				if (timeout > 0) { // 但是设置了超时时间，必须重新启动Runnable
					handler.removeCallbacks(timeoutTask);
					handler.postDelayed(timeoutTask, timeout);
					WxLog.d(TAG, "postDelayed timeoutTask in login(notify, timeout)");
				}
				return;
			}
			mLoginState.mLoginState = LOGINING;

			isLogin = false;
			isTimeOut = false;
			
			// A single UUID is kept in preferences and reused. It is stored as 32 lowercase hex
			// characters: 36 characters from UUID.toString minus its 4 dashes.
			String uuid = IMPrefsTools.getStringPrefs(IMChannel.getApplication(), "login_uuid");
			if (TextUtils.isEmpty(uuid)) {
				uuid = UUID.randomUUID().toString().toLowerCase().replace("-", "");
				IMPrefsTools.setStringPrefs(IMChannel.getApplication(), "login_uuid", uuid);
			}
			LogHelper.d("im@login", "[Login-login]set uuId " + uuid);
			mWxContext.getLoginParam().setUuid(uuid);
			// Example: a password-type login whose EgoAccount already has a non-empty token is
			// switched to openimToken and sends that token. The auth, token and QianNiuBToken
			// types are never switched.
			if(mWxContext.getLoginParam().getPwdType() != WXType.WXPwdType.auth
					&& mWxContext.getLoginParam().getPwdType() != WXType.WXPwdType.token
					&& mWxContext.getLoginParam().getPwdType() != WXType.WXPwdType.QianNiuBToken 
					&& !TextUtils.isEmpty(mWxContext.getToken())){
				mWxContext.getLoginParam().setPwdType(
						WXType.WXPwdType.openimToken);
				mWxContext.getLoginParam().setToken(mWxContext.getToken());
			}
			
			final WXType.WXPwdType loginType = mWxContext.getLoginParam().getPwdType();
			// The four token types go through tokenLogin. That path blocks on preference and cache
			// loading, so it is moved to the thread pool when called on the main thread.
			if (loginType == WXType.WXPwdType.ssoToken || loginType == WXType.WXPwdType.token || loginType == WXType.WXPwdType.openimToken || loginType == WXType.WXPwdType.QianNiuBToken) { // token登录
				if (IMUtil.isMainThread()) {
					LogHelper.d("im@login", "[Login-login]loginType = " + loginType + " start tokenLogin");
					
					WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

						@Override
						public void run() {
							tokenLogin(loginType, callback, timeout);
						}
					});
				} else {
					tokenLogin(loginType, callback, timeout);
				}
				
			} else { // 普通登录

                if(timeout>0){
                    handler.removeCallbacks(timeoutTask);
                    handler.postDelayed(timeoutTask, timeout);
                    WxLog.d(TAG,"postDelayed timeoutTask in login(notify, timeout) not token");
                }

                //如果上次登陆成功的地址，在有效期内，则使用
                long now=System.currentTimeMillis();
                long pointTime=IMPrefsTools.getLongPrefs(IMChannel.getApplication(),"login_success_address_set_time",now);
                String serverAddress = "";
                if(now-pointTime<SERVER_DAY){
                    serverAddress = IMPrefsTools.getStringPrefs(IMChannel.getApplication(), "login_success_address");
                }
                SocketChannel.getInstance().login(mWxContext, mMsgDispatcher, serverAddress);
            }
		}
	}
	/**
	 * Loads manager data and marks the init state success before the server has answered, so
	 * waiters are released early on this path. Unlike the password path, the cached address is
	 * used here without checking its age.
	 */
	private void tokenLogin(final WXType.WXPwdType loginType, IWxCallback callBack, long timeout) {
		initManagerData();
		
		WXType.WXInitState state = mWxContext.getInitState();
		synchronized (state) {
			mWxContext.setInitState(WXType.WXInitState.success);
			state.notifyAll();
		}

		// With login having just reset isTimeOut, isTimeOut() normally returns false and cancels
		// any earlier timer. isLogin is then cleared again so the freshly posted timer can still
		// fire. It returns early only if a timeout already fired in between.
		if (timeout > 0) {
			if (isTimeOut()) {
				return;
			}
			isLogin = false;

			handler.removeCallbacks(timeoutTask);
			handler.postDelayed(timeoutTask, timeout);
			WxLog.d(TAG, "postDelayed timeoutTask in tokenLogin(loginType, notify, timeout)");

		}

		String serverAddress = "";
		serverAddress = IMPrefsTools.getStringPrefs(IMChannel.getApplication(), "login_success_address");
		SocketChannel.getInstance().login(mWxContext, mMsgDispatcher, serverAddress);
		
	}

	@Override
	public void loginOut(IWxCallback notify) {
		mLoginOutCallback = notify;
		WxLog.d(TAG, "quit");
		synchronized (mLoginState) {
			mLoginState.mLoginState = IDLE;
		}
		handler.removeCallbacks(timeoutTask);
		SocketChannel.getInstance().logout(mWxContext);
		mWxContext.setInitState(WXType.WXInitState.idle);
		if(mNetWorkState != null){
			mNetWorkState.removeNetWorkChangeListener(mNetWorkStateChangeListener);
		}
	}

	@Override
	public void onLogout() {
		WxLog.d(TAG, "onLogout");
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(mLoginOutCallback != null){
					mLoginOutCallback.onSuccess();
				}
				mLoginOutCallback = null;
					for (IYWConnectionListener i : (Iterable<IYWConnectionListener>) mLoginStateListener) {
						if (i != null) {
							i.onDisconnect(0, "正常登出");
						}
					}				
			}
		});
		
		if (hasRegNetChangedListener) {
			try {
				SysUtil.sApp.unregisterReceiver(mNetworkChangeListener);

			} catch (Throwable e) {
				WxLog.e(TAG, "account unRegisterNetworkChangeReceiver meet exception!");
			}
			hasRegNetChangedListener = false;
		}
	}
	
	/**
	 * A weak set, so a listener that is not strongly held elsewhere may disappear and stop
	 * receiving events. It is changed only through handler posts, which keeps it on the main
	 * thread.
	 */
	private WXWeakHashSet mLoginStateListener = new WXWeakHashSet();
	private boolean mIsFirstLogin = true;
	/**
	 * Both flags are volatile so the unlocked fast-path checks in initManager and initManagerData
	 * see writes from other threads.
	 */
	private volatile boolean mIsManagerInited = false;
	private volatile boolean mIsManagerLoaded = false;
	private final Object mMgrInitLock = new Object();
	private final Object mMgrLoadedLock = new Object();
	/**
	 * No method here changes it, so getMsgReadedHandlerItf returns mMsgReadedHandler.
	 */
	private boolean mEnableMsgReadedCloud = true;
	
	/**
	 * Both timestamps start at -1 and change only through their setters.
	 */
	private int wwContactTimeStamp = -1; // 旺旺好友信息时间戳
	private int wwGroupTimeStamp = -1; // 旺旺群信息时间戳
	@Override
    public IIMConfig getInternalConfig(){
		return mInternalConfig;		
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
	public ICloudMessageManager getCloudMessageManager() {
		return mCloudMessageManager;
	}
	@Override
	public EgoAccount getWXContext() {
		return mWxContext;
	}

	/**
	 * Falls back to the short form of the EgoAccount ID when no name has been set or found.
	 */
	@Override
	public String getShowName() {
		if(!TextUtils.isEmpty(mUserName)){
			return mUserName;
		}
		return AccountUtils.getShortUserID(mWxContext.getID());
	}

	@Override
	public WXType.WXLoginState getLoginState() {
		return mWxContext.getLoginState();
	}

	@Override
	public WXType.WXOnlineState getOnLineState() {
		return mWxContext.getOnlineState();
	}
	
	@Override
	public void setOnLineState(WXType.WXOnlineState onlineState) {
		mWxContext.setOnlineState(onlineState);
	}
	
    @Override
    public String getSid() {
        return AccountUtils.getShortUserID(getLid());
    }

	@Override
	public String getLid() {
		return mWxContext.getID();
	}

	@Override
	public String getLoginAuthUrl() {
		return mWxContext.getAuthUrl();
	}

	/**
	 * Requires initManager, which creates mMsgReadedHandler.
	 */
	public void enableMsgReadtimeNotify(boolean enable) {
		mMsgReadedHandler.enableMsgReadtimeNotify(enable);
	}

	@Override
	public WXType.WXInitState getInitState() {
		return mWxContext.getInitState();
	}

    /**
     * Finds the advice by the short account ID. If found, it links the EgoAccount and the YW core
     * and copies the advice's online state and PC-online notify flag into the EgoAccount. Then it
     * registers each non-null callback list with the dispatcher. getYwAccount must return a
     * YWIMCore for the cast. A missing advice is reported as a UT event.
     */
    public void doAccountAdvice() {
        String account = mWxContext.getAccount();
        String accountId = AccountUtils.getShortUserID(account);
        IAccountAdvice accountAdvice = AdviceBinder.getAccountAdvice(accountId);
        WxLog.d(TAG, "account = " + account + ", accountAdvice = " + accountAdvice);
        if (accountAdvice != null) {
            accountAdvice.setEgoAccount(mWxContext);
            accountAdvice.setYWIMCore((YWIMCore) getYwAccount());
            mWxContext.setOnlineState(accountAdvice.getOnlineState());
            mWxContext.setNotifyMsgWhenPCWWOnline(accountAdvice.notifyMsgWhenPCWWOnline());

        } else {
            WxLog.d(TAG, "accountAdvice is null");
            UTWrapper.commitUTEvent(65144, "SERVICE_BIND_CASH",
                    "Account.accountAdvice is = " + account);
        }
        if (accountAdvice != null) {
            if (accountAdvice.getContactCallback() != null) {
                for (IContactCallback iContactCallback : accountAdvice.getContactCallback()) {
                    mMsgDispatcher.addContactCallback(iContactCallback);
                }
            }
            if (accountAdvice.getMessagereadedCallback() != null) {
                for (IMessgaeReadedCallback iMessgaeReadedCallback : accountAdvice
                        .getMessagereadedCallback()) {
                    mMsgDispatcher.addMessageReadCallback(iMessgaeReadedCallback);
                }
            }
            if (accountAdvice.getP2PMessageCallback() != null) {
                for (IP2PMessageCallback iP2PMessageCallback : accountAdvice
                        .getP2PMessageCallback()) {
                    mMsgDispatcher.addMessageCallback(iP2PMessageCallback);
                }
            }
            if (accountAdvice.getPluginCallback() != null) {
                for (IPluginCallback iPluginCallback : accountAdvice.getPluginCallback()) {
                    mMsgDispatcher.addPluginCallback(iPluginCallback);
                }
            }
            if (accountAdvice.getPublicMessageCallback() != null) {
                for (IPublicMessageCallback iPublicMessageCallback : accountAdvice
                        .getPublicMessageCallback()) {
                    mMsgDispatcher.addPublicCallback(iPublicMessageCallback);
                }
            }
            if (accountAdvice.getTradeInfoCallback() != null) {
                for (ITradeInfoCallback iTradeInfoCallback : accountAdvice.getTradeInfoCallback()) {
                    mMsgDispatcher.addTradeInfoCallback(iTradeInfoCallback);
                }
            }
            if (accountAdvice.getTribeMessageCallback() != null) {
                for (ITribeMessageCallback iTribeMessageCallback : accountAdvice
                        .getTribeMessageCallback()) {
                    mMsgDispatcher.addTribeMsgCallback(iTribeMessageCallback);
                }
            }
            if (accountAdvice.getVoipCallback() != null) {
                for (IVoipTransport iVoipTransport : accountAdvice.getVoipCallback()) {
                    mMsgDispatcher.addVoipCallback(iVoipTransport);
                }
            }
            if (accountAdvice.getLoginCallback() != null) {
                for (ILoginCallback iLoginCallback : accountAdvice.getLoginCallback()) {
                    mMsgDispatcher.addLoginNotify(iLoginCallback);
                }
            }
        }
        // TrafficStatUtil is added as a login notifier whether or not advice was found.
        mMsgDispatcher.addLoginNotify(TrafficStatUtil.getInstance());
    }
	
	/**
	 * The flag is set inside the lock before any loading starts, so a concurrent caller returns at
	 * once without waiting for the data, and IsDataLoaded reports true while loading may still be
	 * running. It requires initManager, since every manager used here is created there.
	 */
	public void initManagerData() {
		if (!mIsManagerLoaded) {
			synchronized (mMgrLoadedLock) {
				if (mIsManagerLoaded) {
					return;
				}
				mIsManagerLoaded = true;
			}
			
			WxLog.d(TAG, "initManagerData:");
			
			// Conversations are loaded before contacts, the tribe cache, menus, associating input,
			// config, advice data and cached messages, in that fixed order.
			initConversationData();
			mContactManager.initContacts();
			if (mIXTribeManager != null) {
				mIXTribeManager.initTribeCacheData();
			}
			selfMenuManager.initSelfHelpMenu();
			associatingInputManager.initCache(this);
			mInternalConfig.init(IMChannel.getApplication());

			String accountId = AccountUtils.getShortUserID(mWxContext.getAccount());
			IAccountAdvice anvice = AdviceBinder.getAccountAdvice(accountId);
			if (anvice != null) {
				anvice.setEgoAccount(mWxContext);
				anvice.initManagerData();
			}

            MessageList.initCacheMessage(YWChannel.getApplication(),mWxContext.getAccount());

			mIsManagerLoaded = true;
			WxLog.d(TAG, "initManagerData init finish");
		}
	}

	/**
	 * 初始化会话数据
	 */
	public void initConversationData() {
		mConversationManager.init(mWxContext.getAccount());
		WxLog.d(TAG, "initConversationData finished");
	}

	@Override
	public long getServerTime() {
		return mWxContext.getServerTime();
	}
	
	public int getWwContactTimeStamp() {
		return wwContactTimeStamp;
	}

	public void setWwContactTimeStamp(int wwContactTimeStamp) {
		this.wwContactTimeStamp = wwContactTimeStamp;
	}

	public int getWwGroupTimeStamp() {
		return wwGroupTimeStamp;
	}

	public void setWwGroupTimeStamp(int wwGroupTimeStamp) {
		this.wwGroupTimeStamp = wwGroupTimeStamp;
		WxLog.d(TAG, "setWwGroupTimeStamp, stamp = " + wwGroupTimeStamp);
	}
	
	@Override
	public MsgReadedHandlerMgr getMsgReadedHandlerItf() {
		// Callers must handle null, which is returned whenever mEnableMsgReadedCloud is false.
		return mEnableMsgReadedCloud ? mMsgReadedHandler : null;
	}

	@Override
	public boolean isEnableMsgReadedCloud() {
		return mEnableMsgReadedCloud;
	}

	@Override
	public boolean IsDataLoaded() {		
		return mIsManagerLoaded;
	}

	@Override
	public String getNewestVersion() {		
		return mNewestVersion;
	}

	@Override
	public String getNewestUrl() {
		return mNewestUrl;
	}

	/**
	 * Both add and remove are posted to the main thread, so a change takes effect only after the
	 * handler runs it.
	 */
	public void addLoginStateListener(final IYWConnectionListener l) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				mLoginStateListener.add(l);
			}
		});
	}

	public void removeLoginStateListener(final IYWConnectionListener l) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				mLoginStateListener.remove(l);
			}
		});
	}
	
	@Override
	public void onEServiceStatusUpdate(byte status) {

	}

	public void setUserName(String mUserName) {
		this.mUserName = mUserName;
	}
	public String getPrefix() {
		return mPrefix;
	}
	
	public void setPrefix(String mPrefix) {
		this.mPrefix = mPrefix;
	}
	
	@Override
	public IXTribeManager getTribeManager() {
		return mIXTribeManager;
	}
	
	
	public boolean isPCOnline(){
		
		return mWxContext != null ? mWxContext.isPCWWOnline() : false;
	}
	
	public String getUserId(){
		return mYwAccount != null ? mYwAccount.getLoginUserId() : "";
	}
	
	/**
	 * Uses the YWAccount's app key first and falls back to the channel-wide key when the account
	 * is missing or its key is empty.
	 */
	public String getAppkey(){
		String appkey = "";
		if(mYwAccount != null){
			appkey = mYwAccount.getAppKey();
		}
		if(TextUtils.isEmpty(appkey)){
			appkey = YWChannel.getAppKey();
		}
		return appkey;
	}
	
	/**
	 * Writes the state without taking the mLoginState lock that the other transitions use.
	 */
	public void resetLoginState(){
		mLoginState.mLoginState = IDLE;
	}
	
	public String getWXLoginToken(){
		return mWxContext != null ? mWxContext.getToken() : "";
	}
	/**
	 * 当前程序是否是第一次登录(开启到结束算一个周期)
	 * @return
	 */
	public boolean isFirstLogin() {
		return isFirstLogin;
	}

	public void setFirstLogin(boolean isFirstLogin) {
		this.isFirstLogin = isFirstLogin;
	}

	public ISelfHelpMenuManager getSelfHelpMenuManger() {
		return selfMenuManager;
	}

	public IAssociatingInputManager getAssociatingInputManager() {
		return associatingInputManager;
	}
	
	/**
	 * A set, so the same callback object added twice is notified only once.
	 */
	private Set<IWxCallback> mLoginResults = new HashSet<IWxCallback>(); // 同时支持去重的功能
	private final Object syncLoginResults = new Object(); // 防止多线程并发访问登录回调集合
	
	/**
	 * Null callbacks are ignored, and the callback is only queued. It is answered by the next
	 * success, failure or relogin.
	 */
	public void addLoginCallback(IWxCallback notify) {
		if (notify != null) {
			synchronized (syncLoginResults) {
				mLoginResults.add(notify);
			}

		}
	}

    public void removeLoginCallback(IWxCallback notify) {
        if (notify != null) {
            synchronized (syncLoginResults) {
            	mLoginResults.remove(notify);
            }
        }
    }
    
    public MessageDispatcher getMessageDispatcher(){
    	return mMsgDispatcher;
    }
    
    public int getAppid(){
    	return mWxContext.getAppid();
    }
    
    public void setAppid(int mAppid){
    	mWxContext.setAppid(mAppid);
    }
	private IWxCallback mLoginOutCallback;
	/**
	 * Connectivity broadcasts are debounced. Each one cancels the pending notification and
	 * schedules another 5,000 ms later, so a burst of changes gives one notification 5 seconds
	 * after the last. The SDK network action is handled at once, but only when its
	 * tcms_netstatus_from extra matches this app's package name.
	 */
	private class DataNetworkChangeListener extends BroadcastReceiver {
		private Runnable notifyRunnable = new Runnable() {
			
			@Override
			public void run() {
				InetIO.getInstance().notifyNetworkChangedWrapper(mWxContext.getAccount());
			}
		};

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
					// Accounts with an empty name are skipped, because the notification is keyed
					// by the account name.
					if (!TextUtils.isEmpty(mWxContext.getAccount())) {
						handler.removeCallbacks(notifyRunnable);
						handler.postDelayed(notifyRunnable, 5*1000);
					}
				} else if ("com.alibaba.mobileim.TCMSNETWORKACTION".equals(action)) { //接收SDK内的网络状态通知
					if (!TextUtils.isEmpty(mWxContext.getAccount())
							&& context.getPackageName().equals(intent.getStringExtra("tcms_netstatus_from"))) {
						InetIO.getInstance().notifyNetworkChangedWrapper(mWxContext.getAccount());
					}
				}
			}
		}
	}
    
    /**
     * Only the "im.common" config file has a case, and it does nothing.
     */
    public void onConfigChange(ConfigEvent event){
        switch (event.configFileName) {
            case "im.common":
                break;
        }
    }
    
}
