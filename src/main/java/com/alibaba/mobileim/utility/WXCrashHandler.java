/*
 * Process-wide handler for uncaught exceptions, kept as a single instance. init stores the
 * context, remembers the current default handler and installs itself, so crashes are intercepted
 * only after init has run. On a crash the optional callback runs first. Because handleException
 * always returns false, the previously installed handler then receives the exception; only when no
 * previous handler was recorded does the thread sleep three seconds instead.
 */
package com.alibaba.mobileim.utility;

import android.content.Context;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.config.StorageConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 *用于捕获程序异常，回调后交由系统默认的异常处理器处理。
 * 
 */
public class WXCrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * TAG
	 */

	public static final String TAG = "CrashHandler";

	public interface WXCrashCallBack {
		void onCrash(Thread thread, Throwable ex);
	}

	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	// CrashHandler实例
	private static WXCrashHandler INSTANCE = new WXCrashHandler();
	// 程序的Context对象
	private Context mContext;
	// 用来存储设备信息和异常信息
	private Map<String, String> infos = new HashMap<String, String>();
	/**
	 * Both paths are computed once, when the class is loaded, from StorageConstant.
	 */
	public static final String CRASH_LOG_PATH = StorageConstant.getCrashPath();
	public static final String DUMP_HEAP_PATH = StorageConstant.getRootPath() + "/wangxin/heap";

	private WXCrashCallBack mCallBack;

	/**
	 * 
	 * * 保证只有一个CrashHandler实例
	 */
	private WXCrashHandler() {

	}

	public void setCrashCallBack(WXCrashCallBack callBack) {
		mCallBack = callBack;
	}

	/**
	 * 
	 * 获取CrashHandler实例 ,单例模式
	 */
	public static WXCrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * 
	 * 初始化
	 */
	public void init(Context ctx) {
		mContext = ctx;
		// Read before replacing it, so the crash can still be passed on to the handler that was in
		// place before.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 
	 * 当UncaughtException发生时会转入该函数来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The callback runs before delegation, since the previous handler may end the process.
		if (mCallBack != null) {
			mCallBack.onCrash(thread, ex);
		}
		if (!handleException(ex) && mDefaultHandler != null) {
			// 如果用户没有处理则让系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				WxLog.e(TAG, "error : ", e);
			}
		}
	}

	/**
	 * 
	 * 自定义错误处理，目前不处理任何异常.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {

		return false;
	}

}
