// Stand-in for the security guard SDK: its data-collection component only keeps the signed-in
// nick; nothing is collected or reported.
package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.open.datacollection.IDataCollectionComponent;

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

    public static synchronized SecurityGuardManager getInstance(Context context) throws SecException {
        if (context == null) {
            throw new SecException("context is null");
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
