/*
 * Acts as a WindVane JS bridge plugin that lets web pages exchange messages and launch screens
 * through four actions sent to execute. setNotifySourceId records source ids, keeps the caller's
 * callback context and registers mReceiver once for PAGE_NOTIFY_ACTION. notify builds an intent
 * with that action and hands it to b.a(mContext). The receiver forwards any such intent whose
 * sourceId is in actionList to the stored context as a "WXCommunication.onNotify" event.
 * sendBroadcast hands over an intent with a page-chosen action, callAction starts the activity
 * returned by d, and onDestroy unregisters the receiver.
 */
package android.taobao.windvane.jsbridge.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.a.b;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVCallJs;
import android.taobao.windvane.jsbridge.WVResult;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.n;
import com.alibaba.mobileim.ui.plugin.d;
import com.alibaba.mobileim.ui.plugin.e;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WXCommunication extends WVApiPlugin {
	public static final String DATA = "data";
	public static final String SOURCE_ID = "sourceId";
	public static final String FROM_ID = "fromId";

	/**
	 * Shared by the intents notify builds and the filter mReceiver is registered with, so both
	 * must use this same string.
	 */
	public static final String PAGE_NOTIFY_ACTION = "com.alibaba.mobileim.ui.windvane.h5notify";
	/**
	 * Set by the most recent setNotifySourceId call, and every later onNotify event fires on it,
	 * so a second page calling that action replaces the first page's context.
	 */
	private WVCallBackContext callBackContext;
	/**
	 * Ensures mReceiver is registered at most once; onDestroy clears it after unregistering.
	 */
	private boolean hasRegister = false;
	/**
	 * Source ids accepted by setNotifySourceId; a repeated id is added again, which does not
	 * change the contains check in the receiver.
	 */
	private List<String> actionList = new ArrayList<String>();
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionStr = null;
			String data = null;
			String fromId = null;
			if (intent != null) {
				// actionStr holds the sourceId extra, not the intent's action, and is matched
				// against actionList below.
				actionStr = intent.getStringExtra(SOURCE_ID);
				data = intent.getStringExtra(DATA);
				fromId = intent.getStringExtra(FROM_ID);
				// Intents with any other action, or whose sourceId was never registered, are
				// ignored.
				if (PAGE_NOTIFY_ACTION.equals(intent.getAction())) {
					if (actionList.contains(actionStr)) {
						notifyCallback(actionStr,fromId, data);
					}
				}
			}
		}

	};

	@Override
	public boolean execute(String action, String param, WVCallBackContext callback) {
		// Returns true for the four known names even when the handler then reports an error
		// through callback, and false for any other name.
		if ("sendBroadcast".equals(action)) {
			sendBroadcast(callback,param);
		} else if ("callAction".equals(action)) {
			callAction(callback,param);
		} else if ("setNotifySourceId".equals(action)) {
			setNotifySourceId(callback,param);
		} else if ("notify".equals(action)) {
			notify(callback,param);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Needs both "event" and "data" to be non-empty, and "data" must itself be a JSON object
	 * string, since formatParam turns it into a query string appended to event.
	 */
	private void callAction(WVCallBackContext callback, String param) {
		String event = null;
		String data = null;
		WVResult result = new WVResult();
		try{
			JSONObject jsonObj = new JSONObject(param);
			if(jsonObj.has("event")){
				event = jsonObj.getString("event");
			}
			if(jsonObj.has(DATA)){
				data = jsonObj.getString(DATA);
			}
		}catch(JSONException e){
			result.setResult("HY_PARAM_ERR");
			callback.error(result);
			return;
		}
		if(TextUtils.isEmpty(event)||TextUtils.isEmpty(data)){
			result.setResult("HY_PARAM_ERR");
			callback.error(result);
			return;
		}else{
			String paramContent = formatParam(event,data);
			// A null result means data was not a JSON object; this error result carries no
			// HY_PARAM_ERR code, unlike the parameter checks above.
			if(TextUtils.isEmpty(paramContent)){
				callback.error(result);
				return;
			}
			e actionParam = new e();
			actionParam.a(paramContent);
			d actionHandler = new d(mContext, actionParam);
			Intent intent = actionHandler.a();
			// No matching intent and a failing startActivity are both reported as a plain error;
			// success is only sent once the activity start returned.
			if(intent!=null){
				try{
					mContext.startActivity(intent);
				}catch(Exception e1){
					callback.error(result);
					return;
				}
				callback.success(result);
			}else{
				callback.error(result);
			}
		}
	}
	
	private String formatParam(String paramUrl,String paramJson){
		String res = null;
		try{
			StringBuffer resBuilder = new StringBuffer(paramUrl);
			JSONObject jsonObj = new JSONObject(paramJson);
			Iterator<String> keys = jsonObj.keys();
			int i = 0;
			while(keys.hasNext()){
				String key = keys.next();
				String valueJson = Uri.encode(jsonObj.getString(key));
	            // The first pair is prefixed with "?" and every later one with "&"; a "?" already
	            // present in paramUrl is not checked for.
	            if(i==0){
	            	resBuilder.append("?").append(key).append("=").append(valueJson);
	            }else{
	            	resBuilder.append("&").append(key).append("=").append(valueJson);
	            }
				i++;
			}
			res = resBuilder.toString();
		}catch(JSONException e){
			res = null;
		}
        return res;
	}

	/**
	 * Only "event" is required; it becomes the intent action as given, and a missing "data" is put
	 * as a null extra.
	 */
	private void sendBroadcast(WVCallBackContext callback, String param) {
		String event = null;
		String data = null;
		WVResult result = new WVResult();
		try{
			JSONObject jsonObj = new JSONObject(param);
			if(jsonObj.has("event")){
				event = jsonObj.getString("event");
			}
			if(jsonObj.has(DATA)){
				data = jsonObj.getString(DATA);
			}
		}catch(JSONException e){
			result.setResult("HY_PARAM_ERR");
			callback.error(result);
			return;
		}
		if(TextUtils.isEmpty(event)){
			result.setResult("HY_PARAM_ERR");
			callback.error(result);
		}else{
			Intent intent = new Intent();
			intent.setAction(event);
			intent.putExtra(DATA, data);
			b.a(mContext).a(intent);
			callback.success(result);
		}
	}

	private void setNotifySourceId(WVCallBackContext callback, String param) {
		// Stored before the parameters are validated, so even a call that fails with HY_PARAM_ERR
		// replaces the context that events fire on.
		this.callBackContext = callback;
		String sourceId = null;
		WVResult result = new WVResult();
		try{
			JSONObject jsonObj = new JSONObject(param);
			if(jsonObj.has(SOURCE_ID)){
				sourceId = jsonObj.getString(SOURCE_ID);
			}
		}catch(JSONException e){
			result.setResult("HY_PARAM_ERR");
			callback.error(result);
			return;
		}
		if(TextUtils.isEmpty(sourceId)){
			result.setResult("HY_PARAM_ERR");
			callback.error(result);
		}else{
			actionList.add(sourceId);
			// Later successful calls only add their id; the receiver registered here serves all of
			// them.
			if(!hasRegister){
				IntentFilter filter = new IntentFilter(PAGE_NOTIFY_ACTION);
				b.a(mContext).a(mReceiver, filter);
				hasRegister = true;
			}
			callback.success(result);
		}
	}

	/**
	 * Builds the onNotify payload: data is sent as a JSON object when it parses as one and as the
	 * raw string otherwise, e.g. "{\"a\":1}" becomes an object but "hi" stays a string.
	 */
	private void notifyCallback(String sourceId, String fromId, String data) {
		WVResult result = new WVResult();
		n.a("WXPageAction","notifyCallback: data "+data);
		result.setSuccess();
		JSONObject jsonData = null;
		try{
			jsonData = new JSONObject(data);

		}catch(JSONException e){
			// not JSON: passed on as a plain string below
		}
		if(jsonData!=null){
			result.addData(DATA, jsonData);
		}else{
			result.addData(DATA, data);
		}
		result.addData(SOURCE_ID, sourceId);
		// fromId is optional in notify, so the key is left out rather than sent empty.
		if(!TextUtils.isEmpty(fromId)){
			result.addData(FROM_ID, fromId);
		}

		// Without a prior setNotifySourceId call there is no context, and the notification is
		// dropped.
		if(callBackContext!=null){
			WVCallJs.fireEvent(callBackContext, "WXCommunication.onNotify", result.toJsonString());
		}
	}

	/**
	 * Only "sourceId" is required; a missing fromId or data goes into the intent as a null extra.
	 */
	private void notify(WVCallBackContext callback, String param) {
		String data = null;
		String sourceId = null;
		String fromId = null;
		WVResult result = new WVResult();
		try{
			JSONObject jsonObj = new JSONObject(param);
			if(jsonObj.has(SOURCE_ID)){
				sourceId = jsonObj.getString(SOURCE_ID);
			}
			if(jsonObj.has(DATA)){
				data = jsonObj.getString(DATA);
			}
			if(jsonObj.has(FROM_ID)){
				fromId = jsonObj.getString(FROM_ID);
			}
		}catch(JSONException e){
			result.setResult("HY_PARAM_ERR");
			callback.error(result);
			return;
		}
		if(TextUtils.isEmpty(sourceId)){
			result.setResult("HY_PARAM_ERR");
			callback.error(result);
		}else{
			Intent intent = new Intent();
			intent.setAction(PAGE_NOTIFY_ACTION);
			intent.putExtra(SOURCE_ID, sourceId);
			intent.putExtra(FROM_ID, fromId);
			intent.putExtra(DATA, data);
			b.a(mContext).a(intent);
			callback.success(result);
		}
	}

	@Override
	public void onDestroy() {
		// actionList and callBackContext are left as they are; only the receiver registration is
		// undone.
		if(hasRegister){
			b.a(mContext).a(mReceiver);
			hasRegister = false;
		}
		super.onDestroy();
	}

}
