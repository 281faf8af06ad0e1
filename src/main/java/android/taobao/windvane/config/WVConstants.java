/*
 * Shared string constants: a default domain regex, intent extra keys for passing a URL, data or
 * parameters, and the two web scheme prefixes.
 */
package android.taobao.windvane.config;

public class WVConstants {
	public static final String DEFAULT_DOMAIN_PATTERN = ".*((taobao|tmall|juhuasuan|hitao|taobaocdn|alipay|etao|alibaba|aliyun|alimama|weibo|tanx|laiwang|alicdn|mmstat)\\.com|(tb|tbcdn)\\.cn)";

	/* intent 参数，由webview控制器 使用，可以传递url或data */
	public static final String INTENT_EXTRA_URL = "URL";
	public static final String INTENT_EXTRA_DATA = "DATA";
	public static final String INTENT_EXTRA_PARAMS = "PARAMS";
	public static final String HTTP_SCHEMA = "http://";
	public static final String HTTPS_SCHEMA = "https://";
}
