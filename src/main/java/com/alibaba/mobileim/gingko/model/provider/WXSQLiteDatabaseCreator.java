/*
 * Builds the encrypted database wrapper. Its password is the security store's value for the key
 * "dbkey" with the database name appended, so different database names produce different
 * passwords. Write-ahead logging is switched off before the wrapper is returned.
 */
package com.alibaba.mobileim.gingko.model.provider;

import android.content.Context;

import com.alibaba.mobileim.channel.WXSecurityStoreWrapper;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.ywsqlite.IYWSQLiteDatabase;
import com.alibaba.mobileim.gingko.model.ywsqlite.IYWSQLiteDatabaseCreateNotify;
import com.alibaba.mobileim.gingko.model.ywsqlite.IYWSQLiteDatabaseCreator;

public class WXSQLiteDatabaseCreator implements IYWSQLiteDatabaseCreator {

    static private final String TAG = "WXSQLiteDatabaseCreator";
    @Override
    public IYWSQLiteDatabase createYWSQLiteDatabase(Context context, String dbName,
                                                    int dbVersion, IYWSQLiteDatabaseCreateNotify notify) {
        WxLog.d(TAG, "dbName="+dbName);
        final String secretKey = WXSecurityStoreWrapper.getStaticDataStore("dbkey") + dbName;

        com.alibaba.mobileim.gingko.model.provider.WXSQLiteDatabase db = new WXSQLiteDatabase(context, dbName, dbVersion, notify);
        // Set on the helper before the wrapper is returned, so it is in place before any caller
        // can use the database.
        db.setPassword(secretKey);
        db.setWALEnabled(false);

        return db;
    }
}
