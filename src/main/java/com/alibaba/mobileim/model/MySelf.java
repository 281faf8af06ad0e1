/*
 * Holds the logged-in user's own account record on top of the profile data inherited from
 * Userinfo: credentials, session tokens, sync timestamps, UI selection state and cloud fields. An
 * invalidation flag guards nearly every accessor. Once it is set, setters return without storing,
 * and getters log a warning with a stack trace but still return the stored value. login checks the
 * credentials that the chosen notify type needs, wires the ConnectionManager singleton into the
 * IMCallbackServiceDefault callbacks and hands this record to ReconnectScheduler. setToken keeps
 * token and the derived web token in step, and the profile request builders put that web token in
 * their URLs.
 */
package com.alibaba.mobileim.model;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.itfpack.IMCallbackServiceDefault;
import com.alibaba.mobileim.mtop.MtopServiceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountRecord;
import unnamed.LoginStateChangeListener;
import unnamed.ProfileUpdateListener;
import unnamed.ProfileHolder;
import unnamed.LoginNotify;
import unnamed.PasswordLoginNotify;
import unnamed.AccountRefresher;
import unnamed.TokenLoginNotify;
import unnamed.AccountFormatter;
import unnamed.SettingPrefs;
import unnamed.MessengerAppHelper;
import unnamed.SessionManager;
import unnamed.ApiClient;
import unnamed.RequestCallback;
import unnamed.ConnectionManager;
import unnamed.ReconnectScheduler;
import unnamed.FriendListLoader;

public class MySelf extends Userinfo implements AccountRecord, ProfileHolder {
	/**
	 * Version id for Java serialization; fields marked transient below are not part of the
	 * serialized state.
	 */
	private static final long serialVersionUID = 7774183451640645441L;
	public static final String USERINFOFILE = "/userinfo/";
	public static final String OLDUSERINFOFILE = "/userinfo.obj";
	private  byte loginType;
	private String cloudQtoken;

	public MySelf() {
		super("");
	}

	public MySelf(String userId) {
		super(userId);
	}
	
	public static final transient Object obj=new Object();
	/**
	 * When true, setters drop their writes and each accessor logs a warning; only setInvalidate
	 * and setValidate change it.
	 */
	private transient boolean isInvalidate;

	private transient LoginStateChangeListener listener;

	private transient String webToken;

	private transient String bindPhoneToken;

	private  String account;

	private  String token;

	/**
	 * Transient, so the password is never part of the serialized record, while account and token
	 * are.
	 */
	private transient String password;

	private transient int initState;

	private transient int loginState;

	private int version;

	private String phone;

	private transient ProfileUpdateListener profileUpdateListener;

	private  long lastSyncContactsTime;

	private transient boolean downloadAllowed;

	private transient String authCode;

	private transient String authUrl;

	private int currentSelectPage;

	private int currrentSelectedSmily;

	private int currentSmilyPage;

	private int currentGifSmilyPage;

	private int friendTimeStamp;

	/**
	 * Starts at -1, as does wwGroupTimeStamp, while the other timestamps start at 0.
	 */
	private int wwTimeStamp = -1;

	private int wwGroupTimeStamp = -1;

	private String wwHeadPath;

	private long profileTimeStamp;

	private transient boolean isNotFirstLogin;

	private String newestVersion;

	private String newestUrl;

	private int verifyFlag;

	private int wwMsgFlag;

	private boolean profileSynced;

	private int isBindPhoneShow;

	private int currentWWOpenGroup;

	private  int userIdentity;

	private transient boolean isTibeLoaded;

	public static final int USER_BUYER = 1;
	public static final int PAGE_SMILY_NORMAL = 0;
	public static final int PAGE_SMILY_GIF = 1;

	public static final int USER_SELLER = 2;


	private String mtopAutoToken = null;

	/**
	 * mtopSid starts as "" while mtopAutoToken starts as null, so code reading these sees two
	 * different unset values.
	 */
	private String mtopSid = "";

	private String mtopEcode;

	private String mtopCheckCodeId;

	private String mtopCheckCodeUrl;

	private MtopServiceManager.LoginState mtopLoginState;

	private long lastSyncWwTribeTime;

	private int wwTribeLastModified;
	private String cloudUniqkey;
	private String cloudToken;
	private long cloudExpire=0;
	private long cloudState=0;
	private String cloudGetQStatBtime;

	/**
	 * Returns the flag. When the flag is set, it also logs a warning whose attached
	 * RuntimeException records the caller's stack; that exception is only created, never thrown.
	 */
	public boolean isInvalidate() {
		if (isInvalidate) {
			Log.w(TAG, "try to operate this invalidate MySelf object:" + this, new RuntimeException());
		}
		return isInvalidate;
	}

	/**
	 * Getters call this only for its logging side effect; the result is discarded, so a getter on
	 * an invalidated record still returns its value.
	 */
	public void checkInvalidate(){
		isInvalidate();
	}
	public void setInvalidate() {
		// The new RuntimeException puts the call site's stack trace in the log.
		Log.i(TAG, "setInvalidate MySelf:" + this, new RuntimeException());
		isInvalidate = true;
	}

	public void setValidate() {
		isInvalidate = false;
	}

	/**
	 * 第一次还是再次刷新
	 */
	public void login(final Context context, final LoginNotify notify,int renew) {


		// The credential check depends on the notify type: password logins need account and
		// password, and refresher or token logins need userId and token. Any other notify,
		// including null, skips validation and goes straight to setup.
		if (notify instanceof PasswordLoginNotify) {
			/**
			 * 检测账号和密码，不为空才去登陆
			 */
			if(TextUtils.isEmpty(account)||TextUtils.isEmpty(password)||account.trim().length() == 0){
				if(notify!=null){
				notify.onFail(-1);
				return;
				}
			}
			
			// A fresh password login (renew 0) clears any pending auth code and URL; a renewal
			// keeps them.
			if(renew == 0){
				authCode = null;
				authUrl = null;
			}
		}else if (notify instanceof AccountRefresher || notify instanceof TokenLoginNotify) {
			if (TextUtils.isEmpty(userId)||TextUtils.isEmpty(token)) {
				if(notify!=null){
					notify.onFail(-1);
					return;
				}
			}else{
				// For token-based logins the reset happens on renew 1 instead; any other renew
				// value keeps the pending auth code and URL.
				if(renew==1){
					authCode = null;
					authUrl = null;
				}
			}
		}

		IMCallbackServiceDefault listener = IMCallbackServiceDefault.getInstance();
		ConnectionManager front = ConnectionManager.getInstance();
			
		// The notify is stored on the callback service before the login starts, so it can receive
		// the result. The same ConnectionManager singleton is then registered for every socket and
		// push notification type.
		listener.setReqLoginStateNotify(notify);
		
		listener.registerOfflineNotify(front);
		listener.registerSocketCreateRoomNotify(front);
		listener.registerSocketForceDisconnectNotify(front);
		listener.registerSocketFriendStatusNotify(front);
		listener.registerSocketMsgNotify(front);
		listener.registerSocketRoomMembersChangeNotify(front);
		listener.registerSocketRoomMessageNotify(front);
		listener.registerSocketFriendRecommendNotify(front);
		listener.registerTribePushNotify(front);
		if(notify!=null){
			notify.launchProgress();
		}
		// Starts the login with the callback service, the renew mode, this record and the login
		// config read from SettingPrefs.
		ReconnectScheduler.getInstance().startLogin(listener,renew,this,SettingPrefs.getLoginConfig(context));
	}
	
	@Override
	public void setUserinfo(JSONObject json) {
		// An invalidated record ignores profile data entirely, and the profile listener is not
		// called.
		if (isInvalidate()) {
			return;
		}
		super.setUserinfo(json);
		if (json != null) {
			// Each field is parsed in its own try, so a missing or mistyped key leaves only that
			// field unchanged and does not stop the rest.
			try {
				phone = json.getString("phone_num");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				userIdentity = json.getInt("userIdentity");
			} catch (Exception e) {
			}
			try {
				verifyFlag = json.getInt("friend_verify_flag");
			} catch (JSONException e) {

			}
			
			try {
				// The value is a string inside the nested "settingVaules" object. For example, "1"
				// sets wwMsgFlag to 1, while a missing object or non-numeric text leaves the old
				// value.
				String flag = json.getJSONObject("settingVaules").getString("receiveWwPcOL");
				if (flag != null) {
					wwMsgFlag = Integer.parseInt(flag);
				}
			} catch (JSONException e) {
			} catch (NumberFormatException e) {

			}
		}
		
		// Fires after every accepted call, even when json is null.
		if (profileUpdateListener != null) {
			profileUpdateListener.onProfileUpdated()
			;
		}
	}

	public void getMyFriend(final Context context) {
		checkInvalidate();
		FriendListLoader task = new FriendListLoader();
		// The loader gets the application context, not the context that was passed in.
		task.load(context.getApplicationContext());
	}
	private static final String TAG = "MySelf";

	/**
	 * @param profileId 请求用户的id
	 * @param extra 附加参数,直接拼接在url后
	 */
	public void getFriendInfo(final Context context,final String profileId,String extra, final RequestCallback req) {
		checkInvalidate();
		// Returns without calling req when context, userId, web token or profileId is missing, so
		// the caller gets no callback in that case.
		if (context == null || TextUtils.isEmpty(this.userId) || TextUtils.isEmpty(this.getTokenForWeb()) || TextUtils.isEmpty(profileId)) {
			return;
		}
		// Builds base URL + path resource + "uids=<encoded id>&userId=<encoded userId>&token=<web
		// token>", then extra. For example, extra "page=2" gets a leading "&" added, while
		// "&page=2" is appended as is.
		StringBuilder builder = new StringBuilder();
		try {
			builder.append(ApiClient.getBaseUrl()+context.getResources().getString(
					R.string.get_tb_profiles_path));
			builder.append("uids=").append(URLEncoder.encode(profileId, "UTF-8"));
			builder.append("&userId=").append(URLEncoder.encode(this.userId, "UTF-8"));
			builder.append("&token=").append(this.getTokenForWeb());
			if (!TextUtils.isEmpty(extra)) {
				if (!extra.startsWith("&")) {
					builder.append("&");
				}
				builder.append(extra);
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ApiClient.getInstance().request(builder.toString(), req);
	}
	/**
	 * @param extra 附加参数,直接拼接在url后
	 */
	public void getMyselfProfile(final Context context,final String profileId,String extra, final RequestCallback req) {
		checkInvalidate();
		// Same guard as getFriendInfo: a missing input returns without a callback.
		if (context == null || TextUtils.isEmpty(this.userId) || TextUtils.isEmpty(this.getTokenForWeb()) || TextUtils.isEmpty(profileId)) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		try {
			builder.append(ApiClient.getBaseUrl()+context.getResources().getString(
					R.string.get_myself_profile));
			// Same URL layout as getFriendInfo, but with the own-profile path resource and a
			// singular "uid" key.
			builder.append("uid=").append(URLEncoder.encode(profileId, "UTF-8"));
			builder.append("&userId=").append(URLEncoder.encode(this.userId, "UTF-8"));
			builder.append("&token=").append(this.getTokenForWeb());
			if (!TextUtils.isEmpty(extra)) {
				if (!extra.startsWith("&")) {
					builder.append("&");
				}
				builder.append(extra);
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ApiClient.getInstance().request(builder.toString(), req);
	}
	

	public String getBindPhoneToken() {
		checkInvalidate();
		return bindPhoneToken;
	}

	public void setBindPhoneToken(String token) {
		if (isInvalidate()) {
			return;
		}
		this.bindPhoneToken = token;
	}

	public String getToken() {
		checkInvalidate();
		return token;
	}

	/**
	 * An invalidated record keeps both the old token and the old web token.
	 */
	public void setToken(final String token) {
		if (isInvalidate()) {
			return;
		}
		this.token = token;
		// Recomputing webToken here keeps the two tokens in step whenever the token is set through
		// this method.
		webToken = generateWebToken(token);
	}

	public String getTokenForWeb() {
		checkInvalidate();
		return webToken;
	}

	/**
	 * Digests the token twice and appends "_v1". A null or empty token gives "", and the profile
	 * requests then return early.
	 */
	private String generateWebToken(String token) {
		return TextUtils.isEmpty(token) ? "" :
			MessengerAppHelper.digest(MessengerAppHelper.digest(token))+"_v1";
	}

	public String getPassword() {
		checkInvalidate();
		return password;
	}

	public void setPassword(String password) {
		if (isInvalidate()) {
			return;
		}
		this.password = password;
	}

	public String getPhone() {
		checkInvalidate();
		return phone;
	}

	public void setPhone(String phone) {
		if (isInvalidate()) {
			return;
		}
		this.phone = phone;
	}

	public int getVersion() {
		checkInvalidate();
		return version;
	}

	public void setVersion(int version) {
		if (isInvalidate()) {
			return;
		}
		this.version = version;
	}

	public String getAccount() {
		checkInvalidate();
		return account;
	}

	public void setAccount(String account) {
		if (isInvalidate()) {
			return;
		}
		this.account = account;
	}

	public int getFriendTimeStamp() {
		checkInvalidate();
		return friendTimeStamp;
	}

	public void setFriendTimeStamp(int timestamp) {
		if (isInvalidate()) {
			return;
		}
		this.friendTimeStamp = timestamp;
	}

	public boolean isNotFirstLogin() {
		checkInvalidate();
		return isNotFirstLogin;
	}

	public void setNotFirstLogin(boolean isNotFirst) {
		if (isInvalidate()) {
			return;
		}
		this.isNotFirstLogin = isNotFirst;
	}

	public String getNewestVersion() {
		checkInvalidate();
		return newestVersion;
	}

	public void setNewestVersion(String newestVersion) {
		if (isInvalidate()) {
			return;
		}
		this.newestVersion = newestVersion;
	}

	public String getNewestUrl() {
		checkInvalidate();
		return newestUrl;
	}

	public void setNewestUrl(String newestUrl) {
		if (isInvalidate()) {
			return;
		}
		this.newestUrl = newestUrl;
	}

	public int getCurrentSelectPage() {
		checkInvalidate();
		return currentSelectPage;
	}

	public void setCurrentSelectPage(int currentSelectPage) {
		if (isInvalidate()) {
			return;
		}
		this.currentSelectPage = currentSelectPage;
	}

	public int getCurrrentSelectedSmily() {
		checkInvalidate();
		return currrentSelectedSmily;
	}

	public void setCurrrentSelectedSmily(int currrentSelectedSmily) {
		if (isInvalidate()) {
			return;
		}
		this.currrentSelectedSmily = currrentSelectedSmily;
	}

	public int getCurrentSmilyPage() {
		checkInvalidate();
		return currentSmilyPage;
	}

	public void setCurrentSmilyPage(int currentSmilyPage) {
		if (isInvalidate()) {
			return;
		}
		this.currentSmilyPage = currentSmilyPage;
	}

	public int getCurrentGifSmilyPage() {
		checkInvalidate();
		return currentGifSmilyPage;
	}

	public void setCurrentGifSmilyPage(int currentGifSmilyPage) {
		if (isInvalidate()) {
			return;
		}
		this.currentGifSmilyPage = currentGifSmilyPage;
	}

	public int getWwTimeStamp() {
		checkInvalidate();
		return wwTimeStamp;
	}

	public void setWwTimeStamp(int wwTimeStamp) {
		if (isInvalidate()) {
			return;
		}
		this.wwTimeStamp = wwTimeStamp;
	}

	public String getWwHeadPath() {
		checkInvalidate();
		return wwHeadPath;
	}

	public void setWwHeadPath(String wwHeadPath) {
		if (isInvalidate()) {
			return;
		}
		this.wwHeadPath = wwHeadPath;
	}

	public String getAuthCode() {
		checkInvalidate();
		return authCode;
	}

	public void setAuthCode(String authCode) {
		if (isInvalidate()) {
			return;
		}
		this.authCode = authCode;
	}

	public String getAuthUrl() {
		checkInvalidate();
		return authUrl;
	}

	public void setAuthUrl(String authUrl) {
		if (isInvalidate()) {
			return;
		}
		this.authUrl = authUrl;
	}

	public long getProfileTimeStamp() {
		checkInvalidate();
		return profileTimeStamp;
	}

	public void setProfileTimeStamp(long profileTimeStamp) {
		if (isInvalidate()) {
			return;
		}
		this.profileTimeStamp = profileTimeStamp;
	}

	public int getWwGroupTimeStamp() {
		checkInvalidate();
		return wwGroupTimeStamp;
	}

	public void setWwGroupTimeStamp(int wwGroupTimeStamp) {
		if (isInvalidate()) {
			return;
		}
		this.wwGroupTimeStamp = wwGroupTimeStamp;
	}

	public boolean isDownloadAllowed() {
		checkInvalidate();
		return downloadAllowed;
	}

	public void setDownloadAllowed(boolean downloadAllowed) {
		if (isInvalidate()) {
			return;
		}
		this.downloadAllowed = downloadAllowed;
	}

	public int getVerifyFlag() {
		checkInvalidate();
		return verifyFlag;
	}

	public void setVerifyFlag(int verifyFlag) {
		if (isInvalidate()) {
			return;
		}
		this.verifyFlag = verifyFlag;
	}

	public int getWwMsgFlag() {
		checkInvalidate();
		return wwMsgFlag;
	}

	public void setWwMsgFlag(int wwMsgFlag) {
		if (isInvalidate()) {
			return;
		}
		this.wwMsgFlag = wwMsgFlag;
	}

	public boolean isProfileSynced() {
		checkInvalidate();
		return profileSynced;
	}

	public void setProfileSynced(boolean profileSynced) {
		if (isInvalidate()) {
			return;
		}
		this.profileSynced = profileSynced;
	}

	public int getIsBindPhoneShow() {
		checkInvalidate();
		return isBindPhoneShow;
	}

	public void setIsBindPhoneShow(int isBindPhoneShow) {
		if (isInvalidate()) {
			return;
		}
		this.isBindPhoneShow = isBindPhoneShow;
	}

	public int getCurrentWWOpenGroup() {
		checkInvalidate();
		return currentWWOpenGroup;
	}

	public void setCurrentWWOpenGroup(int currentWWOpenGroup) {
		if (isInvalidate()) {
			return;
		}
		this.currentWWOpenGroup = currentWWOpenGroup;
	}

	public int getUserIdentity() {
		checkInvalidate();
		return userIdentity;
	}

	public String getMtopAutoToken() {
		checkInvalidate();
		return mtopAutoToken;
	}

	public void setMtopAutoToken(String mtopAutoToken) {
		if (isInvalidate()) {
			return;
		}
		this.mtopAutoToken = mtopAutoToken;
	}

	public String getMtopSid() {
		checkInvalidate();
		return mtopSid;
	}

	public void setMtopSid(String mtopSid) {
		if (isInvalidate()) {
			return;
		}
		this.mtopSid = mtopSid;
	}

	public String getMtopEcode() {
		checkInvalidate();
		return mtopEcode;
	}

	public void setMtopEcode(String mtopEcode) {
		if (isInvalidate()) {
			return;
		}
		this.mtopEcode = mtopEcode;
	}

	public String getMtopCheckCodeId() {
		checkInvalidate();
		return mtopCheckCodeId;
	}

	public void setMtopCheckCodeId(String mtopCheckCodeId) {
		if (isInvalidate()) {
			return;
		}
		this.mtopCheckCodeId = mtopCheckCodeId;
	}

	public String getMtopCheckCodeUrl() {
		checkInvalidate();
		return mtopCheckCodeUrl;
	}

	public void setMtopCheckCodeUrl(String mtopCheckCodeUrl) {
		if (isInvalidate()) {
			return;
		}
		this.mtopCheckCodeUrl = mtopCheckCodeUrl;
	}

	public MtopServiceManager.LoginState getMtopLoginState() {
		checkInvalidate();
		return mtopLoginState;
	}

	public void setMtopLoginState(
			MtopServiceManager.LoginState mtopLoginState) {
		if (isInvalidate()) {
			return;
		}
		this.mtopLoginState = mtopLoginState;
	}

	public long getLastSyncContactsTime() {
		checkInvalidate();
		return lastSyncContactsTime;
	}

	public void setLastSyncContactsTime(long lastSyncContactsTime) {
		if (isInvalidate()) {
			return;
		}
		this.lastSyncContactsTime = lastSyncContactsTime;
	}

	@Override
	public byte getLoginType() {
		checkInvalidate();
		return loginType;
	}

	@Override
	public void setLoginType(byte loginType) {
		if (isInvalidate()) {
			return;
		}
		this.loginType = loginType;
	}

	/**
	 * The interface accessors map onto userId, webToken, token and account respectively.
	 */
	@Override
	public String getValidId() {
		checkInvalidate();
		return userId;
	}

	@Override
	public String getValidWebToken() {
		checkInvalidate();
		return webToken;
	}

	/**
	 * Returns the raw token, while getValidWebToken returns the digested form.
	 */
	public String getValidSocketToken() {
		checkInvalidate();
		return token;
	}

	@Override
	public String getSaveFileName() {
		// The save name is the login account, not the userId.
		checkInvalidate();
		return account;
	}

	@Override
	public int getLoginState() {
		checkInvalidate();
		return loginState;
	}

	@Override
	public void registerLoginStateChangeListener(LoginStateChangeListener l) {
		// Only one listener is kept; a new registration replaces the old one, and registration
		// works even on an invalidated record.
		listener = l;
	}

	@Override
	public int getInitState() {
		checkInvalidate();
		return initState;
	}

	public void setInitState(int initState) {
		if (isInvalidate()) {
			return;
		}
		this.initState = initState;
	}

	/**
	 * Stores the state, then notifies the listener; an invalidated record does neither.
	 */
	public void setLoginState(int loginState) {
		if (isInvalidate()) {
			return;
		}
		this.loginState = loginState;
		if (listener != null) {
			listener.onLoginStateChanged();
		}
	}

	@Override
	public boolean isLoginSuccess() {
		checkInvalidate();
		// Only the state value 3 counts as logged in.
		return loginState == 3;
	}

	@Override
	public void setNameFromProfile(String name) {
		if (isInvalidate()) {
			return;
		}

		// An empty or null name falls back to a display name that AccountFormatter builds from
		// userId, written to both userName and userProfileName.
		if (!TextUtils.isEmpty(name)) {
			userName = name;
			userProfileName = name;
		} else {
			userName = AccountFormatter.toDisplayName(userId);
			userProfileName = AccountFormatter.toDisplayName(userId);
		}
	}

	public static String getCurrentUserID(Context context) {
		// Returns null unless context is non-null, an active account exists and the session holds
		// a MySelf record.
		String userId = null;
		if (context != null && MessengerAppHelper.getActiveAccount(context) != null) {
			MySelf user = SessionManager.getInstance().getMySelf();
			if (user != null) {
				userId = user.getUserId();
			}
		}
		return userId;
	}

	@Override
	public void registerProfileUpdateListener(ProfileUpdateListener l) {
		// As with the login listener, a new registration replaces the previous profile listener.
		profileUpdateListener = l;
	}

	public long getLastSyncWwTribeTime() {
		checkInvalidate();
		return lastSyncWwTribeTime;
	}

	public void setLastSyncWwTribeTime(long lastSyncWwTribeTime) {
		if (isInvalidate()) {
			return;
		}
		this.lastSyncWwTribeTime = lastSyncWwTribeTime;
	}

	public String getCloudQtoken() {
		checkInvalidate();
		return cloudQtoken;
	}

	public void setCloudQtoken(String cloudQtoken) {
		if (isInvalidate()) {
			return;
		}
		this.cloudQtoken = cloudQtoken;
	}
	
	public int getWwTribeLastModified() {
		checkInvalidate();
		return wwTribeLastModified;
	}

	public void setWwTribeLastModified(int wwTribeLastModified) {
		if (isInvalidate()) {
			return;
		}
		this.wwTribeLastModified = wwTribeLastModified;
	}

	public String getCloudUniqkey() {
		checkInvalidate();
		return cloudUniqkey;
	}

	public void setCloudUniqkey(String cloudUniqkey) {
		if (isInvalidate()) {
			return;
		}
		this.cloudUniqkey = cloudUniqkey;
	}

	public String getCloudToken() {
		checkInvalidate();
		return cloudToken;
	}

	public void setCloudToken(String cloudToken) {
		if (isInvalidate()) {
			return;
		}
		this.cloudToken = cloudToken;
	}

	public long getCloudExpire() {
		checkInvalidate();
		return cloudExpire;
	}

	public void setCloudExpire(long cloudExpire) {
		if (isInvalidate()) {
			return;
		}
		this.cloudExpire = cloudExpire;
	}

	public long getCloudState() {
		checkInvalidate();
		return cloudState;
	}

	public void setCloudState(long cloudState) {
		if (isInvalidate()) {
			return;
		}
		this.cloudState = cloudState;
	}

	public String getCloudGetQStatBtime() {
		checkInvalidate();
		return cloudGetQStatBtime;
	}

	public void setCloudGetQStatBtime(String cloudGetQStatBtime) {
		if (isInvalidate()) {
			return;
		}
		this.cloudGetQStatBtime = cloudGetQStatBtime;
	}

	public boolean isTibeLoaded() {
		checkInvalidate();
		return isTibeLoaded;
	}

	public void setTibeLoaded(boolean isTibeLoaded) {
		if (isInvalidate()) {
			return;
		}
		this.isTibeLoaded = isTibeLoaded;
	}
}
