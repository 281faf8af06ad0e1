/*
 * Reads and writes settings in two scopes: per-account values, whose key gets the account ID
 * appended, and common values shared by every account under the plain key. Each accessor goes
 * through PrefsTools when PrefsTools.isAsync is set and through the default SharedPreferences
 * otherwise. init seeds common defaults while no download time is stored and primes the
 * image-domain cache once per instance. It then, when the last download is old enough, fetches the
 * server config JSON on a pool thread and copies each recognised field into common prefs. Some
 * fields are kept when absent and others are reset to a default.
 */
package com.alibaba.mobileim.gingko.presenter.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.cloud.message.CloudChatSyncUtil;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.SysUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.alibaba.mobileim.lib.presenter.account.IIMConfig;

/**
 * 服务端内部逻辑的控制开关
 *
 */
public class InternalConfig implements IConfig, IIMConfig {
	/**
	 * Common long key holding the wall-clock time of the last config download; init treats a value
	 * of 0 as "never downloaded" and seeds defaults.
	 */
	private static final String INTERNAL_CONFIG_TIMESTAMP = "internal_config_timestamp";
	/**
	 * 默认轮询服务器配置adbased补丁信息的时间间隔，1小时
	 */
	public final static long HOTPATCH_DEFAULT_INTERVAL = 3600;
	/**
	 * Set by the first init call so the domain cache is primed from stored regexes only once per
	 * instance; later refreshes prime it from the downloaded values instead.
	 */
	private boolean initWhenFirstLogin = false;
	/**
	 * Account whose getID suffixes every per-account key, whose server time decides splash expiry
	 * and which is passed to the splash download.
	 */
	private EgoAccount mWxContext;
	private static final String TAG = "InternalConfig";

	public InternalConfig(EgoAccount context) {
		mWxContext = context;
	}

	/**
	 * Per-account write: Util.checkProcess runs first, then the value is stored under key +
	 * account ID, e.g. key "x" with ID "abc" becomes "xabc". On the synchronous path commit writes
	 * to disk before returning.
	 */
	@Override
	public void setIntPrefs(Context context, String key, int value) {
		Util.checkProcess();
		if (PrefsTools.isAsync) {
			PrefsTools.setIntPrefs(context, key + mWxContext.getID(), value);
		} else {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(key + mWxContext.getID(), value);
			editor.commit();
		}
	}

	@Override
	public void setLongPrefs(Context context, String key, long value) {
		Util.checkProcess();
		if (PrefsTools.isAsync) {
			PrefsTools.setLongPrefs(context, key + mWxContext.getID(), value);
		} else {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(key + mWxContext.getID(), value);
			editor.commit();
		}

	}

	@Override
	public void setBooleanPrefs(Context context, String key, boolean value) {
		Util.checkProcess();
		if (PrefsTools.isAsync) {
			PrefsTools.setBooleanPrefs(context, key + mWxContext.getID(), value);
		} else {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(key + mWxContext.getID(), value);
			editor.commit();
		}
	}

	@Override
	public void setStringPrefs(Context context, String key, String value) {
		Util.checkProcess();
		if (PrefsTools.isAsync) {
			PrefsTools.setStringPrefs(context, key + mWxContext.getID(), value);
		} else {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key + mWxContext.getID(), value);
			editor.commit();
		}
	}

	/**
	 * Reads the same composed key as setIntPrefs, so a value written under one account is
	 * invisible to another; defaultValue comes back when the composed key is absent.
	 */
	@Override
	public int getIntPrefs(Context context, String key, int defaultValue) {
		Util.checkProcess();
		if (PrefsTools.isAsync) {
			return PrefsTools.getIntPrefs(context, key+mWxContext.getID(),
					defaultValue);
		} else {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			return prefs.getInt(key+mWxContext.getID(), defaultValue);
		}
	}

	@Override
	public long getLongPrefs(Context context, String key, long defaultValue) {
		Util.checkProcess();
		if (PrefsTools.isAsync) {
			return PrefsTools.getLongPrefs(context, key+mWxContext.getID(),
					defaultValue);
		} else {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			return prefs.getLong(key+mWxContext.getID(), defaultValue);
		}
	}

	@Override
	public boolean getBooleanPrefs(Context context, String key,
			boolean defaultValue) {
		Util.checkProcess();
		if (PrefsTools.isAsync) {
			return PrefsTools.getBooleanPrefs(context, key+mWxContext.getID(),
					defaultValue);
		} else {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			return prefs.getBoolean(key+mWxContext.getID(), defaultValue);
		}
	}

	/**
	 * getStringPrefs is used by init for the per-account "Hintcnplugin1" name, so its "" default
	 * there means no plugin name was stored yet.
	 */
	@Override
	public String getStringPrefs(Context context, String key, String defaultValue) {
		Util.checkProcess();
		if (PrefsTools.isAsync) {
			return PrefsTools.getStringPrefs(context, key+mWxContext.getID(),
					defaultValue);
		} else {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			return prefs.getString(key+mWxContext.getID(), defaultValue);
		}
	}

	/**
	 * Common writes skip Util.checkProcess and the account suffix, so every account reads and
	 * overwrites the same entry.
	 */
	@Override
	public void setCommonIntPrefs(Context context, String key, int value) {
		if (PrefsTools.isAsync) {
			PrefsTools.setIntPrefs(context, key, value);
		} else {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(key, value);
			editor.commit();
		}
	}

	@Override
	public void setCommonLongPrefs(Context context, String key, long value) {
		if (PrefsTools.isAsync) {
			PrefsTools.setLongPrefs(context, key, value);
		} else {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(key, value);
			editor.commit();
		}

	}

	@Override
	public void setCommonBooleanPrefs(Context context, String key, boolean value) {
		if (PrefsTools.isAsync) {
			PrefsTools.setBooleanPrefs(context, key, value);
		} else {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(key, value);
			editor.commit();
		}

	}

	@Override
	public void setCommonStringPrefs(Context context, String key, String value) {
		if (PrefsTools.isAsync) {
			PrefsTools.setStringPrefs(context, key, value);
		} else {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, value);
			editor.commit();
		}

	}

	/**
	 * Single-argument form reads with a default of 0.
	 */
	@Override
	public int getCommonIntPrefs(Context context, String key) {
		return getCommonIntPrefs(context, key, 0);
	}
	
	@Override
	public int getCommonIntPrefs(Context context, String key, int defaultValue) {
		if (PrefsTools.isAsync) {
			return PrefsTools.getIntPrefs(context, key, defaultValue);
		} else {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			return prefs.getInt(key, defaultValue);
		}
	}

	/**
	 * The synchronous path falls back to 0, which init relies on to detect a first run.
	 */
	@Override
	public long getCommonLongPrefs(Context context, String key) {
		if (PrefsTools.isAsync) {
			return PrefsTools.getLongPrefs(context, key);
		} else {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			return prefs.getLong(key, 0);
		}

	}

	@Override
	public boolean getCommonBooleanPrefs(Context context, String key) {
		if (PrefsTools.isAsync) {
			return PrefsTools.getBooleanPrefs(context, key);
		} else {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			return prefs.getBoolean(key, false);
		}

	}

	/**
	 * The synchronous path falls back to "", so init hands empty regexes to the domain cache when
	 * none were stored.
	 */
	@Override
	public String getCommonStringPrefs(Context context, String key) {
		if (PrefsTools.isAsync) {
			return PrefsTools.getStringPrefs(context, key);
		} else {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			return prefs.getString(key, "");
		}
	}

	/**
	 * Call order per invocation: seed defaults if needed, prime the domain cache once, then maybe
	 * start the background refresh. init returns before that refresh finishes, so callers may
	 * briefly read the older values.
	 */
	public void init(final Context context) {
		long timestamp = getCommonLongPrefs(context,INTERNAL_CONFIG_TIMESTAMP);
		// The timestamp is written only inside the background task, so these defaults are
		// rewritten on every init call until a download stores a time. After that, server values
		// are no longer overwritten here.
		if (timestamp == 0) {
			// 第一次跑到这边 把默认值赋上
			setCommonLongPrefs(context, "HotpatchRequestInterval",
					HOTPATCH_DEFAULT_INTERVAL);
			setCommonIntPrefs(context, "BroadcastReceiverMaxLimite", 30);
			setCommonIntPrefs(context, "PublicFeedsRequestPageSize", 10);
			setCommonIntPrefs(context, "PublicFeedsRequestTimeInterval", 1800);//秒
			setCommonBooleanPrefs(context, "PublicAudioMsgEnable", false);
			setCommonBooleanPrefs(context, "PublicLocationMsgEnable", false);
			setCommonStringPrefs(context, "qrHost","qr.example");
			setCommonStringPrefs(context, "qrPublicAccountHost", "http://m.example/channel/rgn/pub_account/");
			setCommonIntPrefs(context, "AutoGetRecentContactInterval",24 * 60 * 60);//秒
			setCommonIntPrefs(context, "DisableBindPhone", 0);
			setCommonIntPrefs(context, "StatusInMsgListInterval", 60*60);
			setCommonIntPrefs(context, "StatusInChattingDlgInterval", 5*60);
			setCommonIntPrefs(context, "netCheckWhenLoginTimeOut", 1);
			// Comma-separated list stored verbatim; a server value under the same key replaces it
			// during refresh.
			setCommonStringPrefs(context, "ShareSignatureWhitelist",
					"9efc7d05b932f5f7dabe8ba243f45495,e24a952a4aff18c86f3c8b05ad04961f,3fc3f78fa2e0e99655f3a13e2bee7fe9,8ca618c94b2c45ea8e7a6424976d36aa,50f6e8c61c7dcfd90d1df81600623365,b7ce06f2bd461927741ae388ec4dc548");
			setCommonBooleanPrefs(context, "ShopListVIPHidden", false);
		}
		// Primes CloudChatSyncUtil with whatever regexes an earlier refresh stored, so
		// image-domain matching works before this run's download completes.
		if (!initWhenFirstLogin) {
			CloudChatSyncUtil.initDomainCache(getCommonStringPrefs(context, "CdnImageUrlRegex"), 
					getCommonStringPrefs(context, "TribeImageUrlRegex"),
					getCommonStringPrefs(context, "MobileImImageUrlRegex"));
			initWhenFirstLogin = true;
		}
		// && binds tighter than ||, so a refresh starts after 24 hours, or after 60 seconds in
		// DEBUG or the pre environment. Example: last download 2 hours ago gives 7,200,000 ms,
		// below 86,400,000, so release builds skip; a 2-minute gap passes the 60,000 ms test in
		// debug. A timestamp of 0 always qualifies.
		if (System.currentTimeMillis() - timestamp > 24L * 60 * 60 * 1000 
				|| (IMChannel.DEBUG || IMChannel.getEnvType() == WXType.WXEnvType.pre)
				&& System.currentTimeMillis() - timestamp > 60 * 1000) {
			// Runs on the shared pool so the blocking HTTP request stays off the caller's thread.
			WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
				@Override
				public void run() {
					byte[] result = HttpChannel.getInstance()
							.syncRequestResource(HttpChannel.getWxConfigURL());
					// A null body means the request produced nothing; only the else-if branch
					// below can then touch the timestamp.
					if (result != null) {
						// The time is saved before parsing, so even a malformed body postpones the
						// next download by the full interval.
						setCommonLongPrefs(context, INTERNAL_CONFIG_TIMESTAMP,
								System.currentTimeMillis());
						String json = new String(result);
						if (IMChannel.DEBUG) {
							WxLog.d(TAG, "asyncUpdateConfig:" + json);
						}
						try {
							JSONObject object = new JSONObject(json);
							// Scans H5Cache entries in order and takes the first whose "v" is
							// non-empty, whose "os" is empty or "android", and whose version is at
							// or above the app's (compareVerstion >= 0). Its "c" is written
							// straight through PrefsTools under a key with no account suffix.
							// Later matches are ignored because of the break.
							if (object.has("H5Cache")) {
								JSONArray array = object.getJSONArray("H5Cache");
								if (array != null && array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject config = array
												.getJSONObject(i);
										if (config != null) {
											String v = config.optString("v");
											String os = config.optString("os");
											if(!TextUtils.isEmpty(v) && (TextUtils.isEmpty(os) || "android".equals(os)) && compareVerstion(v) >= 0){
												String c = config
														.optString("c");
												PrefsTools.setStringPrefs(
														context,
														"h5CacheEnable",
														c);
												if (IMChannel.DEBUG) {
													WxLog.d(TAG,
															"config h5cache:"
																	+ v
																	+ "  "
																	+ c);
												}
												break;
											}
										}
									}
								}
							}
							// The fields from here to ShortcutPhraseTimestamp keep their old
							// stored value when the server omits them. Any getInt, getLong,
							// getBoolean or getString type mismatch throws JSONException. That
							// aborts every field after it, while fields already written stay
							// saved.
							if (object.has("HotpatchRequestInterval")) {
								setCommonLongPrefs(context,
										"HotpatchRequestInterval",
										object.getLong("HotpatchRequestInterval"));
							}
							if (object.has("BroadcastReceiverMaxLimite")) {
								setCommonIntPrefs(context,
										"BroadcastReceiverMaxLimite",
										object.getInt("BroadcastReceiverMaxLimite"));
							}
							if (object.has("PublicFeedsRequestPageSize")) {
								setCommonIntPrefs(context,
										"PublicFeedsRequestPageSize",
										object.getInt("PublicFeedsRequestPageSize"));
							}
							if (object.has("PublicFeedsRequestTimeInterval")) {
								setCommonIntPrefs(context,
										"PublicFeedsRequestTimeInterval",
										object.getInt("PublicFeedsRequestTimeInterval"));
							}
							if (object.has("PublicAudioMsgEnable")) {
								setCommonBooleanPrefs(context,
										"PublicAudioMsgEnable",
										object.getBoolean("PublicAudioMsgEnable"));
							}
							if (object.has("PublicLocationMsgEnable")) {
								setCommonBooleanPrefs(context,
										"PublicLocationMsgEnable",
										object.getBoolean("PublicLocationMsgEnable"));
							}
							if (object.has("qrHost")) {
								setCommonStringPrefs(context,
										"qrHost",
										object.getString("qrHost"));
							}
							if (object.has("qrPublicAccountHost")) {
								setCommonStringPrefs(context,
										"qrPublicAccountHost",
										object.getString("qrPublicAccountHost"));
							}
							if (object.has("AutoGetRecentContactInterval")) {
								setCommonIntPrefs(context,
										"AutoGetRecentContactInterval",
										object.getInt("AutoGetRecentContactInterval"));
							}
							if (object.has("DisableBindPhone")) {
								setCommonIntPrefs(context,
										"DisableBindPhone",
										object.getInt("DisableBindPhone"));
							}
							if (object.has("StatusInMsgListInterval")) {
								setCommonIntPrefs(context,
										"StatusInMsgListInterval",
										object.getInt("StatusInMsgListInterval"));
							}
							if (object.has("StatusInChattingDlgInterval")) {
								setCommonIntPrefs(context,
										"StatusInChattingDlgInterval",
										object.getInt("StatusInChattingDlgInterval"));
							}
							if (object.has("netCheckWhenLoginTimeOut")) {
								setCommonIntPrefs(context,
										"netCheckWhenLoginTimeOut",
										object.getInt("netCheckWhenLoginTimeOut"));
							}
							if (object.has("ShareSignatureWhitelist")) {
								setCommonStringPrefs(context,
										"ShareSignatureWhitelist",
										object.getString("ShareSignatureWhitelist"));
							}
							if (object.has("EnableChatHeadForAndroid")) {
								setCommonIntPrefs(context, "EnableChatHeadForAndroid", object.getInt("EnableChatHeadForAndroid"));
							}
							if (object.has("enableTBintent")) {
								setCommonIntPrefs(context, "enableTBintent", object.getInt("enableTBintent"));
							}
							
							if (object.has("ActivityStartTime")) {
								setCommonLongPrefs(context, "ActivityStartTime", object.getLong("ActivityStartTime")) ;
							}
							if (object.has("ActivityEndTime")) {
								setCommonLongPrefs(context, "ActivityEndTime", object.getLong("ActivityEndTime"));
							}
							
							// The splash needs both keys. While the account's server time is
							// before ActivityEndTime, the URL is stored and its image fetched;
							// otherwise the stored URL is cleared to "".
							if (object.has("ActivityEndTime") && object.has("ActivitySplashForAndroid")) {
								if (mWxContext.getServerTime() < object.getLong("ActivityEndTime")) {
									setCommonStringPrefs(context, "ActivitySplashForAndroid", object.getString("ActivitySplashForAndroid"));
									downloadActivitySplash(object.getString("ActivitySplashForAndroid"));
								}
								else {
									setCommonStringPrefs(context, "ActivitySplashForAndroid", "");
								}
							}
							// Unlike the keys above, the tab settings are cleared to "" when the
							// server omits them, so a removed entry disappears on the next
							// refresh.
							if (object.has("TabExtendConfig")) {
								setCommonStringPrefs(context, "TabExtendConfig", object.getString("TabExtendConfig"));
							} else {
								setCommonStringPrefs(context, "TabExtendConfig", "");
							}
							if (object.has("TabExtendConfigItems")) {
								setCommonStringPrefs(context, "TabExtendConfigItems", object.getString("TabExtendConfigItems"));
							} else {
								setCommonStringPrefs(context, "TabExtendConfigItems", "");
							}
							// Icons apply only while device time lies in [startTime, endTime) and
							// both bounds were sent. Example: start 1000, end 2000: now 1500
							// stores the URLs, while now 2000 or a missing bound clears them. If
							// the value is not a JSON object, optJSONObject yields null and the
							// inner catch clears both keys.
							if (object.has("LightServiceTabBarIcons")) {
								long startTime = -1, endTime = -1;
								try {
									JSONObject url = object.optJSONObject("LightServiceTabBarIcons");
									if (url.has("startTime")) {
										startTime = url.optLong("startTime");
									}
									if (url.has("endTime")) {
										endTime = url.optLong("endTime");
									}
									if ( startTime != -1 && endTime != -1
											&& System.currentTimeMillis() >= startTime && System.currentTimeMillis() < endTime) {
										if (url.has("normal")) 
											setCommonStringPrefs(context, "normal", url.getString("normal"));
										else 
											setCommonStringPrefs(context, "normal", "");
										
										if (url.has("selected")) 
											setCommonStringPrefs(context, "selected", url.getString("selected"));
										else 
											setCommonStringPrefs(context, "selected", "");
									}
									else {
										setCommonStringPrefs(context, "normal", "");
										setCommonStringPrefs(context, "selected", "");
									}
					   	         }
							     catch (Exception e){
					   	            // This catch takes any exception, so a bad icon block clears
					   	            // "normal" and "selected" without aborting the remaining
					   	            // fields.
					   	            WxLog.e("WXRuntimeException", e.getMessage(), e);
					   	            setCommonStringPrefs(context, "normal", "");
					   	            setCommonStringPrefs(context, "selected", "");
							     }
							} else {
								setCommonStringPrefs(context, "normal", "");
								setCommonStringPrefs(context, "selected", "");
							}
							
							// optBoolean and optString never throw, so these fields cannot stop
							// the parse; when absent, the flag resets to false and the URL to "".
							if (object.has("HangJiaTopicEnable")) {
								setCommonBooleanPrefs(context, "HangJiaTopicEnable",
										object.optBoolean("HangJiaTopicEnable"));
							} else {
								setCommonBooleanPrefs(context, "HangJiaTopicEnable",
										false);
							}
							
							if (object.has("HangJiaCheckInUrl")) {
								setCommonStringPrefs(context, "HangJiaCheckInUrl",
										object.optString("HangJiaCheckInUrl"));
							} else {
								setCommonStringPrefs(context, "HangJiaCheckInUrl",
										"");
							}
							
					    	if (object.has("stopUseLocalPlugins")) {
								setCommonBooleanPrefs(context, "stopUseLocalPlugins",
										object.optBoolean("stopUseLocalPlugins"));
							} else {
								setCommonBooleanPrefs(context, "stopUseLocalPlugins",
										false);
							}
                            // These integer flags are stored as booleans through IMPrefsTools, not
                            // the isAsync switch; each missing key falls back to the default given
                            // here.
                            setBooleanPrefsForIntTagSafely(object, context, "EnableTribeSendShortVideo", false);
                            setBooleanPrefsForIntTagSafely(object, context, "EnableP2PForwardShortVideo", true);
                            setBooleanPrefsForIntTagSafely(object, context, "EnableTribeForwardShortVideo", false);
                            setBooleanPrefsForIntTagSafely(object, context, "EnableForwardShortVideoToTribe", false);
                            setBooleanPrefsForIntTagSafely(object, context, "EnableTribeSendVoice", false);
					    	
							// getBoolean throws on a non-boolean value, skipping every later
							// field; when absent, the flag resets to true.
							if (object.has("SWUrlAppendParams")) {
								setCommonBooleanPrefs(context, "SWUrlAppendParams",
										object.getBoolean("SWUrlAppendParams"));
							} else {
								setCommonBooleanPrefs(context, "SWUrlAppendParams",
										true);
							}
							// Locals start empty so that an omitted regex reaches initDomainCache
							// as "", even though its stored pref is left as it was.
							String cdnImageUrlRegex = "";
							String tribeImageUrlRegex = "";
							String mobileImImageUrlRegex = "";
							if (object.has("CdnImageUrlRegex")) {
								cdnImageUrlRegex = object.getString("CdnImageUrlRegex");
								setCommonStringPrefs(context, "CdnImageUrlRegex",
										cdnImageUrlRegex);
							}
							if (object.has("TribeImageUrlRegex")) {
								tribeImageUrlRegex = object.getString("TribeImageUrlRegex");
								setCommonStringPrefs(context, "TribeImageUrlRegex",
										tribeImageUrlRegex);
							}
							if (object.has("MobileImImageUrlRegex")) {
								mobileImImageUrlRegex = object.getString("MobileImImageUrlRegex");
								setCommonStringPrefs(context, "MobileImImageUrlRegex",
										mobileImImageUrlRegex);
							}
							//进来立马读取，之前缓存的最新数据
							CloudChatSyncUtil.initDomainCache(cdnImageUrlRegex, tribeImageUrlRegex, mobileImImageUrlRegex);
							//更新常用语的版本时间戳
							if (object.has("ShortcutPhraseTimestamp")){
								// Stores the server's phrase version as an int, overwriting any
								// earlier value; when absent the old value stays.
								setCommonIntPrefs(context, "ShortcutPhraseTimestamp", object.getInt("ShortcutPhraseTimestamp"));
							}
							// Uses per-account prefs. The red-dot flag turns true only when the
							// server name is non-empty and differs from the stored one, which is
							// then saved. Example: stored "a", server "b" stores "b" with flag
							// true; the next refresh with "b" sets the flag false.
							if (object.has("Hintcnplugin1")){
								String oldpluginname = getStringPrefs(context,"Hintcnplugin1","");//取本地缓存
								String pluginname = object.getString("Hintcnplugin1");//取服务端
								if (oldpluginname.equals(pluginname) || TextUtils.isEmpty(pluginname))
									setBooleanPrefs(context,"IfHintcnplugin1",false);//不提示红点
								else{
									setStringPrefs(context,"Hintcnplugin1", pluginname);//保存在本地
									setBooleanPrefs(context,"IfHintcnplugin1",true);//提示红点
								}
							}else{
								setBooleanPrefs(context,"IfHintcnplugin1",false);//不提示红点
							}
							// This splash is downloaded whenever present, with no time check here;
							// its version, time, action and city scopes are stored as raw strings.
							if (object.has("VersionedActivitySplashForAndroid")) {
								setCommonStringPrefs(context, "VersionedActivitySplashForAndroid", object.getString("VersionedActivitySplashForAndroid"));
								downloadActivitySplash(object.getString("VersionedActivitySplashForAndroid"));
							}
							if (object.has("VersionedActivityVersionScope")) {
								setCommonStringPrefs(context, "VersionedActivityVersionScope", object.getString("VersionedActivityVersionScope"));
							}
							if (object.has("VersionedActivityTimeScope")) {
								setCommonStringPrefs(context, "VersionedActivityTimeScope", object.getString("VersionedActivityTimeScope"));
							}
							if (object.has("VersionedActivityAction")) {
								setCommonStringPrefs(context, "VersionedActivityAction", object.getString("VersionedActivityAction"));
							}
							if (object.has("VersionedActivityCitys")) {
								setCommonStringPrefs(context, "VersionedActivityCitys", object.getString("VersionedActivityCitys"));
							}
							
							if (object.has("ShopListVIPHidden")) {
								setCommonBooleanPrefs(context, "ShopListVIPHidden", object.getBoolean("ShopListVIPHidden"));
							}
							if (object.has("wxtuanduiFilterKeyWords")) {
								setCommonStringPrefs(context, "wxtuanduiFilterKeyWords", object.getString("wxtuanduiFilterKeyWords"));
							}
							
							if (object.has("HangJiaDynamicsUrl")) {
								setCommonStringPrefs(context, "HangJiaDynamicsUrl",
										object.optString("HangJiaDynamicsUrl"));
							} else {
								setCommonStringPrefs(context, "HangJiaDynamicsUrl",
										"");
							}
							
							if (object.has("HangJiaFavoritesUrl")) {
								setCommonStringPrefs(context, "HangJiaFavoritesUrl",
										object.optString("HangJiaFavoritesUrl"));
							} else {
								setCommonStringPrefs(context, "HangJiaFavoritesUrl",
										"");
							}
							//全机型开启HttpDns开关
							if (object.has("enableAllHttpDns")) {
								setCommonBooleanPrefs(context, "enableAllHttpDns", object.optBoolean("enableAllHttpDns", false));
							}
							else {
								setCommonBooleanPrefs(context, "enableAllHttpDns", false);
							}
							
							// Error-log upload defaults to true both when the key is absent and,
							// through optBoolean's fallback, when its value cannot be read.
							if (object.has("enableAndroidUploadErrorLog")) {
							    setCommonBooleanPrefs(context, "enableAndroidUploadErrorLog", object.optBoolean("enableAndroidUploadErrorLog", true));
							}
							else {
							    setCommonBooleanPrefs(context, "enableAndroidUploadErrorLog", true);
							}
							
							// getInt throws on a non-integer value, skipping the rest; when absent
							// the stored value resets to 1.
							if (object.has("enableForegroundService")) {
							    int enableForegroundSer = object.getInt("enableForegroundService") ;
								setCommonIntPrefs(context, "enableForegroundService", enableForegroundSer);
							} else {
								setCommonIntPrefs(context, "enableForegroundService", 1);//default开
							}
							
							if (object.has("HangJiaMyDynamicsUrl")) {
								setCommonStringPrefs(context, "HangJiaMyDynamicsUrl",
										object.optString("HangJiaMyDynamicsUrl"));
							} else {
								setCommonStringPrefs(context, "HangJiaMyDynamicsUrl",
										"");
							}
							
							// Resets to false when absent, while CanInviteStrangerToTribe below
							// resets to true.
							if (object.has("AlirenCanAlwaysInviteMembersToTribe")) {
								setCommonBooleanPrefs(context, "AlirenCanAlwaysInviteMembersToTribe",
										object.optBoolean("AlirenCanAlwaysInviteMembersToTribe"));
							} else {
								setCommonBooleanPrefs(context, "AlirenCanAlwaysInviteMembersToTribe",
										false);
							}
							
							if (object.has("CanInviteStrangerToTribe")) {
								setCommonBooleanPrefs(context, "CanInviteStrangerToTribe",
										object.optBoolean("CanInviteStrangerToTribe"));
							} else {
								setCommonBooleanPrefs(context, "CanInviteStrangerToTribe",
										true);
							}
							
						} catch (JSONException e) {
							// Only JSONException is caught here; earlier writes and the saved
							// timestamp remain.
							WxLog.w(TAG, "init", e);
						}
					}else if((IMChannel.DEBUG || IMChannel.getEnvType() == WXType.WXEnvType.pre)
							&& System.currentTimeMillis() - timestamp > 60 * 1000){
						setCommonLongPrefs(context, INTERNAL_CONFIG_TIMESTAMP,
								System.currentTimeMillis());
					}
				}
			});
		}
	}
	
    /**
     * Maps an integer flag to a boolean via optInt with fallback 1: 1 gives true, 0 or 2 give
     * false, and a non-numeric value falls back to 1 and so gives true. Writes go through
     * IMPrefsTools under the bare key; an absent key stores defaultValue.
     */
    public void setBooleanPrefsForIntTagSafely(JSONObject object, Context context, String key, boolean defaultValue) {
        /** 整型是1或0*/
        if (object.has(key)) {
            IMPrefsTools.setBooleanPrefs(context, key, object
                    .optInt(key, 1) == 1);
            if (SysUtil.isDebug()) WxLog.d("InternalConfig@sv@pub", "@setBooleanPrefsForIntTagSafely object.has(" + key + ")" + ", value is " + (object.optInt(key, 1) == 1 ? true : false));
        } else {
            IMPrefsTools.setBooleanPrefs(context, key, defaultValue);
            if (SysUtil.isDebug()) WxLog.d("InternalConfig@sv@pub", "@setBooleanPrefsForIntTagSafely !object.has(" + key + ")");
        }
    }

	/**
	 * The file name is derived from the URL by WXUtil.getMD5FileName, so each distinct URL is
	 * fetched at most once into Constants.imageRootPath. Nothing happens for an invalid URL or
	 * unmounted external storage, and an empty download writes no file.
	 */
	private void downloadActivitySplash(final String url) {
		if (URLUtil.isValidUrl(url)) {
			final String md5Name = WXUtil.getMD5FileName(url);
			// "mounted" is the value Environment.getExternalStorageState returns when external
			// storage is available for reading and writing.
			if ("mounted".equals(Environment.getExternalStorageState())) {
				File file = new File(Constants.imageRootPath, md5Name);
				if (!file.exists()) {
					WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
						@Override
						public void run() {
							byte[] bytes = HttpChannel.getInstance()
									.downloadFile(mWxContext, url, null);
							if (bytes != null && bytes.length > 0)
								FileTools.writeFile(Constants.imageRootPath,
										md5Name, bytes);
						}
					});
				}
			}
		}
	}

	/**
	 * Deletes the per-account key (key + account ID). In async mode it removes through PrefsTools
	 * and also from the default SharedPreferences; the synchronous path removes from
	 * SharedPreferences only.
	 */
	@Override
	public void removeKey(Context context, String key) {
	    if (PrefsTools.isAsync) {
           PrefsTools.removePrefs(context, key + mWxContext.getID());
        }
	    SharedPreferences prefs = PreferenceManager
	            .getDefaultSharedPreferences(context);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.remove(key + mWxContext.getID());
	    editor.commit();
	}

	/**
	 * Compares a dotted version with the app's IM version segment by segment as integers,
	 * returning 1 if the config is higher, -1 if lower and 0 if equal. Missing app segments count
	 * as 0, and a longer app version with an equal prefix counts as higher. Example: "2.5" vs
	 * "2.4.1" gives 1, "2.4" vs "2.4.1" gives -1, and "2.4.0" vs "2.4" gives 0.
	 */
	private int compareVerstion(String configVersion) {
		int result = 0;
		try {
			String imVer = IMChannel.getIMVersionCode();
			String[] configs = configVersion.split("\\.");
			String[] ims = imVer.split("\\.");
			for (int i = 0; i < configs.length; i++) {
				Integer config = Integer.parseInt(configs[i]);
				Integer im = 0;
				if (i < ims.length) {
					im = Integer.parseInt(ims[i]);
				}
				if (config > im) {
					result = 1;
					break;
				} else if (config < im) {
					result = -1;
					break;
				}
			}
			if (result == 0 && ims.length > configs.length)
				result = -1;
			// Any parse failure, such as a non-numeric segment, lands in the catch and yields -1,
			// so that H5Cache entry is skipped.
			return result;
		} catch (Exception e) {
		}
		return -1;
	}
}
