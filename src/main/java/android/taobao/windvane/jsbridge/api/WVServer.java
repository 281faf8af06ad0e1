/*
 * Turns a page's JSON request into a gateway request and fetches it on the shared thread pool. The
 * callback gets the response body on success, or a fixed error JSON otherwise. Parsing happens on
 * the caller's thread, so malformed input fails at once without any network work.
 */
package android.taobao.windvane.jsbridge.api;

import android.content.Context;
import android.taobao.windvane.connect.ConnResult;
import android.taobao.windvane.connect.HttpConnector;
import android.taobao.windvane.connect.mtop.TaoApiRequest;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WindVaneInterface;

import com.alibaba.mobileim.xblink.thread.WVThreadPool;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Sends a page's API request to the gateway ({"api","v","param":{...}}) and answers with the
 * gateway's JSON.
 */
public class WVServer extends WVApiPlugin {

	public WVServer(Context context) {
		super(WVApiManager.SecurityLevel.HIGH);
	}

	@WindVaneInterface
	public void send(final WVCallBackContext callback, String params) {
		final TaoApiRequest request = new TaoApiRequest();
		try {
			JSONObject json = new JSONObject(params);
			// A missing "api" throws here, as does unparsable params, and both end in
			// HY_PARAM_ERR.
			request.addParams("api", json.getString("api"));
			// The version defaults to "*" when absent.
			request.addParams("v", json.optString("v", "*"));
			JSONObject param = json.optJSONObject("param");
			// Each key of "param" becomes one data parameter; without "param" none are sent.
			if (param != null) {
				Iterator<String> keys = param.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					request.addDataParam(key, param.getString(key));
				}
			}
		} catch (JSONException e) {
			callback.error("{\"ret\":\"HY_PARAM_ERR\"}");
			return;
		}
		WVThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				ConnResult result = new HttpConnector().syncConnect(request.genRequestUrl());
				if (result.isSuccess()) {
					callback.success(new String(result.getByteData()));
				} else {
					callback.error("{\"ret\":\"HY_FAILED\"}");
				}
			}
		});
	}
}
