/*
 * Detects a shake from accelerometer readings and reports it in two steps through OnShakeListener.
 * Shake_State_Pre fires when movement first crosses the speed threshold, and Shake_State_Start
 * fires once readings have stayed below it for more than STATIONARY_INTERVAL_TIME ms. start
 * registers for accelerometer events at game rate and stop unregisters them; a listener must be
 * set before movement arrives, since onSensorChanged calls it without a null check. The flags
 * isStationary, isShaked and isCompleted form a small state machine, so one shake gesture, even
 * with several peaks, yields one Pre and one Start.
 */
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;

public class WxShakeListener implements SensorEventListener {
	private static final int UPTATE_INTERVAL_TIME = 50;
	/**
	 * Static and non-final: start raises it to 500 on matching models, and the raised value then
	 * applies to every instance for the rest of the process.
	 */
	private static int SPEED_THRESHOLD = 200;
	private static int STATIONARY_INTERVAL_TIME = 500;
	/**
	 * 结束震动
	 */
	public static final int Shake_State_Force = 2;
	/**
	 * 开始
	 */
	public static final int Shake_State_Start = 1;
	/**
	 * 准备震动
	 */
	public static final int Shake_State_Pre = 0;

	/**
	 * Starts stationary and completed, so the first threshold crossing fires Shake_State_Pre.
	 */
	public WxShakeListener(Context context) {
		mContext = context;
		isStationary = true;
		isShaked = false;
		isCompleted = true;
	}

	public synchronized void start() {
		// A repeated start is ignored until stop resets the flag.
		if (isStart == true) {
			return;
		}
		isStart = true;
		sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			
		 	sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		 
		}
		// sensor stays null without a sensor manager or accelerometer, and then no events arrive.
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
		
		//三星 GT-N710x 机型单独降低灵敏度
		if(Build.BRAND.equals("samsung") && Build.MODEL.matches("GT-N710.")){
			SPEED_THRESHOLD = 500;
		}
	}

	public synchronized void stop() {

		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}

		isStart = false;
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - lastUpdateTime;
		// Readings closer than 50 ms apart are dropped, so the interval used below is at least 50
		// ms. On the first reading lastUpdateTime is 0, so the interval spans the whole clock
		// value and the speed comes out near zero.
		if (timeInterval < UPTATE_INTERVAL_TIME) { return; }
		lastUpdateTime = currentUpdateTime;

		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;

		lastX = x;
		lastY = y;
		lastZ = z;

		float speed = 0;
		float squaredSum = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
		if (squaredSum > 0) {
			// Speed is the size of the change in acceleration per second; e.g. deltas (6, 8, 0)
			// over 50 ms give 10 / 50 * 1000 = 200, exactly the default threshold.
			speed = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 1000;
		}

		// 如果检测到摇一摇的动作
		if ((speed >= SPEED_THRESHOLD) && isStationary && !isShaked) {
			isStationary = false;
			isShaked = true;
			if (isCompleted) {
				onShakeListener.onShake(Shake_State_Pre);
				isCompleted = false;
				if(IMChannel.DEBUG){
					WxLog.d("test","onShake 0");
				}
			}
			if(IMChannel.DEBUG){
				WxLog.d("test","shake SPEED_THRESHOLD");
			}
		}

		// The first slow reading after a peak restarts the quiet timer; later slow readings leave
		// it alone because isShaked is then false.
		if (isShaked && (speed < SPEED_THRESHOLD)) {
			lastStationaryTime = System.currentTimeMillis();
			isStationary = true;
			isShaked = false;
			if(IMChannel.DEBUG){
				WxLog.d("test","shake Stationary");
			}
		}

		// Start fires on the first reading more than 500 ms after the last drop below the
		// threshold; a new peak before then pushes the timer forward.
		if (isStationary && !isCompleted) {
			long currentTime = System.currentTimeMillis();
			long stationaryTimeDiff = currentTime - lastStationaryTime;

			if (stationaryTimeDiff > STATIONARY_INTERVAL_TIME) {
				onShakeListener.onShake(Shake_State_Start);
				isStationary = true;
				isShaked = false;
				isCompleted = true;
				if(IMChannel.DEBUG){
					WxLog.d("test","onShake 1");
				}
			}

		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public interface OnShakeListener {
		/**
		 * 
		 * @param state
		 *            状态，{@link WxShakeListener#Shake_State_Pre},
		 *            {@link WxShakeListener#Shake_State_Start}
		 */
		void onShake(int state);
	}

	private OnShakeListener onShakeListener;

	// 上下文
	private Context mContext;

	// 传感器相关
	private SensorManager sensorManager;
	// 传感器相关
	private Sensor sensor;

	// 重力感应X轴
	private float lastX;
	// 重力感应Y轴
	private float lastY;
	// 重力感应Z轴
	private float lastZ;

	// 上次检测时间
	private long lastUpdateTime;
	// 上次无震动时间
	private long lastStationaryTime;
	// 是否正处于完全 没有震动
	private boolean isStationary;
	// 检测到震动
	private boolean isShaked;
	// 完成摇一摇的动作
	private boolean isCompleted;

	// 是否开启shake检测
	private boolean isStart = false;
}
