/*
 * Asks a remote service which installed apps can be upgraded, and keeps the answer in a static
 * list shared by every instance. doUpdateRequestR scans installed packages on a worker thread and
 * encodes them as a name-to-version string. It then posts the request through mHandler. Because
 * the instance is its own request listener, onSuccess refills the list, drops ignored packages and
 * posts onUpdate to the listener. removePackage and clear change the same list from outside, for
 * example from a package broadcast receiver.
 */
package mtop.swcenter;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiProperty;
import android.taobao.apirequest.ApiResult;
import android.taobao.deviceid.DeviceIDManager;
import android.taobao.util.SafeHandler;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.taobao.business.BaseRemoteBusiness;
import com.taobao.business.IRemoteBusinessRequestListener;
import com.taobao.business.RemoteBusinessExt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mtop.swcenter.checkIfSoftwareUpdatable.MTOPData;
import mtop.swcenter.checkIfSoftwareUpdatable.SoftwareUpdatableRequest;
import mtop.swcenter.checkIfSoftwareUpdatable.SoftwareUpdatableResponse;
import mtop.swcenter.checkIfSoftwareUpdatable.SoftwareUpdatingDO;

public class AppcenterBusiness extends RemoteBusinessExt implements IRemoteBusinessRequestListener{
	private static final String TAG = "AppcenterBusiness";

	private String mAppList;
	private SafeHandler mHandler;
	/**
	 * This list is static so that getUpdateSoftCount, removePackage and clear can reach it without
	 * an instance; it is a plain ArrayList.
	 */
	private static final List<SoftwareUpdatingDO> mUpdateList = new ArrayList<SoftwareUpdatingDO>();
	private ApiID mRequestID;
	public static int getUpdateSoftCount(){
		return mUpdateList != null ? mUpdateList.size() : 0;
	}
	private AppUpdateListener mListener;
	
	public void setUpdateListener(AppUpdateListener listener){
		mListener = listener;
	}

	public AppcenterBusiness(Application context) {
		super(context);
		setSynchronization(false);
		mHandler = new SafeHandler();
		setRemoteBusinessRequestListener(this);
	}

	/**
	 * 收集已安装应用的版本信息并请求可升级的应用列表
	 */
	public void doUpdateRequestR(){
		PackageManager pm = WangXinApi.getApplication().getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo("com.taobao.appcenter", 0);
		} catch (Exception e) {
		}
		// The request is sent only when the checked package is absent or its versionCode is above
		// 5; with version 5 or less nothing happens.
		if(pi == null || pi.versionCode > 5){
			Thread t = new Thread(){
				public void run() {
					List<PackageInfo> lstPkgInfo = null;
					try {
						// Any throwable from the scan leaves lstPkgInfo null, and then no request
						// is posted.
						lstPkgInfo = AppcenterUtils.getInstalledApplication(pm);
					} catch (Exception e) {
					} catch (Throwable e) {					
					}
					if(lstPkgInfo != null){
						Map<String,Integer> batchUpdateMap = new HashMap<String,Integer>();
						for(int i=0;i<lstPkgInfo.size();i++){
							batchUpdateMap.put(lstPkgInfo.get(i).packageName, lstPkgInfo.get(i).versionCode);
						}
						// mAppList is written on this worker thread and read by the Runnable
						// posted just after.
						mAppList = getBatchUpdateMap2Str(batchUpdateMap);		
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								//检查和淘宝应用中心相关的升级
								SoftwareUpdatableRequest mAppUpdate = new SoftwareUpdatableRequest();
								String deviceId = DeviceIDManager.getInstance().getLocalDeviceID(WangXinApi.getApplication(), "YOUR_APP_KEY");
								// A null or empty device id is sent as an empty string.
								if(TextUtils.isEmpty(deviceId)){
									deviceId = "";
								}
								WxLog.d(TAG, "doUpdateRequestR deviceId: " + deviceId);
								mAppUpdate.setDeviceId(deviceId);
								mAppUpdate.setAppMap(mAppList);
								mAppUpdate.setUserNick("aa");
								ApiProperty _property = new ApiProperty();
								_property.setPost(true);
								// The result comes back through onSuccess or onError on this
								// instance, because it registered itself as the listener in the
								// constructor.
								mRequestID = startRequest(null, _property, null, 0, mAppUpdate, SoftwareUpdatableResponse.class, RequestMode.SERIAL);
							}
						});
					}
				}
			};
			t.start();
		}	
	}	
	
	/**
	 * Builds a JSON-like object by hand. For example, {a=3, b=7} gives {"a":3,"b":7}, in HashMap
	 * iteration order. An empty map gives {}.
	 */
	private String getBatchUpdateMap2Str(Map<String, Integer> map){
		String mapStr = "{";
		Object[] obs = map.entrySet().toArray();
		int len = obs.length;
		for (int i = 0; i < len; i++) {
			String key = ((Map.Entry<String, Integer>)(obs[i])).getKey();
			mapStr += "\""+key+"\":"+((Map.Entry<String, Integer>)(obs[i])).getValue();
			// Adds a comma after every entry except the last.
			if(len > 1 && i < len - 1){
				mapStr += ",";
			}		
		}
		mapStr += "}";	
		return mapStr;
	}
	
	public void onDestroy(){
		mListener = null;
	}

	@Override
	public void onError(BaseRemoteBusiness arg0, Object arg1, int arg2,
			ApiID arg3, ApiResult arg4) {
		WxLog.d(TAG, "appcenter"+"on Error" + arg4.resultCode);
	}

	@Override
	public void onSuccess(BaseRemoteBusiness arg0, Object arg1, int arg2,
			Object arg3) {
		// The list is cleared on every success callback. A response with no usable result
		// therefore leaves it empty, and no listener is told.
		mUpdateList.clear();
		WxLog.d(TAG, "onSuccess: " + arg2);
		if(arg3 != null && arg3 instanceof SoftwareUpdatableResponse){
			List<SoftwareUpdatingDO> resultList = null;
			try {
				// A failed cast or missing data is swallowed and treated as an empty result.
				resultList = ((MTOPData) ((SoftwareUpdatableResponse) arg3).getData()).getResult();
			} catch (Exception e) {
			
			}
			if( resultList == null ||  resultList.size() == 0){
				return;
			}
	        for (SoftwareUpdatingDO appDO:resultList) {
	            if (appDO.canUpdate) {
	            	mUpdateList.add(appDO);
	            }
	        }
	        
	        List<String> ignoredApps = IgnoreAppsStorage.readApps();
	        if(ignoredApps != null && ignoredApps.size() > 0){
	        	// Each ignored name removes at most one matching entry. The break leaves the loop
	        	// right after the remove, so the just-changed list is not iterated further.
	        	for(String s : ignoredApps){
		        	for(SoftwareUpdatingDO o : mUpdateList){
		        		if(o.packageName != null && o.packageName.equals(s)){
		        			mUpdateList.remove(o);
		        			break;
		        		}
		        		
		        	}
	        	}
	        }
	        // mListener is read when the Runnable runs, so calling onDestroy before then stops the
	        // callback.
	        mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if(mListener != null){
			            mListener.onUpdate();
					}					
				}
			});
		}
	}
	
	public interface AppUpdateListener{
		public void onUpdate();
	}
	
	public static void removePackage(String packageName){
		// Removes the first entry whose packageName matches; a null or unmatched name changes
		// nothing.
		for(SoftwareUpdatingDO o : mUpdateList){
			if(o.packageName != null && o.packageName.equals(packageName)){
				mUpdateList.remove(o);
				break;
			}
		}		
	}
	
	public static void clear(){
		mUpdateList.clear();
	}

}
