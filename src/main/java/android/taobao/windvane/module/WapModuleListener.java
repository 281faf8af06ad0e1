package android.taobao.windvane.module;

/**
 * Told the real URL of a wap module page: result 1 when the module was found.
 */
public interface WapModuleListener {

	void callback(String moduleName, String url, byte[] postData, int result, String msg);
}
