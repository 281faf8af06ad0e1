/*
 * Shared parameter names for API requests, used as map keys when TaoApiRequest builds query
 * parameters and when TaoApiSign reads them back to compute the signature.
 */
package android.taobao.windvane.connect.mtop;

public class ApiConstants {
	/**
	 * Separator placed between each field of the string that TaoApiSign hashes into the signature.
	 */
	public static final String SPLIT_STR = "&";

	public static final String API = "api";
	public static final String V = "v";
	public static final String DATA = "data";
	public static final String T = "t";
	public static final String SIGN = "sign";
	public static final String SID = "sid";
	public static final String APPKEY = "appKey";
	public static final String APPSECRET = "appSecret";

	public static final String IMEI = "imei";
	public static final String IMSI = "imsi";
	public static final String RET = "ret";
	public static final String ECODE = "ecode";
	public static final String DEVICEID = "deviceId";
	public static final String TTID = "ttid";
	public static final String WUA = "wua";
}
