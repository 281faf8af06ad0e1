// Stand-in for the older security guard SDK: its data-collection component only keeps the
// signed-in nick; nothing is collected or reported. A package is valid when it is an APK whose
// every entry is signed and verifies against its signature (whose key is the app's own is the
// caller's check).
package com.taobao.wireless.security.sdk;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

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
            try {
                JarFile jar = new JarFile(path, true);
                try {
                    boolean hasManifest = false;
                    byte[] buffer = new byte[8192];
                    for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                        JarEntry entry = entries.nextElement();
                        if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                            continue;
                        }
                        // reading the entry through verifies it against its signature
                        InputStream in = jar.getInputStream(entry);
                        while (in.read(buffer) != -1) {
                        }
                        in.close();
                        if (entry.getCertificates() == null) {
                            return false;
                        }
                        hasManifest |= entry.getName().equals("AndroidManifest.xml");
                    }
                    return hasManifest;
                } finally {
                    jar.close();
                }
            } catch (IOException | SecurityException e) {
                return false;
            }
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
