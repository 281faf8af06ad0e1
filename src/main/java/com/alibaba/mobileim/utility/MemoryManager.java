/*
 * Tracks this process's memory use, counted as managed heap in use plus native heap, against a
 * threshold of 80% of the smaller of the runtime's max heap and the device memory class. When use
 * is over the threshold even after a forced collection, it calls every registered listener. init
 * fills in the limits once, reports the peak saved by the previous session, and starts a
 * one-minute loop on the shared thread handler that saves each new peak to preferences.
 * memoryCheck may be called often, but it measures at most once per ten seconds, and it measures
 * on a pool thread. The listener map is guarded by the instance lock.
 */
package com.alibaba.mobileim.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Debug;
import android.os.Handler;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.WxThreadHandler;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.SysUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MemoryManager {

	private static final String TAG = "MemoryManager";
	/**
	 * Created eagerly and the constructor is private, so every caller shares this one instance and
	 * its listener map.
	 */
	private static MemoryManager mInstance = new MemoryManager();
	/**
	 * Threshold in bytes; 0 means not yet computed. With a memory class of 128 (134,217,728 bytes)
	 * the threshold comes to about 107,374,182 bytes.
	 */
	private long mThresholdMemory = 0;
	private static final float thresholdPercent = 0.8f;
	private Map<String, MemoryManagerListener> mListeners = new HashMap<String, MemoryManagerListener>();

	/**
	 * Static and volatile so the ten-second gate in memoryCheck sees the last accepted time; the
	 * initial 0 lets the first call through.
	 */
	private static volatile long lastCheckTime = 0;
	private static final long CheckTimeInterval = 10000;
	
	private long mMaxMemory = 0;
	private int[] PID;
	private ActivityManager mActivityManager;
	/**
	 * Highest sampled use in KB this session. init resets it to 0 after reporting the saved value.
	 */
	private int  lastMaxMemorySize = 0;
	private String lastMaxMemoryPage;

	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
	
	/**
	 * Set after the first init so that the saved peak is reported, and the sampling loop started,
	 * only once per process.
	 */
	private static volatile boolean hasInited = false;
	private Handler handler ;

	
	private Runnable memoryCheckRunnable = new Runnable() {
		@Override
		public void run() {
			
			// Bytes divided by 1024 give KB: 40,960,000 native plus 20,480,000 managed bytes gives
			// 60,000.
			int currentMaxMemory=(int)((getNativeHeapSize()+getVMAlloc())/1024);
			if(currentMaxMemory>lastMaxMemorySize){
				lastMaxMemorySize=currentMaxMemory;
				lastMaxMemoryPage = SysUtil.getCurrentActivityName(SysUtil.sApp);
				
				// The peak, the activity shown at that moment and the time are saved together, so
				// the next session's init can report them.
				SharedPreferences prefs = IMPrefsTools.getPreferences(SysUtil.sApp, "SysMonitorManager");
				SharedPreferences.Editor edit = prefs.edit();
				edit.putInt("lastMaxMemorySize", lastMaxMemorySize);
				edit.putString("lastMaxMemoryPage", lastMaxMemoryPage);
				// Stored in seconds, not milliseconds.
				edit.putLong("lastMaxMemoryTime", System.currentTimeMillis()/1000);
				edit.apply();
			}
			
			// Re-posts itself, so after the first post it repeats every 60 s. handler must be set
			// before then, and init sets it before posting.
			handler.postDelayed(this, 60000);

		}
	};
	
	private MemoryManager() {
	}

	public static MemoryManager getInstance() {
		return mInstance;
	}

	public void init() {
		
		// mMaxMemory doubles as the "limits filled" flag, so these values are computed only on the
		// first call.
		if (mMaxMemory == 0) {
			mMaxMemory = getMaxMem();
			PID = new int[] { android.os.Process.myPid() };
			mActivityManager = (ActivityManager) IMChannel.getApplication()
					.getApplicationContext()
					.getSystemService(Context.ACTIVITY_SERVICE);
		}

		// Bytes, like mMaxMemory. It is computed once and later changes to memory use do not move
		// it.
		if (mThresholdMemory == 0) {
			// 单位B
			mThresholdMemory = (long) (mMaxMemory * thresholdPercent);
		}

		// Sets the handler before posting memoryCheckRunnable, because the runnable re-posts
		// through it.
		if (!hasInited) {
				handler = WxThreadHandler.getInstance().getHandler();
				SharedPreferences prefs = IMPrefsTools.getPreferences(SysUtil.sApp, "SysMonitorManager");
				lastMaxMemorySize = prefs.getInt("lastMaxMemorySize", lastMaxMemorySize);
				lastMaxMemoryPage = prefs.getString("lastMaxMemoryPage", "");
				long lastMaxMemoryTime = prefs.getLong("lastMaxMemoryTime", System.currentTimeMillis()/1000);
				// The peak is reported only when the previous session saved one. Resetting the
				// in-memory peak to 0 makes the loop's first run record the current level, which
				// overwrites the saved values.
				if(lastMaxMemorySize>0){
					AppMonitorWrapper.statCommit("Core", "MaxMemory",new String[]{"MaxMemoryPage"},
							new String[]{lastMaxMemoryPage},
							new String[]{"MaxMemorySize","MaxMemoryTime"},
							new String[]{String.valueOf(lastMaxMemorySize),String.valueOf(lastMaxMemoryTime)});
					lastMaxMemorySize=0;
				}
				handler.post(memoryCheckRunnable);
		}
		hasInited = true;

	}

	/**
	 * Bytes. With a memory class of 128 (134,217,728 bytes) and a runtime max of 268,435,456, the
	 * result is 134,217,728. If the activity service is null, memClassInt stays 0 and so does the
	 * result.
	 */
	public static long getMaxMem() {
		//返回当前程序的可用内存数量
		long maxMem = Runtime.getRuntime().maxMemory();
		WxLog.d("MemoryManager", "maxRunMemory:" + maxMem);
		ActivityManager manager = (ActivityManager) IMChannel.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		long memClassInt=0;
		if (manager != null) {
			//表示最大的可用内存
			memClassInt = manager.getMemoryClass() * 1024 * 1024;
		}
		WxLog.d("MemoryManager", "memClassInt:" + memClassInt);
		return memClassInt >= maxMem ? maxMem : memClassInt;
	}

	/**
	 * 获取虚拟机中剩余可分配内存
	 */
	public static long getVmMemRemained() {
		return Runtime.getRuntime().maxMemory() - getVMAlloc();
	}
	/**
	 * 返回当前程序已经分配的内存大小
	 */
	public static long getVMAlloc() {
		return Runtime.getRuntime().totalMemory()
				- Runtime.getRuntime().freeMemory();
	}
	
	/**
	 * 返回当前进程native heap的内存大小 
	 */
	public static long getNativeHeapSize() {
		return Debug.getNativeHeapSize();
	}


	/**
	 * 每隔CheckTimeInterval最多检查一次内存，超过阈值时先gc，仍超过则通知监听者
	 */
	public synchronized void memoryCheck() {

		long curTime = System.currentTimeMillis();
		// Calls less than 10,000 ms after the last accepted one return without measuring. An
		// accepted call stamps the time before the async work starts.
		if (curTime - lastCheckTime >= CheckTimeInterval) {
			lastCheckTime = curTime;
		} else {
			return;
		}

		// Measuring runs on a pool thread, off the caller's thread. init is called again here in
		// case the app never called it; its guards make repeat calls only re-check flags.
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

			@Override
			public void run() {
				init();

				long currentVmAllocSize = getVMAlloc();
				long nativeHeapSize = getNativeHeapSize();
				// Uses the same sum as the sampling loop, but in bytes.
				if (currentVmAllocSize + nativeHeapSize >= mThresholdMemory) {
					if (IMChannel.DEBUG) {
						WxLog.w(TAG,
								String.format(
										"memory is over threshold! currentvm is %d,currentNative is %d, threshold is %d",
										currentVmAllocSize, nativeHeapSize, mThresholdMemory));
					}
					Map<String, String> arg = new HashMap<String, String>();
					
					arg.put(String.valueOf(24211), "memoryCheck");
					arg.put("currentVmAllocSize", String.valueOf(currentVmAllocSize));
					arg.put("nativeHeapSize", String.valueOf(nativeHeapSize));
					arg.put("mThresholdMemory", String.valueOf(mThresholdMemory));
					// Reports once before the collection. If use is still over afterwards, a
					// second report with the new numbers follows.
					AppMonitorWrapper.counterCommit(
							"OOM", "memoryCheck", arg.toString(), 1.0);
					//手动gc一次
					System.gc();
					
					currentVmAllocSize = getVMAlloc();
					nativeHeapSize = getNativeHeapSize();
					if (currentVmAllocSize + nativeHeapSize >= mThresholdMemory) {
						if (IMChannel.DEBUG) {
							WxLog.w(TAG,
									String.format(
											"After gc , memory is still over threshold! current is %d,currentNative is %d, threshold is %d",
											currentVmAllocSize, nativeHeapSize, mThresholdMemory));
						}
						Map<String, String> argAfterGc = new HashMap<String, String>();
						
						argAfterGc.put(String.valueOf(24211), "memoryCheck");
						argAfterGc.put("currentVmAllocSize", String.valueOf(currentVmAllocSize));
						argAfterGc.put("nativeHeapSize", String.valueOf(nativeHeapSize));
						argAfterGc.put("mThresholdMemory", String.valueOf(mThresholdMemory));
						AppMonitorWrapper.counterCommit(
								"OOM", "memoryCheck", argAfterGc.toString(), 1.0);
						// Listeners are told only when the forced collection did not bring use
						// below the threshold.
						onLowMemory();
					}
				}

			}
		});

	}

	/**
	 * memStatisticsToString takes the same lock; Java locks are reentrant, so calling it from here
	 * does not block.
	 */
	private synchronized void onLowMemory() {
		WxLog.d(TAG, "onLowMemory:" + memStatisticsToString());
		for (Map.Entry<String, MemoryManagerListener> entry : mListeners
				.entrySet()) {
			entry.getValue().onLowMemory();
		}
	}

	public interface MemoryManagerListener {
		void onLowMemory();

		int onGetMemory();
	}

	/**
	 * A key that is already present replaces its listener, so each key holds at most one.
	 */
	public synchronized void addListener(String key, MemoryManagerListener l) {
		mListeners.put(key, l);
	}

	public synchronized void removeListener(String key) {
		mListeners.remove(key);
	}

	/**
	 * Appends each listener's onGetMemory value after its key. Returns null if any step throws,
	 * including a listener.
	 */
	public synchronized String memStatisticsToString() {
		String ret = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("MaxMem:").append(getMaxMem()).append(" VMAlloc:")
					.append(getVMAlloc()).append(" NativeHeapSize")
					.append(getNativeHeapSize());

			for (Map.Entry<String, MemoryManagerListener> entry : mListeners
					.entrySet()) {
				MemoryManagerListener l = entry.getValue();
				int i = l.onGetMemory();
				sb.append(" ").append(entry.getKey()).append(" ").append(i);
			}

			ret = sb.toString();
		} catch (Exception e) {
			WxLog.w(TAG, e);
		}

		return ret;
	}
}
