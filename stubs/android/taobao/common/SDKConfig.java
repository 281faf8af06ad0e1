// Stand-in for the old Taobao client SDK's global settings: the API gateway's base URL (none is reachable from this build).
package android.taobao.common;

public class SDKConfig {
    private static final SDKConfig instance = new SDKConfig();
    private volatile String globalBaseUrl;

    public static SDKConfig getInstance() {
        return instance;
    }

    public String getGlobalBaseUrl() {
        return globalBaseUrl;
    }
}
