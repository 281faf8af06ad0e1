package com.alibaba.tcms;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.tcms.action.param.CallTcmsParam;
import com.alibaba.tcms.client.ResultMessage;
import com.alibaba.tcms.client.SDKHelper;
import com.alibaba.tcms.client.ServiceChooseHelper;
import com.alibaba.tcms.env.TcmsEnvType;
import com.alibaba.tcms.hwpush.HWBroadcastReceiver;
import com.alibaba.tcms.hwpush.HWPushPluginFactoryManager;
import com.alibaba.tcms.hwpush.interfacex.IHuaweiPushManager;
import com.alibaba.tcms.hwpush.interfacex.IHuaweiPushPluginFactory;
import com.alibaba.tcms.mipush.MiPushPluginFactoryManager;
import com.alibaba.tcms.mipush.interfacex.IMiPushManager;
import com.alibaba.tcms.mipush.interfacex.IMiPushPluginFactory;
import com.alibaba.tcms.notice.NotificationAppConfig;
import com.alibaba.tcms.parser.TCMResultParser;
import com.alibaba.tcms.service.TCMSService;
import com.alibaba.tcms.utils.PushLog;
import com.alibaba.tcms.vconn.AppInstallListener;
import com.alibaba.tcms.vconn.ChannelConnectionListener;
import com.alibaba.wxlib.log.DumpCenter;
import com.alibaba.wxlib.store.PersistManager;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.wxlib.util.EMUICheckUtil;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.MIUICheckUtil;
import com.alibaba.wxlib.util.SysUtil;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class XPushManager implements IPushManager, DumpCenter.IDumpListener {
	/**
	 * Created lazily by getInstance, under the class lock.
	 */
	private static XPushManager instance;
	private static final String TAG = "XPushManager";
	private String appName;
	private static final String XPUSH_CONFIG = "XPushConfigs";
	/**
	 * Set by init. Every request method returns code 98 while it is empty, and it is part of the
	 * preference key "push_client_id_key_" + appKey under which the client id is cached.
	 */
	public static String appKey;
	/**
	 * In-memory copy filled by getDeviceId from the persisted store. It is only set once a
	 * non-empty value has been read.
	 */
	private String deviceId;
	/**
	 * Stops init from running twice. recycle resets it so init can run again.
	 */
	private boolean inited;

	private int smallIconId;
	private int soundId;
	/**
	 * Master switch. init overrides it with "enableXPush" from the XPushConfigs preferences, and
	 * updateDeviceToken does nothing while it is false.
	 */
	private boolean pushEnable = true;
    /**
     * updateDeviceToken and unbindDeviceToken read this flag to decide whether to report the real
     * HW push token or an empty one.
     */
    private boolean hwPushEnable = false;//是否能收华为push ，默认不是
    /**
     * Same role for the MiPush token. needSound changes it through disableXMPush and enableXMPush.
     */
    private boolean xmPushEnable = true;
	/**
	 * Fallback result returned as-is when the service gives no reply, an empty reply or one that
	 * cannot be parsed. Its default-constructed code is what callers see on those failures.
	 */
	private static TCMResult<String> emptyStringResult = new TCMResult<String>();
	private static TCMResult<Boolean> emptyBooleanResult = new TCMResult<Boolean>();

	/**
	 * Holds the key "client id + all token values" while an upload for that key is running, so an
	 * identical upload started at the same time is skipped.
	 */
	private Set<String> updateDeviceTokenCache = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * Both receivers are registered in init only when the HW push plugin reports support. recycle
	 * unregisters them and nulls them out.
	 */
	private HWBroadcastReceiver hwTokenReceiver;
	private HWBroadcastReceiver hwMsgReceiver;

	private XPushManager() {
		// Registration lets dump print this client's state on request.
		DumpCenter.addListener(this);
		try {
			// The app label is later sent to TCMSService as the notification title. If the package
			// lookup fails, appName stays null and initNotificationTitle tries again.
			appName = SysUtil.sApp.getPackageManager().getPackageInfo(SysUtil.sApp.getPackageName(), 0).applicationInfo.loadLabel(SysUtil.sApp.getPackageManager()).toString();
			PushLog.d(TAG, "appName:" + appName);
		} catch (PackageManager.NameNotFoundException e) {}
	}

	public static synchronized XPushManager getInstance() {
		if (instance == null) {
			instance = new XPushManager();
		}

		return instance;
	}

	/**
	 * checking the context
	 */
	private void checkContext() {
	}

	/**
	 * This method will return the deviceId for the current device, read from
	 * the persisted store and cached in memory.
	 *
	 * @return the deviceId of the client, or an empty string
	 */
	public synchronized String getDeviceId() {
		// A cached id is returned at once. An empty cache falls through to the store on every
		// call.
		if (!TextUtils.isEmpty(deviceId)) {
			return deviceId;
		}

		// The stored value may hold several ids joined by "___", and only the first segment is
		// used. For example, "abc___def" yields "abc".
		String s = PersistManager.getInstance().getString(SysUtil.sApp, "push_device_id_key_v1", "");
		if (!TextUtils.isEmpty(s)) {
			String[] dids = s.split("___");
			if (dids != null && dids.length > 0) {
				deviceId = dids[0];

				return dids[0];
			}
		}

		// The empty result is not cached, so the next call reads the store again.
		return "";
	}

	/**
	 * This method must be working in a no-UI thread.
	 */
	@Override
	public synchronized TCMResult<String> getClientId() {
		PushLog.d(TAG, "getClientId()");
		checkContext();
		// callPushService returns its reply synchronously, so this request is refused on the main
		// thread with an IllegalStateException.
		throwIfOnMainThread();

		TCMResult<String> result = emptyStringResult;
		// Code 98 is the result for a missing appKey. A fresh result is built so the shared empty
		// one is not altered.
		if (TextUtils.isEmpty(appKey)) {
			PushLog.d(TAG, "getClientId(), appKey is empty!");
			result = new TCMResult<String>();
			result.setCode(98);
			return result;
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SysUtil.sApp);
		String cid = prefs.getString("push_client_id_key_" + appKey, "");
		if (!TextUtils.isEmpty(cid)) {
			PushLog.i(TAG, "get client id from preferences:" + cid + " appkey:" + appKey);
			String did = getDeviceId();
			// A cached cid is only returned when both ids are longer than 8 characters and share
			// their first 8 characters. For example, cid "12345678ab" and did "12345678cd" match.
			// Any other case falls through and asks the service.
			if (cid.length() > 8 && did.length() > 8) {
				if (cid.substring(0, 8).equals(did.substring(0, 8))) {
					result = new TCMResult<String>();
					result.setCode(0);
					result.setData(cid);
					return result;
				} else {
					PushLog.d(TAG, "cid和did前缀不一样");
				}
			}
		}

		// The payload is the CallTcmsParam text built from appKey alone.
		String param = new CallTcmsParam(appKey).toString();
		ResultMessage resultMessage = callPushService(param, "xpushnative://xpush/getClientId");
		if (resultMessage != null) {
			String data = resultMessage.getResult();
			if (!TextUtils.isEmpty(data)) {
				TCMResultParser<String> parser = new TCMResultParser<String>() {

					@Override
					protected String convertData(Object t) {
						return t != null ? t.toString() : null;
					}
				};

				result = parser.unPackData(data);
				if (result == null) {
					// maybe the un pack data for something wrong
					result = emptyStringResult;
				}

				// if getClientId success, we must check the if the did and the
				// cid are the same prefix.
				if (result.isSuccess()) {
					// The new cid is written first. The prefix check below may overwrite it with
					// "" before the single commit.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("push_client_id_key_" + appKey, result.getData());
					PushLog.d(TAG, "getClientId()->did:" + getDeviceId() + ", cid:" + result.getData());
					// check the did and cid
					if (result.getData().length() > 8 && getDeviceId().length() > 8) {
						// On a prefix mismatch the failure is reported to the monitor, the empty
						// result is returned and the stored cid is blanked, so the next call asks
						// the service again.
						if (result.getData().substring(0, 8).equals(getDeviceId().substring(0, 8))) {
							AppMonitorWrapper.alarmCommitSuccess("XPush", "XPushIds");
						} else {
							AppMonitorWrapper.alarmCommitFail("XPush", "XPushIds", "-1", "did和cid前缀不一致");
							result = emptyStringResult;
							editor.putString("push_client_id_key_" + appKey, "");
						}
					} else {
						// When either id is 8 characters or shorter, the cid is rejected only if a
						// device id exists. With an empty device id, the service's cid is kept and
						// returned.
						if(!TextUtils.isEmpty(getDeviceId())){
							AppMonitorWrapper.alarmCommitFail("XPush", "XPushIds", "-2", "did:"+getDeviceId()+"或者cid:"+result.getData()+"为空!");							
							result = emptyStringResult;
							editor.putString("push_client_id_key_" + appKey, "");
						}
					}
					// A single commit covers every branch above and writes the value
					// synchronously.
					editor.commit();
				}
			}
		}

		return result;
	}

	@Override
	public TCMResult<Boolean> setTag(String tag) {
		checkContext();
		throwIfOnMainThread();

		TCMResult<Boolean> result = emptyBooleanResult;
		if (TextUtils.isEmpty(appKey)) {
			result = new TCMResult<Boolean>();
			result.setCode(98);
			return result;
		}

		CallTcmsParam param = new CallTcmsParam(appKey);
		param.str1 = tag;
		String data = param.toString();
		ResultMessage resultMessage = callPushService(data, "xpushnative://xpush/setTags");
		if (resultMessage != null) {
			String tcmResult = resultMessage.getResult();
			if (!TextUtils.isEmpty(tcmResult)) {
				TCMResultParser<Boolean> parser = new TCMResultParser<Boolean>() {

					@Override
					protected Boolean convertData(Object t) {
						return t != null ? Boolean.parseBoolean(t.toString()) : null;
					}

				};

				result = parser.unPackData(tcmResult);
				if (result == null) {
					result = emptyBooleanResult;
				}
			}
		}

		return result;
	}

	/**
	 * Same flow as setTag, with the alias carried in str1 and the bindAlias command.
	 */
	public TCMResult<Boolean> bindAlias(String str) {
		checkContext();
		throwIfOnMainThread();

		TCMResult<Boolean> result = emptyBooleanResult;
		if (TextUtils.isEmpty(appKey)) {
			result = new TCMResult<Boolean>();
			result.setCode(98);
			return result;
		}

		CallTcmsParam param = new CallTcmsParam(appKey);
		param.str1 = str;
		String data = param.toString();
		ResultMessage resultMsg = callPushService(data, "xpushnative://xpush/bindAlias");
		if (resultMsg != null) {
			String tcmResult = resultMsg.getResult();
			if (!TextUtils.isEmpty(tcmResult)) {
				TCMResultParser<Boolean> parser = new TCMResultParser<Boolean>() {

					@Override
					protected Boolean convertData(Object t) {
						return t != null ? Boolean.parseBoolean(t.toString()) : null;
					}

				};

				result = parser.unPackData(tcmResult);
				if (result == null) {
					result = emptyBooleanResult;
				}
			}
		}

		return result;
	}

	/**
	 * Mirrors bindAlias with the unbindAlias command. A missing appKey gives code 98, and no
	 * usable reply gives the shared empty result.
	 */
	public TCMResult<Boolean> unbindAlias(String str) {
		checkContext();
		throwIfOnMainThread();

		TCMResult<Boolean> result = emptyBooleanResult;
		if (TextUtils.isEmpty(appKey)) {
			result = new TCMResult<Boolean>();
			result.setCode(98);
			return result;
		}

		CallTcmsParam param = new CallTcmsParam(appKey);
		param.str1 = str;
		String data = param.toString();
		ResultMessage resultMsg = callPushService(data, "xpushnative://xpush/unbindAlias");
		if (resultMsg != null) {
			String tcmsResult = resultMsg.getResult();
			if (!TextUtils.isEmpty(tcmsResult)) {
				TCMResultParser<Boolean> parser = new TCMResultParser<Boolean>() {

					@Override
					protected Boolean convertData(Object t) {
						return t != null ? Boolean.parseBoolean(t.toString()) : null;
					}

				};
				result = parser.unPackData(tcmsResult);
				if (result == null) {
					result = emptyBooleanResult;
				}
			}
		}

		return result;
	}

	/**
	 * Every service request goes through here. A null reply is treated by callers as a failure and
	 * yields the shared empty result.
	 */
	private ResultMessage callPushService(String data, String service) {
		return VConnManager.getInstance().callPushService(data, service);
	}

	/**
	 * Replaces the listener that init also sets.
	 */
	public void setPushListener(PushListener tcmListener) {
		TCMListenerManager.getInstance().setTcmListener(tcmListener);
	}

	/**
	 * The class can be initialized once only.
	 */
	@Override
	public void init(final Context context, String appKey, final PushListener pushListener) {
		if (!inited) {
			XPushManager.appKey = appKey;

			SharedPreferences spf = IMPrefsTools.getPreferences(SysUtil.sApp, XPUSH_CONFIG);
			// A persisted "enableXPush" value overrides the default of true, and an absent value
			// keeps it.
			pushEnable = spf.getBoolean("enableXPush", pushEnable);

            // The application's icon is read here and applied through setNoticeAppIcon once plugin
            // setup is done.
            int appIcon = context.getApplicationInfo().icon;

		      //小米推送
            if (MIUICheckUtil.isMIUI() && hasMiPushModule()) {
                PushLog.d(TAG, "MIUI手机，注册小米push");
                // hasMiPushModule has just assigned miPushManager, so the null check depends on it
                // running first. initMiPushParam only fills ids still empty, so ids set earlier
                // through initMiPushParam(key, id) take precedence over manifest meta-data.
                if (miPushManager != null && miPushManager.isSupportMiPush()) {
					// 读取配置的小米appid和appKey信息
					initMiPushParam();
                }

				// Without both ids, the MiPush plugin is never initialised and only an error is
				// logged.
				if (!TextUtils.isEmpty(miPushAppKey) && !TextUtils.isEmpty(miPushAppId)) {
					PushLog.d(TAG, "miPushAppKey:" + miPushAppKey + ", miPushAppId:" + miPushAppId);
					if(miPushManager!=null){
						miPushManager.setDebug(SysUtil.isDebug());
						//注册小米推送
						miPushManager.init(context, miPushAppId, miPushAppKey, appKey);
					}
			
				} else {
					if (MIUICheckUtil.isMIUI()) {
						PushLog.e(TAG, "用户没有在AndroidManifest中填写小米push的appKey和appId");
					}
				}
            }else{
            	if(SysUtil.isDebug()){
            		PushLog.d(TAG, "非MIUI手机，不注册小米push");
            	}
            }

			if (isSupportGoogleService(context)) {
			}
			
			 // hasHwPushModule assigns hwPusManager as a side effect, which the next line depends
			 // on.
			 if (EMUICheckUtil.isEMUI() && hasHwPushModule()) {
	               	if (hwPusManager != null && hwPusManager.isSupportHWPush()) {
						hwTokenReceiver = new HWBroadcastReceiver();
						hwMsgReceiver = new HWBroadcastReceiver();
						// Both local-broadcast receivers are registered before hwPusManager.init
						// runs, so they are already in place for any token or message broadcast
						// that follows.
						LocalBroadcastManager.getInstance(context).registerReceiver(hwTokenReceiver,
								new IntentFilter("com.alibaba.hwpush.action_token"));
						LocalBroadcastManager.getInstance(context).registerReceiver(hwMsgReceiver,
								new IntentFilter("com.alibaba.hwpush.action_msg"));
	    				PushLog.i(TAG, "华为手机，注册华为Push");
	                	hwPusManager.init(context);
	                }
            }

			setNoticeAppIcon(appIcon);

			// On success the service is started with login, passing this anonymous listener's
			// class name. On failure the app's listener hears onServiceStatus(false).
			VConnManager.getInstance().init(context, appKey, new ChannelConnectionListener() {
				@Override
				public void channelConnectSuccess() {
					ServiceChooseHelper.startServiceWithLogin(context, getClass().getName());
				}

				@Override
				public void channelConnectFails() {
					if (pushListener != null) {
						pushListener.onServiceStatus(false);
					}
				}

			}, new AppInstallListener() {
				@Override
				public void removeApp(Context context, String packageName) {
				}

				// After the app is replaced, the cached client id is blanked so the next
				// getClientId fetches a fresh one from the service.
				@Override
				public void replaceApp(Context context, String packageName) {
					// 替换应用安装后，将之前的clientId存储为空
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
					editor.putString("push_client_id_key_" + XPushManager.appKey, "");
					editor.commit();
				}
			});

			TCMListenerManager.getInstance().setTcmListener(pushListener);
			initNotificationTitle();
			// Set last, so if any step above throws, a later init call runs the whole sequence
			// again.
			inited = true;

		}
	}
	
	
	
	/**
     * 停止 push service
     *
     */
    public void recycle(){
    	// Stops the service and drops the HW push receivers. The static appKey is left in place.
    	if(inited){
    	  ServiceChooseHelper.stopService(SysUtil.sApp);
    	  if (hwTokenReceiver != null) {
    		  LocalBroadcastManager.getInstance(SysUtil.sApp).unregisterReceiver(hwTokenReceiver);
    		  hwTokenReceiver = null;
    	  }
    	  if (hwMsgReceiver != null) {
    		  LocalBroadcastManager.getInstance(SysUtil.sApp).unregisterReceiver(hwMsgReceiver);
    		  hwMsgReceiver = null;
    	  }
    	  inited=false;
    	}
    }

	/**
	 * Sends the flag in bool1 to the setAppStauts command. Only when the reply is a success
	 * carrying true does it re-run service selection.
	 */
	private TCMResult<Boolean> enablePush(boolean enabled) {
		checkContext();
		throwIfOnMainThread();

		TCMResult<Boolean> result = emptyBooleanResult;
		if (TextUtils.isEmpty(appKey)) {
			result = new TCMResult<Boolean>();
			result.setCode(98);
			return result;
		}

		CallTcmsParam param = new CallTcmsParam(appKey);
		param.bool1 = enabled;

		String data = param.toString();
		ResultMessage resultMsg = callPushService(data, "xpushnative://xpush/setAppStauts");
		if (resultMsg != null) {
			String r = resultMsg.getResult();
			if (!TextUtils.isEmpty(r)) {
				TCMResultParser<Boolean> parser = new TCMResultParser<Boolean>() {

					@Override
					protected Boolean convertData(Object t) {
						return t != null ? Boolean.parseBoolean(t.toString()) : null;
					}

				};
				result = parser.unPackData(r);
				if (result == null) {
					result = emptyBooleanResult;
				}
				Context context = SysUtil.sApp;
				// if the setAppStatus success, change the push service
				if (result.isSuccess() && result.getData()) {
					String myPkgName = context.getPackageName();
					if (enabled) {
						// Selection runs before and after enabling this client. If the choice
						// moves to this app, the old app's service is stopped and this one
						// started. For example, with old "A" and new own package, A is stopped and
						// the own package started.
						String oldPkgName = ServiceChooseHelper.chooseService(context, true).appname;
						SDKHelper.enableClient(context);
						String newPkgName = ServiceChooseHelper.chooseService(context, true).appname;
						if (!oldPkgName.equals(newPkgName)) {
							if (newPkgName.equals(myPkgName)) {// 新选出的service是自已
								ServiceChooseHelper.stopService(context, oldPkgName);
								ServiceChooseHelper.startService(context, newPkgName);
							}
						}
					} else {
						// On disable, a switch is made only if this app was the chosen host
						// before. Its service is stopped and the newly chosen app's is started.
						String oldPkgName = ServiceChooseHelper.chooseService(context, true).appname;
						SDKHelper.disableClient(context);
						String newPkgName = ServiceChooseHelper.chooseService(context, true).appname;
						if (!oldPkgName.equals(newPkgName)) {
							if (oldPkgName.equals(myPkgName)) {// 自身service原来是开启状态
								ServiceChooseHelper.stopService(context, oldPkgName);
								ServiceChooseHelper.startService(context, newPkgName);
							}
						}
					}
				}
			}
		}

		return result;
	}

	@Override
	public TCMResult<Boolean> unsetTag(String tag) {
		checkContext();
		throwIfOnMainThread();

		TCMResult<Boolean> result = emptyBooleanResult;
        if (TextUtils.isEmpty(appKey)) {
            result = new TCMResult<Boolean>();
            result.setCode(98);

            return result;
        }

		CallTcmsParam param = new CallTcmsParam(appKey);
		param.str1 = tag;

		String data = param.toString();
		ResultMessage resultMsg = callPushService(data, "xpushnative://xpush/unsetTag");
        if (resultMsg != null) {
            String r = resultMsg.getResult();
            if (!TextUtils.isEmpty(r)) {
                TCMResultParser<Boolean> parser = new TCMResultParser<Boolean>() {

                    @Override
                    protected Boolean convertData(Object t) {
                        return t != null ? Boolean.parseBoolean(t.toString()) : null;
                    }

                };

                result = parser.unPackData(r);
                if (result == null) {
                    result = emptyBooleanResult;
                }
            }
        }

		return result;
	}

	/**
     * unreg clientId
     * @return
     */
    TCMResult<Boolean> unRegClientId() {
        return unRegClientId(appKey);
    }


    /**
     * The guard checks the static appKey, but the payload sent is the given appKey as raw text,
     * not a CallTcmsParam string.
     */
    TCMResult<Boolean> unRegClientId(String appKey) {
        PushLog.i(TAG,"unRegClientId for:"+appKey);
        checkContext();
        throwIfOnMainThread();
        TCMResult<Boolean> result = emptyBooleanResult;
        if (TextUtils.isEmpty(XPushManager.appKey)) {
            result = new TCMResult<Boolean>();
            result.setCode(98);
            return result;
        }

        String data = appKey;
        ResultMessage resultMsg = callPushService(data, "xpushnative://xpush/unregClientId");
        if (resultMsg != null) {
            String r = resultMsg.getResult();
            if (!TextUtils.isEmpty(r)) {
                TCMResultParser<Boolean> parser = new TCMResultParser<Boolean>() {

                    @Override
                    protected Boolean convertData(Object t) {
                        return t != null ? Boolean.parseBoolean(t.toString()) : null;
                    }

                };

                result = parser.unPackData(r);
                if (result == null) {
                    result = emptyBooleanResult;
                }
            }
        }

        return result;
    }

	/**
	 * Readers for the fields of a received push message Intent.
	 */

	@Override
	public String getMessageType(Intent intent) {
		// getStringExtra returns null when the extra is absent. getMessageId below defaults to 0.
		return intent.getStringExtra("xpush_type");
	}

	public long getMessageId(Intent intent) {
		return intent.getLongExtra("xpush_msg_id", 0L);
	}

	@Override
	public String getMessage(Intent intent) {
		return intent.getStringExtra("xpush_data");
	}

    @Override
    public String getMessageSign(Intent intent) {
        return intent.getStringExtra("xpush_msg_sign");
    }


	@Override
	public TCMResult<Boolean> enablePush() {
		return enablePush(true);
	}

	@Override
	public TCMResult<Boolean> disablePush() {

		return enablePush(false);
	}
	

	/**
	 * Acts only on a change from off to on, and then re-uploads the device tokens. The flag is not
	 * written back to the XPushConfigs preferences.
	 */
	public void enableXPush(){
		if(!pushEnable) {
			pushEnable = true;
			//Xpush 开启了，需要去更新绑定的设备token
			updateDeviceToken();
		}
	}
	
	/**
	 * Acts only on a change from on to off, and then uploads tokens blanked by unbindDeviceToken.
	 */
	public void disableXPush(){
		if(pushEnable) {
			pushEnable = false;
			//Xpush 关闭了，需要去解绑绑定的设备token
			unbindDeviceToken();
		}
	}
	

	@Override
	public void setNoticeAppIcon(int appIcon) {
		NotificationAppConfig.appIcon = appIcon;
	}

	@Override
	public void setNoticeSound(int appNoticeSound) {
		NotificationAppConfig.appNoticeSound = appNoticeSound;
	}

	/**
	 * A background thread without a looper has a null myLooper, so it passes this check.
	 */
	private void throwIfOnMainThread() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("TCMSManager must be invoked not in the main thread.");
		}
	}

	/**
	 * 需要和服务器做一次交互，成功后，采用服务器的时间 如不成功，采用本地时间
	 */
	@Override
	public long getServiceTime() {
		// Besides the fallbacks in the Javadoc, a server value of zero or less is ignored and the
		// local time is kept.
		throwIfOnMainThread();

		long result = System.currentTimeMillis();
		ResultMessage resultMessage = callPushService(null, "xpushnative://xpush/getServiceTime");
		if (resultMessage != null) {
			String tcmsResult = resultMessage.getResult();
			if (!TextUtils.isEmpty(tcmsResult)) {
				TCMResultParser<Long> parser = new TCMResultParser<Long>() {

					@Override
					protected Long convertData(Object t) {
						return t != null ? Long.parseLong(t.toString()) : null;
					}

				};
				TCMResult<Long> tcmResult = parser.unPackData(tcmsResult);
				if (tcmResult == null) {
					tcmResult = new TCMResult<Long>();
				}

				if (tcmResult.isSuccess()) {
					long t = tcmResult.getData();
					if (t > 0) {
						result = t;
					}
				}

			}
		}

		return result;
	}

	/**
	 * Posted to the thread pool so callers may invoke it from the main thread. The port is sent as
	 * its decimal text.
	 */
	public void setDebug(final int port) {
		WXThreadPoolMgr.getInstance().post(new Runnable() {

			@Override
			public void run() {
				callPushService(port + "", "xpushnative://xpush/setDebug");
			}

		});
	}

	/**
	 * The environment is sent as its ordinal on a pool thread.
	 */
	public void switchEnv(TcmsEnvType targetEnv) {
		final int envIndex = targetEnv.ordinal();
		WXThreadPoolMgr.getInstance().post(new Runnable() {

			@Override
			public void run() {
				callPushService(envIndex + "", "xpushnative://xpush/switchEnv");
			}

		});

        //切换环境时清除默认SharedPreferences中保存的cid等信息
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SysUtil.sApp).edit();
		// Runs immediately, before the posted call, and removes every key in the default
		// preferences: cached client ids for all appKeys and "TCMS_ENV". After this, getCurrentEnv
		// reads index 0 until that key is written again.
		editor.clear();
		editor.commit();
	}

	public void uploadLogFile() {
		WXThreadPoolMgr.getInstance().post(new Runnable() {

			@Override
			public void run() {
				// Posted to the pool with an empty payload, so it can be called from any thread.
				callPushService("", "xpushnative://xpush/fileLogUpload");
			}

		});
	}

	/**
	 * Every commitEvent call attaches it as "log_extra". It grows with each addExtraInfo, and this
	 * class has no method that clears it.
	 */
	public static StringBuffer extraInfo;

	/**
	 * Each entry is followed by ';'. For example, adding "a" and then "b" gives "a;b;".
	 */
	public static synchronized void addExtraInfo(String newInfo) {
		if (extraInfo == null) {
			extraInfo = new StringBuffer();
		}
		extraInfo.append(newInfo).append(";");
	}

	/**
	 * Builds an Intent for TCMSService in the app chosen by ServiceChooseHelper and starts it.
	 * Null page or arg values are sent as "". Keys and values in keyVal are cast to String, so any
	 * other type throws ClassCastException.
	 */
	public void commitEvent(int logType, String eventId, String page, String arg1, String arg2, String arg3, Properties keyVal, boolean isOnlineReport, String appKey) {
		throwIfOnMainThread();

		Intent intent = new Intent();
		intent.putExtra("command", "xpushnative://xpush/userTrackEvent?null");
		intent.putExtra("log_type", logType);
		intent.putExtra("log_event_id", eventId);
		intent.putExtra("log_page", page == null ? "" : page);
		intent.putExtra("log_arg1", arg1 == null ? "" : arg1);
		intent.putExtra("log_arg2", arg2 == null ? "" : arg2);
		intent.putExtra("log_arg3", arg3 == null ? "" : arg3);
		if(!TextUtils.isEmpty(appKey)){
			intent.putExtra("log_appkey", appKey);
		}

		intent.putExtra("log_with_report", isOnlineReport);
		if (!TextUtils.isEmpty(extraInfo)) {
			intent.putExtra("log_extra", extraInfo.toString());
		}

		if(!TextUtils.isEmpty(SysUtil.sSignature)){
			intent.putExtra("log_sig", SysUtil.sSignature);
		}
		if (keyVal != null && !keyVal.isEmpty()) {
			for (Map.Entry<Object, Object> obj : keyVal.entrySet()) {
				intent.putExtra((String) obj.getKey(), (String) obj.getValue());
			}
		}

		String appname = ServiceChooseHelper.chooseService(SysUtil.sApp, true).appname;
		intent.setComponent(new ComponentName(appname, TCMSService.class.getName()));
		SysUtil.startServiceSafely(intent);
		// send by intent
	}

	/**
	 * 主动回收 service
	 */
	public void stopService() {
		VConnManager.getInstance().stopService();
	}

	/**
	 * 调用startService
	 */
	public void startService() {
		VConnManager.getInstance().startService();
	}

	/**
	 * 获取当前使用的是哪套环境
	 * 
	 * @return
	 */
	public TcmsEnvType getCurrentEnv() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SysUtil.sApp);
		int envIndex = preferences.getInt("TCMS_ENV", 0);
		// A stored index at or beyond the number of TcmsEnvType constants falls back to ONLINE.
		return envIndex >= TcmsEnvType.values().length ? TcmsEnvType.ONLINE : TcmsEnvType.values()[envIndex];
	}

	/**
	 * 检查并注册 service，然后重新选择 service.
	 * 
	 * @param context
	 */
	public void trunXPushOn(Context context, String appKey) {
		// Registration happens before the forced reselection, so the reselection can take the
		// registered service into account.
		ServiceChooseHelper.checkServiceAndReg(context, appKey);
		ServiceChooseHelper.chooseService(context, true);
	}

	public void turnXPushOff(Context context) {
		ServiceChooseHelper.exitService(context);
	}

	@Override
	public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
		// Prints only when the first argument is exactly "XPushManager".
		if (args != null && args.length >= 1) {
			if (TAG.equals(args[0])) {
				writer.println(TAG + " Info:");
				writer.println(" appKey:" + appKey);
				writer.println(" did:" + getDeviceId());
				writer.println(" AppCid:" + PreferenceManager.getDefaultSharedPreferences(SysUtil.sApp).getString("push_client_id_key_" + appKey, ""));
			}
		}
	}

	/**
	 * Uses only the cached client id from preferences and never asks the service for one, so
	 * nothing is uploaded until getClientId has stored a cid.
	 */
	public void updateDeviceToken() {
		if (!pushEnable) {
			PushLog.d(TAG, "pushEnable is false!");
			return;
		}

		final String clientId = getClientId(appKey);

		if (TextUtils.isEmpty(clientId)) {
			PushLog.d(TAG, "clientId is empty!");
			return;
		}

		WXThreadPoolMgr.getInstance().post(new Runnable() {

			@Override
			public void run() {
				DeviceToken[] devTokens;
				List<DeviceToken> devTokenList = new ArrayList<DeviceToken>();

				// The XPush token is added first. Its value is the same cached client id.
				DeviceToken xToken = getXPushToken();
				devTokenList.add(xToken);

				if (MIUICheckUtil.isMIUI() && hasMiPushModule()) {
					DeviceToken dToken = getMiPushToken();
					// 通知权限关闭或小米push关闭时，上报空token
					if (SysUtil.isNotificationEnabled() && xmPushEnable) {
						devTokenList.add(dToken);
					} else {
						dToken.setValue("");
						devTokenList.add(dToken);
					}

				}
           

				if (EMUICheckUtil.isEMUI() && hasHwPushModule()) {
					DeviceToken hwToken = getHWPushToken();
					// 通知权限关闭或华为push关闭时，上报空token
					if (SysUtil.isNotificationEnabled() && hwPushEnable) {
						devTokenList.add(hwToken);
					} else {
						hwToken.setValue("");
						devTokenList.add(hwToken);
					}
				}

				// 缓传，cid + device token
				String deviceTokenstr = clientId;
				for (DeviceToken devToken : devTokenList) {
					deviceTokenstr += devToken.getValue();
				}
				// Checking and adding under one lock ensures only one of two identical concurrent
				// runs goes on to upload.
				synchronized (updateDeviceTokenCache) {
					if (updateDeviceTokenCache.contains(deviceTokenstr)) {
						PushLog.d(TAG, "tokens are updating!");
						return;
					} else {
						updateDeviceTokenCache.add(deviceTokenstr);
					}
				}

				devTokens = new DeviceToken[devTokenList.size()];
				int resultCode = updateDeviceToken(clientId, devTokenList.toArray(devTokens));
				// The key is removed whatever the result, so a later identical call uploads again.
				updateDeviceTokenCache.remove(deviceTokenstr);
				if (resultCode != 0) {
					PushLog.w(TAG, "updateDeviceToken failed,retCode: " + resultCode);
					AppMonitorWrapper.alarmCommitFail("XPUSH", "XPUSH_UDTOKEN", "" + resultCode, "updateDeviceToken failed!");
				} else {
					PushLog.d(TAG, "updateDeviceToken success,retCode: " + resultCode);
					AppMonitorWrapper.alarmCommitSuccess("XPUSH", "XPUSH_UDTOKEN");
				}

			}
		});

	}

	/**
	 * Uploads tokens with blanked values for the disabled channels. It does nothing when no client
	 * id is cached.
	 */
	private void unbindDeviceToken() {
		final String clientId = getClientId(appKey);
		if (TextUtils.isEmpty(clientId)) {
			return;
		}
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

			@Override
			public void run() {

				List<DeviceToken> devTokenList = new ArrayList<DeviceToken>();

				DeviceToken xToken = getXPushToken();

				// Because && binds tighter than ||, a blank MiPush token is added when running on
				// MIUI with MiPush off, or whenever the master switch is off. The HW push check
				// below follows the same pattern.
				if (MIUICheckUtil.isMIUI() && !xmPushEnable  || !pushEnable) {
					DeviceToken dToken = getMiPushToken();
					dToken.setValue("");
					devTokenList.add(dToken);
				}

				
				if (EMUICheckUtil.isEMUI() && !hwPushEnable ||!pushEnable) {
					DeviceToken hToken = getHWPushToken();
					hToken.setValue("");
					devTokenList.add(hToken);
				}

				// The XPush token keeps the cid unless the master switch is off, and it is
				// appended after the plugin tokens.
				if (!pushEnable) {
					xToken.setValue("");
				}
				DeviceToken devTokens[] = null;
				devTokenList.add(xToken);
				devTokens = new DeviceToken[devTokenList.size()];

				updateDeviceToken(clientId, devTokenList.toArray(devTokens));

			}
		});
	}

	/**
	 * 更新设备的token信息
	 *
	 * @param clientId
	 * @return 服务端返回的结果码，0 为成功；参数无效时返回 901
	 */
	private int updateDeviceToken(String clientId, DeviceToken... tokens) {
		throwIfOnMainThread();
		PushLog.d(TAG, "clientId:" + clientId + ", DeviceToken:" + Arrays.toString(tokens));
		int resultCode = 901;
		if (TextUtils.isEmpty(clientId) || tokens == null || tokens.length == 0) {
			return resultCode;
		}

		TCMResult<String> result = emptyStringResult;
		PushLog.d(TAG, "updateDeviceToken size:" + tokens.length);

		CallTcmsParam param = new CallTcmsParam(appKey);
		param.str1 = clientId;

		ArrayList<DeviceToken> deviceTokenList = new ArrayList<DeviceToken>(tokens.length);
		for (DeviceToken token : tokens) {
			deviceTokenList.add(token);
		}

		param.tokens = deviceTokenList;

		String data = param.toString();
		ResultMessage resultMessage = callPushService(data, "xpushnative://xpush/updateDeviceToken");
		TCMResultParser<String> parser = new TCMResultParser<String>() {

			@Override
			protected String convertData(Object t) {
				return t != null ? t.toString() : null;
			}

		};
		if (resultMessage == null) {
			resultCode = result.getCode();
		} else {
			String ret = resultMessage.getResult();
			result = parser.unPackData(ret);
			if (result == null) {
				result = emptyStringResult;
			}
			resultCode = result.getCode();
		}

		return resultCode;
	}

	/**
	 * xiaomi push token
	 *
	 * @return
	 */
	private DeviceToken getMiPushToken() {
		DeviceToken dToken = new DeviceToken();
		if (!hasMiPushModule()) {
			return dToken;
		}
		String regId = IMPrefsTools.getPreferences(SysUtil.sApp, "push_sp").getString("miPush_regId_key_" + appKey, "");
		if (TextUtils.isEmpty(regId) && 1 == SysUtil.sAPPID) {
			regId = IMPrefsTools.getPreferences(SysUtil.sApp, "MIPUSH").getString("id", "");
		}
		dToken.setCert("production");
		dToken.setType(2);
		dToken.setValue(regId);
		return dToken;
	}

    /**
     * Wraps the cached client id, which may be "", as a type 6 "production" token.
     */
    public DeviceToken getXPushToken() {
        String clientId = getClientId(appKey);
        DeviceToken xToken = new DeviceToken();
        xToken.setCert("production");
        xToken.setType(6);
        xToken.setValue(clientId);
        return xToken;
    }

	/**
     * huaweiPush token
     * @return
     */
    public DeviceToken getHWPushToken() {
        DeviceToken hwToken = new DeviceToken();
        if (!hasHwPushModule()) {
            return hwToken;
        }
        String hwToken_str = IMPrefsTools.getPreferences(SysUtil.sApp, "push_sp").getString("push_token_key_" +appKey, "");
        if (TextUtils.isEmpty(hwToken_str) && 1 == SysUtil.sAPPID) {
            hwToken_str = IMPrefsTools.getPreferences(SysUtil.sApp, "HWPUSH").getString("id", "");
        }
    
        hwToken.setValue(hwToken_str);
        hwToken.setType(3);
        return hwToken;
    }

	/**
	 * Returns a type 4 token with no value or cert.
	 */
	public DeviceToken getGCMToken() {
		DeviceToken dToken = new DeviceToken();
		dToken.setType(4);
		return dToken;
	}

	/**
	 * Reads only the preference cache and makes no service call, so unlike getClientId() it has no
	 * main-thread check.
	 */
	public String getClientId(String appKey) {
		return PreferenceManager.getDefaultSharedPreferences(SysUtil.sApp).getString("push_client_id_key_" + appKey, "");
	}

	/**
	 * Filled either by initMiPushParam(key, id) or, while still empty, from the app's meta-data
	 * during init.
	 */
	private String miPushAppId;
	private String miPushAppKey;

	private void initMiPushParam() {
		if (TextUtils.isEmpty(miPushAppId)) { // 如果用户没设置小米里面的参数，就默认从应用的meta-data中读取
			miPushAppId = SysUtil.readMetaDataFromApplication("miPushAppId");
		}
		if (TextUtils.isEmpty(miPushAppKey)) {
			miPushAppKey = SysUtil.readMetaDataFromApplication("miPushAppKey");
		}
	}

	/**
	 * Takes the key before the id. Because init reads these fields only once, they affect MiPush
	 * registration only if set before init.
	 */
	public void initMiPushParam(String miPushAppKey, String miPushAppId) {
		this.miPushAppId = miPushAppId;
		this.miPushAppKey = miPushAppKey;
	}

	private boolean isSupportGoogleService(Context context) {
		return true;
	}

	/**
	 * Retries the label lookup if the constructor failed, then sends the app name and appKey to
	 * TCMSService with the "set_app_name" action. Any exception is logged rather than thrown.
	 */
	private void initNotificationTitle() {

		try {
			if (TextUtils.isEmpty(appName)) {
				appName = SysUtil.sApp.getPackageManager().getPackageInfo(SysUtil.sApp.getPackageName(), 0).applicationInfo.loadLabel(SysUtil.sApp.getPackageManager()).toString();
			}

			ComponentName componentName = new ComponentName(SysUtil.sApp, TCMSService.class.getName());
			Intent intent = new Intent();
			intent.setComponent(componentName);
			intent.setAction("set_app_name");
			intent.putExtra("AppName", appName);
			intent.putExtra("AppKey", appKey);
			SysUtil.startServiceSafely(intent);
		} catch (Exception e) {
			PushLog.e(TAG, e.getCause());
		}
	}

	/**
	 * 设置是否需要角标
	 * 
	 * @params isNeedShortcutBadger boolean, 是否需要角标
	 */
	public void setNeedShortcutBadger(boolean isNeedShortcutBadger) {
		// Unlike the other notification settings, this Intent carries no action and has no
		// sInetMode check.
		ComponentName componentName = new ComponentName(SysUtil.sApp, TCMSService.class.getName());
		Intent intent = new Intent();
		intent.setComponent(componentName);
		intent.putExtra("AppKey", appKey);
		intent.putExtra("NeedShortcutBadger", isNeedShortcutBadger);
		SysUtil.startServiceSafely(intent);
	}

	public void initNotificationConfigs(int smallIconId, int soundId) {
		// Runs only when bit 0 of SysUtil.sInetMode is set and appKey is non-empty. Otherwise even
		// the fields read by getSmallIconId and getSoundId stay unchanged.
		if ((SysUtil.sInetMode & 1) != 0 && !TextUtils.isEmpty(appKey)) {

			this.smallIconId = smallIconId;
			this.soundId = soundId;

			ComponentName componentName = new ComponentName(SysUtil.sApp, TCMSService.class.getName());
			Intent intent = new Intent();
			intent.setComponent(componentName);
			intent.setAction("init_notification");
			intent.putExtra("AppKey", appKey);
			intent.putExtra("SmallIconId", smallIconId);
			intent.putExtra("SoundId", soundId);
			SysUtil.startServiceSafely(intent);
		}
	}

	/**
	 * Same as the id variant, but sends a sound URI and leaves the stored soundId unchanged.
	 */
	public void initNotificationConfigs(int smallIconId, String soundUri) {
		if ((SysUtil.sInetMode & 1) != 0 && !TextUtils.isEmpty(appKey)) {

			this.smallIconId = smallIconId;
			ComponentName componentName = new ComponentName(SysUtil.sApp, TCMSService.class.getName());
			Intent intent = new Intent();
			intent.setComponent(componentName);
			intent.setAction("init_notification");
			intent.putExtra("AppKey", appKey);
			intent.putExtra("SmallIconId", smallIconId);
			intent.putExtra("SoundUri", soundUri);
			SysUtil.startServiceSafely(intent);
		}
	}

	public void needSound(boolean needSound) {
		// Besides sending the sound flag, on MIUI it switches the MiPush channel through
		// disableXMPush or enableXMPush, which upload the changed tokens.
		if ((SysUtil.sInetMode & 1) != 0) {		
			/**
			 * needSound 为false的时候，取消订阅小米push，为true时重新开启
			 */
			if(!needSound){
				if(MIUICheckUtil.isMIUI()) {
					disableXMPush();
				}
			}else{
				if(MIUICheckUtil.isMIUI()) {
					enableXMPush();
				}
			} 
			
			ComponentName componentName = new ComponentName(SysUtil.sApp, TCMSService.class.getName());
			Intent intent = new Intent();
			intent.setComponent(componentName);
			intent.setAction("init_notification_sound");
			intent.putExtra("AppKey", appKey);
			intent.putExtra("NeedSound", needSound);
			SysUtil.startServiceSafely(intent);
		}
	}

	/**
	 * 是否需要震动
	 * 
	 * @param needVibrate
	 */
	public void needVibrate(boolean needVibrate) {
		// Sent only when bit 0 of SysUtil.sInetMode is set. Otherwise the call has no effect.
		if ((SysUtil.sInetMode & 1) != 0) {
			ComponentName componentName = new ComponentName(SysUtil.sApp, TCMSService.class.getName());
			Intent intent = new Intent();
			intent.setComponent(componentName);
			intent.setAction("init_notification_vibrate");
			intent.putExtra("AppKey", appKey);
			intent.putExtra("NeedVibrate", needVibrate);
			SysUtil.startServiceSafely(intent);
		}
	}

	/**
	 * 设置勿扰时间
	 * 
	 * @param startHour
	 *            开始时间-时
	 * @param startMin
	 *            开始时间-分
	 * @param endHour
	 *            结束时间-时
	 * @param endMin
	 *            结束时间-分
	 */
	public void setNotDisturbTime(int startHour, int startMin, int endHour, int endMin) {
		// The hours and minutes are passed through without any range check. Like the other
		// notification settings, nothing is sent unless bit 0 of sInetMode is set.
		if ((SysUtil.sInetMode & 1) != 0) {
			ComponentName componentName = new ComponentName(SysUtil.sApp, TCMSService.class.getName());
			Intent intent = new Intent();
			intent.setComponent(componentName);
			intent.setAction("init_notification_not_disturb");
			intent.putExtra("AppKey", appKey);
			intent.putExtra("StartHour", startHour);
			intent.putExtra("StartMin", startMin);
			intent.putExtra("EndHour", endHour);
			intent.putExtra("EndMin", endMin);
			SysUtil.startServiceSafely(intent);
		}

	}

	public int getSmallIconId() {
		return smallIconId;
	}

	public int getSoundId() {
		return soundId;
	}

	public String getAppName() {
		return appName;
	}

	/**
	 * Reassigned from the plugin factory on every hasHwPushModule call.
	 */
	private IHuaweiPushManager hwPusManager;

    /**
     * Returns true only when a factory exists and it produced a manager, and it stores that
     * manager in hwPusManager.
     */
    private boolean hasHwPushModule() {
        IHuaweiPushPluginFactory factory = HWPushPluginFactoryManager.getInstance().getPluginFactory();
        if (factory != null) {
            hwPusManager = factory.createHuaweiPushManager();
            if (hwPusManager != null) {
                return true;
            }
        }
        return false;
    }


	private IMiPushManager miPushManager;

	/**
	 * Same pattern as hasHwPushModule, storing the manager in miPushManager.
	 */
	private boolean hasMiPushModule() {
		IMiPushPluginFactory factory = MiPushPluginFactoryManager.getInstance().getPluginFactory();
		if (factory != null) {
			miPushManager = factory.createMiPushManager();
			if (miPushManager != null) {
				return true;
			}
		}
		return false;
	}

	/**
     * 关闭华为 Push
     */
    public void disableHWPush() {
        // Acts only when HW push was on, then uploads tokens with the HW push token blanked.
        if(hwPushEnable) {
            hwPushEnable = false;
            //华为 Push 关闭了，需要去解绑绑定的设备token
            unbindDeviceToken();
        }
    }

    /**
     * 开启华为 Push
     */
    public void enableHWPush() {
        // Also forces the master switch on, so updateDeviceToken does not return early before
        // uploading the HW push token. enableXMPush does the same.
        if(!hwPushEnable){
			pushEnable = true;
            hwPushEnable = true;
            //华为Push 开启了，需要去更新绑定的设备token
            updateDeviceToken();
        }
    }

	/**
	 * Acts only on a change from on to off, and then uploads tokens with the MiPush token blanked.
	 */
	public void disableXMPush(){
		if (xmPushEnable) {
			xmPushEnable = false;
			unbindDeviceToken();
		}

	}

	public void enableXMPush(){
		if (!xmPushEnable) {
			pushEnable = true;
			xmPushEnable = true;
			updateDeviceToken();
		}

	}

	/**
	 * Null until hasMiPushModule has run with a factory available, and the same holds for the HW
	 * push getter below.
	 */
	public IMiPushManager getMiPushManager() {
		return miPushManager;
	}

	public IHuaweiPushManager getHwPusManager() {
		return hwPusManager;
	}
}
