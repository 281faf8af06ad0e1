/*
 * Supplies a device identifier for mtop billing. It is held in a process-wide singleton, a memory
 * field and a private SharedPreferences store. getDeviceID runs the lookup on a Coordinator task
 * and returns a Future, reusing the pending one while it is not done. The task tries memory, then
 * the stored JSON, then a remote mtop call whose answer is saved back. getLocalDeviceID checks
 * only memory and the store. clear empties the field and blanks the stored JSON but keeps the
 * created flag, so a later remote request sends new_device as false.
 */
package android.taobao.deviceid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.apirequest.ApiResult;
import android.taobao.apirequest.MTOPConnectorHelper;
import android.taobao.common.i.IDeviceIDManager;
import android.taobao.util.PhoneInfo;
import android.taobao.util.TaoLog;
import android.text.TextUtils;

import com.taobao.android.task.Coordinator;
import com.taobao.statistic.core.Device;
import com.taobao.statistic.core.DeviceInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import mtop.sys.newDeviceId.Data;
import mtop.sys.newDeviceId.Request;
import mtop.sys.newDeviceId.Response;

import org.json.JSONObject;

/**
 * mtop计费需要，需要一个唯一的设备标示。
 */
public class DeviceIDManager implements IDeviceIDManager {

	private static final String DEVICEID_STORE = "deviceId_store";
	private static final String DEVICEID_CREATED = "deviceId_created";
	private static final String DEVICEID_JSONINFO = "deviceId_jsoniInfo";
	private static final String DEVICEID = "deviceId";
	private static final String TAG = "DeviceIdManager";
	
	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static DeviceIDManager sInstance;

	/**
	 * The most recent lookup's Future; calls that arrive while it is still running share it
	 * instead of posting another task.
	 */
	private Future<String> mLastFuture;
	private String mDeviceId;
	/**
	 * Set to true when the store's created flag reads "1" and never reset; its negation is sent as
	 * new_device.
	 */
	private boolean mCreated;

	public synchronized static DeviceIDManager getInstance() {
		if (sInstance == null) {
			sInstance = new DeviceIDManager();
		}

		return sInstance;
	}

	private DeviceIDManager() {

	}

	@Override
	public void clear(Context ctx, String ssoToken) {
		mDeviceId = null;
		deleteDeviceID(ctx);
	}

	/**
	 * 远程获取deviceid
	 */
	private String getRemoteDeviceID(Context ctx) {
		String deviceId = null;

		Request request = new Request();
		Device device = DeviceInfo.getDevice(ctx);
		// Example: udid "u" with empty IMEI and IMSI gives "u"; the remote call is skipped only
		// when the joined string is empty.
		String global_id = device.getUdid() + device.getImei()
				+ device.getImsi();

		if (global_id.isEmpty()) {
			return null;
		}
		request.setDevice_global_id(global_id);
		request.setNew_device(!mCreated);
		request.setC0(Build.BRAND); // 手机品牌方面
		request.setC1(Build.MODEL); // 手机型号信息
		request.setC2(PhoneInfo.getOriginalImei(ctx)); // IMEI

		request.setC3(PhoneInfo.getOriginalImsi(ctx)); // IMSI

		request.setC4(PhoneInfo.getLocalMacAddress(ctx)); // Mac地址

		request.setC5(PhoneInfo.getSerialNum());// 设备序列号

		request.setC6(PhoneInfo.getAndroidId(ctx));// androidId

		MTOPConnectorHelper helper = new MTOPConnectorHelper(Response.class);
		helper.setInputObj(request);
		// The id is read only when both transport and API report success, and saveDeviceID then
		// persists it and also fills mDeviceId.
		Object result = ApiRequestMgr.getInstance().syncConnect(helper, null);
		if (result != null && result instanceof ApiResult) {
			ApiResult api_result = (ApiResult) result;
			if (api_result.isSuccess() && api_result.isApiSuccess()) {
				// The nested casts assume data holds a Response whose getData returns a Data.
				deviceId = ((Data) ((Response) ((ApiResult) result).data).getData())
						.getDevice_id();
				saveDeviceID(ctx, deviceId);
			}
		}

		return deviceId;
	}

	/**
	 * 从sp里面读取id信息
	 */
	private String getSharePreferenceDeviceID(Context ctx) {
		String deviceId = null;

		if (ctx != null) {
			SharedPreferences pref = ctx.getSharedPreferences(DEVICEID_STORE,
					Context.MODE_PRIVATE);
			// The value is JSON keyed by deviceId; an empty or unparsable string yields null, and
			// a missing key yields an empty string from optString.
			String deviceInfo = pref.getString(DEVICEID_JSONINFO, "");
			String isCreated = pref.getString(DEVICEID_CREATED, "0");
			if (TextUtils.equals(isCreated, "1")) {
				this.mCreated = true;
			}

			TaoLog.Logi(TAG, "mydeviceId  getSharedPreferences  deviceInfo:"
					+ deviceInfo);
			if (!TextUtils.isEmpty(deviceInfo)) {
				try {
					JSONObject json = new JSONObject(deviceInfo);
					deviceId = json.optString(DEVICEID);
				} catch (Exception e) {
					// we don't care about it
					e.printStackTrace();
				}
			}
		}
		return deviceId;
	}

	private void saveDeviceID(Context ctx, String deviceId) {
		// Empty ids are not stored, so the created flag is only written together with a real id.
		if (!TextUtils.isEmpty(deviceId)) {
			mDeviceId = deviceId;
			Map<String, String> map = new HashMap<String, String>();
			map.put(DEVICEID, deviceId);
			SharedPreferences.Editor editor = ctx.getSharedPreferences(
					DEVICEID_STORE, Context.MODE_PRIVATE).edit();
			JSONObject json = new JSONObject(map);
			TaoLog.Logi(TAG, "mydeviceId savejson:" + json.toString());
			editor.putString(DEVICEID_JSONINFO, json.toString());
			editor.putString(DEVICEID_CREATED, "1");
			editor.commit();
		}
	}

	private void deleteDeviceID(Context ctx) {
		TaoLog.Logi(TAG, "deleteSharePreferenceId");
		SharedPreferences.Editor editor = ctx.getSharedPreferences(
				DEVICEID_STORE, Context.MODE_PRIVATE).edit();
		// Only the JSON is blanked; the created flag stays "1", and later reads therefore still
		// set mCreated.
		editor.putString(DEVICEID_JSONINFO, "");
		editor.commit();
	}

	/**
	 * 异步获取deviceid，_key不被使用
	 */
	@Override
	public Future<String> getDeviceID(final Context ctx, String _key) {
		Future<String> rtn = null;
		// A finished Future is not reused, even one that produced null, so the next call starts a
		// fresh lookup.
		if (mLastFuture != null && !mLastFuture.isDone()) {
			TaoLog.Logi(TAG, "getDeviceID return last");
			rtn = mLastFuture;
		} else {
			TaoLog.Logi(TAG, "getDeviceID work");

			final FutureTask<String> future = new FutureTask<String>(new Callable<String>() {

				@Override
				public String call() {
					// Memory first, then the store, then the network; each step runs only while
					// the id is still empty.
					if (TextUtils.isEmpty(mDeviceId)) {
						mDeviceId = getSharePreferenceDeviceID(ctx);
					}

					if (TextUtils.isEmpty(mDeviceId)) {
						mDeviceId = getRemoteDeviceID(ctx);
					}

					return mDeviceId;
				}
			});

			rtn = future;

			Coordinator
					.postTask(new Coordinator.TaggedRunnable("getDeviceID task") {
						@Override
						public void run() {
							// Running the FutureTask inside the posted runnable completes the
							// Future handed to the caller, whose get blocks until then.
							future.run();
						}
					});

			mLastFuture = rtn;
		}
		return rtn;
	}

	@Override
	public String getLocalDeviceID(Context ctx, String _key) {
		// This never goes to the network; with nothing stored it returns null or an empty string.
		if (TextUtils.isEmpty(mDeviceId)) {
			mDeviceId = getSharePreferenceDeviceID(ctx);
		}

		return mDeviceId;
	}
}
