// Stand-in for the security guard SDK: its data-collection component only keeps the signed-in
// nick; nothing is collected or reported. The SDK's image with the app keys and their secrets is
// not part of this build, so the static store holds no key and nothing can be signed.
package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.open.datacollection.IDataCollectionComponent;
import com.alibaba.wireless.security.open.initialize.IInitializeComponent;
import com.alibaba.wireless.security.open.securesignature.ISecureSignatureComponent;
import com.alibaba.wireless.security.open.staticdatastore.IStaticDataStoreComponent;

public class SecurityGuardManager {
    private static SecurityGuardManager instance;
    private volatile String nick;

    private static final IInitializeComponent initializer = new IInitializeComponent() {
        @Override
        public int initialize(Context context) throws SecException {
            if (context == null) {
                throw new SecException("context is null");
            }
            return 0;
        }
    };

    private final IDataCollectionComponent dataCollection = new IDataCollectionComponent() {
        @Override
        public boolean setNick(String nick) {
            SecurityGuardManager.this.nick = nick;
            return true;
        }
    };

    private final IStaticDataStoreComponent staticDataStore = new IStaticDataStoreComponent() {
        @Override
        public String getAppKeyByIndex(int index, String authCode) {
            return null;
        }
    };

    private final ISecureSignatureComponent secureSignature = new ISecureSignatureComponent() {
        @Override
        public String signRequest(SecurityGuardParamContext context, String authCode) {
            return null;
        }
    };

    public static IInitializeComponent getInitializer() {
        return initializer;
    }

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

    public IStaticDataStoreComponent getStaticDataStoreComp() {
        return staticDataStore;
    }

    public ISecureSignatureComponent getSecureSignatureComp() {
        return secureSignature;
    }
}
