/*
 * Turns the app's log stream into on-device alerts once a developer switches monitoring on. init
 * must run first: it stores the Application, installs both log callbacks and registers the
 * home-key receiver. LogMonitorManager logs are forwarded into LogHelper, and login entries are
 * also kept in a bounded queue. While startMonitor is true, each LogHelper entry above level 3 is
 * sorted by its token into an AlertNotification type. In a debug build, a recent-apps press
 * followed by a second home press within 3000 ms turns monitoring on, replays the queued login
 * logs and runs an environment check.
 */
package com.alibaba.mobileim.appmonitor;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.flow.PhoneInfoStatus;
import com.alibaba.mobileim.channel.flow.WXInfoStatus;
import com.alibaba.mobileim.channel.flow.socket.HttpSocketRequest;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.tcms.LogMonitorListener;
import com.alibaba.tcms.LogMonitorManager;
import com.alibaba.wxlib.log.CustomLog;
import com.alibaba.wxlib.log.LimitQueue;
import com.alibaba.wxlib.log.LogHelper;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.WXFileTools;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

public class MonitorReceiver {

	/**
	 * Home presses counted since the last recent-apps press or successful trigger; only a count of
	 * exactly 2 can trigger.
	 */
	private static int homeClick = 0;

	/**
	 * Time of the last recent-apps press, and the start of the 3000 ms window; reset to 0 after a
	 * trigger.
	 */
	private static long startTime = 0l;

	/** 是否开始监听 */
	public static boolean startMonitor = false;

	/**
	 * Set to false by every log passing through either callback below; this class never sets it to
	 * true.
	 */
	public static boolean uploaded = false;

	/**
	 * Login-tagged entries kept from the start, so they can be replayed when monitoring is turned
	 * on later; created with a limit of 50.
	 */
	private static LimitQueue<CustomLog> loginQueue = new LimitQueue(50);

	static BroadcastReceiver mHomeKeyEventReceiver = null;

	private static Application application;

	/**
	 * 注册日志回调，监控模式下按日志标签推送提醒。
	 */
	public static void init(final Application app) {
		application = app;
		LogHelper.setLogCallback(new LogHelper.LogCallback() {

			@Override
			public void log(int nLevel, String token, String message) {
				// Level 3 is Log.DEBUG on the android.util.Log scale this class also uses, so only
				// INFO and higher raise alerts.
				if (startMonitor && nLevel > 3) {
					AlertNotification.NOTIFY_TYPE type = null;
					// Order decides ties: a token containing "login" is always LOGIN, and one with
					// "@im@recv" after its first character counts as MSGSEND before the plain
					// "recv" test.
					if (token.indexOf("login") >= 0) {
						type = AlertNotification.NOTIFY_TYPE.LOGIN;
					} else if (token.indexOf("send") >= 0
							|| token.indexOf("@im@recv") >0) {
						type = AlertNotification.NOTIFY_TYPE.MSGSEND;
					} else if (token.indexOf("recv") >= 0) {
						type = AlertNotification.NOTIFY_TYPE.MSGRECV;
					} else if (token.indexOf("im@roaming") >= 0) {
						type = AlertNotification.NOTIFY_TYPE.ROAMING;
					} else if (token.indexOf("im@env") >= 0) {
						// Catches the "im@env" entries written by checkBaseEnv and checkNetwork.
						type = AlertNotification.NOTIFY_TYPE.LOG_WEBLCOME;
					}
					if (type != null) {
						AlertNotification.doNotify(app,
								System.currentTimeMillis(), nLevel, type,
								message, null);
					}
				}
				uploaded = false;
			}

		});
		LogMonitorManager.getInstance().setListener(new LogMonitorListener() {

			@Override
			public void log(int nLevel, String token, String message) {
				// Sends the entry through LogHelper so the callback above also sees it and can
				// alert on it.
				LogHelper.log(nLevel, token, message);
				if (token.indexOf("@login") > 0) {
					loginQueue.add(new CustomLog(nLevel, token, message));
				}
				uploaded = false;

			}

		});
		registHomeKeyEventBroadCast();
	}

	private static void handleHomeKeyEvent() {
		homeClick++;
		long current = System.currentTimeMillis();
		// 3秒点击两次home 进入监听界面，并且监听延续后台继续监控
		if (homeClick == 2 && IMChannel.DEBUG && current - startTime <= 3000) {
			String curProcess = getCurProcessName(application);
			// A process name with ':' marks a secondary process, which returns here without
			// turning monitoring on.
			if (!TextUtils.isEmpty(curProcess) && curProcess.indexOf(':', 0) != -1) {
				return;
			}
			startMonitor = true;
			AlertNotification.doNotify(application,
					System.currentTimeMillis(), 4,
					AlertNotification.NOTIFY_TYPE.LOG_WEBLCOME,
					"您的app处于检测模式, 有相关信息会在此处输出。便于开发人员排查问题！", null);
			// Runs after startMonitor is set, so the env results and the replayed login entries
			// reach the log callback and become alerts.
			checkBaseEnv();
			doLoginCheck();
			homeClick = 0;
			startTime = 0l;
		}
	}

	private static void doLoginCheck() {
		for (CustomLog log : loginQueue) {
			AlertNotification.doNotify(application, log.createTime,
					log.getLevel(), AlertNotification.NOTIFY_TYPE.LOGIN,
					log.getMessage(), null);
		}
	}

	/**
	 * 检查打开监控状态下网络等常见问题排查
	 */
	public static void checkBaseEnv() {
		// Runs on its own thread because checkNetwork does blocking DNS, socket and HTTP calls,
		// which Android does not allow on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {

				if (WXFileTools.isSdCardAvailable()) {
					long free = IMUtil.getSDFreeSize();
					if (free < 3) {
						LogHelper.log(Log.ERROR, "im@env", "内存卡空间不足，请检查");
					} else {
						LogHelper.i("im@env", "内存卡运行正常");
					}
				} else {
					LogHelper.log(Log.ERROR, "im@env", "内存卡不可用，请检查");
				}

				PhoneInfoStatus mPhoneInfoStatus = new WXInfoStatus(application);
				if (mPhoneInfoStatus.isNetworkAvailable()) {
					LogHelper.i("im@env", "网络类型:"
							+ mPhoneInfoStatus.getNetworkType() + " 可用");
					checkNetwork("m.taobao.com");
				} else {
					LogHelper.log(Log.ERROR, "im@env", "网络不可用，请打开网络设置，设置可用网络");
				}
			}
		}).start();

	}

	/**
	 * Checks reachability in three stages, logging each result under "im@env". First DNS, then a
	 * raw HTTP/1.0 request on port 80 when DNS succeeded, then an HttpURLConnection GET that is
	 * tried even when DNS failed. Responses 200 and 301 count as success, and any exception is
	 * logged with its message.
	 */
	public static void checkNetwork(String host) {
		InetAddress netAddress = null;
		try {
			netAddress = InetAddress.getByName(host);
		} catch (Exception e) {
			LogHelper.log(Log.ERROR, "im@env", "DNS解析失败host:" + host);
		}
		if (netAddress != null) {
			String ip = netAddress.getHostAddress();
			LogHelper.log(Log.INFO, "im@env", "DNS解析成功 " + ip + " for host:" + host);
			HttpSocketRequest request = new HttpSocketRequest(host, 80,
					"GET / HTTP/1.0");
			request.sendRequest();
			if (request.isSuccess()) {
				LogHelper.log(Log.INFO, "im@env", "socket连接成功 " + ip + " for host:" + host);
			}else{
				LogHelper.log(Log.ERROR, "im@env", "socket连接失败 " + ip + " for host:" + host);
			}
		}
		HttpURLConnection urlConnection = null;

		try {

			URL url = new URL("http://" + host + "/");
			urlConnection = (HttpURLConnection) url.openConnection();
			// Caps the connect and read waits at 5 seconds each, so a dead host cannot stall the
			// check thread indefinitely.
			urlConnection.setReadTimeout(5000);
			urlConnection.setConnectTimeout(5000);
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setUseCaches(false);
			int responseCode = urlConnection.getResponseCode();
			if (responseCode==200||responseCode==301) {
				LogHelper.log(Log.INFO, "im@env", "连接成功 http:// " + host + "/");		
			}else{
				LogHelper.log(Log.ERROR, "im@env", "连接失败 http:// " + host + "/");
			}
		} catch (Exception e) {
			LogHelper.log(Log.ERROR, "im@env", "连接http:// " + host + "/ 出错" + e.getMessage());
		}finally{
			// Frees the connection on success, failure or exception alike.
			if (urlConnection!=null) {
				urlConnection.disconnect();
			}
		}

	}


	private static void registHomeKeyEventBroadCast() {
		// Keeps one receiver instance, but each call registers it again.
		if (mHomeKeyEventReceiver == null) {
			mHomeKeyEventReceiver = new HomeKeyEventBroadCastReceiver();
		}
		application.registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	private static void unregistHomeKeyEventBroadCast() {
		if (mHomeKeyEventReceiver != null) {
			application.unregisterReceiver(mHomeKeyEventReceiver);
			// Cleared so the next registration creates a new receiver.
			mHomeKeyEventReceiver = null;
		}
	}

	static class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
		static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey";
		static final String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The system sends ACTION_CLOSE_SYSTEM_DIALOGS with a "reason" extra. "homekey" counts
			// as a press, while "recentapps" restarts the 3000 ms window and clears the count.
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (reason != null) {
					if (reason.equals(SYSTEM_HOME_KEY)) {
						handleHomeKeyEvent();
					} else if (reason.equals(SYSTEM_RECENT_APPS)) {
						startTime = System.currentTimeMillis();
						homeClick = 0;
					}
				}
			}
		}
	}

	/**
	 * 获取当前进程名称
	 */
	public static String getCurProcessName(Context context) {
		String result =  SysUtil.getCurProcessName(context);
		// Turns an empty name into null, so callers only need a null check.
		return TextUtils.isEmpty(result) ? null : result;
	}
}
