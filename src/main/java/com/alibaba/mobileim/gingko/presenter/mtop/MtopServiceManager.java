/*
 * Runs blocking Mtop gateway calls and keeps the session values they need in one eagerly created
 * instance. reInit loads a per-account entry, keyed by short user id, from a serialized map on
 * disk and passes sid and ecode to SecurityInfo and Mtop; saveSid writes entries back, and
 * wxAutoLogin fetches a fresh sid over the socket channel and waits for its callback. Each request
 * method tries up to maxRetryTimes times, decodes the body with TopApiResponse, classifies it with
 * checkCommonResponse, which may relogin, reports to AppMonitorWrapper and parses data only on
 * success. doMtopApi and doMtopMapApi do this for caller-supplied biz objects, with AsyncTask
 * wrappers.
 */
package com.alibaba.mobileim.gingko.presenter.mtop;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.PubContact;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.order.BarcodeSearchItem;
import com.alibaba.mobileim.gingko.model.order.ColShop;
import com.alibaba.mobileim.gingko.model.order.ColShopList;
import com.alibaba.mobileim.gingko.model.order.DeliveryNotify;
import com.alibaba.mobileim.gingko.model.order.Order;
import com.alibaba.mobileim.gingko.model.order.OrderList;
import com.alibaba.mobileim.gingko.model.order.ShopInfo;
import com.alibaba.mobileim.gingko.model.provider.WXMessagesConstract;
import com.alibaba.mobileim.gingko.model.shoppingCircle.GetShopItemListResponse;
import com.alibaba.mobileim.gingko.model.shoppingCircle.GoodsList;
import com.alibaba.mobileim.gingko.model.shoppingCircle.GwqCanShareTopicResponse;
import com.alibaba.mobileim.gingko.model.shoppingCircle.TopicList;
import com.alibaba.mobileim.gingko.model.version.UpdateInfo;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.account.sso.WxSsoManager;
import com.alibaba.mobileim.gingko.presenter.mtop.biz.MtopOrderQueryBoughtListBiz;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTaobaoC2cGwqItemShareResponse;
import com.taobao.cli.vo.ApiResponse;
import com.taobao.cli.vo.TopApiResponse;
import com.alibaba.mobileim.gingko.presenter.pub.WaitNotifyUtil;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.JSONUtil;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.xblink.HybridPlugin;
import com.alibaba.mobileim.xblink.XBAppParams;
import com.alibaba.mobileim.xblink.config.EnvEnum;
import com.alibaba.mobileim.xblink.extra.HybridExtraPlugin;
import com.alibaba.mobileim.xblink.extra.WVIAdapter;
import com.alibaba.mobileim.xblink.security.TaoX509TrustManager;
import com.alibaba.mobileim.xblink.security.X509TrustManagerStrategy;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.wxlib.util.PhoneInfo;
import com.alibaba.wxlib.util.WXFileTools;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.domain.ProtocolEnum;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopBuilder;
import mtopsdk.mtop.util.ReflectUtil;
import mtopsdk.xstate.XState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request method blocks on syncRequest and, when the session is invalid, also on the relogin
 * wait inside checkCommonResponse. The AsyncMtopTask and AsyncMtopMapTask wrappers run that work
 * on an AsyncTask background thread instead of the caller's thread.
 */
public class MtopServiceManager {
	/**
	 * Result codes produced by checkCommonResponse and handed to the biz callbacks. ERROR_CODE_SUC
	 * also covers a failed API whose retCode starts with FAIL_BIZ. ERROR_CODE_PWD_WRONG means the
	 * session was invalid and relogin failed. ERROR_CODE_OTHERS is every other failure, and it is
	 * also the starting value each loop keeps when no attempt yields a decoded response.
	 */
	public static final int ERROR_CODE_SUC = 1;
	public static final int ERROR_CODE_PWD_WRONG = 2;
	public static final int ERROR_CODE_OTHERS = 3;
	public static final int ERROR_CODE_FAIL_DOWNGRADED = 4;
	/**
	 * Values kept in loginState and persisted as a decimal string under the loginState key.
	 * saveSid stores LoginState_Success, checkCommonResponse sets LoginState_PasswordWrong when
	 * relogin fails, and reInit falls back to LoginState_FailUnknown when the stored value is
	 * missing or not a number.
	 */
	public final static int LoginState_Success = 3;
	public final static int LoginState_FailUnknown = 0;
	public final static int LoginState_NeedCheckCode = 2;
	public final static int LoginState_PasswordWrong = 1;
	
	public static final int LOGON_FAIL_UNKNOWN = 0;
	public static final int LOGON_FAIL_INVALIDPWD = 1;
	public static final int LOGON_FAIL_CHEKCCODE = 2;
	public static final int LOGON_FAIL_CHEKCCODE_WRONG = 3;
	
	private final static String TAG = "MtopServiceManager";
	private static MtopServiceManager instance = new MtopServiceManager();
	/**
	 * Each request loop makes at most two attempts. An attempt that ends with ERROR_CODE_OTHERS, a
	 * null response or an exception uses one. A relogin run inside checkCommonResponse adds no
	 * extra attempt, so after a successful relogin at most one retry with the new sid remains.
	 */
	private final static int maxRetryTimes = 2;
	/**
	 * Session values restored by reInit for the current account. isInit needs autoToken, sid and
	 * ecode all non-null. sid starts as an empty string and autoToken as null, so a fresh instance
	 * reports not initialized until reInit finds a stored entry holding all three.
	 */
	private String autoToken = null;
	private String sid = "";
	private String ecode;
	private String checkCodeId;
	private String checkCodeUrl;
	private int loginState;

	/**
	 * Account whose short user id selects the local-store entry. reInit sets it, and wxAutoLogin
	 * and several query methods look it up from WangXinApi while it is still null.
	 */
	private IWangXinAccount egoAccount;
	
	private final static String mtopLocalStoreFile = "mtopLocalStore";
	/**
	 * Per-account string values keyed by short user id; reInit reads the keys autoToken, sid,
	 * ecode, checkCodeId, checkCodeUrl and loginState from each entry. The whole map is serialized
	 * as one object under filesDir plus /commonfiles/mtopLocalStore. initLocalStore loads it once,
	 * and saveSid rewrites it in full after each change.
	 */
	private Map<String,Map<String,String>> mtopLocalStoreMap;
	private final static String COMMONFILES = "/commonfiles";
	
	private MtopServiceManager(){
	}

	public static MtopServiceManager getInstance() {
		return instance;
	}
	
	/**
	 * Restores the session of egoAccount from the local store. It loads the map if needed, finds
	 * the entry for the account's short id and copies its values into the fields; when no entry
	 * exists the previous field values stay untouched. After restoring, sid and ecode go to
	 * SecurityInfo and sid is registered with the Mtop instance under XState's user id. The
	 * request methods re-check SecurityInfo's sid right after calling this. egoAccount must be
	 * non-null, because its account is read before any check.
	 */
	public void reInit(Context context, IWangXinAccount egoAccount) {
		initLocalStore();
		this.egoAccount = egoAccount;
		if(mtopLocalStoreMap != null){
			String shortId = AccountUtils.getShortUserID(egoAccount.getAccount());
			Map<String,String> localStore = mtopLocalStoreMap.get(shortId);
			if(localStore != null){
				autoToken = localStore.get("autoToken");
				sid = localStore.get("sid");
				ecode = localStore.get("ecode");
				checkCodeId = localStore.get("checkCodeId");
				checkCodeUrl = localStore.get("checkCodeUrl");
				try {
					// A missing key hands null to parseInt, which throws. An entry without
					// loginState, or with a non-numeric value such as "x", therefore restores
					// LoginState_FailUnknown (0).
					loginState = Integer.parseInt(localStore.get("loginState"));
				} catch (Exception e) {
					loginState = MtopServiceManager.LoginState_FailUnknown;
				}
				
				SecurityInfo.getSecurityInfo().updateEcode(sid, ecode);
				if (egoAccount != null) {
					//同时给Mtop设置这个sid
					Mtop.instance(IMChannel.getApplication()).registerSessionInfo(sid, XState.getUserId());
				}
			}
		}
	}

	/**
	 * Clears the in-memory sid, ecode and autoToken together with SecurityInfo's copies, and logs
	 * out the Mtop instance. The persisted store, loginState and check-code fields are left as
	 * they are. A later reInit for the same account brings the saved sid back, and isInit is true
	 * again only if that entry holds all three values.
	 */
	public void recycle() {
		autoToken = null;
		sid = null;
		ecode = null;
		SecurityInfo.getSecurityInfo().setSid(null);
		SecurityInfo.getSecurityInfo().setEcode(null);
		Mtop.instance(IMChannel.getApplication()).logout();
	}

	/**
	 * Checks only this object's fields, not SecurityInfo; right after recycle it is false because
	 * all three are null.
	 */
	public boolean isInit() {
		return autoToken != null && sid != null && ecode != null;
	}

	/**
	 * Merges into the stored entry for shortId. sid and ecode are overwritten, autoToken only when
	 * the new one is non-empty, and loginState is set to LoginState_Success. For example, an entry
	 * with autoToken "a" that is saved again with an empty token keeps "a". Only the persisted map
	 * changes; the fields, SecurityInfo and Mtop keep their values until reInit reads the entry
	 * back.
	 */
	public void saveSid(String shortId, String sid, String ecode, String autoToken) {
		initLocalStore();
		Map<String,String> localStore = mtopLocalStoreMap.get(shortId);
		if(localStore == null){
			localStore = new HashMap<String,String>(); 
		}
		localStore.put("ecode", ecode);
		localStore.put("sid", sid);
		if(!TextUtils.isEmpty(autoToken))
			localStore.put("autoToken", autoToken);
		localStore.put("loginState", String.valueOf(MtopServiceManager.LoginState_Success));
		mtopLocalStoreMap.put(shortId, localStore);
		// Directory and file name are passed separately here, while initLocalStore reads the same
		// two parts joined with File.separator, so both places must keep using COMMONFILES and
		// mtopLocalStoreFile.
		WXFileTools.writeObject(IMChannel.getApplication().getFilesDir().getAbsolutePath() + COMMONFILES,mtopLocalStoreFile,mtopLocalStoreMap);
	}
	
	/**
	 * Requests a device id for this phone and returns it, or null when no usable response carried
	 * a device_id field. It makes up to two attempts; an exception, an undecodable body or a
	 * non-success ret each use one. The data is then read from whatever the last attempt decoded,
	 * so it is parsed even when that response's ret was not a success. A found id is also stored
	 * through MtopServiceUtil.setMtopDeviceId before it is returned.
	 */
	public String createDeviceId(){
		int retry = 0;
		ApiResponse response = null;
		// Seconds, computed once so that both attempts send the same value. The account's server
		// time is preferred over the device clock when an account is known. Integer division drops
		// the remainder: a server time of 12,345 ms gives "12".
		String t = String.valueOf(egoAccount != null ? egoAccount.getServerTime()/1000 : System.currentTimeMillis() / 1000);
	    while (retry < maxRetryTimes) {
			response = null;
			try {
				IMTOPDataObject request = MtopServiceHelper.initSysCreateDeviceId(Build.BRAND,Build.MODEL,PhoneInfo.getOriginalImei(IMChannel.getApplication()),
						PhoneInfo.getOriginalImsi(IMChannel.getApplication()),PhoneInfo.getLocalMacAddress(IMChannel.getApplication()),PhoneInfo.getSerialNum(),PhoneInfo.getAndroidId(IMChannel.getApplication()),
						t);
				MtopBuilder builder = Mtop.instance(IMChannel.getApplication()).build(request,FileTools.readTTID(IMChannel.getApplication()));
		
				MtopResponse orig = builder.syncRequest();
				// Body bytes are decoded as UTF-8 before TopApiResponse parses them. Null bytes or
				// a parse error throw and are swallowed, and the attempt counts as failed because
				// response stays null.
				String response_json = new String(orig.getBytedata(), "utf-8");
				response = new TopApiResponse().edcode(response_json);
			} catch (Exception e) {
			}

			if (response == null) {
				retry++;
			} else {
				List<String> ret = response.getRet();
				if (!MtopServiceUtil.isRetSuc(ret)) {
					retry++;
				} else {//成功
					break;
				}
			}
	    }
		if(response != null && response.getData() != null){	
			try {
				JSONObject jsonDateObj = new JSONObject(response.getData().toString());
				if(jsonDateObj != null && jsonDateObj.has("device_id")){
					String deviceId = jsonDateObj.getString("device_id");
					MtopServiceUtil.setMtopDeviceId(deviceId);
					return deviceId;
				}
			} catch (JSONException e) {
				WxLog.w(TAG, "createDeviceId", e);
			}
		}
		return null;		
	}
	

	/**
	 * Loads the persisted map only while the field is null, so later calls reuse the in-memory
	 * copy even if the file changes. Anything that is not a Map, null included, gives an empty
	 * HashMap. A Map of another class, such as a TreeMap, fails the HashMap cast and also ends in
	 * an empty map through the catch.
	 */
	private void initLocalStore(){
		if(mtopLocalStoreMap == null){
			Object obj = WXFileTools.readObject(IMChannel.getApplication().getFilesDir()
	                .getAbsolutePath() + COMMONFILES + File.separator + mtopLocalStoreFile);
			try {
				if (obj instanceof Map) {
					mtopLocalStoreMap = (HashMap<String, Map<String, String>>) obj;
				}else{
					mtopLocalStoreMap = new HashMap<String,Map<String,String>>();
				}
			} catch (Exception e) {
				mtopLocalStoreMap = new HashMap<String,Map<String,String>>();
			}
		}
	}

	
	/**
	 * Asks the socket channel for an app token of type mtopSid, passing 10 and the JSON from
	 * creatUserData. It then blocks on WaitNotifyUtil with 3 before reading isGetSidSuc. That
	 * field is not reset here, so the value returned is the last one stored through setGetSidSuc
	 * when the wait ended. When no account can be found, it returns false at once without sending
	 * a request.
	 */
	public boolean wxAutoLogin(boolean bRetry) {
		if(egoAccount == null){
			egoAccount = WangXinApi.getInstance().getAccount();
		}
		boolean ret = false;
		if(egoAccount != null){
			GetMtopSidNotify getMtopSidNotify = new GetMtopSidNotify(AccountUtils.getShortUserID(egoAccount.getLid()),bRetry);
			SocketChannel.getInstance().getAppToken(egoAccount.getWXContext(), getMtopSidNotify, WXType.WXAppTokenType.mtopSid, 10,creatUserData());
			
			WaitNotifyUtil.getInstance().doWait(3);//以保证在子线程可以锁住知道回调执行完成
			
			ret = isGetSidSuc;
		}
		return ret;
	}

	/**
	 * Same flow as wxAutoLogin(boolean), except that the GetMtopSidNotify also receives
	 * iWxCallback. The return value still comes from isGetSidSuc after the wait.
	 */
	public boolean wxAutoLogin(boolean bRetry, IWxCallback iWxCallback) {
		if(egoAccount == null){
			egoAccount = WangXinApi.getInstance().getAccount();
		}
		boolean ret = false;
		if(egoAccount != null){
			GetMtopSidNotify getMtopSidNotify = new GetMtopSidNotify(AccountUtils.getShortUserID(egoAccount.getLid()),bRetry,iWxCallback);
			SocketChannel.getInstance().getAppToken(egoAccount.getWXContext(), getMtopSidNotify, WXType.WXAppTokenType.mtopSid, 10,creatUserData());
			
			WaitNotifyUtil.getInstance().doWait(3);//以保证在子线程可以锁住知道回调执行完成
			
			ret = isGetSidSuc;
		}
		return ret;
	}

	/**
	 * 向服务器获取mtop的sid
	 * 
	 * @return 是否获取sid成功
	 * @throws JSONException 
	 */
	public boolean wxAutoLogin() throws JSONException {
		return wxAutoLogin(true);
	}

	/**
	 * Builds the user-data JSON string sent with the sid request: nick (short id of the account's
	 * lid), from, token, appKey, imei, imsi, version and ttid. nick and token are left out when
	 * there is no account. A JSONException stops filling at that key, and the keys put before it
	 * are still returned.
	 */
	private String creatUserData() {
		JSONObject json = new JSONObject();
		try {
			if(egoAccount != null){
				json.put("nick", AccountUtils.getShortUserID(egoAccount.getLid()));
			}
			json.put("from", "wangxin");
			if(egoAccount != null){
				json.put("token", egoAccount.getToken());
			}
			json.put("appKey", HttpChannel.getAppKey());
			json.put("imei", PhoneInfo.getImei(IMChannel.getApplication()));
			json.put("imsi", PhoneInfo.getImsi(IMChannel.getApplication()));
            json.put("version", "1.2");
            json.put("ttid",FileTools.readTTID(IMChannel.getApplication()));
		} catch (JSONException e) {
			WxLog.w(TAG, "creatUserData", e);
		}
		if (IMChannel.DEBUG && json != null) {
			String logStr = json.toString();
			String token = json.optString("token");
			// JSONObject.quote produces the token in the same quoted form it has in the serialized
			// JSON, so the replace masks exactly that value: {"token":"abc"} is logged as
			// {"token":"***"}. An empty token has nothing to mask and is skipped.
			if (!TextUtils.isEmpty(token)) {
				// token不输出到日志
				logStr = logStr.replace(JSONObject.quote(token), "\"***\"");
			}
			WxLog.d("test", logStr);
		}
		return json.toString();
	}


	/**
	 * Fetches a timestamp through the common get-timestamp API with the usual two attempts and
	 * returns the data's t field as a long. Any failure, or data without t, falls back to the
	 * device clock in milliseconds. MyWVIAdapter.getTimestamp calls this, so the hybrid plugin's
	 * timestamp lookups block on the network.
	 */
	public long getTimestamp(){
		int retry = 0;
		ApiResponse response = null;
	    while (retry < maxRetryTimes) {
			response = null;
			try {
				IMTOPDataObject request = MtopServiceHelper.initCommonGetTimestamp();
				MtopBuilder builder = Mtop.instance(IMChannel.getApplication()).build(request,FileTools.readTTID(IMChannel.getApplication()));
		
				MtopResponse orig = builder.syncRequest();
				String response_json = new String(orig.getBytedata(), "utf-8");
				response = new TopApiResponse().edcode(response_json);
			} catch (Exception e) {
			}

			if (response == null) {
				retry++;
			} else {
				List<String> ret = response.getRet();
				if (!MtopServiceUtil.isRetSuc(ret)) {
					retry++;
				} else {//成功
					break;
				}
			}
	    }
		if(response != null && response.getData() != null){
			try {
				JSONObject jsonDateObj = new JSONObject(response.getData().toString());
				if(jsonDateObj != null && jsonDateObj.has("t")){
					return jsonDateObj.getLong("t");
				}
			} catch (JSONException e) {
				WxLog.w(TAG, "getTimestamp", e);
			}
		}
		return System.currentTimeMillis();
	}

	/**
	 * 查询订单列表
	 * 
	 * @param status
	 *            订单状态
	 * @param useHasNext
	 *            是否启用分页
	 * @param startRow
	 *            订单起始偏移量
	 * @param pageSize
	 *            单页最大可分页的订单数目;
	 * @return
	 */
	public OrderList queryOrderList(int status, boolean useHasNext, int startRow, int pageSize,String keywords, WeakReference<mtopInvalidTokenNotify> notifyListener, long buyDate) {
		return queryOrderList(status, useHasNext, startRow, pageSize,keywords, notifyListener, null, buyDate);
	}

	/**
	 * Builds a MtopOrderQueryBoughtListBiz with only the keyword set and runs it through
	 * doMtopApi, which handles the sid check, retries, relogin and monitoring. The biz result is
	 * then parsed by parseOrderListByKeyword.
	 */
	public OrderList queryOrderListByKeyword(String keyword, int startRow) {
		MtopOrderQueryBoughtListBiz requestBiz = new MtopOrderQueryBoughtListBiz(keyword, null, startRow);
		OrderList orderList = MtopResponseParser.parseOrderListByKeyword(MtopServiceManager.getInstance().doMtopApi(requestBiz));
		return orderList;
	}

	/**
	 * Same flow as queryOrderListByKeyword, with only the seller nick set on the biz.
	 */
	public OrderList queryOrderListBySellerNick(String sellerNick, int startRow) {
		MtopOrderQueryBoughtListBiz requestBiz = new MtopOrderQueryBoughtListBiz(null, sellerNick, startRow);
		OrderList orderList = MtopResponseParser.parseOrderListByKeyword(MtopServiceManager.getInstance().doMtopApi(requestBiz));
		return orderList;
	}

	/**
	 * Same flow, with neither keyword nor seller nick set and only startRow passed.
	 */
	public OrderList queryOrderList(int startRow) {
		MtopOrderQueryBoughtListBiz requestBiz = new MtopOrderQueryBoughtListBiz(null, null, startRow);
		OrderList orderList = MtopResponseParser.parseOrderListByKeyword(MtopServiceManager.getInstance().doMtopApi(requestBiz));
		return orderList;
	}
	
	/**
	 * 查询订单列表
	 * 
	 * @param status
	 *            订单状态
	 * @param useHasNext
	 *            是否启用分页
	 * @param startRow
	 *            订单起始偏移量
	 * @param pageSize
	 *            单页最大可分页的订单数目;
	 * @param sellerNick 卖家昵称
	 * @return
	 */
	public OrderList queryOrderList(int status, boolean useHasNext, int startRow, int pageSize, String keywords,WeakReference<mtopInvalidTokenNotify> notifyListener, String sellerNick, long buyDate) {
		int retry = 0;
		ApiResponse response = null;
		OrderList orderList = null;
		int code = ERROR_CODE_OTHERS;
		MtopResponse originalMtopResponse  = null;//原始的Mtop返回包
	    // Each attempt rebuilds the request and always uses HTTPSECURE, whatever the domain. code
	    // stays ERROR_CODE_OTHERS until a decoded response reaches checkCommonResponse, and the
	    // list is parsed only when the final code is success.
	    while (retry < maxRetryTimes) {
			response = null;
			try {
				IMTOPDataObject request = null;
				// The two branches send identical requests, except that an empty keywords string
				// is passed to the helper as null.
				if (TextUtils.isEmpty(keywords)) {
					request = MtopServiceHelper.initOrderQueryOrderList(status, useHasNext, startRow, pageSize, null, 0, sellerNick, buyDate);
					MtopBuilder builder = Mtop.instance(IMChannel.getApplication()).build(request,FileTools.readTTID(IMChannel.getApplication()));
					builder.protocol(ProtocolEnum.HTTPSECURE);
					originalMtopResponse = builder.syncRequest();
					String response_json = new String(originalMtopResponse.getBytedata(), "utf-8");
					response = new TopApiResponse().edcode(response_json);
				}else{
					request = MtopServiceHelper.initOrderQueryOrderList(status, useHasNext, startRow, pageSize, keywords, 0, sellerNick, buyDate);
					MtopBuilder builder = Mtop.instance(IMChannel.getApplication()).build(request,FileTools.readTTID(IMChannel.getApplication()));
					builder.protocol(ProtocolEnum.HTTPSECURE);
					originalMtopResponse = builder.syncRequest();
					String response_json = new String(originalMtopResponse.getBytedata(), "utf-8");
					response = new TopApiResponse().edcode(response_json);
				}
			} catch (Exception e) {
			}
			if (response == null || originalMtopResponse == null) {
				retry++;
			} else {
				List<String> ret = response.getRet();
				// Order-not-found is checked before checkCommonResponse. It leaves code at
				// ERROR_CODE_OTHERS, triggers no relogin, reports nothing to monitoring, and the
				// method returns null. Example: a first attempt whose ret reports order-not-found
				// ends the loop, and the result is null without a second attempt.
				if (MtopServiceUtil.isOrderNotFound(ret)) {//订单没找到属于正常,不做重试
					break;
				}
				code = checkCommonResponse(originalMtopResponse, notifyListener);
				if(code ==ERROR_CODE_SUC){//成功
					AppMonitorWrapper.alarmCommitSuccess("Mtop", "APIRequest", "mtop.order.queryOrderList");
				}else{
					AppMonitorWrapper.alarmCommitFail("Mtop", "APIRequest", "mtop.order.queryOrderList", String.valueOf(code), "");
				}
				// ERROR_CODE_OTHERS, which is also the code of the response that triggered a
				// successful relogin, falls through to retry++, so the second attempt is sent with
				// the new sid.
				if(code == ERROR_CODE_SUC || code == ERROR_CODE_PWD_WRONG){//成功，或sid过期并尝试无效
					break;
				}
				retry++;
			}
	    }
		// A FAIL_BIZ response carrying data counts as ERROR_CODE_SUC and is parsed like a success;
		// the null check only skips responses without data.
		if (response != null && response.getData() != null && code == ERROR_CODE_SUC) {
			WxLog.d(TAG, "OrderList:" + response.getData().toString());
			orderList = MtopResponseParser.parseOrderList(response.getData().toString());
		}
		return orderList;
	}

	/**
	 * 检查Mtop返回包，session失效时尝试重新获取sid
	 *
	 * @return ERROR_CODE_SUC 成功或业务错误，ERROR_CODE_PWD_WRONG 重新获取sid失败，ERROR_CODE_OTHERS 其它错误
	 */
	private int checkCommonResponse(MtopResponse originalMtopResponse, WeakReference<mtopInvalidTokenNotify> notifyListener) {
		int code = ERROR_CODE_SUC;
		if (!originalMtopResponse.isApiSuccess()) {
			if (originalMtopResponse.isSessionInvalid()) {
				try {
					if (!wxAutoLogin()) {
						if (notifyListener != null) {
							mtopInvalidTokenNotify notify = notifyListener.get();
							if (notify != null) {
								notify.nofityMtopTokenInvalid();
							}
						}
						loginState = LoginState_PasswordWrong;
						return ERROR_CODE_PWD_WRONG;
					}
				} catch (JSONException e) {
					// When wxAutoLogin() throws, the failure is only logged. There is no listener
					// call and no login-state change, and the retCode check below still decides
					// the code.
					WxLog.w(TAG, "checkCommonResponse", e);
				}
			}
			String retCode = originalMtopResponse.getRetCode();
			if (TextUtils.isEmpty(retCode) || !retCode.startsWith("FAIL_BIZ")) {
				code = ERROR_CODE_OTHERS;
			}
		}
		return code;
	}

	/**
	 * 查询订单详情
	 * 
	 * @param useOpenId
	 *            所提供的订id参数是否为openId
	 * @param id
	 *            订单编号
	 * @return
	 */
	public Order queryOrderDetail(boolean useOpenId, long id,WeakReference<mtopInvalidTokenNotify> notifyListener) {
		int retry = 0;
		Order order = null;
		int code = ERROR_CODE_OTHERS;
		MtopResponse originalMtopResponse  = null;//原始的Mtop返回包
	    while (retry < maxRetryTimes) {
			ApiResponse response = null;
			try {
				IMTOPDataObject request = MtopServiceHelper.initQueryOrderDetailNew(useOpenId, id);
				MtopBuilder builder = Mtop.instance(IMChannel.getApplication()).build(request,FileTools.readTTID(IMChannel.getApplication()));
				originalMtopResponse = builder.syncRequest();
				String response_json = new String(originalMtopResponse.getBytedata(), "utf-8");
				response = new TopApiResponse().edcode(response_json);

			} catch (Exception e) {
			}		
			if (response == null) {
				retry++;
			} else {
				List<String> ret = response.getRet();
				if (MtopServiceUtil.isOrderNotFound(ret)) {//订单没找到属于正常,不做重试
					break;
				}
				code = checkCommonResponse(originalMtopResponse, notifyListener);
				if(code ==ERROR_CODE_SUC){//成功
					AppMonitorWrapper.alarmCommitSuccess("Mtop", "APIRequest", "mtop.order.queryOrderDetail");
				}else{
					AppMonitorWrapper.alarmCommitFail("Mtop", "APIRequest", "mtop.order.queryOrderDetail", String.valueOf(code), "");
				}
				if(code == ERROR_CODE_SUC || code == ERROR_CODE_PWD_WRONG){//成功，或sid过期并尝试无效
					break;
				}
				retry++;
			}
	    }
		if (originalMtopResponse != null && originalMtopResponse.isApiSuccess()) {
			order = MtopResponseParser.parseOrderDetailNew(id, originalMtopResponse.getDataJsonObject().toString());
		}
		return order;
	}


	/**
	 * 提醒卖家发货
	 * 
	 * @param orderId
	 *            订单ID
	 * @return
	 */
	public DeliveryNotify notifyDelivery(String orderId,
			WeakReference<mtopInvalidTokenNotify> notifyListener) {
		int retry = 0;
		ApiResponse response = null;
		int code = ERROR_CODE_OTHERS;
		DeliveryNotify notify = new DeliveryNotify();
		MtopResponse originalMtopResponse  = null;//原始的Mtop返回包
	    while (retry < maxRetryTimes) {//尝试最多两次
			response = null;
			try {
				IMTOPDataObject request = MtopServiceHelper
						.initTradeNotifyDelivery(orderId);
				MtopBuilder builder = Mtop.instance(IMChannel.getApplication()).build(request,FileTools.readTTID(IMChannel.getApplication()));
				originalMtopResponse = builder.syncRequest();
				String response_json = new String(
						originalMtopResponse.getBytedata(), "utf-8");
				response = new TopApiResponse().edcode(response_json);
			} catch (Exception e) {
			}
			if (response == null || originalMtopResponse==null) {
				retry++;
			} else {
				code = checkCommonResponse(originalMtopResponse, notifyListener);
				if(code ==ERROR_CODE_SUC){//成功
					AppMonitorWrapper.alarmCommitSuccess("Mtop", "APIRequest", "com.taobao.mtop.trade.notifyDelivery");
				}else{
					AppMonitorWrapper.alarmCommitFail("Mtop", "APIRequest", "com.taobao.mtop.trade.notifyDelivery", String.valueOf(code), "");
				}
				// Only ERROR_CODE_SUC sets success, so the message branch below runs after a
				// failed relogin or after all attempts fail.
				if(code == ERROR_CODE_SUC || code == ERROR_CODE_PWD_WRONG){
					notify.success = code == ERROR_CODE_SUC;
					break;
				}
				retry++;
			}
		}

		// The message comes from the last decoded response. Its first ret string is used, replaced
		// by a fixed user-facing message when it contains ERRCODE_NOTIFY_TOO_MANY. With no decoded
		// response, or an empty ret list, a generic fixed message is used instead. Example: ret
		// ["ERRCODE_NOTIFY_TOO_MANY::x"] gives the fixed too-many message, while ret ["FAIL_X"] is
		// shown as FAIL_X.
		if (!notify.success) {
			if (response != null && !response.getRet().isEmpty()) {
				String r = response.getRet().get(0);
				if (r.contains("ERRCODE_NOTIFY_TOO_MANY")) {// 您已经提醒过卖家
					notify.message = "您今日的提醒次数过多，明天再提醒他吧！";
				} else {
					notify.message = r;
				}
			} else {
				notify.message = "程序开了会儿小差~";
			}
		}

		return notify;
	}


	/**
	 * Sends an MtopRequest built from the API name, version, flags and the map converted by
	 * ReflectUtil. It returns the last raw response, or null when every attempt threw or returned
	 * null. The same request object is reused on both attempts. The result code only drives
	 * retries, monitoring and the debug log, so a failed response is returned just like a
	 * successful one and callers must check it themselves.
	 */
	public MtopResponse doCommonMtopMapRequestWithResponse(String apiName, String aver, boolean needEco, boolean needSession, Map<String, String> dataMap){
		int retry = 0;
		int code = ERROR_CODE_OTHERS;
		MtopResponse originalMtopResponse = null;
		MtopRequest request = new MtopRequest();
		request.setApiName(apiName);
		request.setVersion(aver);
		request.setNeedEcode(needEco);
		request.setNeedSession(needSession);
		request.setData(ReflectUtil.converMapToDataStr(dataMap));
		//先强制重新取一次sid
		if (TextUtils.isEmpty(SecurityInfo.getSecurityInfo().getSid())) {
			// When SecurityInfo holds no sid and an account is known, reInit first tries the
			// stored sid, and a blocking wxAutoLogin runs only if that leaves it empty. Without an
			// account, wxAutoLogin looks one up from WangXinApi itself. A failed login does not
			// stop the method; the request is still sent.
			if (egoAccount != null) {
				reInit(IMChannel.getApplication(), egoAccount);
				if (TextUtils.isEmpty(SecurityInfo.getSecurityInfo().getSid())) {
					try {
						this.wxAutoLogin();
					} catch (JSONException e) {
						WxLog.w(TAG, "doCommonMtopMapRequest", e);
					}
				}
			} else {
				try {
					this.wxAutoLogin();
				} catch (JSONException e) {
					WxLog.w(TAG, "doCommonMtopMapRequest", e);
				}
			}
		}
	    while (retry < maxRetryTimes) {
			try {
				MtopBuilder builder = Mtop.instance(IMChannel.getApplication()).build(request,FileTools.readTTID(IMChannel.getApplication()));
				originalMtopResponse = builder.syncRequest();
			} catch (Exception e) {
			}
			
			if (originalMtopResponse == null) {
				retry++;
			} else {
				// In debug builds, each attempt that got a response is recorded in
				// doMtopApiResponseMap under its System.nanoTime() string, with the time formatted
				// as HH:mm:ss.
				if(IMChannel.DEBUG){
					Date d = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
					String str = sdf.format(d);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("time", str);
					map.put("api", request.getApiName());
					map.put("requstData", request.getData());
					map.put("result", request.toString());
					doMtopApiResponseMap.put(String.valueOf(System.nanoTime()) ,map);
				}
				// A null listener means that an invalid session which cannot be renewed only sets
				// loginState and ends the loop with ERROR_CODE_PWD_WRONG; no one is notified from
				// here.
				code = checkCommonResponse(originalMtopResponse, null);
				if(code ==ERROR_CODE_SUC){//成功
					AppMonitorWrapper.alarmCommitSuccess("Mtop", "APIRequest", request.getApiName());
					break;
				} else if(code == ERROR_CODE_PWD_WRONG){//sid过期并尝试无效，跳回登陆
					AppMonitorWrapper.alarmCommitFail("Mtop", "APIRequest", request.getApiName(), String.valueOf(code), "");
					break;
				} else{
					AppMonitorWrapper.alarmCommitFail("Mtop", "APIRequest", request.getApiName(), String.valueOf(code), "");
					retry++;
				}
			}
	    }
	    if(originalMtopResponse == null){
	    	code = ERROR_CODE_OTHERS;
	    }
		if(code!=ERROR_CODE_SUC && IMChannel.DEBUG==true){//非成功的情况下，输出错误信息给调试用
			WxLog.e(TAG,"doMtopApi call failed. code:"+code);
		}
		if (originalMtopResponse != null) {
			
			return originalMtopResponse;
		}
		return null;
	}

	/**
	 * 自动创建账户
	 * @param notifyListener
	 * @return
	 */
	public boolean autoCreate(
			WeakReference<mtopInvalidTokenNotify> notifyListener) {
		int retry = 0;
		ApiResponse response = null;
		boolean ret = false;
		int code = ERROR_CODE_OTHERS;
		MtopResponse originalMtopResponse  = null;//原始的Mtop返回包
	    while (retry < maxRetryTimes) {
			response = null;
			try {
				IMTOPDataObject request = MtopServiceHelper.initTransformerAccountAutoCreate();
				MtopBuilder builder = Mtop.instance(IMChannel.getApplication()).build(request,FileTools.readTTID(IMChannel.getApplication()));
		
				originalMtopResponse = builder.syncRequest();
				String response_json = new String(originalMtopResponse.getBytedata(), "utf-8");
				response = new TopApiResponse().edcode(response_json);
			} catch (Exception e) {
			}

			if (response == null || originalMtopResponse==null) {
				retry++;
			} else {
				code = checkCommonResponse(originalMtopResponse, notifyListener);
				if(code == ERROR_CODE_SUC || code == ERROR_CODE_PWD_WRONG){//成功，或sid过期并尝试无效
					break;
				}
				retry++;
			}
	    }
		if (response != null && response.getData() != null && code == ERROR_CODE_SUC) {
			ret = MtopResponseParser.parseAutoCreate(response.getData().toString());
		}
		return ret;
	}
	
	/**
	 * Same sid check, retries and debug recording as doCommonMtopMapRequestWithResponse. It
	 * answers the last raw response's data JSON as a string, whatever the code, and an empty
	 * string when no attempt produced a response.
	 */
	public String doCommonMtopMapRequest(String apiName, String aver, boolean needEco, boolean needSession, Map<String, String> dataMap){
		int retry = 0;
		int code = ERROR_CODE_OTHERS;
		MtopResponse originalMtopResponse = null;
		MtopRequest request = new MtopRequest();
		request.setApiName(apiName);
		request.setVersion(aver);
		request.setNeedEcode(needEco);
		request.setNeedSession(needSession);
		request.setData(ReflectUtil.converMapToDataStr(dataMap));
		//先强制重新取一次sid
		if (TextUtils.isEmpty(SecurityInfo.getSecurityInfo().getSid())) {
			if (egoAccount != null) {
				reInit(IMChannel.getApplication(), egoAccount);
				if (TextUtils.isEmpty(SecurityInfo.getSecurityInfo().getSid())) {
					try {
						this.wxAutoLogin();
					} catch (JSONException e) {
						WxLog.w(TAG, "doCommonMtopMapRequest", e);
					}
				}
			} else {
				try {
					this.wxAutoLogin();
				} catch (JSONException e) {
					WxLog.w(TAG, "doCommonMtopMapRequest", e);
				}
			}
		}
	    while (retry < maxRetryTimes) {
	    	SystemClock.elapsedRealtime();
			try {
				MtopBuilder builder = Mtop.instance(IMChannel.getApplication()).build(request,FileTools.readTTID(IMChannel.getApplication()));
				originalMtopResponse = builder.syncRequest();
			} catch (Exception e) {
			}
			
			if (originalMtopResponse == null) {
				retry++;
			} else {
				if(IMChannel.DEBUG){
					Date d = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
					String str = sdf.format(d);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("time", str);
					map.put("api", request.getApiName());
					map.put("requstData", request.getData());
					map.put("result", request.toString());
					doMtopApiResponseMap.put(String.valueOf(System.nanoTime()) ,map);
				}
				code = checkCommonResponse(originalMtopResponse, null);
				if(code ==ERROR_CODE_SUC){//成功
					AppMonitorWrapper.alarmCommitSuccess("Mtop", "APIRequest", request.getApiName());
					break;
				} else if(code == ERROR_CODE_PWD_WRONG){//sid过期并尝试无效，跳回登陆
					AppMonitorWrapper.alarmCommitFail("Mtop", "APIRequest", request.getApiName(), String.valueOf(code), "");
					break;
				} else{
					AppMonitorWrapper.alarmCommitFail("Mtop", "APIRequest", request.getApiName(), String.valueOf(code), "");
					retry++;
				}
			}
	    }
		
	    if(originalMtopResponse == null){
	    	code = ERROR_CODE_OTHERS;
	    }
		if(code!=ERROR_CODE_SUC && IMChannel.DEBUG==true){//非成功的情况下，输出错误信息给调试用
			WxLog.e(TAG,"doMtopApi call failed. code:"+code);
		}
		if (originalMtopResponse != null) {
			return originalMtopResponse.getDataJsonObject().toString();
		}
		return "";
	}	
	
	
	/**
	 * 获取公众号信息
	 * 
	 * @param nick
	 * @return
	 */
	public PubContact getPubAccountInfoByNick(String nick,
			WeakReference<mtopInvalidTokenNotify> notifyListener) {
		int retry = 0;
		ApiResponse response = null;
		PubContact pub = null;
		int code = ERROR_CODE_OTHERS;
		MtopResponse originalMtopResponse  = null;//原始的Mtop返回包
	    while (retry < maxRetryTimes) {
			response = null;
			try {
				IMTOPDataObject request = MtopServiceHelper
						.initSnsPubAccountInfoByNick(sid,nick);
				MtopBuilder builder = Mtop.instance(IMChannel.getApplication()).build(request,FileTools.readTTID(IMChannel.getApplication()));
				if(IMChannel.getDomain(IMChannel.getApplication()) == WXType.WXEnvType.online){
					builder.protocol(ProtocolEnum.HTTPSECURE);
				} else {
					builder.protocol(ProtocolEnum.HTTP);
				}
				originalMtopResponse = builder.syncRequest();
				String response_json = new String(
						originalMtopResponse.getBytedata(), "utf-8");
				response = new TopApiResponse().edcode(response_json);
			} catch (Exception e) {
			}
			if (response == null || originalMtopResponse==null) {
				retry++;
			} else {
				code = checkCommonResponse(originalMtopResponse, notifyListener);
				if(code == ERROR_CODE_SUC || code == ERROR_CODE_PWD_WRONG){//成功，或sid过期并尝试无效
					break;
				}
				retry++;
			}
	    }
		

		if (response != null && response.getData() != null && code == ERROR_CODE_SUC) {
			pub = MtopResponseParser
					.parsePubAccountInfo(response.getData().toString());
		}
		return pub;
	}

	/**
	 * 查询已删除的公众号消息
	 * @return
	 */
	private Set<Long> queryDeletePubMessage() {
		Set<Long> messagesId = new HashSet<Long>();
		Cursor cursor = null;
		try {
			String style = null;
			StringBuilder selection = new StringBuilder();
			selection.append("mimeType").append("=")
					.append(14)
					.append(" and ").append("deleted")
					.append("=").append(1);

			cursor = DataBaseUtils.doContentResolverQueryWrapper(IMChannel.getApplication(),
					Uri.withAppendedPath(WXMessagesConstract.Messages.CONTENT_URI,
							egoAccount.getLid()), null,
							selection.toString(), null, style);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Long messageId = cursor.getLong(cursor
							.getColumnIndex("messageId"));
					messagesId.add(messageId);
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return messagesId;
	}

	/**
	 * 获取小秘书列表
	 * 
	 * @return
	 */

	public List<PubContact> getHelper() {
		int retry = 0;
		ApiResponse response = null;
		List<PubContact> pub = null;
		int code = ERROR_CODE_OTHERS;
		MtopResponse originalMtopResponse  = null;//原始的Mtop返回包
	    while (retry < maxRetryTimes) {
	    	SystemClock.elapsedRealtime();
			response = null;
			try {
				IMTOPDataObject request = MtopServiceHelper
						.initTransformerPubAccountHelper();
				MtopBuilder builder = Mtop.instance(IMChannel.getApplication()).build(request,FileTools.readTTID(IMChannel.getApplication()));
				originalMtopResponse = builder.syncRequest();
				String response_json = new String(
						originalMtopResponse.getBytedata(), "utf-8");
				response = new TopApiResponse().edcode(response_json);
			} catch (Exception e) {
			}
			if (response == null || originalMtopResponse==null) {
				retry++;
			} else {
				code = checkCommonResponse(originalMtopResponse, null);
				if(code ==ERROR_CODE_SUC){//成功
					AppMonitorWrapper.alarmCommitSuccess("Mtop", "APIRequest", "mtop.transformer.pubAccount.helper");
				}else{
					AppMonitorWrapper.alarmCommitFail("Mtop", "APIRequest", "mtop.transformer.pubAccount.helper", String.valueOf(code), "");
				}
				if(code == ERROR_CODE_SUC || code == ERROR_CODE_PWD_WRONG){//成功，或sid过期并尝试无效
					break;
				}
				retry++;
			}
	    }
		

		if (response != null && response.getData() != null && code == ERROR_CODE_SUC) {
			pub = MtopResponseParser
					.parseHelper(response.getData().toString());
		}
		return pub;
	}

	/**
	 * Fetches wap shop info. When an attempt ends with ERROR_CODE_OTHERS and
	 * MtopServiceUtil.isSnsIdUninit matches its ret, autoCreate runs before the second attempt,
	 * whatever autoCreate returns. Example: attempt 1 gives code 3 with such a ret, autoCreate
	 * runs, and if attempt 2 then succeeds its data is parsed.
	 */
	public ShopInfo getWapShopInfo(String shopId, String sellerNick,
			String sellerId, String islocal) {
		int retry = 0;
		ApiResponse response = null;
		ShopInfo info = null;
		int code = ERROR_CODE_OTHERS;
		List<String> ret;
		MtopResponse originalMtopResponse  = null;//原始的Mtop返回包
	    while (retry < maxRetryTimes) {
	    	SystemClock.elapsedRealtime();
			response = null;
			try {
				IMTOPDataObject request = MtopServiceHelper.initShopGetWapShopInfo(sellerId, shopId, sellerNick, islocal);
				MtopBuilder builder = Mtop.instance(IMChannel.getApplication()).build(request,FileTools.readTTID(IMChannel.getApplication()));
				originalMtopResponse = builder.syncRequest();
				String response_json = new String(
						originalMtopResponse.getBytedata(), "utf-8");
				response = new TopApiResponse().edcode(response_json);
			} catch (Exception e) {
			}
			if (response == null || originalMtopResponse==null) {
				retry++;
			} else {
				ret = response.getRet();
				code = checkCommonResponse(originalMtopResponse, null);
				if(code ==ERROR_CODE_SUC){//成功
					AppMonitorWrapper.alarmCommitSuccess("Mtop", "APIRequest", "mtop.shop.getWapShopInfo");
				}else{
					AppMonitorWrapper.alarmCommitFail("Mtop", "APIRequest", "mtop.shop.getWapShopInfo", String.valueOf(code), "");
				}
				if(code == ERROR_CODE_SUC || code == ERROR_CODE_PWD_WRONG){//成功，或sid过期并尝试无效
					break;
				}else if (MtopServiceUtil.isSnsIdUninit(ret)) {
					autoCreate(null);
				}
				retry++;
			}
	    }
		if (response != null && response.getData() != null && code == ERROR_CODE_SUC) {
			info = MtopResponseParser.parseWapShopInfo(response.getData().toString());
		}
		return info;
	}
	
	/**
	 * Same pattern as getWapShopInfo for a barcode search by file URL, shop and seller, including
	 * the autoCreate step before a retry.
	 */
	public BarcodeSearchItem barcodeSearch(String fileUrl, String shopId, String sellerId) {
		int retry = 0;
		ApiResponse response = null;
		BarcodeSearchItem itemResults = null;
		int code = ERROR_CODE_OTHERS;
		List<String> ret;
		MtopResponse originalMtopResponse  = null;//原始的Mtop返回包
	    while (retry < maxRetryTimes) {
	    	SystemClock.elapsedRealtime();
			response = null;
			try {
				IMTOPDataObject request = MtopServiceHelper.initEtaoKakaBarcode4tbSearch(fileUrl, shopId, sellerId);
				MtopBuilder builder = Mtop.instance(IMChannel.getApplication()).build(request,FileTools.readTTID(IMChannel.getApplication()));
				originalMtopResponse = builder.syncRequest();
				String response_json = new String(
						originalMtopResponse.getBytedata(), "utf-8");
				response = new TopApiResponse().edcode(response_json);
			} catch (Exception e) {
			}
			if (response == null || originalMtopResponse==null) {
				retry++;
			} else {
				ret = response.getRet();
				code = checkCommonResponse(originalMtopResponse, null);
				if(code ==ERROR_CODE_SUC){//成功
					AppMonitorWrapper.alarmCommitSuccess("Mtop", "APIRequest", "mtop.etao.kaka.barcode4tb.search");
				}else{
					AppMonitorWrapper.alarmCommitFail("Mtop", "APIRequest", "mtop.etao.kaka.barcode4tb.search", String.valueOf(code), "");
				}
				if(code == ERROR_CODE_SUC || code == ERROR_CODE_PWD_WRONG){//成功，或sid过期并尝试无效
					break;
				}else if (MtopServiceUtil.isSnsIdUninit(ret)) {
					autoCreate(null);
				}
				retry++;
			}
	    }
		if (response != null && response.getData() != null && code == ERROR_CODE_SUC) {
			itemResults = MtopResponseParser.parseBarcodeSearchItem(response.getData().toString());
		}
		return itemResults;
	}
	
	/**
	 * Same pattern for a barcode lookup, but the data is returned as a raw JSON string instead of
	 * being parsed. It is null when the final code is not success or no data came back.
	 */
	public String barcodeSearch2(String barcode) {
		int retry = 0;
		ApiResponse response = null;
		String itemResults = null;
		int code = ERROR_CODE_OTHERS;
		List<String> ret;
		MtopResponse originalMtopResponse  = null;//原始的Mtop返回包
	    while (retry < maxRetryTimes) {
	    	SystemClock.elapsedRealtime();
			response = null;
			try {
				IMTOPDataObject request = MtopServiceHelper.initBarcodeShoppingCspuInfoQueryV2(barcode);
				MtopBuilder builder = Mtop.instance(IMChannel.getApplication()).build(request,FileTools.readTTID(IMChannel.getApplication()));
				originalMtopResponse = builder.syncRequest();
				String response_json = new String(
						originalMtopResponse.getBytedata(), "utf-8");
				response = new TopApiResponse().edcode(response_json);
			} catch (Exception e) {
			}
			if (response == null || originalMtopResponse==null) {
				retry++;
			} else {
				ret = response.getRet();
				code = checkCommonResponse(originalMtopResponse, null);
				if(code ==ERROR_CODE_SUC){//成功
					AppMonitorWrapper.alarmCommitSuccess("Mtop", "APIRequest", "mtop.barcode.shopping.cspu.info.query.v2");
				}else{
					AppMonitorWrapper.alarmCommitFail("Mtop", "APIRequest", "mtop.barcode.shopping.cspu.info.query.v2", String.valueOf(code), "");
				}
				if(code == ERROR_CODE_SUC || code == ERROR_CODE_PWD_WRONG){//成功，或sid过期并尝试无效
					break;
				}else if (MtopServiceUtil.isSnsIdUninit(ret)) {
					autoCreate(null);
				}
				retry++;
			}
	    }
		if (response != null && response.getData() != null && code == ERROR_CODE_SUC) {
			itemResults = response.getData().toString();               
		}
		return itemResults;
	}

	/**
	 * Fetches the static item detail and parses it into a list of URLs. An empty or null goods_id
	 * throws IllegalArgumentException before any network work. An exception during an attempt
	 * leaves response null and counts as a failed attempt.
	 */
	public List<String> getGoodsUrls(String goods_id) {
		int retry = 0;
		ApiResponse response = null;
		List<String> itemUrls = null;
		int code = ERROR_CODE_OTHERS;
		if (TextUtils.isEmpty(goods_id)) {
			throw new IllegalArgumentException("goodsId is empty, pls check!");
		}
		MtopResponse originalMtopResponse  = null;//原始的Mtop返回包
	    while (retry < maxRetryTimes) {
	    	SystemClock.elapsedRealtime();
			response = null;
			try {
				IMTOPDataObject request = MtopServiceHelper.initGetItemDetailStatic(goods_id);
				MtopBuilder builder = Mtop.instance(IMChannel.getApplication()).build(request,FileTools.readTTID(IMChannel.getApplication()));
				originalMtopResponse = builder.syncRequest();
				String response_json = new String(
						originalMtopResponse.getBytedata(), "utf-8");
				response = new TopApiResponse().edcode(response_json);
			} catch (Exception e) {
			}
			if (response == null) {
				retry++;
			} else {
				code = checkCommonResponse(originalMtopResponse, null);
				if(code ==ERROR_CODE_SUC){//成功
					AppMonitorWrapper.alarmCommitSuccess("Mtop", "APIRequest", "mtop.wdetail.getItemDetailStatic");
				}else{
					AppMonitorWrapper.alarmCommitFail("Mtop", "APIRequest", "mtop.wdetail.getItemDetailStatic", String.valueOf(code), "");
				}
				if(code == ERROR_CODE_SUC || code == ERROR_CODE_PWD_WRONG){//成功，或sid过期并尝试无效
					break;
				}
				retry++;
			}
	    }
		if (response != null && response.getData() != null && code == ERROR_CODE_SUC) {
            itemUrls = MtopResponseParser.parseGoodsDetailInfo(
                    response.getData().toString());
		}
		return itemUrls;
	}
	
    /**
     * Runs initHybridPlugin on a WXThreadPoolMgr thread. When IMChannel's application context is
     * not an Application instance, nothing is initialized.
     */
    public void asyncInitHybridPlugin() {
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			@Override
			public void run() {
				Context context = IMChannel.getApplication();
				if(context instanceof Application){
					Application app = (Application) context;
					initHybridPlugin(app);
				}
			}

		});
	}
    
	/**
	 * Sets up the hybrid web plugin with the app key, ttid, imei and imsi, a cache setting, the
	 * trust manager, the environment mode and the extra plugin's login adapter. Failures while
	 * opening the cache or installing the trust manager are logged, and setup continues. The
	 * closed-cache init is not wrapped, so an exception there reaches the caller.
	 */
	public void initHybridPlugin(Application application) {
		XBAppParams appParams = new XBAppParams();
		appParams.appKey = HttpChannel.getAppKey();
		appParams.ttid = FileTools.readTTID(IMChannel.getApplication());
		appParams.imei = PhoneInfo.getImei(IMChannel.getApplication());
		appParams.imsi = PhoneInfo.getImsi(IMChannel.getApplication());

		// The pref value "1" selects init with cache size 0. Any other value, a missing pref
		// included, selects size 10 and also preloads yyz.config.
		boolean closeH5Cache = "1".equals(PrefsTools.getStringPrefs(application, "h5CacheEnable"));
		if(closeH5Cache){
			//关闭H5 cache
			HybridPlugin.init(application, "wangxin", 0, appParams);//cache大小为0即关闭cache
			WxLog.d("h5cache", "close cache");
		}else{
			//打开H5 cache
			try {
				HybridPlugin.init(application, "wangxin", 10, appParams);
				HybridPlugin.preloadConfig(application, "yyz.config");
				WxLog.d("h5cache", "open cache");
			} catch (Throwable e) {
				WxLog.d(TAG, "initHybridPlugin: "+e);
			}
		}
		
		try {
			// The trust manager is built with the application and the certificate file name given
			// here. Any exception is logged, and setup goes on.
			X509TrustManagerStrategy.setX509TrustManager(new TaoX509TrustManager(application, "verisign.cer"));
		} catch (Exception e) {
			WxLog.e("application", "set TaoX509TrustManager error!");
		}
		
		// daily, test and dailyReallot map to DAILY and also clear the plugin cache; pre maps to
		// PRE; online and onlineReallot map to ONLINE. Any other domain leaves the env mode
		// unchanged.
		WXType.WXEnvType wxEnvType = IMChannel.getDomain(application);
		if (WXType.WXEnvType.daily == wxEnvType || WXType.WXEnvType.test == wxEnvType
				|| WXType.WXEnvType.dailyReallot == wxEnvType) {
			HybridPlugin.setEnvMode(EnvEnum.DAILY);
			HybridPlugin.clearCache(application);
		} else if (WXType.WXEnvType.pre == wxEnvType) {
			HybridPlugin.setEnvMode(EnvEnum.PRE);
		} else if (WXType.WXEnvType.online == wxEnvType || WXType.WXEnvType.onlineReallot == wxEnvType) {
			HybridPlugin.setEnvMode(EnvEnum.ONLINE);
		}
		if(IMChannel.DEBUG){
			HybridPlugin.openLog(true);
		}

		// MyWVIAdapter is installed after HybridExtraPlugin.init, and the extra plugin reads sid,
		// ecode and device id through it.
		HybridExtraPlugin.init();
		HybridExtraPlugin.wvAdapter = new MyWVIAdapter();
	}

	public int getLoginState() {
		return loginState;
	}

	/**
	 * Unlike getEcode and the sid field, this reads SecurityInfo. It therefore reflects reInit,
	 * recycle and any other update of SecurityInfo rather than this object's own copy.
	 */
	public String getSid() {
		return SecurityInfo.getSecurityInfo().getSid();
	}

	public String getCheckCodeId() {
		return checkCodeId;
	}

	public String getCheckCodeUrl() {
		return checkCodeUrl;
	}
	
	
	public String getAutoToken() {
		return autoToken;
	}

	public String getEcode() {
		return ecode;
	}

	public void setLoginState(int loginState) {
		this.loginState = loginState;
	}
	
	/**
	 * Outcome read by wxAutoLogin after its wait. In the shown code it is written only through
	 * setGetSidSuc, and wxAutoLogin does not reset it before a new request.
	 */
	private boolean isGetSidSuc = false;

	public boolean isGetSidSuc() {
		return isGetSidSuc;
	}

	public void setGetSidSuc(boolean isGetSidSuc) {
		this.isGetSidSuc = isGetSidSuc;
	}

	public void setAutoToken(String autoToken) {
		this.autoToken = autoToken;
	}
	
    /**
     * query shop bried info by sellerId and shopId
     */
    public ColShop queryShopBrief(long sellerId, long shopId, String sellerNick) {
        int retry = 0;
        ApiResponse response = null;
        ColShop shop = null;
        int code = ERROR_CODE_OTHERS;

        MtopResponse originalMtopResponse = null;
        while (retry < maxRetryTimes) {
            SystemClock.elapsedRealtime();

            response = null;
            try {
                IMTOPDataObject request =
                        MtopServiceHelper.initQueryShopBrief(sellerId, shopId, sellerNick);
                MtopBuilder builder =
                        Mtop.instance(IMChannel.getApplication()).build(request,FileTools.readTTID(IMChannel.getApplication()));
                originalMtopResponse = builder.syncRequest();
                String response_json = new String(
                        originalMtopResponse.getBytedata(), "utf-8");
                response = new TopApiResponse().edcode(response_json);
            } catch (Exception e) {
                originalMtopResponse = null;
            }
            if (originalMtopResponse == null) {
                retry++;
            } else {
                code = checkCommonResponse(originalMtopResponse, null);
                if (code == ERROR_CODE_SUC) {//成功
                    AppMonitorWrapper.alarmCommitSuccess("Mtop", "APIRequest", "mtop.taobao.geb.shopabout.queryShopBrief");
                    break;
                }
                AppMonitorWrapper.alarmCommitFail("Mtop", "APIRequest", "mtop.taobao.geb.shopabout.queryShopBrief", String.valueOf(code), "");
                if (code == ERROR_CODE_PWD_WRONG) {//sid过期并尝试无效，跳回登陆
                    break;
                }
                retry++;
            }
        }
        if (response != null && response.getData() != null && code == ERROR_CODE_SUC) {
            shop = MtopResponseParser.parseQueryShopBrief(
                    response.getData().toString());
        } else {
            if (response != null) {
                List<String> ret = response.getRet();
                if (ret != null && ret.size() > 0) {
                    String errorstr = ret.get(0);
                    if (!TextUtils.isEmpty(errorstr)) {
                        if (errorstr.contains("ERR_SELLER_ID")) {
                            shop = new ColShop();
                            shop.setNumId(-1234567L);//标记为卖家ID错误的店铺
                        }
                    }
                }
            }
        }
        return shop;
    }    
    
    /**
     * 获取店铺信息
     *
     * @param pageNo
     * @param pageSize
     * @return
     */
    public ColShopList queryShopCollectAndRealtionWithNewArrivalMtop(int pageNo, int pageSize) {
        int retry = 0;
        ApiResponse response = null;
        ColShopList shopList = null;
        int code = ERROR_CODE_OTHERS;
        
        if(egoAccount == null){
			egoAccount = WangXinApi.getInstance().getAccount();
		}
        if (TextUtils.isEmpty(SecurityInfo.getSecurityInfo().getSid())) {
			if (egoAccount != null) {
				reInit(IMChannel.getApplication(), egoAccount);
				if (TextUtils.isEmpty(SecurityInfo.getSecurityInfo().getSid())) {
					try {
						this.wxAutoLogin();
					} catch (JSONException e) {
						WxLog.w(TAG, "queryShopCollectAndRealtionWithNewArrivalMtop", e);
					}
				}
			} else {
				try {
					this.wxAutoLogin();
				} catch (JSONException e) {
					WxLog.w(TAG, "queryShopCollectAndRealtionWithNewArrivalMtop", e);
				}
			}
		}
        
        MtopResponse originalMtopResponse = null;
        while (retry < maxRetryTimes) {
            SystemClock.elapsedRealtime();

            response = null;
            try {
                IMTOPDataObject request =
                        MtopServiceHelper.initQueryShopListWithRelation(pageNo);
                MtopBuilder builder = Mtop.instance(IMChannel.getApplication())
                		.build(request,FileTools.readTTID(IMChannel.getApplication()));
                originalMtopResponse = builder.syncRequest();
                String response_json = new String(
                        originalMtopResponse.getBytedata(), "utf-8");
                response = new TopApiResponse().edcode(response_json);
            } catch (Exception e) {
            }
            if (response == null || originalMtopResponse == null) {
                retry++;
            } else {
                code = checkCommonResponse(originalMtopResponse, null);
                if (code == ERROR_CODE_SUC) {//成功
                    AppMonitorWrapper.alarmCommitSuccess("Mtop", "APIRequest", "mtop.taobao.circles.b2c.myfollow");
                    break;
                }
                AppMonitorWrapper.alarmCommitFail("Mtop", "APIRequest", "mtop.taobao.circles.b2c.myfollow", String.valueOf(code), "");
                if (code == ERROR_CODE_PWD_WRONG) {//sid过期并尝试无效，跳回登陆
                    break;
                }
                retry++;
            }
        }
        if (response != null && response.getData() != null && code == ERROR_CODE_SUC) {
            shopList = MtopResponseParser.parseShopList(
                    response.getData().toString());
        }
        return shopList;
    }
    
    /**
     * 获取店铺列表
     *
     * @param pageNo
     * @param pageSize
     * @return
     */
    public ColShopList queryShopCollectWithNewArrivalMtop(int pageNo, int pageSize) {
        int retry = 0;
        ApiResponse response = null;
        ColShopList shopList = null;
        int code = ERROR_CODE_OTHERS;
        
        if(egoAccount == null){
			egoAccount = WangXinApi.getInstance().getAccount();
		}
        if (TextUtils.isEmpty(SecurityInfo.getSecurityInfo().getSid())) {
			if (egoAccount != null) {
				reInit(IMChannel.getApplication(), egoAccount);
				if (TextUtils.isEmpty(SecurityInfo.getSecurityInfo().getSid())) {
					try {
						this.wxAutoLogin();
					} catch (JSONException e) {
						WxLog.w(TAG, "queryShopCollectWithNewArrivalMtop", e);
					}
				}
			} else {
				try {
					this.wxAutoLogin();
				} catch (JSONException e) {
					WxLog.w(TAG, "queryShopCollectWithNewArrivalMtop", e);
				}
			}
		}
        
        MtopResponse originalMtopResponse = null;
        while (retry < maxRetryTimes) {
            response = null;
            try {
                IMTOPDataObject request =
                        MtopServiceHelper.initQueryShopCollectWithNewArrival(pageNo, pageSize);
                MtopBuilder builder = Mtop.instance(IMChannel.getApplication())
                		.build(request,FileTools.readTTID(IMChannel.getApplication()));
                originalMtopResponse = builder.syncRequest();
                String response_json = new String(
                        originalMtopResponse.getBytedata(), "utf-8");
                response = new TopApiResponse().edcode(response_json);
            } catch (Exception e) {
            }
            if (response == null || originalMtopResponse == null) {
                retry++;
            } else {
                code = checkCommonResponse(originalMtopResponse, null);
                if (code == ERROR_CODE_SUC) {//成功
                    AppMonitorWrapper.alarmCommitSuccess("Mtop", "APIRequest", "mtop.taobao.vapor.queryShopCollectWithNewArrivalMtop");
                    break;
                }
                AppMonitorWrapper.alarmCommitFail("Mtop", "APIRequest", "mtop.taobao.vapor.queryShopCollectWithNewArrivalMtop", String.valueOf(code), "");
                if (code == ERROR_CODE_PWD_WRONG) {//sid过期并尝试无效，跳回登陆
                    break;
                }
                retry++;
            }
        }
        if (response != null && response.getData() != null && code == ERROR_CODE_SUC) {
            shopList = MtopResponseParser.parseShopList(
                    response.getData().toString());
        }
        return shopList;
    }
    
    /**
     * 获取用户的指定店铺和新品信息
     *
     * @param sellerId
     * @return
     */
    public ColShop queryNewArrivalShopBySellerId(long sellerId) {
        int retry = 0;
        ApiResponse response = null;
        ColShop shop = null;
        int code = ERROR_CODE_OTHERS;
        
        if(egoAccount == null){
			egoAccount = WangXinApi.getInstance().getAccount();
		}
        if (TextUtils.isEmpty(SecurityInfo.getSecurityInfo().getSid())) {
			if (egoAccount != null) {
				reInit(IMChannel.getApplication(), egoAccount);
				if (TextUtils.isEmpty(SecurityInfo.getSecurityInfo().getSid())) {
					try {
						this.wxAutoLogin();
					} catch (JSONException e) {
						WxLog.w(TAG, "queryNewArrivalShopBySellerId", e);
					}
				}
			} else {
				try {
					this.wxAutoLogin();
				} catch (JSONException e) {
					WxLog.w(TAG, "queryNewArrivalShopBySellerId", e);
				}
			}
		}
        
        MtopResponse originalMtopResponse = null;
        while (retry < maxRetryTimes) {
            SystemClock.elapsedRealtime();

            response = null;
            try {
                IMTOPDataObject request =
                        MtopServiceHelper.initQueryNewArrivalShopBySellerId(sellerId);
                MtopBuilder builder = Mtop.instance(IMChannel.getApplication())
                		.build(request,FileTools.readTTID(IMChannel.getApplication()));
                originalMtopResponse = builder.syncRequest();
                String response_json = new String(
                        originalMtopResponse.getBytedata(), "utf-8");
                response = new TopApiResponse().edcode(response_json);
            } catch (Exception e) {
            }
            if (response == null || originalMtopResponse == null) {
                retry++;
            } else {
                code = checkCommonResponse(originalMtopResponse, null);
                if (code == ERROR_CODE_SUC) {//成功
                    AppMonitorWrapper.alarmCommitSuccess("Mtop", "APIRequest", "mtop.taobao.vapor.queryNewArrivalShopBySellerId");
                    break;
                }
                AppMonitorWrapper.alarmCommitFail("Mtop", "APIRequest", "mtop.taobao.vapor.queryNewArrivalShopBySellerId", String.valueOf(code), "");
                if (code == ERROR_CODE_PWD_WRONG) {//sid过期并尝试无效，跳回登陆
                    break;
                }
                retry++;
            }
        }
        if (response != null && response.getData() != null && code == ERROR_CODE_SUC) {
            shop = MtopResponseParser.parseNewArrivalShop(
                    response.getData().toString());
        }
        return shop;
    }
    
    /**
     * 关注或者取消关注店铺
     *
     * @param sellerId
     * @param attention
     * @return false upload error otherwise true
     */
    public boolean operateShopAttention(long sellerId, boolean attention) {
        boolean ret = false;
        int retry = 0;
        
        if(egoAccount == null){
			egoAccount = WangXinApi.getInstance().getAccount();
		}
        if (TextUtils.isEmpty(SecurityInfo.getSecurityInfo().getSid())) {
			if (egoAccount != null) {
				reInit(IMChannel.getApplication(), egoAccount);
				if (TextUtils.isEmpty(SecurityInfo.getSecurityInfo().getSid())) {
					try {
						this.wxAutoLogin();
					} catch (JSONException e) {
						WxLog.w(TAG, "operateShopAttention", e);
					}
				}
			} else {
				try {
					this.wxAutoLogin();
				} catch (JSONException e) {
					WxLog.w(TAG, "operateShopAttention", e);
				}
			}
		}
        
        while (retry < maxRetryTimes) {
            SystemClock.elapsedRealtime();
            if (sellerId <= 0) {// 卖家ID不合法
                ret = false;
                break;
            }
            try {
                IMTOPDataObject request =
                        MtopServiceHelper.initOperateShopAttention(sellerId, attention);
                MtopBuilder builder = Mtop.instance(IMChannel.getApplication())
                		.build(request,FileTools.readTTID(IMChannel.getApplication()));
                MtopResponse originalMtopResponse = builder.syncRequest();
                String response_json = new String(
                        originalMtopResponse.getBytedata(), "utf-8");
                ApiResponse response = new TopApiResponse().edcode(response_json);
                WxLog.d("shop-attention", response.toString());
                if (response == null) {//
                    retry++;
                } else {
                    int code = checkCommonResponse(originalMtopResponse, null);
					if (code == ERROR_CODE_SUC) {// 成功
						AppMonitorWrapper.alarmCommitSuccess("Mtop",
								"APIRequest",
								"mtop.taobao.circles.b2c.follow");
						ret = true;
						break;
					}
					AppMonitorWrapper.alarmCommitFail("Mtop",
							"APIRequest",
							"mtop.taobao.circles.b2c.follow",
							String.valueOf(code), "");
					if (code == ERROR_CODE_PWD_WRONG) {// sid过期并尝试无效，跳回登陆
						ret = false;
						break;
					}
					retry++;
                }
            } catch (Exception e) {
                ret = false;
                break;
            }
        }
        return ret;
    }
    
    /**
     * 获取版本升级信息
     *
     * @param appType
     * @param channel
     * @param appVer
     * @param systemInfo
     * @param uuid
     * @return
     */
    public UpdateInfo queryVersionUpdateInfo(int appType, int channel,
            String appVer, String systemInfo, String uuid) {
        UpdateInfo info = new UpdateInfo();
        int retry = 0;
        ApiResponse response = null;
        int code = ERROR_CODE_OTHERS;
        
        if(egoAccount == null){
			egoAccount = WangXinApi.getInstance().getAccount();
		}
        if (TextUtils.isEmpty(SecurityInfo.getSecurityInfo().getSid())) {
			if (egoAccount != null) {
				reInit(IMChannel.getApplication(), egoAccount);
				if (TextUtils.isEmpty(SecurityInfo.getSecurityInfo().getSid())) {
					try {
						this.wxAutoLogin();
					} catch (JSONException e) {
						WxLog.w(TAG, "queryVersionUpdateInfo", e);
					}
				}
			} else {
				try {
					this.wxAutoLogin();
				} catch (JSONException e) {
					WxLog.w(TAG, "queryVersionUpdateInfo", e);
				}
			}
		}
        
        MtopResponse originalMtopResponse = null;
        if (this.egoAccount != null) {// 有账号时才请求更新信息
        	while (retry < maxRetryTimes) {
                response = null;
                try {
                    IMTOPDataObject data =
                            MtopServiceHelper.initClientGetBaseUpdateRequest(appType, channel, appVer,
                                    systemInfo, uuid, null);
                    String ttid = FileTools.readTTID(IMChannel.getApplication());
                    MtopBuilder builder = Mtop.instance(IMChannel.getApplication()).build(data,ttid);
                    originalMtopResponse = builder.syncRequest();
                    String response_json = new String(originalMtopResponse.getBytedata(), "utf-8");
                    response = new TopApiResponse().edcode(response_json);
                } catch (Exception e) {
                    return info;
                }
                WxLog.d("updateInfo", response.toString());
                if (response == null) {
                  retry++;
                } else {
                    code = checkCommonResponse(originalMtopResponse, null);
                    if (code == ERROR_CODE_SUC || code == ERROR_CODE_PWD_WRONG) {//成功，或sid过期并尝试无效
                        break;
                    }
                    retry++;
                }
            }
            if (response != null && response.getData() != null && code == ERROR_CODE_SUC) {
                info = MtopResponseParser.parseUpdateInfo(
                        response.getData().toString());
            }
        } else {
            return null;
        }
        return info;
    }
    
	/**
	 * Generic form for callers that build their own MtopRequest. It ensures a sid, sends
	 * biz.getTopRequest() up to two times, and always ends by calling biz.onApiResponse exactly
	 * once with the final code, the decoded response and the raw response. getTopRequest is called
	 * on every attempt and again for monitoring and the debug log, so it should return the same
	 * request each time. egoAccount is not looked up here; wxAutoLogin does that itself when
	 * needed.
	 */
	public <T> T doMtopMapApi(MtopMapBiz<T> biz) {
		int retry = 0;
		int resultCode = ERROR_CODE_OTHERS;
		ApiResponse mtopResponse = null;
		MtopResponse originalMtopResponse = null;
		if (TextUtils.isEmpty(SecurityInfo.getSecurityInfo().getSid())) {
			if (egoAccount != null) {
				reInit(IMChannel.getApplication(), egoAccount);
				if (TextUtils.isEmpty(SecurityInfo.getSecurityInfo().getSid())) {
					try {
						this.wxAutoLogin();
					} catch (JSONException e) {
						WxLog.w(TAG, e);
					}
				}
			} else {
				try {
					this.wxAutoLogin();
				} catch (JSONException e) {
					WxLog.w(TAG, e);
				}
			}
		}
	    while (retry < maxRetryTimes) {
	    	SystemClock.elapsedRealtime();
			mtopResponse = null;
			try {
				MtopBuilder builder = Mtop.instance(IMChannel.getApplication()).
						build(biz.getTopRequest(),FileTools.readTTID(IMChannel.getApplication()));
				originalMtopResponse = builder.syncRequest();
				// A null raw response uses an attempt and goes straight to the next one, with no
				// decoding or classification.
				if (originalMtopResponse == null) {
					retry++;
					continue;
				}
				String response_json = new String(originalMtopResponse.getBytedata(), "utf-8");
				mtopResponse = new TopApiResponse().edcode(response_json);
			} catch (Exception e) {
			}
			
			if (originalMtopResponse==null || mtopResponse==null) {
				retry++;
				continue;
			} else {
				WxLog.d("doMtopApi", mtopResponse.toString());
			}
			
			if (IMChannel.DEBUG) {
				Date d = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
				String str = sdf.format(d);

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("time", str);
				map.put("api", biz.getTopRequest().getApiName());
				map.put("requstData", biz.getTopRequest().getData());
				map.put("result", mtopResponse.toString());

				doMtopApiResponseMap.put(String.valueOf(System.nanoTime()) ,map);
			}
			resultCode = checkCommonResponse(originalMtopResponse, null);
			
			if (resultCode == ERROR_CODE_SUC) {
				AppMonitorWrapper.alarmCommitSuccess("Mtop", "APIRequest", biz.getTopRequest().getApiName());
				break;
			} else if(resultCode == ERROR_CODE_PWD_WRONG){
				AppMonitorWrapper.alarmCommitFail("Mtop", "APIRequest", biz.getTopRequest().getApiName(), String.valueOf(resultCode), "");
				break;
			} else{
				AppMonitorWrapper.alarmCommitFail("Mtop", "APIRequest", biz.getTopRequest().getApiName(), String.valueOf(resultCode), "");
				retry++;
			}
	    }
	    // ERROR_CODE_OTHERS is forced whenever the last attempt decoded nothing.
	    if(mtopResponse == null){
	    	resultCode = ERROR_CODE_OTHERS;
	    }
		if (resultCode!=ERROR_CODE_SUC  && IMChannel.DEBUG == true) {
			WxLog.e(TAG,"doMtopApi call failed. code:"+resultCode);
		}
		return biz.onApiResponse(resultCode, mtopResponse, originalMtopResponse);
	}
    
	/**
	 * Generic form for callers that supply an IMTOPDataObject. It ensures a sid, derives a name
	 * for logs and monitoring, then tries up to two times with the protocol chosen by domain. It
	 * hands the final code, the decoded response and the raw response to topBiz.onApiResponse
	 * exactly once. The raw response passed on comes from the last attempt and can be non-null
	 * even when the decoded one is null and the code is ERROR_CODE_OTHERS.
	 */
	public <T> T doMtopApi(MTopBiz<T> topBiz) {
		int retry = 0;
		int resultCode = ERROR_CODE_OTHERS;
		ApiResponse mtopResponse = null;
		MtopResponse originalMtopResponse = null;
		if (TextUtils.isEmpty(SecurityInfo.getSecurityInfo().getSid())) {
			if (egoAccount != null) {
				reInit(IMChannel.getApplication(), egoAccount);
				if (TextUtils.isEmpty(SecurityInfo.getSecurityInfo().getSid())) {
					try {
						this.wxAutoLogin();
					} catch (JSONException e) {
						WxLog.w(TAG, "doMtopApi", e);
					}
				}
			} else {
				try {
					this.wxAutoLogin();
				} catch (JSONException e) {
					WxLog.w(TAG, "doMtopApi", e);
				}
			}
		}
		
		IMTOPDataObject topObject = topBiz.getTopObject();
		String apiName = null;
		try {
			// The name comes from a field API_NAME declared directly on the data object's class.
			// getDeclaredField does not search superclasses, so a class that only inherits the
			// field is logged as apiNameNotDefined. setAccessible lets a private field be read.
			Field f = topObject.getClass().getDeclaredField("API_NAME");
			if(f != null){
				f.setAccessible(true);//跳过访问权限检查
				apiName = (String) f.get(topObject);
			}else{
				apiName = "apiNameNotDefined";
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			apiName = "apiNameNotDefined";
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			apiName = "apiNameNotDefined";
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			apiName = "apiNameNotDefined";
		}
		String dataStr = null;
		while (retry < maxRetryTimes) {
	    	SystemClock.elapsedRealtime();
			try {
				// getTopObject is called again on each attempt, so it should keep returning the
				// object whose name was read above.
				MtopBuilder builder = Mtop.instance(IMChannel.getApplication())
						.build(topBiz.getTopObject(),FileTools.readTTID(IMChannel.getApplication()));
				WXType.WXEnvType envType = IMChannel.getDomain(IMChannel.getApplication());
				// Only the online and onlineReallot domains use HTTPSECURE; every other domain
				// sends plain HTTP.
				if (envType == WXType.WXEnvType.online || envType == WXType.WXEnvType.onlineReallot) {
					builder.protocol(ProtocolEnum.HTTPSECURE);
				} else {
					builder.protocol(ProtocolEnum.HTTP);
				}
				// The request data string is captured before sending, so the debug record can show
				// what was posted.
				dataStr = builder.request.getData();
				originalMtopResponse = builder.syncRequest();
				// A missing raw response or missing bytes uses an attempt without reaching
				// checkCommonResponse.
				if (originalMtopResponse==null || originalMtopResponse.getBytedata()==null) {
					retry++;
					continue;
				}
				String response_json = new String(originalMtopResponse.getBytedata(), "utf-8");
				mtopResponse = new TopApiResponse().edcode(response_json);
			} catch (Exception e) {
				// Exceptions are logged with the derived API name and clear mtopResponse, so the
				// attempt counts as failed at the check below.
				WxLog.w("doMtopApi", "Exception:" + apiName, e);
				mtopResponse = null;
			}
			
			if (originalMtopResponse==null || mtopResponse==null) {
				retry++;
				continue;
			} else {
				if (IMChannel.DEBUG) {
					WxLog.d("doMtopApi", mtopResponse.toString());
					Date d = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
					String str = sdf.format(d);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("time", str);
					map.put("api", apiName);
					map.put("requstData", "\nrequstData"+dataStr);
					map.put("result", mtopResponse.toString());
					doMtopApiResponseMap.put(String.valueOf(System.nanoTime()) ,map);
				}
			}
			resultCode = checkCommonResponse(originalMtopResponse, null);
			if (resultCode == ERROR_CODE_SUC) {
				AppMonitorWrapper.alarmCommitSuccess("Mtop", "APIRequest", apiName);
				break;
			} else if(resultCode == ERROR_CODE_PWD_WRONG){
				AppMonitorWrapper.alarmCommitFail("Mtop", "APIRequest", apiName, String.valueOf(resultCode), "");
				break;
			} else{
				AppMonitorWrapper.alarmCommitFail("Mtop", "APIRequest", apiName, String.valueOf(resultCode), "");
				retry++;
			}
	    }
	    // ERROR_CODE_OTHERS is forced when no decoded response is left at the end
	    // of the loop.
	    if(mtopResponse == null){
	    	resultCode = ERROR_CODE_OTHERS;
	    }
		if (resultCode!=ERROR_CODE_SUC && IMChannel.DEBUG == true) {
			WxLog.d("MtopServiceManager","doMtopApi call failed. code:"+resultCode);
		}
		return topBiz.onApiResponse(resultCode, mtopResponse, originalMtopResponse);
	}

	/**
	 * Sends one shopping-circle request through doMtopApi and answers its data, or null when the
	 * call fails.
	 */
	private String doShoppingCircleApi(final IMTOPDataObject request) {
		return doMtopApi(new MTopBiz<String>() {
			@Override
			public IMTOPDataObject getTopObject() {
				return request;
			}

			@Override
			public String onApiResponse(int resultCode, ApiResponse response, MtopResponse mtopResponse) {
				// ERROR_CODE_SUC includes FAIL_BIZ business errors, so such a response also yields
				// its data string; null stands for every other outcome.
				return resultCode == ERROR_CODE_SUC && mtopResponse != null ? mtopResponse.getDataJsonObject().toString() : null;
			}
		});
	}

	/**
	 * A null from doShoppingCircleApi is passed to JSONUtil.make unchanged, as in the other
	 * JSONUtil.make calls below, while shareGwqItem checks for null before parsing.
	 */
	public GetShopItemListResponse getShopItemList(int currentPage, int pageSize, long uid, String q) {
		return JSONUtil.make(doShoppingCircleApi(MtopServiceHelper.initGetShopItemListRequest(currentPage, pageSize, uid, q)),
				GetShopItemListResponse.class);
	}

	public GwqCanShareTopicResponse getGwqCanShareTopic(long topicId, long subjectId, long[] itemIds) {
		return JSONUtil.make(doShoppingCircleApi(MtopServiceHelper.initGetGwqCanShareTopic(topicId, subjectId, itemIds)),
				GwqCanShareTopicResponse.class);
	}

	public MtopTaobaoC2cGwqItemShareResponse shareGwqItem(long topicId, long itemId, String description) {
		String data = doShoppingCircleApi(MtopServiceHelper.initShareGwqItem(topicId, itemId, description));
		return data == null ? null : MtopResponseParser.parseGwqItemShare(data);
	}

	public GoodsList GetMyShareItems(long page, long pageSize) {
		return JSONUtil.make(doShoppingCircleApi(MtopServiceHelper.initGetMyShareItems(page, pageSize)), GoodsList.class);
	}

	public GoodsList GetMyFavorGoods(long page, long pageSize) {
		return JSONUtil.make(doShoppingCircleApi(MtopServiceHelper.initGetMyFavorGoods(page, pageSize)), GoodsList.class);
	}

	public TopicList GetMyFavorTopics(long pageNo, long pageSize) {
		return JSONUtil.make(doShoppingCircleApi(MtopServiceHelper.initGetMyFavorTopic(pageNo, pageSize)), TopicList.class);
	}

	/**
	 * true means the call ended with ERROR_CODE_SUC, which also covers FAIL_BIZ business errors.
	 * false covers relogin failure, exhausted attempts and any other error code.
	 */
	public boolean HandleGoods(long topicId, long shopId, long shareId, String action) {
		return doShoppingCircleApi(MtopServiceHelper.initHdShare(topicId, shopId, shareId, action)) != null;
	}

	/**
	 * Same success rule as HandleGoods: any non-null data string counts as true.
	 */
	public boolean HandleTopicStatus(long topicId, String action) {
		return doShoppingCircleApi(MtopServiceHelper.initHandleTopicStatus(topicId, action)) != null;
	}

	/**
	 * Same success rule as HandleGoods, with shareIds passed to the helper as one string.
	 */
	public boolean DeleteMyShareGoods(String shareIds) {
		return doShoppingCircleApi(MtopServiceHelper.initDeleteMyShare(shareIds)) != null;
	}

    /**
     * On HONEYCOMB and later, the task goes to AsyncTask.THREAD_POOL_EXECUTOR, so several calls
     * can run in parallel; older versions use plain execute.
     */
    public <T> void doAsynMtopApi(MTopBiz<T> mtopBiz, OnAsyncMtopCallback<T> callback) {
        AsyncTask<MTopBiz<T>, Void, T> task = new AsyncMtopTask<T>(callback);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mtopBiz);

        } else {
            task.execute(mtopBiz);
        }
    }
    /**
     * Always uses plain execute, which on HONEYCOMB and later runs tasks one at a time on
     * AsyncTask's serial executor. Map calls therefore queue behind each other and behind other
     * serially executed AsyncTasks.
     */
    public <T> void doAsynMtopMapApi(MtopMapBiz<T> mtopBiz, OnAsyncMtopCallback<T> callback) {
        AsyncTask<MtopMapBiz<T>, Void, T> task = new AsyncMtopMapTask<T>(callback);
        task.execute(mtopBiz);
    }
    
    
    /**
     * Runs doMtopApi for the first biz on the AsyncTask worker thread. onPreExecute is called from
     * doInBackground, so it runs on that worker thread rather than the UI thread. A non-null
     * result is posted to the DataBaseUtils handler for onUpdateDB, whose exceptions are logged
     * and dropped. onPostExecute then passes the result, null included, to onUpdateUI. Nothing
     * orders these two callbacks relative to each other.
     */
    class AsyncMtopTask<T> extends AsyncTask<MTopBiz<T>, Void, T> {
        private OnAsyncMtopCallback<T> mCallback;
        
        public AsyncMtopTask(OnAsyncMtopCallback<T> callback) {
            this.mCallback = callback;
        }
        
        @Override
        protected T doInBackground(MTopBiz<T>... params) {
            if (this.mCallback != null) {
                mCallback.onPreExecute();
            }
            final T result = doMtopApi(params[0]);
            if (result != null) {
            	DataBaseUtils.getHandler().post(new Runnable() {
					
					@Override
					public void run() {
						try{
							if (mCallback != null) {
								mCallback.onUpdateDB(result);
							}
						} catch (Exception e) {
							WxLog.w(TAG, "mCallback.onUpdateDB:", e);
						}
					}
				});
            }
			return result;
        }
        @Override
        protected void onPostExecute(T result) {
            if (mCallback != null) {
                mCallback.onUpdateUI(result);
            }
            super.onPostExecute(result);
        }
        
    }
    
    /**
     * Same callback order and threads as AsyncMtopTask, with doMtopMapApi doing the work.
     */
    class AsyncMtopMapTask<T> extends AsyncTask<MtopMapBiz<T>, Void, T> {
    	private OnAsyncMtopCallback<T> mCallback;
    	
    	public AsyncMtopMapTask(OnAsyncMtopCallback<T> callback) {
    		this.mCallback = callback;
    	}
    	
    	@Override
    	protected T doInBackground(MtopMapBiz<T>... params) {
    		if (this.mCallback != null) {
    			mCallback.onPreExecute();
    		}
    		final T result = doMtopMapApi(params[0]);
    		if (result != null) {
    			DataBaseUtils.getHandler().post(new Runnable() {
    				
    				@Override
    				public void run() {
    					try {
    						if (mCallback != null) {
    							mCallback.onUpdateDB(result);
    						}
    					} catch (Exception e) {
    						WxLog.w(TAG, "mCallback.onUpdateDB:", e);
    					}
    				}
    			});
    		}
    		return result;
    	}
    	@Override
    	protected void onPostExecute(T result) {
    		if (mCallback != null) {
    			mCallback.onUpdateUI(result);
    		}
    		super.onPostExecute(result);
    	}
    	
    }

    /**
     * Supplied by callers of doMtopMapApi to give the request and turn the outcome into a result.
     * getTopRequest may be called several times per call, on each attempt and for logging.
     * onApiResponse is called once, with the final code and decoded and raw responses that may be
     * null.
     */
    public interface MtopMapBiz<T> {
        MtopRequest getTopRequest();

        T onApiResponse(int resultCode, ApiResponse response, MtopResponse mtopResponse);
    }

    /**
     * Same contract for doMtopApi, with an IMTOPDataObject instead of a prepared MtopRequest; the
     * object returned by getTopObject is also read for its API_NAME field.
     */
    public interface MTopBiz<T> {
        IMTOPDataObject getTopObject();

        T onApiResponse(int resultCode, ApiResponse response, MtopResponse mtopResponse);
    }
    
    /**
     * Login adapter installed into HybridExtraPlugin by initHybridPlugin. Login info is read from
     * SecurityInfo and WxSsoManager on every call, and getTimestamp runs this class's blocking
     * network lookup.
     */
    public class MyWVIAdapter implements WVIAdapter {

	  @Override
	  public Map<String, String> getLoginInfo(Handler handler) {
		  Map<String, String> loginInfo = new HashMap<String, String>();
		  loginInfo.put("sid",SecurityInfo.getSecurityInfo().getSid());
		  loginInfo.put("ecode",SecurityInfo.getSecurityInfo().getEcode());
		  // 设备ID
		  loginInfo.put("deviceId", WxSsoManager.getDeviceId());
		  return loginInfo;
	  }
	
	  @Override
	  public long getTimestamp() {
		  return MtopServiceManager.getInstance().getTimestamp();
	  }
	
	  @Override
	  public void login(Handler handler) {
	
	  }
  }
    
    // 调试用的最近100条接口调用记录
    // Each thread that makes a call records it here, so the map is synchronized.
    public static final Map<String, HashMap<String, String>> doMtopApiResponseMap = Collections.synchronizedMap(new LinkedHashMap<String, HashMap<String, String>>((int) Math.ceil(100.0 / 0.75) + 1, 0.75f, true) {
        // The backing LinkedHashMap is created in access order (third argument true), so reading
        // an entry with get moves it to the end. removeEldestEntry drops the least recently used
        // entry once a put makes the size 101. The initial capacity ceil(100 / 0.75) + 1 = 134 + 1
        // = 135 keeps the table from resizing below 100 entries. Iterating the synchronized
        // wrapper still needs a synchronized block on the map.
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, HashMap<String, String>> eldest) {
            return size() > 100;
        }
    });
}
