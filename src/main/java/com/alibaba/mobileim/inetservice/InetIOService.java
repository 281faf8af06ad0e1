package com.alibaba.mobileim.inetservice;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.alibaba.mobileim.model.MySelf;
import com.alibaba.mobileim.service.AlarmReceiver;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import unnamed.AppConfig;
import unnamed.ReceiverUtil;
import unnamed.SettingPrefs;
import unnamed.AccountManager;
import unnamed.LogManager;
import unnamed.SessionManager;
import unnamed.NetworkUtil;

public final class InetIOService extends Service {
	public static final String TAG = "InetIOService";
	Handler mHandler;
	/**
	 * Incremented by onBind and onRebind and decremented by onUnbind; it is only logged.
	 */
	private int mBoundCount;

	@Override
	public void onStart(Intent intent, int startid) {
		Log.i(TAG, "onStart, intent=" + intent);
		// Delegates to onStartCommand with flags 0.
		onStartCommand(intent, 0, startid);
	}

	/**
	 * The binder returned to every client and also handed to SessionManager during service-side
	 * relogin.
	 */
	IInetIOImpl impl = new IInetIOImpl();

	/**
	 * Returns early when no current user id is stored; otherwise sets MySelf's init and login
	 * states, reinitialises accounts and receivers, and starts the wake alarm.
	 */
	final void reloginByService() {
		// Removing pending copies first keeps a direct call from being followed by a queued
		// duplicate.
		mHandler.removeCallbacks(mRunLoginByService);
		if (SettingPrefs.isEmpty(SessionManager.getCurrentUserId()))
			return;
		Log.i(TAG, "reloginByService");
		SessionManager.setInetIO(impl);
		MySelf myself = SessionManager.getInstance().getMySelf();
		if (myself != null) {
			myself.setInitState(0);
			myself.setLoginState(4);
		}
		AccountManager.init(getApplicationContext());

		TBS.Page.ctrlClicked("登录来源", CT.Button, "serviceStartApp");

		AlarmReceiver.startAwake(getApplicationContext());
		ReceiverUtil.resetReceivers(this, null);
	}

	Runnable mRunLoginByService = new Runnable() {
		@Override
		public void run() {
			reloginByService();
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand，" + " intent=" + intent
				+ " flags=" + flags + " startId=" + startId + "uri:");
		// A START_STICKY restart after the process was killed delivers a null intent, so relogin
		// is scheduled the same way as for a boot intent.
		if (intent == null) {
			mHandler.removeCallbacks(mRunLoginByService);
			// Remove-then-post keeps at most one relogin pending.
			mHandler.postDelayed(mRunLoginByService, 5000);
		} else {
			Uri uri = intent.getData();
			if (uri != null) {
				String suri = uri.toString();
				Log.i(TAG, "uri:" + suri);
				if (suri.equals("inetsvr://boot")) {
					mHandler.removeCallbacks(mRunLoginByService);
					mHandler.postDelayed(mRunLoginByService, 5000);
				}
			}
		}

		// 返回START_NOT_STICKY，系统在内存吃紧情况下杀掉service后不重启了
		// 返回START_STICKY 则重启service
		return START_STICKY;
	}

	/**
	 * Runs instead of onBind for later clients because onUnbind returns true; like onBind, it
	 * cancels the pending service relogin because a client is now bound.
	 */
	@Override
	public void onRebind(Intent intent) {
		mBoundCount++;
		Log.i(TAG, "onRebind, mBoundCount:" + mBoundCount);
		mHandler.removeCallbacks(mRunLoginByService);
		// 当bindService或unbindService时启用和停用网络等广播接收器。
		ReceiverUtil.bindReceivers(this, null);
		NetworkUtil.checkNetwork();
	}

	@Override
	public IBinder onBind(Intent intent) {
		mBoundCount++;
		Log.i(TAG, "onBind, mBoundCount" + mBoundCount);
		mHandler.removeCallbacks(mRunLoginByService);
		// 当bindService或unbindService时启用和停用网络等广播接收器。
		ReceiverUtil.bindReceivers(this, null);
		NetworkUtil.checkNetwork();
		return impl;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		mBoundCount--;
		Log.i(TAG, "onUnbind, mBoundCount" + mBoundCount);
		return true;
	}

	private Process exeEcho;

	/**
	 * Starts a shell that clears logcat and then writes the listed tags to a file named by a
	 * yyyyMMdd_HHmmss timestamp. The file goes under wangxin/logcat on mounted external storage,
	 * otherwise in the app files dir. The process is kept in exeEcho so onDestroy can stop it.
	 */
	private void dumpLogcat() {
		String state = Environment.getExternalStorageState();
		File dirF = null;
		if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
			File sdRoot = Environment.getExternalStorageDirectory();
			String pathname = sdRoot.getAbsolutePath() + "/wangxin/logcat/";
			dirF = new File(pathname);
			if (!dirF.exists())
				dirF.mkdirs();
		} else {
			dirF = getFilesDir();
		}
		List<String> commands = new ArrayList<String>();
		commands.add("sh");
		commands.add("-c");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timestamp = sdf.format(new Date(System.currentTimeMillis()));
		// The directory path is concatenated into the format string, so only %s takes the
		// timestamp.
		String command = String
				.format("logcat -c && logcat -f "
						+ dirF.getPath()
						+ "/%s -r 500 -v threadtime  -s Native:* -s InetIOService:* -s kop:* -s test:* -s MySelf:* -s printf:* -s DEBUG:*",
						timestamp);
		commands.add(command);
		Log.i(TAG, "dumpLogcat:" + command);
		try {
			exeEcho = new ProcessBuilder(commands).start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		LogManager.getInstance().getLogger().log(Level.WARNING, "Service_oncreate");
		if (AppConfig.logcatEnabled) {
			dumpLogcat();
		}

		InetIO inetIO = InetIO.getInstance();
		mHandler = new Handler();
		inetIO.setHandler(mHandler);
		// If no client binds within 8 seconds, the service logs in on its own.
		mHandler.postDelayed(mRunLoginByService, 8000);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		LogManager.getInstance().getLogger().log(Level.WARNING, "service onDestroy");
		AlarmReceiver.stopAwake(getApplicationContext());
		if (exeEcho != null) {
			exeEcho.destroy();
		}
		super.onDestroy();
		Log.i(TAG, "process exit.");
		// Ends the whole process after teardown, so native state and statics such as the InetIO
		// singleton start fresh on the next launch.
		System.exit(0);
	}

	/**
	 * Fires when the registered callback's process dies: drops the callback so InetIO stops
	 * calling into it, and schedules a service relogin in 5 seconds.
	 */
	IBinder.DeathRecipient deathHandler = new IBinder.DeathRecipient() {

		@Override
		public void binderDied() {
			Log.i(TAG, "binderDied.");
			InetIO.getInstance().setServiceObj(null);
			mHandler.postDelayed(mRunLoginByService, 5000);
		}

	};

	/**
	 * Binder stub whose methods each forward to the InetIO singleton, most of them under this
	 * stub's monitor.
	 */
	private final class IInetIOImpl extends IInetIO.Stub {

		@Override
		public synchronized void asyncCall(final int cmd, final byte[] param,
				final int maxsize, final IIMAsyncCallback cb) {
			InetIO.getInstance().nasyncCall(cmd, param, maxsize, cb);
		}

		@Override
		public synchronized void login(final String id, final String pwd,
				final int stamp, final String cip, final String appkey,
				final String appli) {
			InetIO.getInstance().login(id, pwd, stamp, cip, appkey, appli);
		}

		@Override
		public void logout() {
			InetIO.getInstance().logout();
		}

		@Override
		public synchronized void setDevtype(byte devtype) {
			InetIO.getInstance().nsetDevtype(devtype);
		}

		@Override
		public synchronized void setOstype(String ostype) {
			InetIO.getInstance().nsetOstype(ostype);
		}

		@Override
		public synchronized void setOsver(String osver) {
			InetIO.getInstance().nsetOsver(osver);
		}

		@Override
		public synchronized void setCliVersion(String cliver) {
			if (cliver == null) {
				// A null version is logged with a stack trace and never passed to native.
				Log.e(TAG, "setCliVersion null", new RuntimeException());
			} else {
				InetIO.getInstance().nsetCliVersion(cliver);
			}
		}

		@Override
		public synchronized void setServiceObj(final IIMCallbackService obj)
				throws RemoteException {
			Log.i(TAG, "setServiceObj:" + obj);
			if (obj == null) {
				return;
			}

			// Example: with a live callback already set, a second call from this process is
			// ignored and logged; a call from another process replaces it and moves the death link
			// to the new binder.
			boolean local = (getCallingPid() == android.os.Process.myPid());
			IIMCallbackService oldsvr = InetIO.getInstance().getServiceObj();
			if (oldsvr == null || !local) {
				// 当oldsvr为null（通常是刚启动）或正常Activity情况下，接受它的
				// 当发觉是本进程内的service被设置时，如果已有live的service存在，则忽略，不替换。避免由于多次setServiceObj重新设置多个service
				if (oldsvr != null) {
					// Unlinking the old binder keeps its later death from clearing the new
					// callback.
					oldsvr.asBinder().unlinkToDeath(deathHandler, 0);
				}
				obj.asBinder().linkToDeath(deathHandler, 0);
				InetIO.getInstance().setServiceObj(obj);
			} else {
				Log.e(TAG, "client already setServiceObj, maybe error?");
			}
		}

		@Override
		public void quit() {
			// stopSelf ends the started state; once the service is destroyed, onDestroy exits the
			// process.
			InetIOService.this.stopSelf();
		}

		@Override
		public synchronized void relogin() {
			Log.i(TAG, "relogin");
			InetIO.getInstance().relogin();
		}

		@Override
		public void setAllotUrl(String url) {
			Log.i(TAG, "setAllotUrl:" + url);
			InetIO.getInstance().setAllotUrl(url);
		}

	}
}
