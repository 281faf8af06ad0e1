/*
 * Holds the shared parts of the table contracts. These are the DAO interface, the MIME prefixes
 * and the content URI builder. It also holds TableDao, which stores a table's name, URI and create
 * SQL and answers from them. Each table class builds its CONTENT_URI through contentUri when the
 * class is initialized.
 */
package com.alibaba.mobileim.lib.model.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.alibaba.mobileim.gingko.model.provider.WXProvider;
import com.alibaba.mobileim.gingko.model.ywsqlite.IYWSQLiteDatabase;
import com.alibaba.wxlib.util.SysUtil;

/**
 * Tables of the per-account database behind WXProvider. Each table has a list DAO and an item DAO
 * (isIDDao); both share the table name and URI, and only the list DAO creates the table.
 */
public class ProviderConstract {

    /**
     * What the provider needs from each table: the create SQL, name, URI, whether it serves single
     * rows, its MIME type, and a way to create the table.
     */
    public interface ConstractDao {
        String getDBSQL();

        String getTableName();

        Uri getContentUri();

        boolean isIDDao();

        String getType();

        void createTable(IYWSQLiteDatabase db);
    }

    public interface WXBaseColumns extends BaseColumns {
        String SQL_REPLACE = "_sqlReplace";
    }

    /**
     * getType appends the table name to one of these prefixes.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/";

    /**
     * content://(package).aliwxprovider/(table); the account id is appended by DataBaseUtils.
     */
    public static Uri contentUri(String tableName) {
        // When the provider's authority is not set yet, it is built from the application that
        // SysUtil returns. A table class can therefore be initialized before the provider sets it.
        Uri authority = WXProvider.AUTHORITY_URI;
        if (authority == null) {
            authority = WXProvider.initAuthorityUri(SysUtil.getApplication());
        }
        // For the table "conversation" this gives the authority URI followed by "/conversation".
        return Uri.withAppendedPath(authority, tableName);
    }

    public static class TableDao implements ConstractDao {
        private final String tableName;
        private final Uri contentUri;
        private final String createSql;
        private final boolean idDao;

        public TableDao(String tableName, Uri contentUri, String createSql, boolean idDao) {
            this.tableName = tableName;
            this.contentUri = contentUri;
            this.createSql = createSql;
            this.idDao = idDao;
        }

        @Override
        public String getDBSQL() {
            return createSql;
        }

        @Override
        public String getTableName() {
            return tableName;
        }

        @Override
        public Uri getContentUri() {
            return contentUri;
        }

        @Override
        public boolean isIDDao() {
            return idDao;
        }

        @Override
        public String getType() {
            // For example, the item DAO of "position" reports "vnd.android.cursor.item/position"
            // and its list DAO reports "vnd.android.cursor.dir/position".
            return (idDao ? CONTENT_ITEM_TYPE : CONTENT_TYPE) + tableName;
        }

        @Override
        public void createTable(IYWSQLiteDatabase db) {
            // Only the list DAO executes the SQL, so registering both DAOs of a table runs its
            // create statement once.
            if (!idDao) {
                db.execSQL(createSql);
            }
        }
    }
}
