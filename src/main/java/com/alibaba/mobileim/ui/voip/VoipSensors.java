/*
 * Lazily created singleton that forwards proximity-sensor readings to a single IVoipSensors
 * listener. listening stores the listener, looks up the default proximity sensor and registers an
 * event listener for it. unListening unregisters that listener and drops the callback. Each event
 * is turned into a near or far flag, with fixed overrides for certain device brands and one model,
 * and then passed to onProximit.
 */
package com.alibaba.mobileim.ui.voip;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;

public class VoipSensors {
	private static String TAG = "VoipSensors"; 
	  //Values------------------------------------------------------------------
	private static VoipSensors mVoipSensors = null;
	private IVoipSensors mIVoipSensors = null;
	private SensorManager mySensorManager = null;
	private Sensor myProximitySensor = null;
	
	public static VoipSensors getInstance() {
		if (null == mVoipSensors) {
			mVoipSensors = new VoipSensors();
		}
		
		return mVoipSensors;
	}
	
	//Public------------------------------------------------------------------
	public void listening(IVoipSensors listener) {
		mIVoipSensors = listener;
		mySensorManager = (SensorManager)WangXinApi.getApplication().getSystemService(Context.SENSOR_SERVICE);
		myProximitySensor = mySensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		
		// With no proximity sensor, nothing is registered, but the callback stays stored and
		// simply never fires.
		if (myProximitySensor == null) {
            WxLog.i(TAG, "No Proximity Sensor!");
        } else {
        	mySensorManager.registerListener(proximitySensorEventListener, 
                    myProximitySensor, 
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
	}
	
	public void unListening() {
		// mySensorManager is set only in listening, so calling this first throws a
		// NullPointerException.
		mySensorManager.unregisterListener(proximitySensorEventListener);
		mIVoipSensors = null;
	}
	
	//SensorEventListener------------------------------------------------------------------
	SensorEventListener proximitySensorEventListener
	= new SensorEventListener(){

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			boolean isNear = false;

			if (event.sensor.getType() == Sensor.TYPE_PROXIMITY
					&& mIVoipSensors != null) {
				WxLog.w(TAG, "Max Range:" + myProximitySensor.getMaximumRange()
						+ " event:" + event.values[0]);
				// The reading counts as near when it is below the sensor's maximum range. For
				// example, with a maximum of 5.0, a reading of 0.0 is near and a reading of 5.0 is
				// far.
				isNear = myProximitySensor.getMaximumRange() > event.values[0];

				// For the two brands listed, the reading is ignored and the flag is always false.
				if ("Meizu".compareTo(Build.BRAND) == 0 || "Xiaomi".compareTo(Build.BRAND) == 0) {
					isNear = false;
				}
				if ("ME860".compareTo(Build.MODEL) == 0) {
					// For this model, near means the reading is exactly 3, and this check
					// overrides the brand rule above.
					isNear = event.values[0] == 3;
				}
				mIVoipSensors.onProximit(isNear);
			}
		}
	};
	
	//Class------------------------------------------------------------------
	public interface IVoipSensors {
		public void onProximit(boolean isNear);
	}
}
