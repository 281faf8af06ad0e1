/*
 * Downloads one URL on whatever thread runs it and hands the result to a WebListener together with
 * a caller-chosen token, so one listener can tell several downloads apart. The body is fetched
 * synchronously; on failure the listener still receives the response headers but a null byte
 * array.
 */
package android.taobao.windvane.app.update;

import android.taobao.windvane.connect.ConnProperty;
import android.taobao.windvane.connect.ConnResult;
import android.taobao.windvane.connect.HttpConnector;
import com.alibaba.mobileim.xblink.connect.WebListener;
import com.alibaba.mobileim.xblink.util.TaoLog;

import java.util.Map;

public class ConfigDownloader implements Runnable {

	private static final String TAG = "ConfigDownloader";

	private WebListener listener;
	/**
	 * Passed back unchanged to the listener; UpdateManager uses 6 for the update check and 7 for
	 * the package download.
	 */
	private int token;

	private String url;

	public ConfigDownloader(String url, WebListener listener, int token) {
		this.listener = listener;
		this.token = token;
		this.url = url;
	}

	@Override
	public void run() {
		if (TaoLog.getLogStatus())
			TaoLog.d(TAG, "url=" + url + ";token" + token);

		// 下载
		ConnProperty cp = new ConnProperty();
		cp.setReturnHead(false);
		HttpConnector hc = new HttpConnector();
		ConnResult result = hc.syncConnect(url, cp);

		Map<String, String> header = result.getResHeaders();
		byte[] data = null;
		if (result.isSuccess()) {
			data = result.getByteData();
		}

		synchronized (this) {
			if (listener != null) {
				listener.callback(data, header, token);
			}
		}
		// Dropping the listener after the first callback means running the same instance again
		// downloads again but notifies no one.
		listener = null;
	}

}
