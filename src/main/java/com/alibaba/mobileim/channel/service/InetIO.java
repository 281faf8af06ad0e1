/*
 * Bridges Java login, logout, request and status calls to a native networking library and turns
 * the library's results into IChannelListener callbacks. Most native methods are wrapped in java_
 * or Wrapper helpers that encode the account with Base64Util, check for null and catch failures.
 * Result methods such as loginSuccess, loginFail, reconnLoginSuccess, doLogining and updateData
 * look up the WXContextDefault for the decoded account and post a Message to mHandler.
 * InetIOHandler then runs the matching handle method on the handler's thread. Login parameters are
 * kept per account in mLoginParams. The network mode comes from the native mode bits combined with
 * the config_channel_select preference.
 */
package com.alibaba.mobileim.channel.service;

import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.LoginParam;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.xplugin.tcms.PushManager;
import com.alibaba.mobileim.xplugin.tcms.TcmsOperWrapper;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.jnilib.CallJNI;
import com.alibaba.wxlib.log.DumpCenter;
import com.alibaba.wxlib.thread.threadpool.WXAsyncHandler;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.wxlib.util.ApplicationBuildInfo;
import com.alibaba.wxlib.util.Base64Util;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as a DumpCenter listener in the constructor, so dump() can print channel state or
 * switch on debug logging.
 */
public final class InetIO implements DumpCenter.IDumpListener {

    static{
        // Runs once when the class loads, so CallJNI.init() happens before any native method here
        // is used; the two log lines record build identifiers.
        CallJNI.init();
        Log.e("SdkInfo", "ChannelSDK gitCommit:525778970ba9452bf5f004080076d31e9b00b8c5");
        Log.e("SdkInfo", "ChannelSDK gitBranch:dev-wx-upgrade-cloudmessage-20170901");
    }
	/*
	 * 静态变量
	 */
	private static final String TAG = "InetIO";

	/**
	 * Login state codes; getStateName maps them to labels and maps anything else to UNKNOWN STATE.
	 */
	private static final int IDLE = 0;
	private static final int LOGINED = 1;
	private static final int LOGINING = 2;

	/**
	 * Message codes for mHandler: the DO codes start work on the handler thread, and the RSP codes
	 * carry native results to the matching handle method in InetIOHandler.
	 */
	private static final int WHAT_DO_LOGIN = 1;//dologin
	private static final int WHAT_DO_LOGOUT = 2;//dologout
	private static final int WHAT_RSP_LOGINED = 3;//loginsuccess
	private static final int WHAT_RSP_LOGINFAIL = 4;//loginfail
	private static final int WHAT_RSP_RELOGIN_SUCCESS = 5;//reloginsuccess
	private static final int WHAT_RSP_LOGINING = 6;//doLogining
	private static final int WHAT_RSP_UPDATE_DATA = 7;//updateData
	
	
	/**
	 * Error code passed to ResponseFail when the native asyncCall throws a WXRuntimeException.
	 */
	private static final int ERROR_CODE_NATIVE_ACCOUNT_NULL = 9001;

	// Singleton here:

	private static class InetIOInstanceHolder {
		/**
		 * Holder idiom: the instance is built on the first access through getInstance, and class
		 * initialization makes that creation happen once.
		 */
		static public InetIO instance = new InetIO();
	}

	public static InetIO getInstance() {
		return InetIOInstanceHolder.instance;
	}

	/**
	 * 外层用户账号请调用此方法，不要调用objectID的接口 ，避免出错
	 */
	public int getLoginState(String account){
		// Encodes the account with Base64Util before the state lookup; java_ngetLoginState returns
		// 0 when the account is null or the native call throws.
		return java_ngetLoginState(Base64Util.fetchEcodeLongUserId(account));
	}

	@Override
	public void dump(FileDescriptor fd, PrintWriter printer, String[] args) {
        // args[1] picks the mode. debug raises logging and sets the native debug flag. uploadLog
        // needs a third argument naming the upload. Anything else, including fewer than two
        // arguments, prints build info and every stored LoginParam with its login state.
        if (args.length >= 2 && "debug".equals(args[1])) {
            printer.println("trun on debug mode.");
            IMChannel.DEBUG = true;
            WxLog.initLogLevel(3);
            java_nsetDebugFlag(true);
        }else if (args.length >= 3 && "uploadLog".equals(args[1])) {
            printer.println("uploadLog, fileName is uploadLog_" + args[2]);
            WxLog.uploadIMLog("uploadLog" + args[2], new IWxCallback() {
                @Override
                public void onSuccess(Object... result) {
                    WxLog.d(TAG, "uploadLog ok.");
                }

                @Override
                public void onProgress(int progress) {
                    
                }

                @Override
                public void onError(int code, String info) {
                    WxLog.d(TAG, "uploadLog failed.");
                }
            });
        }else{
            printer.println("Channel Info:");
            printer.println("  branch:dev-wx-upgrade-cloudmessage-20170901");
            printer.println("  commit:525778970ba9452bf5f004080076d31e9b00b8c5");
            printer.println("  inetmode:" + getInetModeConfig());
            printer.println("WxLib Info:");
            printer.println("  branch:dev-wx-upgrade-cloudmessage-20170901");
            printer.println("  commit:1a152f3c8f7a5a8a371077df0d593c7110683b4f");
            printer.println("  inetBranch:dev-wx-upgrade-cloudmessage-20170901");
            printer.println("  inetCommit:d0662e31a641a374b14abb19aa943af6de1eecb5");
            printer.println("LoginParams:");
            // Reads mLoginParams, which only login() fills, so accounts never passed to login are
            // not listed.
            for (Map.Entry<String, LoginParam> it : mLoginParams.entrySet()) {
                printer.println("  " + it.getKey() + " login status:"
                        + getLoginState(it.getKey()));
                printer.println("  " + it.getValue().toString());
            }
        }
	}

	/**
	 * Only turns a state into a readable label; values other than IDLE, LOGINED and LOGINING fall
	 * to the default.
	 */
	private String getStateName(int state) {
		String stateName;
		switch (state) {
		case IDLE:
			stateName = "IDLE";
			break;
		case LOGINED:
			stateName = "LOGINED";
			break;
		case LOGINING:
			stateName = "LOGINING";
			break;
		default:
			stateName = "UNKNOWN STATE";
			break;
		}
		return stateName;
	}
	
	/**
	 * Synchronized on the InetIO instance, so success and failure callbacks never run at the same
	 * time. Any Throwable from the callback is logged instead of reaching the caller. The account
	 * and head arguments are not used.
	 */
	private synchronized void responseSuccessWrapper(String account, int cmdid, byte[] head, byte[] body, IIChannelCallback callback){
		try{
			WxLog.i(TAG, "ResponseSuccess, cmdid:" + cmdid);
			callback.ResponseSuccess(cmdid, body); 
		}catch(Throwable e){
			WxLog.e(TAG, "捕获Java异常避免抛给native层导致不可预测的问题,responseSuccessWrapper cmdid:" + cmdid, e );
		}
	}
	
	private synchronized void responseFailWrapper(String account, int cmdid, int errcode, byte[] body, IIChannelCallback callback){
		try{
			WxLog.i(TAG, "responseFailWrapper, errcode:" + errcode);
			callback.ResponseFail(cmdid, errcode, body); 
		}catch(Throwable e){
			WxLog.e(TAG, "捕获Java异常避免抛给native层导致不可预测的问题,responseFailWrapper cmdid:" + cmdid, e );
		}
	}

    /**
     * When account is null the call is dropped after an alarm and the callback is never notified.
     * A WXRuntimeException from the native call becomes ResponseFail with
     * ERROR_CODE_NATIVE_ACCOUNT_NULL and the original buffer; any other Throwable is only logged.
     */
    private void java_nasyncCall(String account, int cmdid, byte[] buf,
            int flags, IIChannelCallback callback, int appid, int scene) throws RuntimeException {
        Throwable error;
        if (account == null) {
            try {
                AppMonitorWrapper.alarmCommitFail("Native", "getWXContext", "-1", "nasyncCall account is null");
                if (IMChannel.DEBUG) {
                    WxLog.e(TAG, "nasyncCall account is null");
                }
                return;
            } catch (Throwable e) {
                error = e;
            }
        } else {
            try {
                nasyncCall(Base64Util.fetchEcodeLongUserId(account), cmdid, buf, flags, callback, appid,
                        scene);
                return;
            } catch (Throwable e) {
                error = e;
            }
        }
        // error is always assigned when control reaches here, because both branches return on
        // success and set it in their catch.
        if (error instanceof WXRuntimeException) {
            if (callback != null) {
                callback.ResponseFail(cmdid, ERROR_CODE_NATIVE_ACCOUNT_NULL, buf);
            }
        } else {
            WxLog.e(TAG, "nasyncCall err=" + error.getMessage());
        }
    }

	/**
	 * Synchronized, so concurrent requests reach the native layer one at a time; timeout is
	 * accepted but not forwarded.
	 */
	public synchronized void asyncCall(String account, int cmdid, byte[] buf,
			int flags, int appid, int scene, int timeout, IIChannelCallback callback) throws Exception {
		WxLog.d(TAG, "asyncCall，  cmdid：" + cmdid + " appId:" + appid + " bizId:" + scene);
		java_nasyncCall(account, cmdid, buf, flags, callback, appid, scene);
	}
	
	private synchronized void doAction(String account, String id, int cmdid, byte[] buf,
			int scene, int pAppId, long msgid){
		try {
		    WxLog.d(TAG, "doAction，  cmdid：" + cmdid + " NotifyAppId:" + pAppId + " bizId:" + scene + " uuid:" + msgid);
		    // A zero msgid is replaced by the current time in milliseconds, so InetPush always
		    // receives a nonzero id.
		    if(msgid == 0){
			msgid = System.currentTimeMillis();
		    }
		    
		    // The account arrives in encoded form and is decoded before the context lookup;
		    // without a context nothing is dispatched.
		    WXContextDefault ctx = WXContextManager.getInstance().getWXContext(Base64Util.fetchDecodeLongUserId(account));
		    if(ctx == null){
			WxLog.e(TAG, "doAction get null ctx.");
		    }else{
			switch (cmdid) {
			// A cmdid equal to android.R.id.hint is routed to forceDisconnect with the raw buffer;
			// every other cmdid goes to InetPush.doAction with the scene and message id.
			case android.R.id.hint:
			    InetPush.getInstance().forceDisconnect(ctx, buf);
			    break;
			default:
			    InetPush.getInstance().doAction(ctx, scene, cmdid, buf, msgid, true);
			    break;
			}
		    }
		} catch (Throwable e) {
			WxLog.e(TAG, "捕获Java异常避免抛给native层导致不可预测的问题, doAction cmdid:" + cmdid, e );
		}
	}

	/**
	 * Only packs the result into a Bundle and posts WHAT_RSP_LOGINED, so handleLoginSuccess does
	 * the real work later on mHandler's thread. params[0] is the encoded account.
	 */
	private void loginSuccess(String[] params, String[] loginsrvs, long srvtime ,long successTime){
		AppMonitorWrapper.alarmCommitSuccessWithNetStatus("Login_InetIO", "login");
		try{
			Message msg = mHandler.obtainMessage();
			msg.what = WHAT_RSP_LOGINED;
			Bundle bundle = new Bundle();
			bundle.putStringArray("param", params);
			bundle.putStringArray("loginsrvs", loginsrvs);
			bundle.putLong("srvtime", srvtime);
			bundle.putLong("successTime", successTime);
			msg.setData(bundle);
			WXContextDefault wxContext = (WXContextDefault)WXContextManager.getInstance().getWXContext(Base64Util.fetchDecodeLongUserId(params[0]));
			msg.obj = wxContext;
			mHandler.sendMessage(msg);
		}catch(Throwable e){
			WxLog.e(TAG, "捕获Java异常避免抛给native层导致不可预测的问题 loginSuccess", e);
		}
	}

	/**
	 * mHandler is already built by its field initializer when this body runs. In the TCMS service
	 * process the body is skipped, which leaves mLoginParams, mSysListeners and gInstallUUID null;
	 * code that reads them expects a non-TCMS process.
	 */
	private InetIO() {
	    if (!SysUtil.isTCMSServiceProcess(SysUtil.sApp)) {
	        DumpCenter.addListener(this);
	        mSysListeners = new ConcurrentHashMap<Integer, IWXSysListener>();
	        Random random = new Random();
	        // Random install id made once per instance; launchLogin falls back to it when the
	        // LoginParam carries no uuid.
	        gInstallUUID = new UUID(random.nextLong(), random.nextLong())
	                .toString();
	        mLoginParams = new ConcurrentHashMap<String, LoginParam>();
	    }
	}

	/**
	 * 初始化Handler
	 */
	private class InetIOHandler extends WXAsyncHandler {

		/**
		 * The second argument to WXAsyncHandler is 3 when the app id is 1, and 1 otherwise.
		 */
		private InetIOHandler(String threadName) {
			super(threadName, IMChannel.getAppId() == 1 ? 3 : 1);
		}

		/**
		 * Dispatches on msg.what. msg.obj carries the WXContextDefault attached by the posting
		 * method, and the Bundle keys read here must match the names used when the message was
		 * built.
		 */
		@Override
		public synchronized void handleMessage(Message msg) {
			
			Bundle bundle = msg.getData();
			final WXContextDefault ctx = (WXContextDefault)msg.obj;
			if(msg.what == WHAT_RSP_UPDATE_DATA){
				String userId = bundle.getString("userId");
				String key = bundle.getString("key");
				String value = bundle.getString("value");
				handleUpdateData(ctx.getAccount(), userId, key, value);
				
			}else if (msg.what == WHAT_RSP_LOGINING) {
				handleDoLogining(ctx.getAccount());
			}else if (msg.what == WHAT_RSP_LOGINED) {
				String[] params = bundle.getStringArray("param");
				String[] loginsrvs = bundle.getStringArray("loginsrvs");
				long srvtime = bundle.getLong("srvtime");
				long successTime = bundle.getLong("successTime");
				handleLoginSuccess(params, loginsrvs, srvtime, successTime);
			} else if (msg.what == WHAT_RSP_RELOGIN_SUCCESS) {
				handleReconnLoginSuccess(ctx.getAccount());
			} else if (msg.what == WHAT_RSP_LOGINFAIL) {
				int code = bundle.getInt("code");
				String errstr = bundle.getString("errstr");
				String pwtoken = bundle.getString("pwtoken");
				String newestVer = bundle.getString("newestVer");
				String newverUrl = bundle.getString("newverUrl");
				String authUrl = bundle.getString("authUrl");
				handleLoginFail(ctx.getAccount(), code, errstr, pwtoken, newestVer, newverUrl, authUrl);
			} else if (msg.what == WHAT_DO_LOGOUT) {
				int flag = msg.arg1;
				// As packed by logout(): arg2 carries isTcmsOn as 1 or 0, and arg1 carries the
				// appId.
				boolean isTcmsOn = (msg.arg2 == 1)?true:false;
				handleLogout(ctx, flag,isTcmsOn);
			} else if (msg.what == WHAT_DO_LOGIN) {
				// Registration must come before launchLogin. It sets mAppId and the channel
				// listener, and throws if the listener is missing, so a login without a listener
				// never reaches the native layer.
				LoginParam param = (LoginParam) bundle.getParcelable("param");
				// 初始化
				registerWxBinder(ctx, param);
				InetPush.getInstance().setWXConetxt(ctx);
				// 启动登录
				launchLogin(ctx, param);
			}
		}
	}

	/**
	 * Stores param under the raw account before posting, so handleDoLogining and dump can find it;
	 * the login itself runs on mHandler's thread.
	 */
	void login(WXContextDefault wxContext, LoginParam param) {
		WxLog.d(TAG, "InetIO start login:" + wxContext.getAccount());
		// 将消息传送给handler处理
		Message msg = mHandler.obtainMessage(WHAT_DO_LOGIN);
		java.lang.Object obj = wxContext;
		msg.obj = obj;
		Bundle bundle = new Bundle();
		bundle.putParcelable("param", param);
		mLoginParams.put(wxContext.getAccount(), param);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * Chooses which id and secret to send from the password type, then calls java_nlogin; ssoToken
	 * logins branch to ssoLogin instead. OS info and account setup are sent to native first on
	 * every path.
	 */
	private void launchLogin(WXContextDefault wxcd, LoginParam param) {
		WxLog.d(TAG, "start launchLogin:" + wxcd.getAccount());
		wxcd.mAppId = param.getAppId();
		String validCode = null;
		String authUrl = null;
		WXType.WXPwdType pwdType = param.getPwdType();
		// Only password and auth logins forward an auth code and auth URL; for every other type
		// both stay null.
		if (pwdType == WXType.WXPwdType.password || pwdType == WXType.WXPwdType.auth) {
			validCode = param.getAuthCode();
			authUrl = param.getAuthUrl();
		}

		String lastIP = param.getLastIp();
		// An empty lastIP is turned into null, while an empty uuid falls back to gInstallUUID.
		if (TextUtils.isEmpty(lastIP)) {
			lastIP = null;
		}

		String uuid = param.getUuid();
		if (TextUtils.isEmpty(uuid)) {
			uuid = gInstallUUID;
		}
		java_nsetOSInfo(param.getOsType(), param.getOsVer());
		java_nInitAccount(wxcd.getAccount(), 0, param.getAllotUrl(),
		        param.getWxVersion(), param.getDevType(),
		        param.getAllotType());
		// Extra data defaults to the empty string; trust_token and any unlisted type overwrite it
		// with the SSO parameter.
		String accountOrTokenOrsso = "";
		if(!TextUtils.isEmpty(param.getExtraData())){
			accountOrTokenOrsso = param.getExtraData();
		}
		String loginAccount;
		String token;
		// Password, auth and openimid log in with the account name and password. Token types use
		// the context id and token. trust_token uses the id, or the account when the id is empty.
		if (pwdType == WXType.WXPwdType.password || pwdType == WXType.WXPwdType.auth || pwdType == WXType.WXPwdType.openimid) {
			loginAccount = wxcd.getAccount();
			token = param.getPassword();
		} else if (pwdType == WXType.WXPwdType.ssoToken) {
			ssoLogin(wxcd, param.getSsoParam(), wxcd.mAppId, lastIP, validCode,
					authUrl, uuid, param.getAccountType(), param.getTCPChannelType(), param.mClientId);
			return;
		} else if (pwdType == WXType.WXPwdType.token || pwdType == WXType.WXPwdType.openimToken || pwdType == WXType.WXPwdType.QianNiuBToken) {
			loginAccount = wxcd.getId();
			token = param.getToken();
		}else if (pwdType == WXType.WXPwdType.trust_token) {
            String id = wxcd.getId();
            if(TextUtils.isEmpty(id)){
                    id = wxcd.getAccount();
            }
            loginAccount = id;
            token = param.getToken();
		    accountOrTokenOrsso = param.getSsoParam();
		} else {
			loginAccount = wxcd.getAccount();
			token = param.getPassword();
			accountOrTokenOrsso = param.getSsoParam();
		}
		String sessionId = param.getSessionId();
		String sessionSecret = param.getSecret();
		// Session id and secret travel as a pair: if either is empty both become empty. For
		// example, id abc with no secret sends two empty strings.
		if(TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(sessionSecret)){
			sessionId = "";
			sessionSecret = "";
		}
		java_nlogin(wxcd.getAccount(), loginAccount, token,
				pwdType.getValue(), sessionId, sessionSecret, lastIP, validCode, authUrl, uuid,
				accountOrTokenOrsso, wxcd.mAppId, param.getAccountType(), param.getTCPChannelType(),
				param.mClientId, param.getAttrs(), param.getConfigAttrs());
	}

	/**
	 * mAppId is set here as well, so the context has it before InetPush.setWXConetxt runs in
	 * handleMessage.
	 */
	private void registerWxBinder(WXContextDefault wxcd, LoginParam param){
		wxcd.mAppId = param.getAppId();
		wxcd.mChannelListener = param.getListener();
		if (wxcd.mChannelListener == null) {
			throw new WXRuntimeException(
					"调用login时未设置ChannelListener(=null).");
		}
	}
	
	/**
	 * The token must parse as a JSON object. Anything else, including null, becomes an empty
	 * string, which reports loginFail with code -3 and skips the native login.
	 */
	private void ssoLogin(WXContextDefault wxcd, String token, int appId,
			String lastIP, String code, String authUrl,
			String uuid, int accountType, int tcpChannelType, String clientId) {
	    WxLog.d(TAG, "start ssoLogin: " + wxcd.getAccount());
	    AppMonitorWrapper.counterCommitWithNetStatus("Login_InetIO", "ssoLogin", 1.0);
        String lAccount = wxcd.getId();
		JSONObject jsonObject = null;
		if (!TextUtils.isEmpty(token)) {
			try {
				jsonObject = new JSONObject(token);
			} catch (JSONException e) {
				WxLog.w(TAG, "ssoLogin", e);
			}
		}
		// 只接受合法的JSON参数
		if (jsonObject == null) {
			token = "";
		}
		if(IMChannel.DEBUG){
		    WxLog.d(TAG, "sso param : " + token);
		}
		if(TextUtils.isEmpty(token)){
			loginFail(lAccount, -3, null, null, null, null, null);
			return;
		}
        String canShareChannel = "";
		// The shared channel number is looked up only when tcpChannelType is 1, the same rule as
		// in java_nlogin.
		if (tcpChannelType == 1) {
            canShareChannel = TcmsOperWrapper.getInstance().getPrivateChannelNo();
		}
        // Calls nlogin directly with the encoded account, an empty password, the ssoToken type
        // value and null props and config, so java_nlogin's attribute merging is bypassed.
        nlogin(Base64Util.fetchEcodeLongUserId(wxcd.getAccount()), lAccount, "",
                WXType.WXPwdType.ssoToken.getValue(), "", "",lastIP, code, authUrl, uuid, token, appId,
                accountType, tcpChannelType, clientId, canShareChannel, null, null);
	}

	/**
	 * Posts WHAT_DO_LOGOUT with appId in arg1 and isTcmsOn packed as 1 or 0 in arg2; the bundle
	 * created here is never attached.
	 */
	void logout(IEgoAccount account, int appId, boolean isTcmsOn) {
		// 将消息传送给handler处理
		Message msg = mHandler.obtainMessage(WHAT_DO_LOGOUT);
		Bundle bundle = new Bundle();
		java.lang.Object obj = account;
		msg.obj = obj;
		msg.arg1 = appId;
		msg.arg2 = isTcmsOn?1:0;
		mHandler.sendMessage(msg);

	}

	/**
	 * Runs on mHandler's thread. The native logout happens before the listener is told, and a
	 * missing listener is logged with a stack trace rather than thrown.
	 */
	private void handleLogout(IEgoAccount account, int appId, boolean isTcmsOn) {
	    
		WxLog.i(TAG, "logout appId :" + appId);
		final WXContextDefault wxcd = (WXContextDefault) account;
		if(wxcd == null){
		    WxLog.e(TAG, "handleLogout get a null ctx.");
		    return;
		}
		
		java_nlogout(Base64Util.fetchEcodeLongUserId(wxcd.getAccount()));
		
		IChannelListener channelListener = wxcd.mChannelListener;
		if (channelListener == null) {
			WxLog.e(TAG, "get a null channel listener", new RuntimeException());
		} else {
			try {
				channelListener.logout();
			} catch (Exception e) {
				WxLog.e(TAG, "", e);
			}
		}
	}

	/**
	 * Clears the stored wxtoken for a fixed set of failure codes, then posts WHAT_RSP_LOGINFAIL.
	 * If no context exists for the decoded account, the failure is dropped after logging.
	 */
	private void loginFail(String account, int code,
			String errstr, String pwtoken, String newestVer,
			String newverUrl, String authUrl) {
		AppMonitorWrapper.alarmCommitFailWithNetStatus("Login_InetIO", "login", String.valueOf(code), errstr);
		try{
			// Example: code 2 clears the stored token here but code 35 does not, although
			// handleLoginFail still drops the context's login token for 35.
			if (code == 1
					|| code == 2
					|| code == 37
					|| code == 3
								|| code == 254
								|| code == 38
								|| code == 32
								|| code == 78) {
			        WXUtil.setWXToken(account, "");
			        WxLog.d(TAG, "登录错误，错误码：" + code+", 清空黑匣子wxtoken");
			}
			Message msg = mHandler.obtainMessage(WHAT_RSP_LOGINFAIL);
			Bundle bundle = new Bundle();
			bundle.putInt("code", code);
			bundle.putString("errstr", errstr);
			bundle.putString("pwtoken", pwtoken);
			bundle.putString("newestVer", newestVer);
			bundle.putString("newverUrl", newverUrl);
			bundle.putString("authUrl", authUrl);
			msg.setData(bundle);
			WXContextDefault wxContext = (WXContextDefault)WXContextManager.getInstance().getWXContext(Base64Util.fetchDecodeLongUserId(account));
			if (wxContext == null) {
				WxLog.e(TAG, "loginFail get a null ctx.");
				return;
			}
			msg.obj = wxContext;
			mHandler.sendMessage(msg);
		}catch(Throwable e){
			WxLog.e(TAG, "捕获Java异常避免抛给native层导致不可预测的问题, loginFail code:" + code, e );
		}
	}

	/**
	 * Reads params by position: 0 is the encoded account, 1 the login id, 2 the wxtoken and 6 the
	 * nick, while 3, 4, 5 and 7 pass through unchanged. The array therefore needs at least eight
	 * entries.
	 */
	private synchronized void handleLoginSuccess(String[] params, String[] loginsrvs,long srvtime ,long successTime) {
		WxLog.i(TAG, "loginSuccess");
        // When the app does not rely on XPush, native is sent notifyXPushEnable(0) on every
        // successful login and reconnection.
        if(!PushManager.isRelyOnXPush()) {
            notifyXPushEnable(0);
        }
		String account = Base64Util.fetchDecodeLongUserId(params[0]);
		String msginit = Base64Util.fetchDecodeLongUserId(params[1]);
		String userNick = Base64Util.fetchDecodeLongUserId(params[6]);
		WXContextDefault wxContext = (WXContextDefault)WXContextManager.getInstance().getWXContext(account);
		if (wxContext == null) {
			WxLog.e(TAG, "handleLoginSuccess get a null ctx.");
			return;
		}
		wxContext.setId(Base64Util.fetchDecodeLongUserId(params[1]));
		wxContext.setLoginToken(params[2]);
		// Server time and local elapsedRealtime are stored as a pair taken at the same moment of
		// the login reply.
		wxContext.setServerTime(srvtime);//登录返回时，将登录时间设为服务器时间
		wxContext.setClientLocalTime(SystemClock.elapsedRealtime());//登录返回时，将SystemClock.elapsedRealtime()时间初始化为登录返回时的elapsedRealtime时间
		// Only a non-empty wxtoken is saved, keyed by the still-encoded params[0].
		if(!TextUtils.isEmpty(params[2])){
		    WXUtil.setWXToken(params[0], params[2]);//保存login返回的wxtoken到黑匣子
                    WxLog.d(TAG, "登录成功,将wxtoken保存到黑匣子");    
		}
		
		// In debug builds, listener exceptions propagate so they surface; otherwise they are
		// caught and logged.
		if (IMChannel.DEBUG) {
			wxContext.mChannelListener.loginSuccess(account, msginit, loginsrvs,
					params[3], params[4], params[5], userNick, params[7], successTime);
		} else {
			try {
				wxContext.mChannelListener.loginSuccess(account, msginit, loginsrvs,
						params[3], params[4], params[5], userNick, params[7], successTime);
			} catch (Exception e) {
				WxLog.e(TAG, "", e);
			}
		}
	}

	 /**
	  * Filters native key/value updates by key. renewal_session, ChannelUsed and track go to the
	  * handler thread and on to handleUpdateData. connstatus, usertrack, key_setPrivate and
	  * DecryptError are handled directly on the calling thread. Other keys are dropped.
	  */
	 private void updateData(String account, String userId, String key,
             String value) {
	     WxLog.v(TAG, "updateData, lAccout:" + account + " userId:"
	             + userId + " key:" + key + " value:" + value);

	     if ("renewal_session".equals(key) || "ChannelUsed".equals(key)
	             || "track".equals(key)) {
	         try{
	             Message msg = mHandler.obtainMessage(WHAT_RSP_UPDATE_DATA);
	             Bundle bundle = new Bundle();
	             bundle.putString("userId", userId);
	             bundle.putString("key", key);
	             bundle.putString("value", value);
	             msg.setData(bundle);
	             // Unlike the other result methods, this one looks up the context with the account
	             // as given, without decoding.
	             WXContextDefault wxContext = (WXContextDefault)WXContextManager.getInstance().getWXContext(account);
	             msg.obj = wxContext;
	             mHandler.sendMessage(msg);
	         }catch(Exception e){
	             WxLog.e(TAG, "捕获Java异常避免抛给native层导致不可预测的问题, updateData key:" + key, e );
	         }
	     } else if ("connstatus".equals(key)) {
	         IMChannel.handleDebugData(key, value);
	     } else if ("usertrack".equals(key)) {
             UTWrapper.commitCustomUTEvent("Page_native",
                     65150, false, value, "", "", null);
	     }else if("key_setPrivate".equals(key)){
	          // Switching to private mode pushes the TCMS private channel number to native right
	          // away when one exists; otherwise only a log line is written.
	          IMChannel.setChannelPublic(false);
	          /**
	           * 如果tcms通道号已经存在，直接使用
	           */
	          String privateChannel = TcmsOperWrapper.getInstance().getPrivateChannelNo();
	          if(!TextUtils.isEmpty(privateChannel)) {
	              java_nsetChannelNo(privateChannel);
	          }else {
	              WxLog.i(TAG,"get null channelNo responding to key_setPrivate.");
	          }
	     }else if("DecryptError".equals(key)){
	         AppMonitorWrapper.counterCommitWithNetStatus("Native_Message", "DecryptError", 1.0);
	     }
	 }

	/**
	 * ChannelUsed values are parsed, with failures ignored, and are not passed to the listener;
	 * every other key reaches onUpdateData with the context's account.
	 */
	private synchronized void handleUpdateData(String account, String userId, String key,
			String value) {
		WxLog.i(TAG, "handleUpdateData");
		WXContextDefault wxContext = WXContextManager.getInstance().getWXContext(account);
		if (wxContext == null) {
			WxLog.e(TAG, "doAction get null ctx.");
		} else if ("ChannelUsed".equals(key)) {
			// 解析结果未被使用
			int channelUsed = 0;
			try {
				channelUsed = Integer.parseInt(value);
			} catch (Exception e) {
			}
		} else {
			IChannelListener channelListener = wxContext.mChannelListener;
			if (channelListener != null) {
				try {
					channelListener.onUpdateData(account, userId, key, value);
				} catch (Exception e) {
					WxLog.e(TAG, "", e);
				}
			} else {
				WxLog.e(TAG, "ctx have no channel listener.");
			}
		}
	}

	/**
	 * deviceToken and srvtime are not forwarded. Only the decoded account's context travels in the
	 * message, and a missing context drops the event.
	 */
	private void reconnLoginSuccess(String account, String deviceToken,long srvtime) {
	    AppMonitorWrapper.counterCommitWithNetStatus("Login_InetIO", "reconn", 1.0);
		try{
			Message msg = mHandler.obtainMessage(WHAT_RSP_RELOGIN_SUCCESS);
			WXContextDefault wxContext = (WXContextDefault)WXContextManager.getInstance().getWXContext(Base64Util.fetchDecodeLongUserId(account));
			if (wxContext == null) {
				WxLog.e(TAG, "reconnLoginSuccess get a null ctx.");
				return;
			}
			msg.obj = wxContext;
			mHandler.sendMessage(msg);
		}catch(Throwable e){
			WxLog.e(TAG, "捕获Java异常避免抛给native层导致不可预测的问题, reconnLoginSuccess", e );
		}
	}

	/**
	 * Same pattern as handleLogout: the optional XPush notification, then the listener, with
	 * listener exceptions caught.
	 */
	private void handleReconnLoginSuccess(String account) {

		WxLog.i(TAG, "reconnLoginSuccess");
		if(!PushManager.isRelyOnXPush()) {
		    notifyXPushEnable(0);
		}
		WXContextDefault wxContext = (WXContextDefault) WXContextManager.getInstance().getWXContext(account);
		if (wxContext == null) {
			WxLog.e(TAG, "handleReconnLoginSUccess get a null ctx.");
			return;
		}

		IChannelListener channelListener = wxContext.mChannelListener;
		if (channelListener == null) {
			WxLog.e(TAG, "null channelListener", new RuntimeException());
		} else {
			try {
				channelListener.reconnLoginSuccess();
			} catch (Exception e) {
				WxLog.e(TAG, "", e);
			}
		}
	}

	/**
	 * Posts WHAT_RSP_LOGINING with the context for the decoded account; the handler thread then
	 * runs handleDoLogining.
	 */
	private void doLogining(String account) {
		try{
			Message msg = mHandler.obtainMessage(WHAT_RSP_LOGINING);
			WXContextDefault wxContext = (WXContextDefault)WXContextManager.getInstance().getWXContext(Base64Util.fetchDecodeLongUserId(account));
			msg.obj = wxContext;
			mHandler.sendMessage(msg);
		}catch(Throwable e){
			WxLog.e(TAG, "捕获Java异常避免抛给native层导致不可预测的问题, doLogining", e );
		}
	}
	private void handleDoLogining(String account) {
		WxLog.i(TAG, "doLogining");
		// Reads the LoginParam stored by login(). Channel type 1 starts the TCMS service before
		// the listener is told that the login is in progress.
		if(mLoginParams.get(account).getTCPChannelType() == 1) {
			TcmsOperWrapper.getInstance().startService(IMChannel.getApplication());
		}
		WXContextDefault wxContext = (WXContextDefault) WXContextManager.getInstance().getWXContext(account);
		if (wxContext == null) {
			WxLog.e(TAG, "handleDoLogining get a null ctx.");
			return;
		}

		IChannelListener channelListener = wxContext.mChannelListener;
		if (channelListener == null) {
			WxLog.e(TAG, "null channelListener", new RuntimeException());
		} else {
			try {
				channelListener.doLogining();
			} catch (Exception e) {
				WxLog.e(TAG, "", e);
			}
		}
	}

	/**
	 * Stores the auth URL on the context even when no listener is set; pwtoken is received but not
	 * used.
	 */
	private void handleLoginFail(String account, int code, String errstr, String pwtoken,
			String newestVer, String newverUrl, String authUrl) {
		WxLog.i(TAG, "loginFail");
		WXContextDefault wxContext = (WXContextDefault) WXContextManager
				.getInstance().getWXContext(account);
		if (wxContext == null) {
			WxLog.e(TAG, "handleLoginFail get a null ctx.");
			return;
		}

		wxContext.setAuthUrl(authUrl);

		// These codes null out the context's login token; the set is loginFail's set plus 35.
		if (code == 1
				|| code == 2
				|| code == 35
				|| code == 37
				|| code == 3
				|| code == 254
				|| code == 38
				|| code == 32
				|| code == 78) {
		    wxContext.setLoginToken(null);
		}

		IChannelListener channelListener = wxContext.mChannelListener;
		if(channelListener == null){
			WxLog.e(TAG, "get a null channel listener", new RuntimeException());
		}else{
		    try {
		    	channelListener.loginFail(account, code, errstr, newestVer, newverUrl);
		    } catch (Exception e) {
		    	WxLog.e(TAG, "", e);
		    }
		}
	}

	private static void commitTBSEvent(int eventId, String arg1, String arg2) {
	}

	private static void reportException(int code, String msg) {
	}
	
	/**
	 * Returns a directory path only when the app id is 2 and debug is off; every other case, and
	 * any Throwable, yields the empty string.
	 */
	private static String getWxLogDir(){
		String wxLogDir;
        try{
		    if (IMChannel.getAppId() == 2 && !IMChannel.DEBUG) {
			String state = Environment.getExternalStorageState();
			File dir;
			// With external storage mounted, each call creates a fresh directory named by a random
			// UUID under StorageConstant.ROOT; otherwise the app's internal files directory is
			// used.
			if (state != null && state.equals("mounted")) {
				String path = StorageConstant.ROOT + "/wangxin/breakpad/"
						+ UUID.randomUUID().toString();
				dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
			} else {
				dir = IMChannel.getApplication().getFilesDir();
			}
			wxLogDir = dir.getAbsolutePath();

			// Second fallback under the external storage root, again with a new random UUID.
			if (TextUtils.isEmpty(wxLogDir)) {

				wxLogDir = Environment.getExternalStorageDirectory().getPath()
						+ "/wangxin/breakpad/" + UUID.randomUUID().toString();
				File fallbackDir = new File(wxLogDir);
				if (!fallbackDir.exists()) {
					fallbackDir.mkdirs();
				}
			}
		    } else {
			wxLogDir = "";
		    }
        }catch (Throwable e) {
            WxLog.e(TAG, "捕获Java异常避免抛给native层导致不可预测的问题, getWxLogDir", e );
            wxLogDir = "";
        }
		return wxLogDir;
	}

	/**
	 * Resolves the context from the raw account, then sends the encoded account, the context's
	 * login id and the merged attributes to nlogin. Any failure is swallowed, and a
	 * WXRuntimeException is not even logged.
	 */
	private void java_nlogin(String account,  String deviceToken,
			String loginBytes, int loginType, String sessionId, String secret,
					 String lastIP, String code, String authUrl,
			String uuid, String token, int compatible, int accountType, int channel, String clientId,
					 Map<String, String> props, Map<String, String> config) {
	    AppMonitorWrapper.counterCommitWithNetStatus("Login_InetIO", "login", 1.0);
		try {
		    String canShareChannel = "";
		    if(channel == 1) {
		        canShareChannel = TcmsOperWrapper.getInstance().getPrivateChannelNo();
		    }
			WXContextDefault wxContext = (WXContextDefault) WXContextManager.getInstance().getWXContext(account);
			String lAccount = wxContext.getAccount();
			String msgInit = wxContext.getLoginId();
			WxLog.d(TAG, "nlogin, pwdType:" + loginType + " channel:"+channel + " accountType:"+ accountType + " account=" + lAccount + " loginId=" + msgInit + " extraData=" + token + " appid=" + compatible + " canShareChannel:" + canShareChannel);
			Map<String, String> mProps;
			if(props == null) {
			    mProps = new HashMap<String, String>();
			}else {
			    mProps = props;
			}
			// For app id 1, the client id is always recorded in the props as cid, but it is sent
			// as the separate clientId argument only when XPush is enabled.
			if(IMChannel.getAppId() == 1){
			    mProps.put("cid", clientId);
			    if(!PushManager.isXPushEnable()) {
				clientId = "";
			    }
			}
			if(IMChannel.getAppId() == 2) {
				String appVer = ApplicationBuildInfo.getAppVersionName();
				mProps.put("AppVersion", appVer);
			}
			Map<String, String> mConfig;
			if(config == null) {
			    mConfig = new HashMap<String, String>();
			}else {
			    mConfig = config;
			}
			// config属性覆盖同名的attrs属性
			mProps.putAll(mConfig);
			WxLog.d(TAG, "nlogin, clientId:" + clientId + ", attrs:" + mProps + ", configAttrs:" + mConfig);
			
			nlogin(Base64Util.fetchEcodeLongUserId(lAccount), msgInit, loginBytes, loginType, sessionId, secret,
					lastIP, code, authUrl, uuid, token, compatible, accountType, channel, clientId,
			    canShareChannel, mProps, mConfig);
		} catch (Throwable e) {
			if(e instanceof WXRuntimeException){
			}else{
				WxLog.e(TAG, "nsetOSInfo", e);
			}
		}
	}

	/**
	 * Rejects strings of eight characters or fewer; for example, a length-8 value returns without
	 * calling native. A null value only raises an alarm.
	 */
	private void java_nlogout(String lAccount) {
	    AppMonitorWrapper.counterCommitWithNetStatus("Login_InetIO", "logout", 1.0);
		if(lAccount == null){
			AppMonitorWrapper.alarmCommitFail("Native", "getWXContext", "-1", "logout account is null");
			if (IMChannel.DEBUG) {
				WxLog.e(TAG, "logout account is null");
			}
		} else {
			if (TextUtils.isEmpty(lAccount) || (lAccount.length() <= 8)) {
				WxLog.e(TAG, "java_nlogout lAccount is null or length less than 8");
				return;
			}
			try {
				nlogout(Base64Util.fetchEcodeLongUserId(lAccount));
			} catch (Throwable e) {
				if(e instanceof WXRuntimeException){
				}else{
					WxLog.e(TAG, "nsetOSInfo", e);
				}
			}
		}
	}

	public static void java_nsetDebugFlag(boolean debug) {
		try {
			nsetDebugFlag(debug);
		} catch (Throwable e) {
			WxLog.e(TAG, "nsetOSInfo", e);
		}
	}

	/**
	 * Returns 0 when the account is null or the native call throws.
	 */
	public int java_ngetLoginState(String lAccount) {
		int ret = 0;
		if(lAccount == null){
			AppMonitorWrapper.alarmCommitFail("Native", "getWXContext", "-1", "getLoginState account is null");
			if (IMChannel.DEBUG) {
				WxLog.e(TAG, "getLoginState account is null");
			}
		} else {
			try {
				ret = ngetLoginState(Base64Util.fetchEcodeLongUserId(lAccount));
			} catch (Throwable e) {
				if(e instanceof WXRuntimeException){
				}else{
					WxLog.e(TAG, "ngetLoginState", e);
				}
			}
		}
		return ret;
	}

	public static void java_nsetOSInfo(String osType, String osVersion) {
		try {
			nsetOSInfo(osType, osVersion);
		} catch (Throwable e) {
			WxLog.e(TAG, "nsetOSInfo", e);
		}
	}

	/**
	 * launchLogin passes 0 as userId; the allot URL, version, device type and allot type come from
	 * the LoginParam.
	 */
	public void java_nInitAccount(String lAccount, int userId, String ipAddr, String wxVersion, byte devType, byte addrVersion) {
		if(lAccount == null){
			AppMonitorWrapper.alarmCommitFail("Native", "getWXContext", "-1", "nInitAccount account is null");
			if (IMChannel.DEBUG) {
				WxLog.e(TAG, "nInitAccount account is null");
			}
		}
		try {
			nInitAccount(Base64Util.fetchEcodeLongUserId(lAccount), userId, ipAddr, wxVersion, devType, addrVersion);
		} catch (Throwable e) {
			if(e instanceof WXRuntimeException){
			}else{
				WxLog.e(TAG, "nasyncCall", e);
			}
		}
	}

	public void java_nSetForeground(int value) {
		try {
			nSetForeground(value);
		} catch (Throwable e) {
			WxLog.e(TAG, "java_nSetForeground", e);
		}
	}

	/**
	 * Order of checks: a fixed value for one app id, then the cached SysUtil.sInetMode once it is
	 * positive, then a native query adjusted by the channel preference. Example: native 7 with
	 * preference 2 has bit 1 set, so that bit is cleared, giving 6, which is cached.
	 */
	private int java_nGetInetMode() {
		if (IMChannel.getAppId() == 147515) {
			return 65534;
		}

		if (SysUtil.sInetMode > 0) {
			return SysUtil.sInetMode;
		}
		int result = 65534;
		// Also records the preference in the public channel field.
		channel = Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(SysUtil.sApp).getString(
						"config_channel_select", "1"));
		try {
			result = nGetInetMode();
			if ((result & 1) == 1) {
				if (channel == 2) {
					result &= 0xfffe;
				}
			}
			SysUtil.sInetMode = result;
		} catch (Throwable e) {
			WxLog.e(TAG, "java_nGetInetMode", e);
			if (IMChannel.DEBUG) {
				throw new RuntimeException(
						"请确认动态库版本是否正确(libs各个目录下查看) 或 Application.onCreate是否正确调用isTCMSServiceProcess方法(参考Demo中 DemoApplication.onCreate()实现");
			}
			result = 7;
		}
		return result;
	}

	/**
	 * Caches getInetModeConfig in inetMode the first time (0 means unset) and tests bit 1. With
	 * the examples below, 1 gives true and 6 gives false. Later preference changes are not seen
	 * here while inetMode is nonzero.
	 */
	public boolean isTcmsChannelUsed() {
		if (inetMode == 0) {
			inetMode = getInetModeConfig();
		}
		return (inetMode & 1) != 0;
	}

	/**
	 * When bit 1 of the native mode is set, the preference value replaces the whole mode, and
	 * values at or below 0 are forced to 1. Example: mode 7 with preference 1 returns 1. With
	 * preference 2, java_nGetInetMode has already cleared bit 1, so 6 is returned unchanged.
	 */
	public int getInetModeConfig() {
		int result = java_nGetInetMode();
		if ((result & 1) != 0) {
	        result = Integer.parseInt(PreferenceManager
	                                                  .getDefaultSharedPreferences(SysUtil.sApp).getString(
	                                                          "config_channel_select", "1"));
	        if (result <= 0) {
	            if (!TextUtils.isEmpty(SysUtil.sTTID) && ("10002633".equals(SysUtil.sTTID) || "123456".equals(SysUtil.sTTID))){
	                result = 1;
	            }else {
	                result = 1;
	            }
	        }
		}
		return result;
	}
	
	public void java_nsetChannelNo(String channelNo){
		try {
			nsetChannelNo(channelNo);
		} catch (Throwable e) {
			WxLog.e(TAG, "java_nsetChannelNo:" + channelNo, e);
		}
	}
	
	/**
	 * Retries once after sleeping one second on the calling thread; a second failure is only
	 * logged.
	 */
	public void notifyXPushEnableWrapper(int useXPush){
	    try {
	        notifyXPushEnable(useXPush);
	    } catch (Throwable e) {
	        try{
	            Thread.sleep(1000);
	            notifyXPushEnable(useXPush);
	        }catch(Throwable e2){
	            WxLog.e(TAG, "notifyXPushEnableWrapper error!");
	        }
	    }
	}
	
	/**
	 * Writes channel preference 2 with probability per: the random value in 0..99 is compared with
	 * per * 100, so per 0.3 switches when the value is below 30. Turning degrade off always
	 * restores preference 1. java_nGetInetMode reads this preference only until it caches a mode.
	 */
	public void degradeToTcp(boolean degrade,float per) { // 降级限流控制。
		//添加按百分比来做
		if (degrade) {
			Random random = new Random(System.currentTimeMillis());
			if ((Math.abs(random.nextInt()) % 100) < (per * 100)) {
				PreferenceManager.getDefaultSharedPreferences(SysUtil.sApp)
						.edit().putString("config_channel_select", "2").apply();;
			}
		} else {
			PreferenceManager.getDefaultSharedPreferences(SysUtil.sApp)
					.edit().putString("config_channel_select", "1").apply();
		}
	}

	/**
	 * Returns false when the native call throws.
	 */
	public boolean isXPushEnable(String account) {
		boolean enable = false;
		try {
			enable = nIsXPushEnable(account);
		} catch (Throwable e) {
		}
		return enable;
	}
	
	public void notifyNetworkChangedWrapper(String netType) {
	    try {
	        notifyNetworkTypeChanged(netType);
	    }catch (Throwable e) {
	        WxLog.e(TAG, "notifyNetworkChangedWrapper error!");
	    }
	}
	
	public void setTcmsStatusWrapper(int status) {
	    try {
	        setTcmsStatus(status);
	    }catch (Throwable e) {
	        WxLog.e(TAG, "setTcmsStatusWrapper error!");
	    }
	}
	
	/**
	 * Empty or null arguments are logged, and the native update is attempted either way.
	 */
	public void updateConfigAttrsWrapper(String account, Map<String, String> configAttrs) {
	    try{
                if(TextUtils.isEmpty(account) || configAttrs == null) {
                    WxLog.e(TAG, "updateConfigAttrsWrapper wrong arguments:" + account + ", " + configAttrs);
                }
                updateConfigAttrs(account, configAttrs);
            } catch (Throwable e) {
                WxLog.e(TAG, "updateConfigAttrsWrapper error!");
            }
	}
	
	/**
	 * Native entry points; the java_ and Wrapper methods above add encoding, null checks and
	 * exception handling around most of them.
	 */
	private native void nasyncCall(String lAccount, int cmdid, byte[] buf,
			int flags, IIChannelCallback callback, int appid, int scene);

	native int ngetLoginState(String account);

	private native void nlogin(String account, String deviceToken, String loginBytes,
			int loginType, String sessionId, String secret, String lastIP, String code,
			String authUrl, String uuid, String token, int compatible, int accountType,
					   int channel, String clientId, String canShareChannel, Object props, Object config);

	private native void nlogout(String account);

	public static native void nsetOSInfo(java.lang.String osType, java.lang.String osInfo);

	public static native void nsetDebugFlag(boolean flag);

	private native void nInitAccount(String account, int userId, String ipAddr, String wxVersion, byte devType, byte addrVersion);

	private native void nSetForeground(int value);

	private native int nGetInetMode();

	private native void nsetChannelNo(String channelNo);
	
	private native void setTcmsStatus(int status);
	
	private native void updateConfigAttrs(String accoutn, Object configAttr);
	
	private native void notifyNetworkTypeChanged(String netTpe);
	
	public native void notifyXPushEnable(int id);
	
	public native boolean nIsXPushEnable(String account);
	
 	public native long getNativeReceiveBytes(String lAccount);
	
	public native long getNativeSendBytes(String lAccount);
	
    public native long getNativeTotalBytes(String lAccount);
	
	/**
	 * Login parameters keyed by raw account, written by login() and read by dump and
	 * handleDoLogining.
	 */
	private Map<String, LoginParam> mLoginParams;
	private Map<Integer, IWXSysListener> mSysListeners;

	/**
	 * Built by this field initializer before the constructor body runs; every DO and RSP message
	 * goes through it.
	 */
	private WXAsyncHandler mHandler = new InetIOHandler(
			"wxsdk-inetio-");
	private String gInstallUUID;
	private InetPush inetPush;

	/**
	 * Last value read from config_channel_select by java_nGetInetMode; -1 until that first read.
	 */
	public int channel = -1;

	/**
	 * Cache for isTcmsChannelUsed; 0 means not yet loaded.
	 */
	int inetMode = 0;
}
