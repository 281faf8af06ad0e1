// Stand-in for the mtop SDK's global settings: the application context and ttid that Mtop.instance
// was given.
package mtopsdk.mtop.global;

import android.content.Context;

public class SDKConfig {
    private static final SDKConfig instance = new SDKConfig();
    private volatile Context globalContext;
    private volatile String globalTtid;

    public static SDKConfig getInstance() {
        return instance;
    }

    public Context getGlobalContext() {
        return globalContext;
    }

    public SDKConfig setGlobalContext(Context context) {
        globalContext = context;
        return this;
    }

    public String getGlobalTtid() {
        return globalTtid;
    }

    public SDKConfig setGlobalTtid(String ttid) {
        globalTtid = ttid;
        return this;
    }
}
