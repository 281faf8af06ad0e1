package com.alibaba.mobileim.lib.model.provider;

import android.content.ContentValues;
import android.net.Uri;

/**
 * Encryption of the account databases. This build opens them with Android's own SQLite,
 * unencrypted (see DatabaseCreator), so encryption stays off and values and selection arguments
 * are stored and matched as given.
 */
public class DataEncryptUtils {

    private static volatile boolean sEnableEncrypt;

    public static boolean isEnableEncrypt() {
        return sEnableEncrypt;
    }

    public static void setNoEncryptFlag() {
        sEnableEncrypt = false;
    }

    public static String[] encryptSelectionArgs(Uri uri, String selection, String[] selectionArgs) {
        return selectionArgs;
    }

    /**
     * Encodes the values of encrypted columns in place; with encryption off they stay as given.
     */
    public static void dynamicEncodeContentValues(Uri uri, ContentValues values) {
    }
}
