/*
 * Serves the xpush_msg_data table of tcms.db through a ContentProvider. onCreate first rewrites
 * the authority and TcmsDataContract's CONTENT_URI, then builds the SQLiteOpenHelper and sets
 * tcmsProviderInited. There is no URI matcher: every operation takes its table name from the URI's
 * last path segment.
 */
package com.alibaba.tcms.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The push service's own data (the push arrival statistics) in a small SQLite database. The
 * authority is the app's package followed by ".tcms.provider".
 */
public class TcmsProvider extends ContentProvider {

    private static final String DB_NAME = "tcms.db";
    private static final int DB_VERSION = 1;
    /**
     * Used until initAuthority runs; TcmsDataContract builds its CONTENT_URI from this value when
     * that class is loaded.
     */
    private static String sAuthority = "com.alibaba.tcms.provider";

    /**
     * Set only at the end of onCreate; volatile so other threads see the change.
     */
    public static volatile boolean tcmsProviderInited;

    private SQLiteOpenHelper mHelper;

    static String getAuthority() {
        return sAuthority;
    }

    public static void initAuthority(Context context) {
        sAuthority = context.getPackageName() + ".tcms.provider";
        // CONTENT_URI was built from the earlier authority, so it is rebuilt here; for package
        // com.example.app the authority becomes com.example.app.tcms.provider and the URI ends in
        // /xpush_msg_data.
        TcmsDataContract.XPushMsgData.CONTENT_URI = Uri.parse("content://" + sAuthority + "/" + TcmsDataContract.XPushMsgData.TABLE);
    }

    @Override
    public boolean onCreate() {
        initAuthority(getContext());
        // The helper opens nothing yet; the database file and table are made on the first
        // getReadableDatabase or getWritableDatabase call.
        mHelper = new SQLiteOpenHelper(getContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TcmsDataContract.XPushMsgData.TABLE + " (recordId INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " appKey TEXT, xpushVersion TEXT, powerOnOffDuration TEXT, networkOnOffDuration TEXT,"
                        + " tcmsAliveOnOff TEXT, tcmsConnectOnOff TEXT, latestTime INTEGER, msgTotalCount INTEGER,"
                        + " msgToAppCount INTEGER, msgTotalCountIncPowerOnOff INTEGER, msgToAppCountIncPowerOnOff INTEGER,"
                        + " msgToNativeCountNetOff INTEGER, msgToAppCountNetOff INTEGER, msgInTimeCount INTEGER,"
                        + " msgInTimeCountNetOff INTEGER, monitorHasSend INTEGER, msgIds TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Any version change drops the table with all its rows and creates it empty.
                db.execSQL("DROP TABLE IF EXISTS " + TcmsDataContract.XPushMsgData.TABLE);
                onCreate(db);
            }
        };
        tcmsProviderInited = true;
        return true;
    }

    private static String table(Uri uri) {
        // A URI with an id appended, like the one insert returns, has the id as its last segment
        // and so does not name the table.
        return uri.getLastPathSegment();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return mHelper.getReadableDatabase().query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
        // SQLiteDatabase.insert gives -1 when the row cannot be inserted, which becomes null here.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return mHelper.getWritableDatabase().update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return mHelper.getWritableDatabase().delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + table(uri);
    }
}
