/*
 * Declares the table of upload positions: its column names, its create statement and content URI,
 * and a list DAO and item DAO that share them. The SQL sets no unique key besides _id, so one path
 * or file_id can have several rows. A caller tells those rows apart by block_order or _id.
 */
package com.alibaba.mobileim.lib.model.provider;

import android.net.Uri;

/**
 * Upload positions of files sent in blocks, so an interrupted upload can resume.
 */
public class PositionConstract extends ProviderConstract {

    public static final class WXPosition implements WXBaseColumns {
        public static final String TABLE_NAME = "position";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        public static final String PATH = "path";
        public static final String FILE_ID = "file_id";
        public static final String POSITION = "position";
        public static final String BLOCK_ORDER = "block_order";
        public static final String GMT_CREATE = "gmt_create";
        public static final String GMT_MODIFIED = "gmt_modified";
        static final String SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + _ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + PATH + " VARCHAR, " + FILE_ID + " varchar, " + POSITION
                + " INTEGER, " + BLOCK_ORDER + " INTEGER, " + GMT_CREATE + " date, " + GMT_MODIFIED + " data)";
    }

    /**
     * List DAO: the only one of the pair whose createTable runs the SQL.
     */
    public static class WXPositionDao extends TableDao {
        public WXPositionDao() {
            this(false);
        }

        WXPositionDao(boolean idDao) {
            super(WXPosition.TABLE_NAME, WXPosition.CONTENT_URI, WXPosition.SQL, idDao);
        }
    }

    /**
     * Item DAO: same table and URI, item MIME type, no table creation.
     */
    public static class WXPositionIdDao extends WXPositionDao {
        public WXPositionIdDao() {
            super(true);
        }
    }
}
