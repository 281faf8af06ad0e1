/*
 * Exposes a native push client to Java: each java_ method, and updateDevicetokenV2Wrapper, calls
 * the native method of the same base name inside a try/catch on Throwable, logs through PushLog
 * and returns a default instead of throwing. The int and long wrappers return 0 on failure except
 * updateDevicetokenV2Wrapper, which returns -1001; the void wrappers just log. start, init,
 * register, getClientIdV1 and getClientIdV2 get one retry after a one-second sleep. Each instance
 * calls native init from its constructor and uninit from finalize, and the class initializer runs
 * CallJNI.init before the shared sPush instance is built.
 */
package com.alibaba.tcms.service;

import android.util.Log;

import com.alibaba.tcms.DeviceToken;
import com.alibaba.tcms.utils.PushLog;
import com.alibaba.wxlib.jnilib.CallJNI;

import java.util.List;
import java.util.Map;

public class TCMPush {
	private static final String TAG = "TCMPush";
	static {
		// Static initializers run in textual order, so this runs before sPush below is constructed
		// and reaches native init through java_init.
		CallJNI.init();
		Log.i("SdkInfo", "TCMS gitCommit:" + "6fac0f5321fa48fb90cb37f274e75c2e63495eca");
		Log.i("SdkInfo", "TCMS gitBranch:" + "dev-wx-upgrade-cloudmessage-20170901");
	}
	
	private int nTCMPush = 0;
	
	public final static int TCM_STATUS_OFFLINE = 0;    //未连接
	public final static int TCM_STATUS_ONLINE = 1;     //已连接
	public final static int TCM_STATUS_LOGINING = 2;   //登陆中
	public final static int TCM_STATUS_FORCEDISCONNECT = 3;	//强制覆盖下线

	/**
	 * Built eagerly when the class initializes; the constructor stays public, so any further
	 * instance also calls native init, and later uninit when it is finalized.
	 */
	private static TCMPush sPush = new TCMPush();
	public static TCMPush getInstance() {
		return sPush;
	}
    
	/**
	 * If init throws twice, java_init only logs, so the object is still created and the caller
	 * gets no sign of the failure.
	 */
	public TCMPush() {
		java_init();
	}

    @Override
    protected void finalize() {
    	// Runs only when the collector reclaims the instance, at no set time; sPush is held by a
    	// static field, so its uninit does not run while the class stays loaded.
    	java_uninit();
    }
    
    // wrapper func
    public void java_start(final String appkey, final String appSecret, final String deviceId, final String userId, final String app_version, final String sid) {
		// On any Throwable, sleeps one second on the caller's thread and calls start once more; if
		// that fails too, only the first attempt's message is logged and the call returns
		// normally.
		try {
			start(appkey, appSecret, deviceId, userId, app_version, sid);
		} catch (Throwable e) {
			// 重试一次
			try {
				Thread.sleep(1000 * 1);
				start(appkey, appSecret, deviceId, userId, app_version, sid);
			} catch (Throwable e2) {
				PushLog.e(TAG, "start error e=" + e.getMessage());
			}
		}
    }
    
    public void java_stop() {
		try {
			stop();
		} catch (Throwable e) {
			PushLog.e(TAG, "stop error e=" + e.getMessage());
		}
    }

    public void java_init() {
		try {
			init();
		} catch (Throwable e) {
			PushLog.e(TAG, "init error e=" + e.getMessage());
			
			// 重试一次
			try {
				// Unlike java_start, both the first and the second failure are logged here.
				Thread.sleep(1000 * 1);
				init();
			} catch (Throwable e2) {
				PushLog.e(TAG, "init error again, e=" + e2.getMessage());
			}
		}
    }

	public void java_uninit() {
		try {
			uninit();
		} catch (Throwable e) {
			PushLog.e(TAG, "uninit error e=" + e.getMessage());
		}
	}
    
	public int java_register(final Map<String, String> attributes,
			final String sid, final StringBuffer outSeq,
			final StringBuffer outClientId) {
		// Stays 0 when both attempts throw, so a 0 result can come either from native register or
		// from a caught failure.
		int ret = 0;
		try {
			ret = register(attributes, sid, outSeq, outClientId);
		} catch (Throwable e) {
			// 重试一次
			try {
				// The retry reuses outSeq and outClientId without clearing them, so anything
				// appended before the first throw is still in them.
				Thread.sleep(1000 * 1);
				ret = register(attributes, sid, outSeq, outClientId);
			} catch (Throwable e2) {
				PushLog.e(TAG, "register error e=" + e.getMessage());
			}
		}
		return ret;
	}
	
	/**
	 * No retry here, unlike java_register; a throw simply yields 0.
	 */
	public int java_auth(final Map<String, String> attributes, final String appKey, final String alias, final String plaintext) {
		int ret = 0;
		try {
			ret = auth(attributes, appKey, alias, plaintext);
		} catch (Throwable e) {
			PushLog.e(TAG, "auth error e=" + e.getMessage());
		}
		return ret;
	}
    
	/**
	 * Returns 0 on failure, the same value as TCM_STATUS_OFFLINE, so a failed native call reads as
	 * offline.
	 */
	public int java_getTcmsStatus() {
		int ret = 0;
		try {
			ret = getTcmsStatus();
		} catch (Throwable e) {
			PushLog.e(TAG, "getTcmsStatus error e=" + e.getMessage());
		}
		return ret;
	}

	public int java_getXpushStatus() {
		int ret = 0;
		try {
			ret = getXpushStatus();
		} catch (Throwable e) {
			PushLog.e(TAG, "getXpushStatus error e=" + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Unlike the V1 and V2 variants, this one gets no retry.
	 */
	public int java_getClientId(final String appkey, final String type, final StringBuffer outClientId) {
		int ret = 0;
		try {
			ret = getClientId(appkey, type, outClientId);
		} catch (Throwable e) {
			PushLog.e(TAG, "java_getClientId error e=" + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Same retry pattern as java_register; when both attempts fail, both messages are logged, the
	 * second attempt's first.
	 */
	public int java_getClientIdV1(final String appkey, final String uid2, final Map<Integer, String> attributes, final StringBuffer outClientId) {
		int ret = 0;
		try {
			ret = getClientIdV1(appkey, uid2, attributes, outClientId);
		} catch (Throwable e) {
			// 重试一次
			try {
				Thread.sleep(1000 * 1);
				ret = getClientIdV1(appkey, uid2, attributes, outClientId);
			} catch (Throwable e2) {
				PushLog.e(TAG, "getClientIdV1 error again, e=" + e2.getMessage());
				PushLog.e(TAG, "getClientIdV1 error e=" + e.getMessage());
			}
		}
		return ret;
	}

	public int java_getClientIdV2(final String appkey, final String uid2, final StringBuffer outClientId) 
	{
		int ret = 0;
		try {
			ret = getClientIdV2(appkey, uid2, outClientId);
		} catch (Throwable e) {
			PushLog.e(TAG, "getClientIdV2 error e=" + e.getMessage());
			// 重试一次
			try {
				Thread.sleep(1000 * 1);
				ret = getClientIdV2(appkey, uid2, outClientId);
			} catch (Throwable e2) {
				PushLog.e(TAG, "getClientIdV2 error again, e=" + e2.getMessage());
			}
		}
		return ret;
	}
	
	public int updateDevicetokenV2Wrapper(final String uid2, final List<DeviceToken> deviceTokens) {
		// Starts at -1001 rather than 0, so a throwing native call yields -1001 to the caller
		// instead of the 0 the other wrappers return.
		int ret = -1001;
		try {
			ret = updateDevicetokenV2(uid2, deviceTokens);
		} catch (Throwable e) {
			PushLog.e(TAG, "updateDevicetokenV2 error:" + e.getMessage());
		}
		return ret;
	}

	public int java_enableMsgPush(final String appkey, final int enabled) {
		int ret = 0;
		try {
			ret = enableMsgPush(appkey, enabled);
		} catch (Throwable e) {
			PushLog.e(TAG, "enableMsgPush error e=" + e.getMessage());
		}
		return ret;
	}

    public int java_unregClientId(final String sid) {
		int ret = 0;
		try {
			ret = unregClientId(sid);
		} catch (Throwable e) {
			PushLog.e(TAG, "unregClientId error e=" + e.getMessage());
		}
		return ret;
    }

    public int java_setTag(final String sid, final String tag) {
		int ret = 0;
		try {
			ret = setTag(sid, tag);
		} catch (Throwable e) {
			PushLog.e(TAG, "setTag error e=" + e.getMessage());
		}
		return ret;
    }

    public int java_unsetTag(final String sid, final String tag) {
		int ret = 0;
		try {
			ret = unsetTag(sid, tag);
		} catch (Throwable e) {
			PushLog.e(TAG, "unsetTag error e=" + e.getMessage());
		}
		return ret;
    }
    
    public void java_setListener(final ITCMPushListener listener) {
		try {
			setListener(listener);
		} catch (Throwable e) {
			PushLog.e(TAG, "setListener error e=" + e.getMessage());
		}
    }

    public int java_bindAlias(final String alias, final String sid) {
		int ret = 0;
		try {
			ret = bindAlias(alias, sid);
		} catch (Throwable e) {
			PushLog.e(TAG, "bindAlias error e=" + e.getMessage());
		}
		return ret;
	}

    public int java_unbindAlias(final String alias, final String sid) {
		int ret = 0;
		try {
			ret = unbindAlias(alias, sid);
		} catch (Throwable e) {
			PushLog.e(TAG, "unbindAlias error e=" + e.getMessage());
		}
		return ret;
	}

	public int java_report(final String msgId, final int result, final String cookie) {
		int ret = 0;
		try {
			ret = report(msgId, result, cookie);
		} catch (Throwable e) {
			PushLog.e(TAG, "report error e=" + e.getMessage());
		}
		return ret;
    }

	/**
	 * Void wrapper: a failure is only logged, so the caller cannot tell whether the interval was
	 * applied.
	 */
	public void java_setHeartbeatInterval(final String sid, final int interval, final boolean caller) {
		try {
			setHeartbeatInterval(sid, interval, caller);
		} catch (Throwable e) {
			PushLog.e(TAG, "setHeartbeatInterval error e=" + e.getMessage());
		}
	}

	public int java_getHeartRemainTime() {
		int ret = 0;
		try {
			ret = getHeartRemainTime();
		} catch (Throwable e) {
			PushLog.e(TAG, "getHeartRemainTime error e=" + e.getMessage());
		}
		return ret;
	}

	public int java_getHeartbeatInterval() {
		int ret = 0;
		try {
			ret = getHeartbeatInterval();
		} catch (Throwable e) {
			PushLog.e(TAG, "getHeartbeatInterval error e=" + e.getMessage());
		}
		return ret;
	}

    public void java_sendHeartbeat(final boolean bForce) {
		try {
			sendHeartbeat(bForce);
		} catch (Throwable e) {
			PushLog.e(TAG, "sendHeartbeat error e=" + e.getMessage());
		}
    }

	public void java_startMonitor(final String monitorTag) {
		try {
			startMonitor(monitorTag);
		} catch (Throwable e) {
			PushLog.e(TAG, "startMonitor error e=" + e.getMessage());
		}
	}

	public void java_stopMonitor() {
		try {
			stopMonitor();
		} catch (Throwable e) {
			PushLog.e(TAG, "stopMonitor error e=" + e.getMessage());
		}
	}
	
	/**
	 * Returns 0L when the native call throws.
	 */
	public long java_getServerTime() {
		long ret = 0;
		try {
			ret = getServerTime();
		} catch (Throwable e) {
			PushLog.e(TAG, "getServerTime error e=" + e.getMessage());
		}
		return ret;
	}

	public void java_setTcpDataNetworkType(final int networkType) {
		try {
			setTcpDataNetworkType(networkType);
		} catch (Throwable e) {
			PushLog.e(TAG, "setTcpDataNetworkType error e=" + e.getMessage());
		}
	}

	public void java_setTcmsDataNetworkType(final int networkType) {
		try {
			setTcmsDataNetworkType(networkType);
		} catch (Throwable e) {
			PushLog.e(TAG, "setTcmsDataNetworkType error e=" + e.getMessage());
		}
	}

	public int java_checkSign(final String flag, final String sign) {
		int ret = 0;
		try {
			ret = checkSign(flag, sign);
		} catch (Throwable e) {
			PushLog.e(TAG, "checkSign error e=" + e.getMessage());
		}
		return ret;
	}
	
    // native
	public native void start(String appkey, String appSecret, String deviceId, String userId, String app_version, String sid);
	/**
	 * Bound through JNI at run time; calling one before its native implementation is registered
	 * raises UnsatisfiedLinkError, which the wrappers above catch as a Throwable.
	 */
	public native void stop();
	public native void init();
	public native void uninit();
	public native int register(final Map<String, String> attributes,
			final String sid, final StringBuffer outSeq,
			final StringBuffer outClientId);
	public native int auth(final Map<String, String> attributes, final String appKey, final String alias, final String plaintext);
	public native int getTcmsStatus();
	public native int getXpushStatus();
	public native int unregClientId(final String sid);
	public native int getClientId(final String appkey, final String type, final StringBuffer outClientId);
	public native int getClientIdV1(final String appkey, final String uid2, final Map<Integer, String> attributes, final StringBuffer outClientId);
	public native int getClientIdV2(final String appkey, final String uid2, final StringBuffer outClientId);
	public native int updateDevicetokenV2(final String uid2, final List<DeviceToken> deviceTokens);
	public native int enableMsgPush(final String appkey, final int enabled);
	public native int setTag(final String sid, final String tag);
	public native int unsetTag(final String sid, final String tag);
	public native void setListener(final ITCMPushListener listener);
	public native int bindAlias(final String alias, final String sid);
	public native int unbindAlias(final String alias, final String sid);
	public native int report(final String msgId, final int result, final String cookie);
	public native void setHeartbeatInterval(final String sid, final int interval, final boolean caller);
	public native int getHeartbeatInterval();
	public native int getHeartRemainTime();
	public native void sendHeartbeat(final boolean bForce);
	public native void startMonitor(final String monitorTag);
	public native void stopMonitor();
	public native long getServerTime();
	public native void setTcpDataNetworkType(final int networkType);
	public native void setTcmsDataNetworkType(final int networkType);
	/**
	 * getNativeSendBytes, getNativeReceiveBytes, getNativeTotalBytes and switchTcmsConnectionIp
	 * have no java_ wrapper, so callers invoking them directly receive any Throwable themselves.
	 */
	public native long getNativeSendBytes();
	public native long getNativeReceiveBytes();
	public native long getNativeTotalBytes();
	public native int checkSign(final String flag, final String sign);
	public native void switchTcmsConnectionIp(String ip);
}
