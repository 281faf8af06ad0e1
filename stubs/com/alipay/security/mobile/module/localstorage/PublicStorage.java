// Stand-in for the Alipay security module's public store: one file a name in the external storage's
// hidden folder .SystemConfig, shared by the apps that use the module.
package com.alipay.security.mobile.module.localstorage;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PublicStorage {

    private static File file(String name) {
        return new File(new File(Environment.getExternalStorageDirectory(), ".SystemConfig"), name);
    }

    public static void writeDataToPublicArea(String name, String data) throws IOException {
        File file = file(name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * The stored text; null when nothing is stored under the name.
     */
    public static String readDataFromPublicArea(String name) throws IOException {
        File file = file(name);
        if (!file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        return new String(data, "UTF-8");
    }
}
