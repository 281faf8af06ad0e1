/*
 * Extends ApiRequest with a separate map of data fields that is serialized to one JSON data
 * parameter, and adds common parameters just before a URL or POST body is generated. Each generate
 * method runs checkParams against the global base URL or a given one, then defers to the
 * ApiRequest output. The secure variants also add a wua value obtained from the given context
 * before signing.
 */
package android.taobao.windvane.connect.mtop;

import android.content.ContextWrapper;
import android.taobao.windvane.HybridPlugin;
import android.taobao.windvane.config.GlobalConfig;
import com.alibaba.mobileim.xblink.util.TaoLog;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONObject;

public class TaoApiRequest extends ApiRequest {
	/**
	 * Fields collected here become the JSON value of the data parameter; addDataParam drops any
	 * entry whose key or value is null.
	 */
	private HashMap<String, String> dataParams = new HashMap<String, String>();

	public TaoApiRequest() {
		super();
	}

	public void addParams(Map<String, String> params) {
		if (params != null) {
			Set<Entry<String, String>> entrys = params.entrySet();
			for (Entry<String, String> entry : entrys) {
				this.addParams(entry.getKey(), entry.getValue());
			}
		}
	}

	public void addDataParam(Map<String, String> params) {
		if (params != null) {
			Set<Entry<String, String>> entrys = params.entrySet();
			for (Entry<String, String> entry : entrys) {
				this.addDataParam(entry.getKey(), entry.getValue());
			}
		}
	}

	public void addDataParam(String key, String value) {
		if (key != null && value != null) {
			dataParams.put(key, value);
		}
	}

	/**
	 * 生成集团服务端安全请求url
	 */
	public String genSecRequestUrl(ContextWrapper context){
		String baseUrl = GlobalConfig.baseUrl;
		checkParams(baseUrl, true, context);
		return super.genRequestUrl(baseUrl);
	}

	/**
	 * 生成普通请求url
	 */
	public String genRequestUrl() {
		String baseUrl = GlobalConfig.baseUrl;
		checkParams(baseUrl, false, null);
		return super.genRequestUrl(baseUrl);
	}

	@Override
	public String genRequestUrl(String baseUrl) {
		checkParams(baseUrl, false,null);
		return super.genRequestUrl(baseUrl);
	}

	/**
	 * 生成集团服务端安全请求数据(post数据)
	 */
	public String genSecRequestData(ContextWrapper context) {
		String baseUrl = GlobalConfig.baseUrl;
        checkParams(baseUrl, true, context);
        return super.genRequestData();
	}

	/**
	 * 生成普通请求数据(post数据)
	 */
	@Override
	public String genRequestData() {
		String baseUrl = GlobalConfig.baseUrl;
		checkParams(baseUrl, false, null);
		return super.genRequestData();
	}

	/**
	 * Order matters: data, timestamp, app key, wua and secret must all be in params before getSign
	 * reads them, and the secret is removed only after signing.
	 */
	private void checkParams(String baseUrl, boolean needBodyData, ContextWrapper context) {
		this.addParams(ApiConstants.TTID, GlobalConfig.ttid);
		this.addParams(ApiConstants.IMEI, GlobalConfig.imei);
		this.addParams(ApiConstants.IMSI, GlobalConfig.imsi);

		if (!TextUtils.isEmpty(GlobalConfig.deviceId)) {
			this.addParams(ApiConstants.DEVICEID, GlobalConfig.deviceId);
		}

		if (dataParams.size() > 0) {
			super.addParams(ApiConstants.DATA, new JSONObject(dataParams).toString());
		}
		
		// Always true for the forms that pass the global base URL, since a string contains itself;
		// for a caller-given URL, signing happens only when it contains the global base URL, such
		// as the global base plus a path.
		if (baseUrl.contains(GlobalConfig.baseUrl)) {
			// An existing t is kept. Otherwise the adapter's timestamp is used if present and
			// nonzero, else the clock, and it is sent in seconds: 1234567890123 ms becomes
			// 1234567890.
			if (!params.containsKey(ApiConstants.T)) {
                long t = 0;
                if (HybridPlugin.wvAdapter != null) {
                    t = HybridPlugin.wvAdapter.getTimestamp();
                }
                if (t == 0) {
                    t = System.currentTimeMillis();
                }
				this.addParams(ApiConstants.T, String.valueOf(t / 1000));
			}

			this.addParams(ApiConstants.APPKEY, GlobalConfig.appKey);
			if (needBodyData) {
				this.addParams(ApiConstants.WUA, getSecBodyData(context));
			}
			this.addParams(ApiConstants.APPSECRET, GlobalConfig.appSecret);
			super.addParams(ApiConstants.SIGN, getSign());
		}

		// The secret is needed only while signing, so it is dropped from params afterwards.
		if(params.containsKey(ApiConstants.APPSECRET)){
			params.remove(ApiConstants.APPSECRET);
		}

		// Defaults the version to "*", the same fallback TaoApiSign uses for a missing or empty v.
		if (!params.containsKey(ApiConstants.V)) {
			params.put(ApiConstants.V, "*");
		}
		
		if(params.containsKey(ApiConstants.ECODE)){
			if (TaoLog.getLogStatus()) {
				TaoLog.d("TaoApiRequest", "ecode removed from params");
			}			
			params.remove(ApiConstants.ECODE);
		}
	}
}
