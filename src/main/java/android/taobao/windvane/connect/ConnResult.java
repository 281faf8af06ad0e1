/*
 * Holds the outcome of one HTTP request. The constructor copies the given headers into the
 * result's own map, and a null map leaves it empty.
 */
package android.taobao.windvane.connect;

import java.util.HashMap;
import java.util.Map;

/**
 * What one HTTP request got: status code, headers (lower-case names) and body.
 */
public class ConnResult {

	private int resCode;
	private byte[] byteData;
	private Map<String, String> resHeaders = new HashMap<String, String>();

	public ConnResult(int resCode, byte[] byteData, Map<String, String> resHeaders) {
		this.resCode = resCode;
		this.byteData = byteData;
		if (resHeaders != null) {
			this.resHeaders.putAll(resHeaders);
		}
	}

	public int getResCode() {
		return resCode;
	}

	public byte[] getByteData() {
		return byteData;
	}

	public Map<String, String> getResHeaders() {
		return resHeaders;
	}

	/**
	 * Only status 200 with a body counts as success. A 200 with null data, or any other status
	 * such as 304, does not.
	 */
	public boolean isSuccess() {
		return resCode == 200 && byteData != null;
	}
}
