package com.taobao.tao.timestamp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiProxy;
import android.taobao.apirequest.ApiResult;
import android.taobao.apirequest.MultiTaskAsyncDataListener;
import android.taobao.util.TaoLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 该类提供对服务器的时间的访问和维护。 可以从该类的实例中获取到服务器的时间、判断服务器时间是否有效等。
 * <p/>
 * 服务器时间维护更新规则： 如果请求成功则更新服务器时间，如果请求失败则认为服务器时间无效。
 */
public class TimeStampManager {
	public String TAG = "TimeStampManager";

	/**
	 * 获取服务器的时间
	 */
	private GetTimeStampRequest request = null;

	/**
	 * api调用代理对象
	 */
	private ApiProxy apiProxy = null;

	/**
	 * api调用id
	 */
	private ApiID apiID = null;

	/* 表示时间戳状态的标识, 由pullTimeStamp使用 */
	public final static int TIME_FLAG_ERROR = -1;
	public final static int TIME_FLAG_LOADING = 0;
	public final static int TIME_FLAG_LOADED = 1;

	private int timeFlag = TIME_FLAG_ERROR;

	/**
	 * Before any server reply, both bases start from the local clock, so getCurrentTimeStamp
	 * returns device time.
	 */
	private long baseTimeElapsed = SystemClock.elapsedRealtime();
	private long baseServerTimeStamp = new Date().getTime();

	public final static String TIMESTAMP_SP_NAME = "timestamp_difference";
	private final static String BASE_TIME_ELAPSE_KEY = "base_time_elapsed";
	private final static String BASE_SERVER_TIMESTAMP_KEY = "base_server_timestamp";

	public final static String TIMESTAMP_ACTION = "com.taobao.tao.timestamp.action.TIMESTAMP_ACTION";

	/**
	 * 用于记录时间戳状态的监听器
	 */
	private List<TimeStampStateListener> callbacks;

	public static TimeStampManager instance() {
		return SingletonHolder.instance;
	}

	public TimeStampManager() {
		request = new GetTimeStampRequest();
		callbacks = new ArrayList<TimeStampStateListener>();
	}

	/**
	 * 主动发起一次拉取服务器时间戳的请求 <br/>
	 * 如果已经在拉取中，并且 force 参数为false，那么不会再次拉取；如果 force 参数为true，那么就会取消之前的拉取请求然后再次拉取。 <br/>
	 * <br/>
	 * <code>TimeStampManager.instance().pullTimeStamp(boolean);</code>
	 * 
	 * @param force
	 *            true是强制再次发起拉取请求，false是如果已经在拉取中则不会再次发起拉取请求
	 * 
	 * @return 是否发起了从远程服务器拉取时间戳的动作
	 * 
	 */
	public boolean pullTimeStamp(boolean force) {
		boolean ret = false;
		// A non-forced call during loading is ignored; a forced one cancels the pending call
		// before starting a new one.
		if (this.timeFlag == TIME_FLAG_LOADING) {
			/* 该次调用被忽略 */
			if (force == false) {
				return ret;
			}

			if (this.apiID != null && this.apiProxy != null) {
				this.apiProxy.cancelApiCall(this.apiID);
				TaoLog.Logd(this.TAG, "get time stamp has been canceled");
			}
		}

		this.timeFlag = TIME_FLAG_LOADING;
		for (TimeStampStateListener callback : this.callbacks) {
			callback.onStart();
		}

		/* 初始化apiProxy */
		this.apiProxy = new ApiProxy(null);

		/* 调用api并保存apiID,用于中断api的时候使用 */
		this.apiID = this.apiProxy.asyncApiCall(this.request, GetTimeStampResponse.class,
				new MultiTaskAsyncDataListener() {
					@Override
					public void onProgress(Object source, String progress, int progressValue, int totalValue) {
						timeFlag = TIME_FLAG_LOADING;
					}

					@Override
					public void onDataArrive(Object source, ApiResult result) {
						// The flag is set to ERROR first, so any missing field, cast failure or
						// bad number leaves ERROR and allows a later retry.
						timeFlag = TIME_FLAG_ERROR;

						if (result != null && result.isApiSuccess()) {
							try {

								// 解析返回结果中的时间戳数据
								GetTimeStampData timeStampData = (GetTimeStampData) ((GetTimeStampResponse) result.data).getData();
								String value = timeStampData.getT();
								long currentTimeStamp = Long.parseLong(value);
								updateTimeStamp(currentTimeStamp);

								// The success path returns early, so listeners hear onReceived
								// exactly once, with LOADED or ERROR.
								timeFlag = TIME_FLAG_LOADED;
								for (TimeStampStateListener callback : callbacks) {
									callback.onReceived(timeFlag);
								}
								TaoLog.Logd(TAG, "get service time stamp success ,t:" + value);

								return;

							} catch (Exception e) {
								timeFlag = TIME_FLAG_ERROR;
							}

						}

						for (TimeStampStateListener callback : callbacks) {
							callback.onReceived(timeFlag);
						}
					}
				});

		TaoLog.Logd(TAG, "start pull time stamp from server");
		ret = true;
		return ret;
	}

	/**
	 * 判断是否需要从远程服务器拉取时间戳，并发起对应的时间戳拉取 <br/>
	 * 如果之前时间戳拉取失败、还没有拉取过那么就会由该接口发起时间戳的拉取； <br/>
	 * <br/>
	 * <code>TimeStampManager.instance().pullTimeStampIfNeeded();</code>
	 * 
	 * @return 是否发起了从远程服务器拉取时间戳的动作
	 * 
	 */
	public boolean pullTimeStampIfNeeded() {
		boolean ret = false;
		if (this.timeFlag == TIME_FLAG_ERROR) {
			ret = this.pullTimeStamp(false);
		}

		return ret;
	}

	private void updateTimeStamp(long timeStampFromServer) {
		// The elapsed-realtime base is taken together with the server time, so later reads add
		// only the time that has passed since the reply.
		this.baseTimeElapsed = SystemClock.elapsedRealtime();
		this.baseServerTimeStamp = timeStampFromServer;

		TaoLog.Logd(
				TAG,
				"update baseServerTimeStamp: " + this.baseServerTimeStamp + " | " + "update baseTimeElapsed: "
						+ this.baseTimeElapsed);
	}

	/**
	 * 获取服务器当前的时间。该方法可以在Ui线程中使用。 注意该方法可能会更新现在的时间差值，因此如果一直保存该次方法调用的结果不能准确表示以后的时间。正确的使用方式是:
	 * <p>
	 * {@code
	 * long serverTimeNow = TimeStampManager.instance().getCurrentTimeStamp(); // only a long value, can be saved
	 * }
	 * </p>
	 * 时间戳时间戳的，如果因为网络原因拉取失败，则只能采用当前时间做本次参考，等待时间戳拉取成功后自动更新 另外，单位为毫秒
	 * 
	 * @return 服务器当前的时间，该接口会在需要的时候更新时间差的值
	 */
	public long getCurrentTimeStamp() {
		// Example: server base 1,000,000, elapsed base 5,000, elapsed now 8,000 gives 1,003,000
		// ms. It is computed before the pull, so a pull that starts here does not change this
		// result.
		long currentTime = baseServerTimeStamp + SystemClock.elapsedRealtime() - baseTimeElapsed;
		pullTimeStampIfNeeded();
		return currentTime;
	}

	/**
	 * 获取当前的时间戳状态 <br/>
	 * <br/>
	 * <code>TimeStampManager.instance().getTimeStampState();</code>
	 */
	public int getTimeStampState() {
		return this.timeFlag;
	}

	/**
	 * 添加一个监听器来接收服务器时间加载运行状况的结果
	 * 
	 * @param callback
	 *            回调类
	 */
	public void addTimeStampStateListener(TimeStampStateListener callback) {
		// Duplicates are ignored, so a listener is notified once per event.
		if (this.callbacks.contains(callback) == false) {
			this.callbacks.add(callback);
		}
	}

	/**
	 * 移除一个监听器来解除其接收服务器时间加载运行状况的能力
	 * 
	 * @param callback
	 *            回调类
	 */
	public void removeTimeStampListener(TimeStampStateListener callback) {
		this.callbacks.remove(callback);
	}

	/**
	 * 用于保存当前时间基准点和系统时间基准点到SharedPreferences
	 */
	public void save(Context _context) {
		SharedPreferences pref = _context.getSharedPreferences(TIMESTAMP_SP_NAME,
				android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(BASE_TIME_ELAPSE_KEY, this.baseTimeElapsed);
		editor.putLong(BASE_SERVER_TIMESTAMP_KEY, this.baseServerTimeStamp);
		// commit() writes synchronously, so the values are on disk when save returns.
		editor.commit();
	}

	/**
	 * 恢复时间基准点
	 */
	public void restore(Context _context) {
		SharedPreferences pref = _context.getSharedPreferences(TIMESTAMP_SP_NAME,
				android.content.Context.MODE_PRIVATE);
		long baseTime = pref.getLong(BASE_TIME_ELAPSE_KEY, -1);
		long serverTime = pref.getLong(BASE_SERVER_TIMESTAMP_KEY, -1);
		// Restores only when both values were saved and are positive, and the saved elapsed base
		// is not later than the current elapsed time (a later base comes from an earlier boot);
		// the -1 defaults mean a missing key. An earlier boot can also have a smaller base, so a
		// restore leaves the state as it is and pullTimeStampIfNeeded still fetches.
		if (baseTime > 0 && serverTime > 0 && baseTime <= SystemClock.elapsedRealtime()) {
			this.baseTimeElapsed = baseTime;
			this.baseServerTimeStamp = serverTime;
		}
	}

	/**
	 * 创建时执行
	 */
	public void onCreated() {
		this.pullTimeStampIfNeeded();
	}

	/**
	 * 停止或释放内存前执行
	 */
	public void onStop() {
		/* 取消尚未完成的请求 */
		if (this.timeFlag == TIME_FLAG_LOADING && this.apiID != null && this.apiProxy != null) {
			this.apiProxy.cancelApiCall(this.apiID);
		}
	}

	/**
	 * 用于TimeStampManager单例对象的生成
	 */
	private static class SingletonHolder {
		private static TimeStampManager instance = new TimeStampManager(); /* 全局单例对象 */
	}
}
