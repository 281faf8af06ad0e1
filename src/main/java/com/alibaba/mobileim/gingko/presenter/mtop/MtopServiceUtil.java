/*
 * Classifies mtop response code lists by searching each entry for a known marker substring. It
 * also pushes login cookies from a response into the WebView cookie store: setCookies extracts
 * each cookie's domain and hands it to SetWapCookies, which writes the cookie, flushes or syncs
 * the store, and reports to CookieSyncResetMgr whether a sync happened. The device id is kept in
 * default SharedPreferences under DeviceId, with a copy in a file on external storage that the
 * getter falls back to. All members are static and hold no state beyond constants.
 */
package com.alibaba.mobileim.gingko.presenter.mtop;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.autologin.H5AutoLoginMgr;
import com.alibaba.mobileim.utility.CookieSyncResetMgr;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.mobileim.utility.WebViewCompatibleMgr;
import com.alibaba.wxlib.util.WXFileTools;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MtopServiceUtil {
	private static final String TAG = "MtopServiceUtil";
    private static final String DEVICE_ID = "DeviceId";
    /**
     * 检查mtop返回结果
     * @param list 
     * @return 返回true为检查成功,返回false为检查失败
     */
    public static final boolean isRetSuc(List<String> list) {
        // Returns true when any entry contains SUCCESS or Success. The match is case sensitive, so
        // an entry holding only lowercase success fails. For example, a list of FAIL_SYS and
        // SUCCESS::ok returns true on the second entry. Empty entries are skipped, and a null or
        // empty list returns false.
        if (list != null && list.size() > 0) {
            for (String s : list) {
                if (!TextUtils.isEmpty(s)) {
                    if (s.indexOf("SUCCESS") != -1) {
                        return true;
                    } else if (s.indexOf("Success") != -1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Like the checks below, this returns true as soon as one entry contains the marker anywhere
     * in the string, and false for a null or empty list.
     */
    public static final boolean isSidInvalid(List<String> list) {
        if (list != null && list.size() > 0) {
            for (String s : list) {
                if (s.indexOf("ERR_SID_INVALID") != -1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Either of two markers counts as a token failure: INVALID_TOKEN or the second, escaped text.
     */
    public static final boolean isTokenInvalid(List<String> list) {
        if (list != null && list.size() > 0) {
            for (String s : list) {
                if (s.indexOf("INVALID_TOKEN") != -1) {
                    return true;
                } else if (s.indexOf("IMEI\u6216IMSI\u4e0d\u5339\u914d") != -1) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public static final boolean isOrderNotFound(List<String> list) {
        if (list != null && list.size() > 0) {
            for (String s : list) {
                if (s.indexOf("ORDER_NOT_FOUND") != -1) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * 是否需要账号验证码
     * @param list
     */
    public static final boolean isNeedCheckCode(List<String> list) {
    	if (list != null && list.size() > 0) {
            for (String s : list) {
                if (s.indexOf("ERROR_NEED_CHECK_CODE") != -1) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * 密码不匹配错误码
     * @param list
     */
    public static final boolean isPasswordNotMatch(List<String> list) {
    	if (list != null && list.size() > 0) {
            for (String s : list) {
                if (s.indexOf("ERROR_PASSWORD_NOT_MATCH") != -1) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * 协议参数缺失错误码
     * @param list
     */
    public static final boolean isProtocolParamLost(List<String> list) {
    	if (list != null && list.size() > 0) {
            for (String s : list) {
                if (s.indexOf("ERRCODE_PROTOCOL_PARAM_LOST_FAIL") != -1) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * 授权被拒绝错误码
     * @param list
     */
    public static final boolean isAuthReject(List<String> list) {
    	if (list != null && list.size() > 0) {
            for (String s : list) {
                if (s.indexOf("ERRCODE_AUTH_REJECT") != -1) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * 此错误码表示验证码输入错误
     * @param list
     */
    public static final boolean isCheckCodeWrong(List<String> list) {
    	if (list != null && list.size() > 0) {
            for (String s : list) {
                // Matches 1003 anywhere in an entry, so this is a substring test rather than an
                // equality test on the code.
                if (s.indexOf("1003") != -1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Joins the ids with colons, so {12, 34, 56} gives 12:34:56. The array must hold at least one
     * id, because the trailing separator is removed by deleting the last character.
     */
    public static String getSnsParams(long[] longs) {
        StringBuilder sb = new StringBuilder();
        for (long i : longs) {
            sb.append(i);
            sb.append(":");
        }
        // Drops the colon appended after the last id.
        sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

    /**
     * Either the missing-user marker or the negative-user marker counts as uninitialised.
     */
    public static final boolean isSnsIdUninit(List<String> list) {
        if (list != null && list.size() > 0) {
            for (String s : list) {
                if (s.indexOf("FAIL_BIZ_SNS_USER_NOT_EXIST") != -1) {
                    return true;
                } else if (s.indexOf("FAIL_BIZ_SNS_USER_IS_NEGATIVE") != -1) {
                    return true;
                }
            }
        }
        return false;
    }


    public static boolean isDowngraded(List<String> list) {
        if (list != null && list.size() > 0) {
            for (String s : list) {
                if (s.indexOf("FAIL_DOWNGRADED") != -1) {
                    return true;
                }
            }
        }
        return false;
    }

    
    /**
     * 更新h5站点的用户登录cookies
     * @param data
     */
    public static void setCookies(JSONObject data){
        // A response without a cookies key is ignored entirely.
        if(data.has("cookies")){
            try {
                //通知H5AutoLoginMgr设置cookies完成
                IWangXinAccount account = WangXinApi.getInstance().getAccount();
                if(account!= null){
                    H5AutoLoginMgr mgr = account.getH5AutoLoginMgr();
                    if(mgr!=null){
                        mgr.notifyCookieSetSuccess(true);
                    }
                }

                // A JSONException from reading the array or any entry ends the loop silently,
                // leaving the later cookies unset.
                JSONArray cookies = data.getJSONArray("cookies");
                WxLog.d("xqtest","setCookies size:"+cookies.length());
                if (cookies != null) {
                    int length = cookies.length();
                    for (int i = 0; i < length; i++) {
                        String cookie = cookies.getString(i);
                        if (!TextUtils.isEmpty(cookie)) {
                            int domainEndIndex = 0;
                            // Domain is found by a case-sensitive search, and the end index is the
                            // first semicolon after it.
                            int domainBeginIndex = cookie.indexOf("Domain");
                            domainEndIndex = cookie.indexOf(";", domainBeginIndex);
                            // The +7 skips Domain and its equals sign. With sid=1;
                            // Domain=.example.com; Path=/ the begin is 7 and the end is 26, and
                            // substring(14, 26) yields .example.com. A cookie is skipped if it
                            // lacks Domain, has no semicolon after it, or has an empty domain.
                            if (domainBeginIndex >= 0 && domainBeginIndex + 7 < domainEndIndex) { // 至少有一个域名字符
                                String domain = cookie.substring(domainBeginIndex + 7, domainEndIndex);
                                if (IMChannel.DEBUG) {
                                    WxLog.v("test","domain:"+domain);
                                }
                                SetWapCookies(domain, cookie);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }
    }
    
    public static void SetWapCookies(String domain, String cookie){
        // When WebView support is disabled, nothing is written and the reset manager is not
        // notified.
        if (!WebViewCompatibleMgr.isEnable()) {
            WxLog.w(TAG, "not enable SetWapCookies");
            return;
        }
        // SetCookies
        CookieSyncManager.createInstance(IMChannel.getApplication());
        // CookieSyncManager.createInstance runs first because the pre-21 path calls
        // CookieSyncManager.getInstance, which needs an existing instance.
        try {
        	// syncFlag stays true only when the cookie was written and a flush or sync was
        	// allowed; it is passed to the reset manager at the end.
        	boolean syncFlag = true;
        	
            CookieManager cookie_manager = CookieManager.getInstance();
            if (cookie_manager != null) {
                // 去掉域名开头的.
                if (domain.length() > 0 && domain.startsWith(".")) {
                    // A leading dot is removed, so .example.com is stored under example.com.
                    domain = domain.substring(1);
                }

                cookie_manager.setCookie(domain, cookie);
                if (CookieSyncResetMgr.getInstance().canCookieSync()) {
                    // API 21 and later flush CookieManager directly; older releases sync through
                    // CookieSyncManager.
                    if (Build.VERSION.SDK_INT >= 21) {
                        cookie_manager.flush();
                    } else {
                        CookieSyncManager.getInstance().sync();
                    }
                } else {
                	syncFlag = false;
                }
            } else {
            	syncFlag = false;
            }
            CookieSyncResetMgr.getInstance().startResetCookieSyncManager(syncFlag);
        } catch (Exception e){ 
            WxLog.e(TAG, Build.BRAND + " " + Build.DEVICE + "SetWapCookies: ", e);
        } catch (Error e) {
            WxLog.e(TAG, "SetWapCookies: ", e);
        }
    }
    
    /**
     * 从SharedPreferences和外置SD卡中取mtop设备ID
     */
    public static String getMtopDeviciId() {
        Util.checkProcess();
        // Preferences are read first; an empty stored value falls through to the external storage
        // copy.
        String id = PreferenceManager.getDefaultSharedPreferences(IMChannel.getApplication()).getString(DEVICE_ID, "");
        if (TextUtils.isEmpty(id)) {
		    try {
		    	// mounted is the literal value of Environment.MEDIA_MOUNTED, the same state
		    	// setMtopDeviceId checks before writing.
		    	if (TextUtils.equals("mounted", Environment.getExternalStorageState())) {
		    		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.sys/deviceId");
		    		if (file.exists()) {
		    			// The file contents are returned as they are, without being copied back
		    			// into preferences.
		    			return WXFileTools.readTextFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.sys/deviceId");
		    		}
		    	}
		    } catch (NullPointerException e) {
		    	if (IMChannel.DEBUG) {
		    		e.printStackTrace();
		    	}
		    } 
		    // Any path that finds no id returns null rather than the empty preference default.
		    id = null;
        } 
        return id;
    }
    
    /**
     * 设置mtop设备ID
     * @param deviceId
     */
    public static void setMtopDeviceId(String deviceId) {
        // A null or empty id is ignored, leaving any stored id unchanged.
        if (TextUtils.isEmpty(deviceId)) return;
        Util.checkProcess();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(IMChannel.getApplication()).edit();
        editor.putString(DEVICE_ID, deviceId);
        // commit writes synchronously, so the getter can read the id once this returns.
        editor.commit();
        if (TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
        	// The copy goes to deviceId under the .sys directory of external storage, the path
        	// getMtopDeviciId falls back to; it is skipped when storage is not mounted.
        	FileTools.writeFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.sys", "deviceId", deviceId.getBytes());
        }
    }

}
