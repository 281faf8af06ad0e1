/*
 * Each method hands its arguments straight to the given Context's ContentResolver; only
 * RuntimeException is caught, logged under the tag TcmsDataBaseUtils.
 */
package com.alibaba.tcms.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.tcms.utils.PushLog;

/**
 * Access to the push service's provider; failures are logged and give null or 0.
 */
public class DataBaseUtils {

    private static final String TAG = "TcmsDataBaseUtils";

    /**
     * A null Cursor means failure or a provider that returned null; a Cursor returned belongs to
     * the caller, who must close it.
     */
    public static Cursor query(Context context, Uri uri, String[] columns, String selection, String[] args, String order) {
        try {
            return context.getContentResolver().query(uri, columns, selection, args, order);
        } catch (RuntimeException e) {
            PushLog.e(TAG, "query " + uri, e);
            return null;
        }
    }

    public static Uri insert(Context context, Uri uri, ContentValues values) {
        try {
            return context.getContentResolver().insert(uri, values);
        } catch (RuntimeException e) {
            PushLog.e(TAG, "insert " + uri, e);
            return null;
        }
    }

    /**
     * 0 is also the normal result when no row matches, so a failure cannot be told apart from an
     * empty match.
     */
    public static int update(Context context, Uri uri, ContentValues values, String selection, String[] args) {
        try {
            return context.getContentResolver().update(uri, values, selection, args);
        } catch (RuntimeException e) {
            PushLog.e(TAG, "update " + uri, e);
            return 0;
        }
    }
}
