/*
 * Copies each user's pluginNotify rows from the old database into the new one, once, after that
 * user's first successful login. onLoginSuccess is the only callback with work to do; it calls
 * updatePluginNotifyDatabase, which checks a per-user flag in shared preferences and, if the flag
 * is unset, queues a task on the thread pool. The task reads the old table, inserts every row into
 * the new table inside one transaction, reports the elapsed time, and then sets the flag.
 * getContentValues turns each cursor row into the values that are inserted.
 */
package com.alibaba.mobileim.gingko.presenter.account.update;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.ILoginCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.provider.WXContentProvider;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.AppMonitorWrapper;

public class DatabaseUpdateManager implements ILoginCallback {
    private static final String TAG = "DatabaseUpdateManager";

    @Override
    public void onVersionNotify(String downloadUrl, String updateInfo) {
    }

    @Override
    public void onLogining() {
    }

    @Override
    public void onLoginSuccess(final String uid, String pwd) {
        WxLog.d(TAG, "onLoginSuccess() called with: userId = [" + uid + "], nickName = [" + pwd + "]");
        // Runs on every successful login; the per-user flag inside updatePluginNotifyDatabase
        // decides whether any copy work is queued.
        updatePluginNotifyDatabase(uid);
    }

    /**
     * 由无数据库升级到有数据库状态
     * 将原db中的数据copy到新的db
     */
    private void updatePluginNotifyDatabase(final String userId) {
        // The flag lives in the "DBUPDATE" preferences under "hasDBUpgrade" followed by the user
        // id, so user "abc" reads the key "hasDBUpgradeabc"; a missing key reads as false, so a
        // user never seen before gets a copy.
        SharedPreferences dbSp = PrefsTools.getPreferences(IMChannel.getApplication(), "DBUPDATE");
        boolean hasDBUpgrade = dbSp.getBoolean("hasDBUpgrade" + userId, false);
        // The flag is read here on the calling thread but written only at the end of the pooled
        // task, so it stops new tasks only after a copy has completed.
        if (!hasDBUpgrade) {
            WXThreadPoolMgr.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Cursor cursor = null;
                    try {
                        // start is taken before either database is opened, so the reported time
                        // includes opening both helpers and not only the row copy.
                        long start = System.currentTimeMillis();
                        // The new database is opened before the old one is queried; if opening or
                        // querying fails, control jumps to the catch and the flag is not set.
                        SQLiteDatabase writableDatabase = WXContentProvider.getSqliteOpenHelper(userId).getWritableDatabase();
                        WxLog.d(TAG, "updatePluginNotifyDatabase: begin copy ");

                        // Every row and every column of the old pluginNotify table is read;
                        // getContentValues then picks out only the columns it knows by name.
                        cursor = WXContentProvider.getOldSqliteOpenHelper(userId).getReadableDatabase()
                                .query("pluginNotify", null, null, null, null, null, null);

                        // A null cursor skips the copy and the timing report but still falls
                        // through to set the flag below, so no copy is attempted on later logins.
                        if (cursor != null) {
                            // One transaction wraps every insert, so the new table receives either
                            // all the old rows or none of them.
                            writableDatabase.beginTransaction();
                            try {
                                while (cursor.moveToNext()) {
                                    // insertOrThrow makes any failed row end the loop. Rows already
                                    // inserted are rolled back with the transaction, and the flag below
                                    // is skipped, so the next login copies again.
                                    writableDatabase.insertOrThrow("pluginNotify", null, getContentValues(cursor));
                                }
                                // Without this call, endTransaction in the finally block rolls
                                // back every insert made in the loop.
                                writableDatabase.setTransactionSuccessful();
                            } finally {
                                writableDatabase.endTransaction();
                            }
                            long end = System.currentTimeMillis();
                            String[] values = {String.valueOf(end - start)};
                            String[] keys = {"DBCopyTime"};
                            // Reports the elapsed milliseconds as the DBCopyTime measure, with
                            // empty dimension and value arrays.
                            AppMonitorWrapper.statCommit("Core", "PluginUpdateDBCopy", new String[]{}, new String[]{}, keys, values);
                            WxLog.d(TAG, "run:  "+String.valueOf(end - start));
                        }
                        WxLog.d(TAG, "updatePluginNotifyDatabase: update Finished!");
                        SharedPreferences db = PrefsTools.getPreferences(IMChannel.getApplication(), "DBUPDATE");
                        // commit() writes the flag synchronously on this pool thread, and this
                        // line is reached only when nothing above threw.
                        db.edit().putBoolean("hasDBUpgrade" + userId, true).commit();
                    } catch (Exception e) {
                        // Any exception, including one raised by insertOrThrow after the rollback,
                        // is only logged; the flag stays false, so the next login queues the copy
                        // again.
                        WxLog.d(TAG, "updatePluginNotifyDatabase: encounter an exception " + e);
                    } finally {
                        // The cursor is closed on both the success path and the exception path.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the insert values for the cursor's current row from 21 fixed columns: pluginid,
     * recvtime and expiretime are read as long; notifytype, readed, msgtype, clicktype, grouptype
     * and downLoad as int; all the others as String. Every column is looked up by name, so the old
     * and new pluginNotify tables must use these exact names. Columns of the old row that are not
     * listed here are not copied.
     */
    public ContentValues getContentValues(Cursor c) {
        ContentValues values = new ContentValues();
        values.put("pluginid", c.getLong(c.getColumnIndex("pluginid")));
        values.put("msgid", c.getString(c.getColumnIndex("msgid")));
        values.put("title", c.getString(c.getColumnIndex("title")));
        values.put("content", c.getString(c.getColumnIndex("content")));
        values.put("logourl", c.getString(c.getColumnIndex("logourl")));
        values.put("recvtime", c.getLong(c.getColumnIndex("recvtime")));
        values.put("expiretime", c.getLong(c.getColumnIndex("expiretime")));
        values.put("notifytype", c.getInt(c.getColumnIndex("notifytype")));
        values.put("readed", c.getInt(c.getColumnIndex("readed")));
        values.put("msgtype", c.getInt(c.getColumnIndex("msgtype")));
        values.put("clickparam", c.getString(c.getColumnIndex("clickparam")));
        values.put("clicktype", c.getInt(c.getColumnIndex("clicktype")));
        values.put("detailContent", c.getString(c.getColumnIndex("detailContent")));
        values.put("data", c.getString(c.getColumnIndex("data")));
        values.put("degreetext", c.getString(c.getColumnIndex("degreetext")));
        values.put("degreetype", c.getString(c.getColumnIndex("degreetype")));
        values.put("groupid", c.getString(c.getColumnIndex("groupid")));
        values.put("grouptype", c.getInt(c.getColumnIndex("grouptype")));
        values.put("usertrackargs", c.getString(c.getColumnIndex("usertrackargs")));
        values.put("downLoad", c.getInt(c.getColumnIndex("downLoad")));
        values.put("detailurl", c.getString(c.getColumnIndex("detailurl")));
        return values;
    }

    @Override
    public void onEServiceStatusUpdate(byte status) {
    }


    @Override
    public void onFail(int errCode) {
    }

    @Override
    public void onForceDisconnect(byte logoutreason, String tripinfo, String title) {
    }

    @Override
    public void onOtherPlatformLoginStateChange(int status, int platform, int loginMode) {
    }

    @Override
    public void onServerAddressNotify(String introduceserver) {
    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onReLoginSuccess() {

    }


}
