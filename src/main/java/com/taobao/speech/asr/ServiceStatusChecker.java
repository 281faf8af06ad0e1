/*
 * Checks in the background whether the service can be reached. It opens a TCP socket to the check
 * url's host and port, then sends an HTTP request to the url itself. Both results go to static
 * flags and to the listener. setServiceCheckUrl must be called before check, or both results come
 * out false.
 */
package com.taobao.speech.asr;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.speech.utils.JoyPrint;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Checks whether the recognition service answers: an HTTP request to the check url, and a TCP
 * connection to its host. Without a check url the service counts as unavailable.
 */
public class ServiceStatusChecker {
	private static final String TAG = "websocket";
	private static final int TIMEOUT = 5000;

	public interface ServiceStatusListener {
		void onServiceStatus(boolean isHttpOk, boolean isTcpOk);
	}

	/**
	 * These are volatile because the worker thread writes them while callers read them from any
	 * thread.
	 */
	private static volatile String sCheckUrl;
	private static volatile boolean sHttpOk;
	private static volatile boolean sTcpOk;
	private static volatile long sLastCheckTime;

	public static void setServiceCheckUrl(String url) {
		sCheckUrl = url;
	}

	public static boolean isServiceAvailable() {
		return sHttpOk;
	}

	public static boolean isRpcAvailable() {
		return sTcpOk;
	}

	public static long getLastCheckTime() {
		return sLastCheckTime;
	}

	public static void check(final ServiceStatusListener listener, Context context) {
		// Stamped when the check starts, not when it finishes.
		sLastCheckTime = System.currentTimeMillis();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reads the url once, so a concurrent setServiceCheckUrl cannot change it partway
				// through a check.
				String checkUrl = sCheckUrl;
				boolean httpOk = false;
				boolean tcpOk = false;
				if (!TextUtils.isEmpty(checkUrl)) {
					try {
						URL url = new URL(checkUrl);
						// The TCP probe runs first. If opening the HTTP connection later throws,
						// tcpOk keeps its result and only httpOk stays false.
						tcpOk = connect(url);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setConnectTimeout(TIMEOUT);
						conn.setReadTimeout(TIMEOUT);
						try {
							// Only status 200 counts as available; redirects and other 2xx codes
							// give false.
							httpOk = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
						} finally {
							conn.disconnect();
						}
					} catch (Exception e) {
						JoyPrint.e(TAG, "service check failed: " + e);
					}
				}
				// Each check overwrites both flags, so a failed check clears an earlier success.
				sHttpOk = httpOk;
				sTcpOk = tcpOk;
				if (listener != null) {
					// The listener runs on the checker thread, not on the main thread.
					listener.onServiceStatus(httpOk, tcpOk);
				}
			}
		}, "ServiceStatusChecker").start();
	}

	private static boolean connect(URL url) {
		// Without an explicit port, the scheme's default is used; for example, an https url
		// connects to port 443.
		int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(url.getHost(), port), TIMEOUT);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
	}
}
