package android.taobao.windvane.connect.mtop;

import android.content.ContextWrapper;
import android.net.Uri;
import android.taobao.windvane.security.SecurityManager;

import java.util.Map;
import java.util.TreeMap;

/**
 * A request to the API gateway: its params, sent in the URL's query or as a form body, signed
 * with TaoApiSign.
 */
public class ApiRequest {

	protected Map<String, String> params = new TreeMap<String, String>();

	/**
	 * A null key or value is left out.
	 */
	public void addParams(String key, String value) {
		if (key != null && value != null) {
			params.put(key, value);
		}
	}

	public String genRequestUrl(String baseUrl) {
		String query = genRequestData();
		if (query.length() == 0) {
			return baseUrl;
		}
		return baseUrl + (baseUrl.indexOf('?') < 0 ? "?" : "&") + query;
	}

	/**
	 * The params as a URL-encoded form: key=value joined by '&'.
	 */
	public String genRequestData() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
		}
		return sb.toString();
	}

	protected String getSign() {
		return TaoApiSign.getSign(params);
	}

	/**
	 * The device's security token, sent as the request's wua.
	 */
	protected String getSecBodyData(ContextWrapper context) {
		return SecurityManager.getInstance().getSecBody(context);
	}
}
