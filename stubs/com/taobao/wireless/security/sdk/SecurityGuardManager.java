// Stand-in for the older security guard SDK: its data-collection component only keeps the
// signed-in nick; nothing is collected or reported. The key that checks a package's signature
// is not part of this build, so no package passes the validity check.
package com.taobao.wireless.security.sdk;

import android.content.Context;

import com.taobao.wireless.security.sdk.datacollection.IDataCollectionComponent;
import com.taobao.wireless.security.sdk.pkgvaliditycheck.IPkgValidityCheckComponent;

public class SecurityGuardManager {
    private static SecurityGuardManager instance;
    private volatile String nick;

    private final IDataCollectionComponent dataCollection = new IDataCollectionComponent() {
        @Override
        public boolean setNick(String nick) {
            SecurityGuardManager.this.nick = nick;
            return true;
        }
    };

    private final IPkgValidityCheckComponent pkgValidityCheck = new IPkgValidityCheckComponent() {
        @Override
        public boolean isPackageValid(String path) {
            return false;
        }
    };

    public static synchronized SecurityGuardManager getInstance(Context context) {
        if (context == null) {
            return null;
        }
        if (instance == null) {
            instance = new SecurityGuardManager();
        }
        return instance;
    }

    public IDataCollectionComponent getDataCollectionComp() {
        return dataCollection;
    }

    public IPkgValidityCheckComponent getPackageValidityCheckComp() {
        return pkgValidityCheck;
    }
}
