/*
 * Performs a blocking GET and turns its response into a ConnResult.
 */
package android.taobao.windvane.connect;

import com.alibaba.mobileim.xblink.connect.HttpResponse;

/**
 * Blocking HTTP GET, done by the xblink container's connector.
 */
public class HttpConnector {

	public ConnResult syncConnect(String url) {
		// A default ConnProperty keeps the response headers.
		return syncConnect(url, new ConnProperty());
	}

	public ConnResult syncConnect(String url, ConnProperty property) {
		HttpResponse response = new com.alibaba.mobileim.xblink.connect.HttpConnector().syncConnect(url);
		// With returnHead off, the result's headers stay empty.
		return new ConnResult(response.getHttpCode(), response.getData(),
				property.isReturnHead() ? response.getHeaders() : null);
	}
}
