package com.ali.user.mobile.core.dataprovider;

import android.content.Context;

/**
 * What the sign-in SDK asks of the app that hosts it; an app overrides what differs from these
 * defaults (the online environment, no debugging, no single sign-on).
 */
public class DefaultAppProvider {
    /** SIT 0, daily 1, pre-release 2, online 3 */
    private static final int ENV_ONLINE = 3;

    protected final Context context;

    public DefaultAppProvider(Context context) {
        this.context = context;
    }

    public int getEnvType() {
        return ENV_ONLINE;
    }

    public boolean isUnitDeploy() {
        return false;
    }

    public boolean isAppDebug() {
        return false;
    }

    public boolean needSsoLogin() {
        return false;
    }

    public boolean needSsoLoginPage() {
        return false;
    }

    public String getTTID() {
        return null;
    }
}
