/*
 * Keeps one process-wide account manager that tracks the current messaging account and logs it in
 * automatically. Its constructor registers listeners with IMChannel and PushManager. A service
 * connection or a usable network posts a delayed loginAccount, an SSO account event logs in with a
 * token and sends the result as a local broadcast, and custom push strings switch channel
 * preferences or add filter words. Account lookups try the current account, then the cached list,
 * then the accounts content provider, and last create a new account; each then binds it through
 * AdviceBinder, makes it current and refreshes the shared YWIMKit. loginAccount and the listeners
 * read preferences through the Application that prepare stores.
 */
package com.alibaba.mobileim.gingko;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.WXTuanDuiMsgWrapper;
import com.alibaba.mobileim.channel.WxThreadHandler;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IAccountChangeListener;
import com.alibaba.mobileim.channel.event.ICommuStateListener;
import com.alibaba.mobileim.channel.event.IServiceConnectListener;
import com.alibaba.mobileim.channel.service.DataNetworkManager;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.httpmodel.NetWorkState;
import com.alibaba.mobileim.gingko.model.provider.WXAccountsConstrat;
import com.alibaba.mobileim.gingko.presenter.account.ILoginResult;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;
import com.alibaba.mobileim.lib.presenter.aop.AdviceBinder;
import com.alibaba.mobileim.login.YWPwdType;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.WxImageCache;
import com.alibaba.mobileim.xplugin.tcms.PushManager;
import com.alibaba.tcms.PushListener;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.statistic.TBS;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * 对外暴露api
 */

public class WangXinApi implements IWangXinAPI {
	private static final String TAG = "WangXinApi";
	public static final Object obj = new Object();
	/**
	 * Created eagerly when the class initializes, so the constructor's listener registration runs
	 * once for the process.
	 */
	private static final WangXinApi sMgr = new WangXinApi();
	/**
	 * Stays null until prepare is called.
	 */
	private Application app;    //由外界来设置
	/**
	 * Updated by mCommuListener on every communication type change and handed out by
	 * getNetWorkState.
	 */
	private NetWorkState netWorkState = new NetWorkState();
	private IWXAPI iHjWxApi;
	private IWXAPI iQuestionWxApi;
	/**
	 * Cache of recent accounts. getAccounts fills it, getAccountImpl searches it before the
	 * database, and the remove methods prune it.
	 */
	private List<IWangXinAccount> mAccountList = new ArrayList<IWangXinAccount>();
	/**
	 * The current account. SSO login, getAccountImpl and loginAccount replace it, and loginAccount
	 * clears it when it has no user id.
	 */
	private WangXinAccount mAccount;
	private WxImageCache imageCache;// 图片缓存，私有成员
	/**
	 * The kit for the current short user id. Every lookup that selects an account fetches it
	 * again, and getAccount() and getIMKit create it lazily.
	 */
	private YWIMKit mIMKit;
	/**
	 * Kept in a field so mCommuListener can cancel a pending delayed login with removeCallbacks
	 * before posting a new one. It logs in without a result callback.
	 */
	Runnable loginRunnable = new Runnable() {

		@Override
		public void run() {
			loginAccount(null);
		}
	};
	IServiceConnectListener mServiceListener = new IServiceConnectListener() {
		@Override
		public void onServiceDisConnected(int errorCode) {
			if(IMChannel.DEBUG){
				WxLog.d(TAG, "onServiceDisConnected");
			}
		}

		@Override
		public void onServiceConnected() {
			// Schedules a login three seconds after the service connects. loginAccount returns
			// early if a login is already running or done.
			WxThreadHandler.getInstance().getHandler().postDelayed(loginRunnable, 3000);
		}
	};
	ICommuStateListener mCommuListener = new ICommuStateListener() {
		public void onCommuTypeChange(WXType.WXCommuType type) {
			// Only an existing, still valid account with a non-null communication type triggers a
			// login. Removing the pending post first means a burst of changes gives a single login
			// three seconds after the last one.
			if (mAccount != null && !mAccount.isInvalidate()
					&& type != WXType.WXCommuType.commu_null) {
				// 通信状态可用后，延时3s在handler中执行登录操作
				WxThreadHandler.getInstance().getHandler().removeCallbacks(loginRunnable);
				WxThreadHandler.getInstance().getHandler().postDelayed(loginRunnable, 3000);
			}
			// The state is recorded for every type, commu_null included.
			netWorkState.setCommuType(type);
			WxLog.i(TAG, "commu state change" + type.getValue());
		}
	};

	/**
	 * Handles account events from IMChannel: an SSO login that carries a key, and a logout.
	 */
	IAccountChangeListener mAccountListener = new IAccountChangeListener() {

		public void onAccountLogIn(String account, String key) {
			if (account == null){
				WxLog.d(TAG, "onAccountChange account null");
			} else {
				WxLog.d(TAG, "onAccountChange" + account);
			}
			// A null or empty account id is only logged.
			if (account != null && !TextUtils.isEmpty(account)) {

				// Stores the account name in preferences, then resolves it through getAccount,
				// which also makes it the current account.
				PrefsTools.setStringPrefs(getApplication(),
						"account", account);
				mAccount = (WangXinAccount) WangXinApi.this.getAccount(account);
				// The key from the event is used as an SSO token against the short user id.
				YWLoginParam loginParam = YWLoginParam
						.createLoginParam(
								AccountUtils.getShortUserID(account),
								key);
				loginParam.setPwdType(YWPwdType.ssoToken);
				// The result goes out as a local broadcast: accountin on success, after
				// hasLoginOut is cleared, and accountout on failure.
				mAccount.login(new ILoginResult() {

					public void onSuccess() {
						WxLog.d(TAG, "onAccountChange success");
						
						//登录成功后发广播通知登录界面
						WxThreadHandler.getInstance().getHandler().post(new Runnable() {
							public void run() {
								PrefsTools.setBooleanPrefs(getApplication(), 
										"hasLoginOut",
										false);
								Intent intentSSOFinish = new Intent("com.alibaba.mobileim.accountin");
								LocalBroadcastManager.getInstance(app).sendBroadcast(intentSSOFinish);
							}
						});
					}

					public void onFailed(int i, String error) {
						WxLog.d(TAG, "onAccountChange fail");
						Intent intentSSOFinish = new Intent("com.alibaba.mobileim.accountout");
						// The failure broadcast goes through IMChannel's Application rather than
						// the app field.
						LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(intentSSOFinish);
					}
				}, loginParam, 30000);
			}
		
		}

		@Override
		public void onAccountLogOut() {
			WxLog.d(TAG, "onAccountLogOut");
			// While hasLoginOut is true, loginAccount skips every automatic login; only a
			// successful SSO login sets it back to false.
			PrefsTools.setBooleanPrefs(getApplication(), 
					"hasLoginOut",
					true);
			// Puts the context back to idle and clears the SSO parameter on its login parameters.
			if(mAccount != null && mAccount.getWXContext() != null){
				mAccount.getWXContext().setInitState(WXType.WXInitState.idle);
				mAccount.getWXContext().getLoginParam().setSsoParam("");
			}
		}
	};
	private WXPushListener mWXPushListener;

	/**
	 * Acts only on custom push data; the client id and service status callbacks do nothing.
	 */
	class WXPushListener implements PushListener {

		public void onClientIdUpdate(String clientId) {

		}

		public void onServiceStatus(boolean isOnline) {

		}

		public void onCustomPushData(Context ctx, String data) {
			// Each command is the signature, the TTID or both, then a command name, matched by
			// exact equality, so any extra text means no match. Enabling also calls
			// searchActiveDataNetworkType, while disabling only writes the preference.
			if ((SysUtil.sSignature + ":resetTTID:").equals(data)) {
				// resetTTID overwrites the stored TTID preference with a fixed value.
				IMPrefsTools.setStringPrefs(ctx, "config_wx_ttid", "701415");
			}else if ((SysUtil.sSignature + ":enableTcmsLogin:").equals(data)) {//采用tcms通道
				PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("config_channel_select", "1").commit();
				DataNetworkManager.getInstance().searchActiveDataNetworkType();
			} else if ((SysUtil.sSignature + ":disableTcmsLogin:").equals(data)) {//采用的是外网channel 通道
				PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("config_channel_select", "2").commit();
			} else if ((SysUtil.sTTID + ":enableTcmsLogin:").equals(data)) {//采用tcms通道
				PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("config_channel_select", "1").commit();
				DataNetworkManager.getInstance().searchActiveDataNetworkType();
			} else if ((SysUtil.sTTID + ":disableTcmsLogin:").equals(data)) {//采用的是外网channel 通道
				PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("config_channel_select", "2").commit();
			} else if ((SysUtil.sSignature + ":" + SysUtil.sTTID + ":enableTcmsLogin:").equals(data)) {//采用tcms通道
				PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("config_channel_select", "1").commit();
				DataNetworkManager.getInstance().searchActiveDataNetworkType();
			} else if ((SysUtil.sSignature + ":" + SysUtil.sTTID + ":disableTcmsLogin:").equals(data)) {//采用的是外网channel 通道
				PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("config_channel_select", "2").commit();
			} else if (data.contains(SysUtil.sSignature + ":setWXTDFilterWords:@")) {
				String filterWords = data.substring(data.indexOf("@") + 1);
				WXTuanDuiMsgWrapper.addFilterWord(filterWords, true);
			}
		}

	}

	/**
	 * Private, so sMgr is the only instance. It registers all four listeners when the class first
	 * initializes.
	 */
	private WangXinApi() {
		WxLog.d(TAG, "create WangXinApi");
		this.mWXPushListener = new WXPushListener();
		IMChannel.addServiceConnectListener(mServiceListener);
		IMChannel.addCommuStateListener(mCommuListener);
		IMChannel.addAccountChangeListener(mAccountListener);
		PushManager.addPushListener(this.mWXPushListener);

	}

	public static WangXinApi getInstance() {
		return sMgr;
	}

	/**
	 * Creates and registers the WXAPIFactory object on first call only. Synchronized so concurrent
	 * first callers share one instance; writing through sMgr touches this same object.
	 */
	public synchronized IWXAPI getHJWeixinApi(){
		if(iHjWxApi == null ){
			sMgr.iHjWxApi = WXAPIFactory.createWXAPI(IMChannel.getApplication(), "YOUR_HJ_WECHAT_APP_ID");//hj微信上的key
			sMgr.iHjWxApi.registerApp("YOUR_HJ_WECHAT_APP_ID");
		}
		return iHjWxApi;
	}

    /**
     * Follows the same lazy pattern with a separate app id and its own field.
     */
    public synchronized IWXAPI getQuestionWeixinApi(){
        if(iQuestionWxApi == null ){
            sMgr.iQuestionWxApi = WXAPIFactory.createWXAPI(IMChannel.getApplication(), "YOUR_QUESTION_WECHAT_APP_ID");//问大家所申请的微信key
            sMgr.iQuestionWxApi.registerApp("YOUR_QUESTION_WECHAT_APP_ID");
        }
        return iQuestionWxApi;
    }

	/**
	 * 获取本地登陆的服务中业务逻辑
	 */
	@Override
	public IWangXinAccount getAccount() {
		// Looks nothing up. It returns the current account, possibly null, and first creates the
		// IM kit for it if none exists yet.
		if(mAccount != null && sMgr.mIMKit == null){
            sMgr.mIMKit = (YWIMKit) YWAPI.getIMKitInstance(AccountUtils.getShortUserID(mAccount.getLid()), "YOUR_APP_KEY");
		}
		WxLog.v(TAG, "getAccount(): " + mAccount);
		return mAccount;
	}
	
	@Override
	public synchronized IWangXinAccount getAccount(String prefixAccount) {
    	WxLog.v(TAG, "getAccount: " + prefixAccount);
		return getAccountImpl(prefixAccount, false);
	}

	@Override
	public synchronized IWangXinAccount getAccountByLid(String lid) {
    	WxLog.v(TAG, "getAccountByLid: " + lid);
		return getAccountImpl(lid, true);
	}
	
	
	/**
	 * Resolves an account by name, or by name or user id when lid is true. The order is the
	 * current account, the cached list, the content provider (newest last_update_time first), then
	 * a new WangXinAccount built from the key. Apart from a match on the current account, the
	 * result goes through AdviceBinder and becomes mAccount. Null or blank input returns null and
	 * changes nothing.
	 */
	private IWangXinAccount getAccountImpl(String prefixAccountOrLid, boolean lid) {
    	WxLog.v(TAG, "getAccountImpl prefixAccountOrLid=" + prefixAccountOrLid + " matchLid=" + lid);
		IWangXinAccount account = null;
		// The key is trimmed before matching, so " abc " finds "abc".
		if(prefixAccountOrLid != null && !TextUtils.isEmpty(prefixAccountOrLid.trim())){
			prefixAccountOrLid = prefixAccountOrLid.trim();
			if(mAccount!= null && (TextUtils.equals(prefixAccountOrLid, mAccount.getAccount()) 
									|| (lid && TextUtils.equals(prefixAccountOrLid, mAccount.getLid()))) ){
				account = mAccount;
		        // A match on the current account returns at once, skipping the binding step below.
		        sMgr.mIMKit = (YWIMKit)YWAPI.getIMKitInstance(AccountUtils.getShortUserID(prefixAccountOrLid), "YOUR_APP_KEY");
			} else {
				if(mAccountList != null && mAccountList.size() > 0){
					for(IWangXinAccount savedAccount : mAccountList){
						if(TextUtils.equals(prefixAccountOrLid, savedAccount.getAccount())  
								|| (lid && TextUtils.equals(prefixAccountOrLid, savedAccount.getLid()))){
							account = savedAccount;
					        // The first cached match wins.
					        sMgr.mIMKit = (YWIMKit)YWAPI.getIMKitInstance(AccountUtils.getShortUserID(prefixAccountOrLid), "YOUR_APP_KEY");
							break;
						}
					}
				}
				else {
					WxLog.d(TAG, "mAccountList = " + mAccountList);
				}

				
				if(account == null){
					Context context = IMChannel.getApplication();
					Cursor cursor = null;
					try{
					// With lid true, a row qualifies if either ww_account or user_id equals the
					// key.
					if(lid){
            			cursor=DataBaseUtils.doContentResolverQueryWrapper(context,
	        					Uri.withAppendedPath(WXAccountsConstrat.Accounts.CONTENT_URI,
				        				"allaccounts"), null,
				        	    "ww_account=? or user_id=?", new String[] {prefixAccountOrLid,prefixAccountOrLid},
				        	    "last_update_time desc");
					} else {
						cursor=DataBaseUtils.doContentResolverQueryWrapper(context,
	        					Uri.withAppendedPath(WXAccountsConstrat.Accounts.CONTENT_URI,
				        				"allaccounts"), null,
				        	    "ww_account=?", new String[] { prefixAccountOrLid },
				        	    "last_update_time desc");
					}
					
					// A null cursor is only logged, plus an event when checkSupportEncrypt3 is 0.
					// The lookup then falls through to creating a new account.
					if(cursor == null){
						final int value = PrefsTools.getIntPrefs(context, "checkSupportEncrypt3", -1);
						WxLog.d(TAG, "cursor is null checkSupportEncrypt is" + value);
						if (value == 0) {
							Properties p = new Properties();
							p.setProperty("encrypt", "cursorNull");
							TBS.Ext.commitEvent("WxDBSupportEncrypt", p);
						}
					}else{
						WxLog.d(TAG, "cursor is not null count=" + cursor.getCount() + " cursor=" + cursor);
					}
					
					if(cursor != null){
						// Only the first, newest row is used.
						if(cursor.moveToNext()){
							account = new WangXinAccount(cursor);
						}
					}
					} finally {
						// Close errors are swallowed so they cannot replace an exception from the
						// query.
						try {
							if (null != cursor) {
								cursor.close();
							}
						} catch (Throwable e2) {
						}
					}
				}
				// With no cached or stored match, an account is built from the key alone.
				if (account == null) {
					account = new WangXinAccount(prefixAccountOrLid);
					WxLog.d(TAG, "newAccount is null create new one =" + account);
				}
				
				WangXinAccount iWangXinAccount = null;
				
				// The binding key is the account's user id, or the lookup key when the account has
				// none.
				String adviceKey = ((WangXinAccount) account).getLid();
				if(TextUtils.isEmpty(adviceKey))
				{
					WxLog.d(TAG, "adviceKey is null");
					adviceKey = prefixAccountOrLid;
				}
				
                WxLog.d(TAG, "bind key:"+adviceKey+" value:"+account);
                
				// If an account is already bound under this short id, that bound instance replaces
				// the one just found, so one instance per user is shared.
				iWangXinAccount = (WangXinAccount) AdviceBinder.getAccountAdvice(AccountUtils.getShortUserID(adviceKey));
                // mAccount is overwritten before the null check, so it is null until the else
                // branch sets it when nothing is bound.
                mAccount = iWangXinAccount;
                if(mAccount!=null){
                	
                	WxLog.d(TAG, "getAccountAdvice mAccount is " + mAccount);
                	
                	sMgr.mIMKit = (YWIMKit)YWAPI.getIMKitInstance(AccountUtils.getShortUserID(prefixAccountOrLid), "YOUR_APP_KEY");
                	account = mAccount;
                	
	            	// Both branches point the kit's notification intent at MainTabActivity.
	            	Intent intent = new Intent(IMChannel.getApplication(), MainTabActivity.class);
	            	sMgr.mIMKit.setNotificationIntent(intent);
                }	
                else{
                	// Nothing is bound yet: it logs an event, binds this account, runs
                	// doAccountAdvice on the kit's core account, then makes it current.
                	UTWrapper.commitUTEvent(65144 , "SERVICE_BIND_CASH", "bindAccountAdvice id=" + AccountUtils.getShortUserID(adviceKey));
                	AdviceBinder.bindAccountAdvice(AccountUtils.getShortUserID(adviceKey) , (WangXinAccount) account);
                	sMgr.mIMKit = (YWIMKit)YWAPI.getIMKitInstance(AccountUtils.getShortUserID(prefixAccountOrLid), "YOUR_APP_KEY");
                	sMgr.mIMKit.getIMCore().getWxAccount().doAccountAdvice();
	            	mAccount = (WangXinAccount) account;
	            	Intent intent = new Intent(IMChannel.getApplication(), MainTabActivity.class);
	            	sMgr.mIMKit.setNotificationIntent(intent);
                }
				
			}

		}
		return account;
	}

	public NetWorkState getNetWorkState() {
		return netWorkState;
	}

	/**
	 * Refills mAccountList with the newest count rows, then deletes every stored account whose
	 * name is not in it. For example, with 5 stored accounts and count 1, only the newest row
	 * survives. An empty result deletes nothing. It returns the shared cache list itself, so later
	 * calls clear and refill what callers hold.
	 */
	@Override
	public List<IWangXinAccount> getAccounts(int count) {
		mAccountList.clear();
		Context context = IMChannel.getApplication();
		Cursor c = null;
		try{
		c = DataBaseUtils.doContentResolverQueryWrapper(context,
				Uri.withAppendedPath(WXAccountsConstrat.Accounts.CONTENT_URI, "allaccounts"),
				null, null, null, "last_update_time desc limit "+ count);
		if (c != null)
			while (c.moveToNext()) {
				IWangXinAccount account = new WangXinAccount(c);
				mAccountList.add(account);
			}
		} finally {
			
			try{
				if(c!= null){
					c.close();
				}
			}catch(Throwable e2){}
		}
		
		//清除列表中不在上面的account
		if(mAccountList.size() > 0){
			// Builds one placeholder per account, bound to the account names; three accounts give
			// "?,?,?".
			StringBuilder placeholder = new StringBuilder();
			String[] lids = new String[mAccountList.size()];
			for(int i = 0 ;i < mAccountList.size() ;i ++ ){
				if(i == 0){
					placeholder.append("?");
				}
				else{
					placeholder.append(",?");
				}
				lids[i] = mAccountList.get(i).getAccount();
			}
			DataBaseUtils.deleteValue(
				context, WXAccountsConstrat.Accounts.CONTENT_URI,"allaccounts", 
				"ww_account not in ("+placeholder.toString()+")"  , lids);
		}
		

		return mAccountList;
	}


	/**
	 * Drops every cached entry with an equal name, then the matching database rows. mAccount is
	 * left as it is.
	 */
	@Override
	public void removeAccountByAccount(String account) {
		
		Iterator<IWangXinAccount> iter = mAccountList.iterator();
		while(iter.hasNext()){
			IWangXinAccount model = iter.next();
			if(TextUtils.equals(account,model.getAccount())){
				iter.remove();
			}
		}
		
		DataBaseUtils.deleteValue(getApplication(), WXAccountsConstrat.Accounts.CONTENT_URI, "allaccounts",
				"ww_account=?", new String[]{account});
	}
	
	/**
	 * Same as removeAccountByAccount, but matches the user id against cached getLid() and the
	 * user_id column.
	 */
	@Override
	public void removeAccountByUserId(String lid) {
		
		Iterator<IWangXinAccount> iter = mAccountList.iterator();
		while(iter.hasNext()){
			IWangXinAccount model = iter.next();
			if(TextUtils.equals(lid,model.getLid())){
				iter.remove();
			}
		}
		
		DataBaseUtils.deleteValue(getApplication(), WXAccountsConstrat.Accounts.CONTENT_URI, "allaccounts",
				"user_id=?", new String[]{lid});

	}


	
	/**
	 * 是否允许UI操作。
     */
	public static boolean ifWXUIAllowRun() {
		// True only when there is a current account and it has a WX context.
		return sMgr.mAccount != null && sMgr.mAccount.getWXContext() != null;
	}
	
	
	public static Application getApplication(){
		return sMgr.app;
	}
	
	/**
	 * Stores the Application that getApplication returns and that loginAccount and the listeners
	 * use for preferences and the success broadcast.
	 */
	public static void prepare(Application application){
		sMgr.app = application;
	}
	/**
	 * 登录当前账号，不影响当前正在登录的操作
	 */
	public static void loginAccount(ILoginResult loginResult) {
		// After an explicit logout, no automatic login happens and loginResult gets no callback.
		if (!PrefsTools.getBooleanPrefs(sMgr.app, "hasLoginOut")) {
			if (sMgr.mAccount != null) {
				WXType.WXLoginState loginState = sMgr.mAccount.getLoginState();
				// A login already running or finished is left alone, again without calling
				// loginResult.
				if (loginState == WXType.WXLoginState.logining || loginState == WXType.WXLoginState.success) {
					return;
				}
			}

			// With no current account, it takes the newest stored user id through getAccounts(1),
			// which also prunes all other stored accounts. It adds the prefix when AccountUtils
			// reports the id is not P2P.
			if (sMgr.mAccount == null) {
				List<IWangXinAccount> accounts = WangXinApi.getInstance().getAccounts(1);
				String lid = null;
				if (accounts != null && accounts.size() > 0) {
					lid = accounts.get(0).getLid();
				}
				WxLog.d(TAG, "loginAccount-->" + lid);

				if (!TextUtils.isEmpty(lid) && !AccountUtils.isSupportP2PImAccount(lid)){
					lid = AccountUtils.addCnhHupanPrefix(lid);
				}
				
				if(!TextUtils.isEmpty(lid))
					sMgr.mAccount = (WangXinAccount) sMgr.getAccount(lid);
			} else {
				WxLog.d(TAG, "sMgr.mAccount is not null");
			}
			// An account without a user id cannot log in, so it is dropped.
			if (sMgr.mAccount != null && TextUtils.isEmpty(sMgr.mAccount.getLid())) {
				sMgr.mAccount = null;
			}
			// Reports failure with code 0 unless the account is idle and has both a user id and a
			// token.
			if (sMgr.mAccount == null || (sMgr.mAccount.getLoginState() != WXType.WXLoginState.idle) || TextUtils.isEmpty(sMgr.mAccount.getLid()) || TextUtils.isEmpty(sMgr.mAccount.getToken())) {
				if (sMgr.mAccount != null) {
					WxLog.d(TAG, "loginState=" + sMgr.mAccount.getLoginState());
				}
				if(loginResult != null)
					loginResult.onFailed(0, "");
			} else {
				YWLoginParam loginParam = YWLoginParam.createLoginParam(
						AccountUtils.getShortUserID(sMgr.mAccount.getLid()),
						sMgr.mAccount.getToken());
				loginParam.setPwdType(YWPwdType.token);

				// A missing IM core is only logged; loginResult is not called.
				if (sMgr.mAccount.getYWIMCore() == null) {
					WxLog.e(TAG, "sMgr.mAccount.getYWIMCore() null");
				} else {
					// Logs in with the stored token, passing Integer.MAX_VALUE as the last
					// argument.
					sMgr.mAccount.login(loginResult, loginParam, Integer.MAX_VALUE);
				}
			}
		}
	}
	
	public WxImageCache getImageCache() {
		return imageCache;
	}
	public void setImageCache(WxImageCache cache) {
		this.imageCache = cache;
	}
	
	public void setIMKit(YWIMKit imKit){
		this.mIMKit = imKit;
	}
	/**
	 * Creates the kit lazily for the current account's short id. Returns null when there is
	 * neither a kit nor an account.
	 */
	public YWIMKit getIMKit(){
		if (mIMKit == null && mAccount != null)
			mIMKit = (YWIMKit)YWAPI.getIMKitInstance(AccountUtils.getShortUserID(mAccount.getLid()), "YOUR_APP_KEY");
		return mIMKit;
	}
}
