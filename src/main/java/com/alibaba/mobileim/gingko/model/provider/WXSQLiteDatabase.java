/*
 * Adapts an encrypting SQLite open helper to the IYWSQLiteDatabase interface, so callers issue
 * inserts, queries and transactions without touching the helper directly. Every operation goes
 * through getDatabase. Changes get the writable handle and queries get the readable one. While the
 * helper runs onCreate or onUpgrade, the handle it passed in is parked in tempDB and the callback
 * object receives this wrapper, so the callback's SQL runs on that in-progress handle. The
 * try/finally clears tempDB afterwards even if the callback throws.
 */
package com.alibaba.mobileim.gingko.model.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.ywsqlite.IYWSQLiteDatabase;
import com.alibaba.mobileim.gingko.model.ywsqlite.IYWSQLiteDatabaseCreateNotify;
import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;
import com.alibaba.sqlcrypto.sqlite.SQLiteOpenHelper;

public class WXSQLiteDatabase extends SQLiteOpenHelper implements IYWSQLiteDatabase {

    private static final String TAG = "WXSQLiteDatabase";
    /**
     * Receives the create and upgrade events. It is called without a null check, so a null value
     * fails on the first create or upgrade.
     */
    private IYWSQLiteDatabaseCreateNotify notify;
    /**
     * Non-null only while a create or upgrade callback is running, when it holds the handle the
     * helper passed in.
     */
    private SQLiteDatabase tempDB;

    public WXSQLiteDatabase(Context context,
                            String dbName,
                            int dbVersion,
                            IYWSQLiteDatabaseCreateNotify createNotify) {
        super(context, dbName, null, dbVersion);
        this.notify = createNotify;
    }

    @Override
    protected void onConfigure(SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        WxLog.d(TAG, "onCreate");
        // Set before the callback so the wrapper methods it calls reuse this handle instead of
        // asking the helper to open the database again mid-creation.
        tempDB = sqLiteDatabase;
        try {
            notify.onCreate(this);
        } finally {
            tempDB = null;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
        WxLog.d(TAG, "onUpgrade oldver=" + oldVer + " newver=" + newVer);
        tempDB = sqLiteDatabase;
        try {
            notify.onUpgrade(this, oldVer, newVer);
        } finally {
            tempDB = null;
        }
    }

    @Override
    public void beginTransaction() {
        getDatabase(false).beginTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        getDatabase(false).setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        getDatabase(false).endTransaction();
    }

    @Override
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return getDatabase(false).insert(table, nullColumnHack, values);
    }

    @Override
    public long insertOrThrow(String table, String nullColumnHack, ContentValues values)
            throws SQLException {
        return getDatabase(false).insertOrThrow(table, nullColumnHack, values);
    }

    @Override
    public int delete(String table, String whereClause,
                      String[] whereArgs) {
        return getDatabase(false).delete(table, whereClause, whereArgs);
    }

    @Override
    public int update(String table, ContentValues values, String whereClause,
                      String[] whereArgs) {
        // If the update throws, the throwable is printed and not rethrown, and -1 is returned.
        // Callers must therefore read -1 as a failed update rather than a row count.
        int result = -1;
        try{
            result = getDatabase(false).update(table, values, whereClause, whereArgs);
        }
        catch (Throwable throwable){
            throwable.printStackTrace();
        }
        return result;
    }

    @Override
    public long replace(String table, String nullColumnHack, ContentValues values) {
        return getDatabase(false).replace(table, nullColumnHack, values);
    }

    @Override
    public void execSQL(String sql) throws SQLException {
        getDatabase(false).execSQL(sql);
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        // Queries ask for the readable handle, though getDatabase returns the in-progress handle
        // instead during create or upgrade.
        return getDatabase(true).rawQuery(sql, selectionArgs);
    }

    @Override
    public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs, String sortOrder) {
        return getDatabase(true).query(table, columns, selection,
                selectionArgs, null, null, sortOrder);
    }

    /**
     * readDb picks between the helper's readable and writable handles, but a set tempDB wins over
     * both. For example, an insert made from notify.onUpgrade goes to the upgrading handle.
     */
    private SQLiteDatabase getDatabase(boolean readDb) {
        if (tempDB != null) {
            return tempDB;
        }

        return readDb ? getReadableDatabase() : getWritableDatabase();
    }

}
