/*
 * Runs a GET on a WVThreadPool thread through one shared instance. connect returns at once. The
 * result is then passed to the listener on that pool thread, with 0 as the second argument, and is
 * dropped when the listener is null.
 */
package android.taobao.windvane.connect;

import com.alibaba.mobileim.xblink.connect.HttpConnectListener;
import com.alibaba.mobileim.xblink.thread.WVThreadPool;

/**
 * Runs GET requests in the background and hands each result to its listener.
 */
public class ConnectManager {

	private static final ConnectManager instance = new ConnectManager();

	public static ConnectManager getInstance() {
		return instance;
	}

	public void connect(final String url, final HttpConnectListener<ConnResult> listener) {
		WVThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				ConnResult result = new HttpConnector().syncConnect(url);
				if (listener != null) {
					listener.onFinish(result, 0);
				}
			}
		});
	}
}
