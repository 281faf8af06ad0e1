/*
 * Declares the settings interface: typed get/set pairs for String, int, boolean and long values, a
 * second Common family of get/set pairs for the same types, and removeKey, each method taking a
 * Context and a String key. The interface also holds String constants whose values are key names
 * for these calls. Lookups match the exact string, and the strings follow no single spelling style
 * (camelCase, snake_case, PascalCase), so a constant's name does not tell its stored text.
 */
package com.alibaba.mobileim.gingko.presenter.account;

import android.content.Context;

/**
 * 所有配置的读写都经过这里
 * 
 */
public interface IConfig {

	public static final String CLOTHING_SIZE_TIMESTAMP = "clothingSizeTimeStamp";
	public static final String TRADECLOTHINGSIZE = "tradeClothingSize";
	public static final String CLOTHING_IS_FIRST_SHOW = "clothingSizeFirstShow";
	public static final String CLOTHING_EDITED_DATE = "clothingEditDate";

	public static final String H5_CACHE_ENABLE = "h5CacheEnable";
	/**是否停止使用本地插件*/
	public static final String STOP_USE_LOCAL_PLUGINS="stopUseLocalPlugins";
	/**缓存的网页id*/
	public static final String H5_CACHE_CONFIG = "H5Cache";
	
	public static final String ENABLE_ALL_HTTPDNS="enableAllHttpDns";
	
	public static final String AutoGetRecentContactInterval="AutoGetRecentContactInterval";
	public static final String StatusInMsgListInterval="StatusInMsgListInterval";
	public static final String StatusInChattingDlgInterval="StatusInChattingDlgInterval";
	/**
	 * The stored string ends in "_new" although the constant name does not; anything using a
	 * literal key must use this exact text.
	 */
	public static final String BLACK_LIST_TIMESTAMP="black_list_timestamp_new";
	
	public static final String LAST_PLUGIN_VERSION = "last_plugin_version";
	public static final String CLOUD_SYNC_STATE = "cloud_sync_state";
	public static final String GET_TRIBE_STAMP = "get_tribe_stamp";
	public static final String GET_CONTACTS_STAMP = "get_contact_stamp";
	public static final String GETCONTACTSFLAG = "get_contact_flag";
	public static final String SHORTCUTPHRASETIMESTAMP = "ShortcutPhraseTimestamp";

    /**
     * The constant names are upper case, but the stored strings are camelCase "qrHost" and
     * "qrPublicAccountHost".
     */
    public static final String QR_HOST="qrHost";
    public static final String QR_PUBLICACCOUNT_HOST="qrPublicAccountHost";

	/**
	 * 物流插件开关
	 */
	public static final String TipsOfLogistic = "Hintcnplugin1";
	/**
	 * This pairs with TipsOfLogistic above; the two strings differ only by the "If" prefix.
	 */
	public static final String ifTipsOfLogictic = "IfHintcnplugin1";
	public static final String SHOPLIST_VIP_HIDDEN = "ShopListVIPHidden";
	public static final String ENABLE_CHATHEAD = "EnableChatHeadForAndroid";
	public static final String HOTPATCH_REQUEST_INTERVAL = "HotpatchRequestInterval";
	/**
	 * The stored string leaves out the "Always" that the constant's name contains.
	 */
	public static final String CAN_ALWAYS_INVITE_STRANGER_TO_TRIBE = "CanInviteStrangerToTribe";
	public static final String SWUrlAppendParams = "SWUrlAppendParams";
	public static final String ShareSignatureWhitelist = "ShareSignatureWhitelist";
	public static final String ACTIVITY_START_TIME = "ActivityStartTime";
	public static final String ACTIVITY_END_TIME = "ActivityEndTime";
	public static final String ACTIVITY_SPLASH = "ActivitySplashForAndroid";
	public static final String VERSION_ACTIVITY_SPLASH = "VersionedActivitySplashForAndroid";
	public static final String CDN_IMAGE_URL_REGEX = "CdnImageUrlRegex";
    public static final String MOBILE_IM_IMAGE_URL_REGEX = "MobileImImageUrlRegex";
    public static final String TRIBE_IMAGE_URL_REGEX = "TribeImageUrlRegex";
    public static final String PublicLocationMsgEnable="PublicLocationMsgEnable";//公共账号发送地理位置开关
    public static final String PublicAudioMsgEnable="PublicAudioMsgEnable";//公共账号发送语音开关
	public static final String Tab_Extend_Config ="TabExtendConfig";
	/**
	 * The stored string is "BroadcastReceiverMaxLimite", spelled exactly as shown; making it match
	 * the constant name would change the key looked up.
	 */
	public static final String ReceiverMaxLimit = "BroadcastReceiverMaxLimite";

	/**是否禁止绑定手机*/
	public static final String DisableBindPhone="DisableBindPhone";
	/**
	 * This is distinct from Tab_Extend_Config above, whose string is "TabExtendConfig"; the two
	 * constant names differ only by the trailing s.
	 */
	public static final String Tab_Extend_Configs = "TabExtendConfigItems";

	public static final String ENABLE_TBINTENT = "enableTBintent";
	public static final String CURRENT_OPEN_GROUP = "current_open_group";
	public static final String CURRENT_FRIENDS_SHOW = "current_friends_show";
	public static final String VERSION_ACTIVITY_ACTION = "VersionedActivityAction";
	public static final String VERSION_SCOPE = "VersionedActivityVersionScope";
	public static final String VERSION_ACTIVITY_TIME_SCOPE = "VersionedActivityTimeScope";
	/**
	 * The stored string ends in "Citys", and lookups must use it exactly.
	 */
	public static final String VERSION_ACTIVITY_CITIES = "VersionedActivityCitys";
	/**
	 * The string "contact_upload_new" shares nothing with the MD5 wording of the constant name.
	 */
	public static final String CONTACTS_UPLOAD_MD5 = "contact_upload_new";
	public static final String HANGJIA_FAVORITES_URL = "HangJiaFavoritesUrl";
	public static final String HANGJIA_MY_DYNAMICS_URL = "HangJiaMyDynamicsUrl";
	public static final String HANGJIA_DYNAMICS_URL = "HangJiaDynamicsUrl";
	public static final String HANGJIA_CHECK_URL = "HangJiaCheckInUrl";
	public static final String HANGJIA_TOPIC_ENABLE = "HangJiaTopicEnable";
	public static final String WXTUANDUI_FILTER_KEYS_WORDS = "wxtuanduiFilterKeyWords";
	
	/** 登录超时时是否检查网络 */
	public static final String NET_CHECK_WHEN_LOGIN_TIMEOUT = "netCheckWhenLoginTimeOut";
	/** 底部tab图标的配置 */
	public static final String LightService_TabBar_Icons = "LightServiceTabBarIcons";
	/**
	 * These four strings are short and unprefixed, unlike the other keys here; only their constant
	 * names tie them to LightService_TabBar_Icons.
	 */
	public static final String LightService_TabBar_Icons_StartTime = "startTime";
	public static final String LightService_TabBar_Icons_EndTime = "endTime";
	public static final String LightService_TabBar_Icons_Selected = "selected";
	public static final String LightService_TabBar_Icons_Normal = "normal";

	public static final String UpdatePhoneContactsTime = "UpdatePhoneContactsTime";
	public static final String ALIREN_CAN_ALWAYS_INVITE_MEMBERS_TO_TRIBE = "AlirenCanAlwaysInviteMembersToTribe";
    public static final String ENABLE_ANDROID_UPLOAD_ERROR_LOG = "enableAndroidUploadErrorLog";
    public static final String ENABLE_FOREGROUND_SERVICE = "enableForegroundService";
    public static final String CLOUDMESSAGEALWAYSGETFROMLOCAL = "CloudMessageAlwaysGetFromLocal";
    public static final String PublicFeedsRequestPageSize = "PublicFeedsRequestPageSize";
    public static final String PublicFeedsRequestTimeInterval = "PublicFeedsRequestTimeInterval";
	/**
	 * Each plain getter takes a defaultValue argument, while the setters return void, so a caller
	 * gets no return value showing whether a write took effect.
	 */
	public String getStringPrefs(Context context, String key,
			String defaultValue);

	public void setStringPrefs(Context context, String key, String value);

	public int getIntPrefs(Context context, String key, int defaultValue);

	public void setIntPrefs(Context context, String key, int value);

	public boolean getBooleanPrefs(Context context, String key,
			boolean defaultValue);

	public void setBooleanPrefs(Context context, String key, boolean value);

	public long getLongPrefs(Context context, String key, long defaultValue);

	public void setLongPrefs(Context context, String key, long value);

	/**
	 * In the Common family only int has both this key-only overload and one with defaultValue,
	 * which is the next method. The boolean, long and String Common getters take just the key.
	 */
	public int getCommonIntPrefs(Context context, String key);

	public int getCommonIntPrefs(Context context, String key, int defaultValue);

	public void setCommonIntPrefs(Context context, String key, int value);

	public boolean getCommonBooleanPrefs(Context context, String key);

	public void setCommonBooleanPrefs(Context context, String key,
			boolean value);

	public long getCommonLongPrefs(Context context, String key);

	public void setCommonLongPrefs(Context context, String key, long value);

	public String getCommonStringPrefs(Context context, String key);

	public void setCommonStringPrefs(Context context, String key, String value);

	public void removeKey(Context context, String key);

}
