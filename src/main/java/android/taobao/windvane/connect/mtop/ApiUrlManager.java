/*
 * Builds request URLs for fixed server APIs by filling a TaoApiRequest with an API name, a version
 * and optional JSON data fields, then letting it add device, timestamp and signing parameters. The
 * two config URLs are built once and reused; the upload and module URLs are rebuilt on every call.
 */
package android.taobao.windvane.connect.mtop;

/**
 * 管理API的url
 */
public class ApiUrlManager {

	/**
	 * Cached after the first build under the class lock, so the timestamp and sign inside stay
	 * those of the first call.
	 */
	private static String cacheConfigUrl = null;
	private static String filterConfigUrl = null;

	public synchronized static String getCacheConfigUrl() {
		if (cacheConfigUrl == null) {
			TaoApiRequest apiRequest = new TaoApiRequest();
			apiRequest.addParams(ApiConstants.API, "mtop.taobao.windvane.getCacheRule");
			apiRequest.addParams(ApiConstants.V, "1.0");
			cacheConfigUrl = apiRequest.genRequestUrl();
		}
		return cacheConfigUrl;
	}

	public synchronized static String getFilterConfigUrl() {
		if (filterConfigUrl == null) {
			TaoApiRequest apiRequest = new TaoApiRequest();
			apiRequest.addParams(ApiConstants.API, "com.taobao.windvane.urlRule");
			apiRequest.addParams(ApiConstants.V, "1.0");
			filterConfigUrl = apiRequest.genRequestUrl();
		}
		return filterConfigUrl;
	}

	public static String getUploadTokenUrl(String md5) {
		TaoApiRequest apiRequest = new TaoApiRequest();
		apiRequest.addParams(ApiConstants.API, "com.taobao.mtop.getUploadFileToken");
		apiRequest.addParams(ApiConstants.V, "2.0");
		// The md5 goes into the JSON data field rather than the query, so the signature covers it
		// through the hash of data.
		apiRequest.addDataParam("uniqueKey", md5);
		return apiRequest.genRequestUrl();
	}

	public static String getUploadUrl(String md5, String accessToken) {
		TaoApiRequest apiRequest = new TaoApiRequest();
		apiRequest.addParams(ApiConstants.API, "com.taobao.mtop.uploadFile");
		apiRequest.addParams(ApiConstants.V, "2.0");
		apiRequest.addDataParam("uniqueKey", md5);
		apiRequest.addDataParam("accessToken", accessToken);
		return apiRequest.genRequestUrl();
	}
	
	public static String getWapModuleConfigUrl(String moduleName) {
		TaoApiRequest apiRequest = new TaoApiRequest();
		apiRequest.addParams(ApiConstants.API, "com.taobao.windvane.waplugin");
		apiRequest.addParams(ApiConstants.V, "1.0");
		apiRequest.addDataParam("f", moduleName);
		apiRequest.addDataParam("sv", "a2.7.0");
		return apiRequest.genRequestUrl();
	}

}
