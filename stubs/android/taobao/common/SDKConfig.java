// Stand-in for the old Taobao client SDK's global settings: the API gateway's base URL (none is reachable from this build).
package android.taobao.common;

public class SDKConfig {
    private static final SDKConfig instance = new SDKConfig();
    private volatile String globalBaseUrl;
    /** The application and app key that the SDK was set up with; nothing sets them in this build. */
    private volatile android.content.Context globalContext;
    private volatile String globalAppkey;

    public static SDKConfig getInstance() {
        return instance;
    }

    public String getGlobalBaseUrl() {
        return globalBaseUrl;
    }

    public android.content.Context getGlobalContext() {
        return globalContext;
    }

    public String getGlobalAppkey() {
        return globalAppkey;
    }
}
