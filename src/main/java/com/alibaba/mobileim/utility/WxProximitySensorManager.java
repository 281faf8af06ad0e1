/*
 * Lazily created single instance that forwards proximity-sensor events to one
 * WxSensorEventListener. registerListener and unregisterListener each set the volatile
 * mWantRegistered flag and hand a background task to the thread pool. Each task rechecks that flag
 * under the instance lock, so a task acts only if its request is still the latest one when it
 * runs. When the system has no sensor service or no proximity sensor, the fields stay null and the
 * register and unregister tasks do nothing.
 */
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

/**
 * wangxin sensor manager
 */

public class WxProximitySensorManager implements SensorEventListener {
	private static final String TAG = "WxProximitySensorManager";
	
	private SensorManager mSensorManager;
	private Sensor mProximity;
	private WxSensorEventListener mListener;
	
	private static WxProximitySensorManager mInstance;
	private Thread sensorRegisterThread;
	private Thread sensorUnregisterThread;
	/**
	 * Volatile so the pool tasks see the most recent request made on the caller's thread.
	 */
	private volatile boolean mWantRegistered;
	
	private WxProximitySensorManager() {
		// mSensorManager and mProximity stay null when the service or sensor is missing, and the
		// tasks check for that.
		Object object = IMChannel.getApplication().getSystemService(Context.SENSOR_SERVICE);
        if (object instanceof SensorManager) {
            mSensorManager = (SensorManager) object;
            mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
	}
	
	public static synchronized WxProximitySensorManager getInstance() {
		if (mInstance == null) {
			mInstance = new WxProximitySensorManager();
		}
		return mInstance;
	}
	
	public void registerListener(WxSensorEventListener l) {
		sensorRegisterThread = new Thread(){
			@Override
			public void run() {
	    		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				synchronized (WxProximitySensorManager.this) {
					// Skips registration if an unregister has run since this request was made.
					if (mWantRegistered && mSensorManager != null && mProximity != null) {
			            mSensorManager.registerListener(WxProximitySensorManager.this, mProximity,
			                    SensorManager.SENSOR_DELAY_NORMAL);
			        }
				}
			}
		};
		sensorRegisterThread.setName("sensorRegisterThread");
		// Set before execute so the task already sees the request when it runs.
		mWantRegistered = true;
		WXThreadPoolMgr.getInstance().execute(sensorRegisterThread);
		// The listener is stored on the caller's thread; onSensorChanged reads it from the sensor
		// callback.
		mListener = l;
	}
	
	public void unregisterListener(WxSensorEventListener l) {
		sensorUnregisterThread = new Thread(){
			public void run() {
	    		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				if (mSensorManager != null) {
					try {
						// 等待注册线程结束后再注销
						if(sensorRegisterThread != null){
							sensorRegisterThread.join();
						}
					} catch (InterruptedException e) {
						WxLog.w(TAG, e);
					}
					// If a newer register call has set the flag back to true, this task leaves the
					// sensor listener registered.
					synchronized (WxProximitySensorManager.this) {
						if (!mWantRegistered) {
							mSensorManager.unregisterListener(WxProximitySensorManager.this);
						}
					}
				}
			};
		};
		sensorUnregisterThread.setName("sensorUnregisterThread");
		mWantRegistered = false;
		WXThreadPoolMgr.getInstance().execute(sensorUnregisterThread);
		// The argument is not used; unregistering always clears the single stored listener.
		mListener = null;
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (mListener != null) {
			mListener.onSensorChanged(event);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	public interface WxSensorEventListener {
		void onSensorChanged(SensorEvent event);
	}
}
