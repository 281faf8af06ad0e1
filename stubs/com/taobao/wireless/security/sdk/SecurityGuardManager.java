// Stand-in for the older security guard SDK: its data-collection component only keeps the
// signed-in nick; nothing is collected or reported.
package com.taobao.wireless.security.sdk;

import android.content.Context;

import com.taobao.wireless.security.sdk.datacollection.IDataCollectionComponent;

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
}
