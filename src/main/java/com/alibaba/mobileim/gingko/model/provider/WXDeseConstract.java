/*
 * Defines the schema for the wxdese and wxdesecomment provider tables. The Table classes pair a
 * table name with a content URI under AUTHORITY_URI and inherit their column names from the
 * Columns interfaces. Each Dao builds its create-if-not-exists statement once at class load. Each
 * IdDao subclass reuses its parent's table name, URI and SQL, reports the single-row MIME type and
 * true from isIDDao, and leaves createTable empty, so only the parent Dao creates the table.
 */
package com.alibaba.mobileim.gingko.model.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;

/**
 * 微淘表
 * 
 */
public class WXDeseConstract implements WXProviderConstract {

    /**
     * 微淘消息表
     */
    public static final class WxDeseTable implements WXDeseColumns {

        public static final String TABLE_NAME = "wxdese";

        /**
         * Appends wxdese as one path segment to AUTHORITY_URI; WxDeseDao and WxDeseIdDao both
         * return this Uri.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);
    }// WxdeseTable

    /**
     * 微淘评论表
     */
    public static final class WxDeseCommentTable implements WXDeseCommentColumns {

        public static final String TABLE_NAME = "wxdesecomment";

        /**
         * Ends in /wxdesecomment and is shared by WxDeseCommentDao and WxDeseCommentIdDao.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);

    }// WxDeseCommentTable

    static class WxDeseDao implements ConstractDao {
        /**
         * Built once and shared with WxDeseIdDao through the inherited getDBSQL.
         */
        private static final String createSql;

        static {

            final StringBuilder sb = new StringBuilder(128);
            // dsId is long, not null and unique, so each dsId occupies at most one row, and
            // inserting a repeated dsId fails. itemId, relation and type are declared text, even
            // though dsId and feelId are long.
            sb.append("create table if not exists ").append(WxDeseTable.TABLE_NAME).append(" (")
                    .append(BaseColumns._ID).append(" integer primary key autoincrement,")
                    .append(WxDeseTable.DSID).append(" long not null unique,")
                    .append(WxDeseTable.COMMENTCOUNT).append(" integer,")
                    .append(WxDeseTable.CONTENT).append(" text,")
                    .append(WxDeseTable.FEELCOUNT).append(" integer,")
                    .append(WxDeseTable.FEELID).append(" long,")
                    .append(WxDeseTable.LASTMODIFIED).append(" long,")
                    .append(WxDeseTable.ITEMID).append(" text,")
                    .append(WxDeseTable.ISSYSTEMPOST).append(" integer,")
                    .append(WxDeseTable.LINK).append(" text,")
                    .append(WxDeseTable.LINKDESC).append(" text,")
                    .append(WxDeseTable.POSTER).append(" text,")
                    .append(WxDeseTable.RELATION).append(" text,")
                    .append(WxDeseTable.TITLE).append(" text,")
                    .append(WxDeseTable.TYPE).append(" text")
                    .append(");");

            createSql = sb.toString();
        }

        @Override
        public String getDBSQL() {
            return createSql;
        }

        @Override
        public String getTableName() {
            return WxDeseTable.TABLE_NAME;
        }

        @Override
        public Uri getContentUri() {
            return WxDeseTable.CONTENT_URI;
        }

        @Override
        public boolean isIDDao() {
            return false;
        }

        @Override
        public String getType() {
            return "vnd.android.cursor.dir/wxdese";
        }

        @Override
        public void createTable(SQLiteDatabase db) {
            db.execSQL(createSql);
        }
    }

    static class WxDeseIdDao extends WxDeseDao {

        @Override
        public boolean isIDDao() {
            return true;
        }

        @Override
        public String getType() {
            return "vnd.android.cursor.item/wxdese";
        }

        /**
         * Left empty; WxDeseDao alone creates the wxdese table.
         */
        @Override
        public void createTable(SQLiteDatabase db) {
        }

    }

    static class WxDeseCommentDao implements ConstractDao {
        private static final String createSql;

        static {

            final StringBuilder sb = new StringBuilder(128);
            // Unlike wxdese, dsId is not unique on its own here; the constraint named uq makes the
            // pair (dsId, commentId) unique. For example, rows (1, 7) and (2, 7) can both be
            // stored, but a second (1, 7) insert fails. dsId, commentId, avatarId and type must
            // all be non-null.
            sb.append("create table if not exists ").append(WxDeseCommentTable.TABLE_NAME)
                    .append(" (").append(BaseColumns._ID).append(" integer primary key autoincrement,")
                    .append(WxDeseCommentTable.DSID).append(" long not null,")
                    .append(WxDeseCommentTable.COMMENTID).append(" long not null,")
                    .append(WxDeseCommentTable.LASTMODIFIED).append(" long,")
                    .append(WxDeseCommentTable.CONTENT).append(" text,")
                    .append(WxDeseCommentTable.AVATARID).append(" long not null,")
                    .append(WxDeseCommentTable.READED).append(" integer,")
                    .append(WxDeseCommentTable.TYPE).append(" integer not null,")
                    .append("CONSTRAINT uq UNIQUE (")
                    .append(WxDeseCommentTable.DSID).append(",")
                    .append(WxDeseCommentTable.COMMENTID).append("));");

            createSql = sb.toString();
        }

        @Override
        public String getDBSQL() {
            return createSql;
        }

        @Override
        public String getTableName() {
            return WxDeseCommentTable.TABLE_NAME;
        }

        @Override
        public Uri getContentUri() {
            return WxDeseCommentTable.CONTENT_URI;
        }

        @Override
        public boolean isIDDao() {
            return false;
        }

        @Override
        public String getType() {
            return "vnd.android.cursor.dir/wxdesecomment";
        }

        @Override
        public void createTable(SQLiteDatabase db) {
            db.execSQL(createSql);
        }
    }

    static class WxDeseCommentIdDao extends WxDeseCommentDao {

        @Override
        public boolean isIDDao() {
            return true;
        }

        @Override
        public String getType() {
            return "vnd.android.cursor.item/wxdesecomment";
        }

        /**
         * Left empty; WxDeseCommentDao alone creates the comment table.
         */
        @Override
        public void createTable(SQLiteDatabase db) {
        }
    }

    /**
     * 微淘列表表列
     */
    protected static interface WXDeseColumns extends WXBaseColumns {

        /**
         * Extending WXBaseColumns lets WxDeseTable reach these names and the base ones through
         * this single interface. Each string is used verbatim in WxDeseDao's SQL.
         */
        public static final String DSID = "dsId";

        public static final String COMMENTCOUNT = "commentCount";

        public static final String CONTENT = "content";

        public static final String FEELCOUNT = "feelCount";

        public static final String FEELID = "feelId";

        public static final String LASTMODIFIED = "lastModified";

        public static final String ISSYSTEMPOST = "isSystemPost";

        public static final String LINK = "link";

        public static final String LINKDESC = "linkDesc";

        public static final String ITEMID = "itemId";

        public static final String POSTER = "poster";

        public static final String RELATION = "relation";

        public static final String TITLE = "title";

        public static final String TYPE = "type";
    }

    /**
     * 微淘评论表列
     */
    protected static interface WXDeseCommentColumns extends WXBaseColumns {

        /**
         * DSID, LASTMODIFIED, CONTENT and TYPE repeat strings from WXDeseColumns but name columns
         * of the comment table. TYPE is declared integer not null there, while the post table
         * declares it text.
         */
        public static final String DSID = "dsId";

        public static final String COMMENTID = "commentId";

        public static final String LASTMODIFIED = "lastModified";

        public static final String CONTENT = "content";

        public static final String AVATARID = "avatarId";

        public static final String READED = "readed";
        
        public static final String TYPE = "type";
    }

}
