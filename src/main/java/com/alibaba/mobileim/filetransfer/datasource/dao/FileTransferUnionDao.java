/*
 * Defines a content provider table and two static helpers over it. queryDownloadPosition reads the
 * stored byte count of one unique id, and replaceDownloadPosition writes it; both go through
 * DataBaseUtils with the account's userId. The interface methods give the provider the create
 * statement, table name, content URI and MIME type.
 */
package com.alibaba.mobileim.filetransfer.datasource.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.provider.WXProvider;
import com.alibaba.mobileim.gingko.model.ywsqlite.IYWSQLiteDatabase;
import com.alibaba.mobileim.lib.model.provider.ProviderConstract;

/**
 * Table of the file downloads of an account: how many bytes of each file (by its unique id) are on
 * disk, so that a paused download goes on where it stopped.
 */
public class FileTransferUnionDao implements ProviderConstract.ConstractDao {

    public static final String TABLE_NAME = "FileTransferUnion";

    /**
     * The helpers below reach rows through the provider at this URI and pass the userId along with
     * it.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(WXProvider.AUTHORITY_URI, TABLE_NAME);

    public interface FileTransferUnionColumns {
        String ID = "_id";

        String UNQ_ID = "unqId";

        String DOWNLOAD_POSITION = "downloadPosition";
    }

    /**
     * Because unqId is UNIQUE NOT NULL, the table holds at most one row per file and rejects a row
     * that has no id.
     */
    private static final String DATABASE_FILE_TRANSFER_UNION = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + FileTransferUnionColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + FileTransferUnionColumns.UNQ_ID + " TEXT UNIQUE NOT NULL, "
            + FileTransferUnionColumns.DOWNLOAD_POSITION + " INTEGER);";

    @Override
    public String getDBSQL() {
        return DATABASE_FILE_TRANSFER_UNION;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    public boolean isIDDao() {
        return false;
    }

    @Override
    public String getType() {
        // A directory MIME type, since the URI names the whole table rather than one row.
        return ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + TABLE_NAME;
    }

    @Override
    public void createTable(IYWSQLiteDatabase db) {
        db.execSQL(DATABASE_FILE_TRANSFER_UNION);
    }

    /**
     * The stored position of unqId for the account userId, or 0 when none is stored.
     */
    public static long queryDownloadPosition(String userId, String unqId) {
        // Selects only downloadPosition, matched on unqId through a bound argument, so the value
        // is read from column 0.
        Cursor cursor = DataBaseUtils.doContentResolverQueryWrapper(IMChannel.getApplication(), CONTENT_URI, userId,
                new String[]{FileTransferUnionColumns.DOWNLOAD_POSITION}, FileTransferUnionColumns.UNQ_ID + "=?",
                new String[]{unqId}, null);
        // The wrapper can return null, which is treated the same as having no stored row.
        if (cursor == null) {
            return 0;
        }
        try {
            // An empty cursor gives 0, the same value as a download that starts at the first byte.
            // The finally block closes the cursor on both paths.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Writes unqId and the position as one row for the account userId. Since unqId is unique, each
     * file keeps a single position.
     */
    public static void replaceDownloadPosition(String userId, String unqId, long position) {
        ContentValues values = new ContentValues();
        values.put(FileTransferUnionColumns.UNQ_ID, unqId);
        values.put(FileTransferUnionColumns.DOWNLOAD_POSITION, position);
        DataBaseUtils.replaceValue(IMChannel.getApplication(), CONTENT_URI, userId, values);
    }
}
