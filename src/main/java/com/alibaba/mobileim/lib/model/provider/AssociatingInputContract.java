/*
 * Defines the associatingInput table, with its name, column names, content URI and create SQL, and
 * a pair of DAOs over TableDao. Each DAO hands the same table name, URI and SQL to TableDao. The
 * only difference between the two is the idDao flag, false for the plain DAO and true for the ID
 * DAO.
 */
package com.alibaba.mobileim.lib.model.provider;

import android.net.Uri;

/**
 * Whether each shop offers associating input, and how long that answer may be cached.
 */
public class AssociatingInputContract extends ProviderConstract {

    public static final class AssociatingInput implements WXBaseColumns {
        public static final String TABLE_NAME = "associatingInput";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        public static final String SELLER_NICK = "sellerNick";
        public static final String ENABLED = "enabled";
        public static final String CHECK_INTERVAL = "checkInterval";
        public static final String CACHE_CREATE_TIME = "cacheCreateTime";
        /**
         * sellerNick is not null and unique, so each nick has at most one row, and a second insert
         * for the same nick breaks the constraint. SQLite gives the long columns numeric affinity.
         * Because the statement is create if not exists, changing it leaves tables that already
         * exist unchanged.
         */
        static final String SQL = "create table if not exists " + TABLE_NAME + " (" + _ID
                + " integer primary key autoincrement," + SELLER_NICK + " text not null unique," + ENABLED
                + " integer," + CHECK_INTERVAL + " long," + CACHE_CREATE_TIME + " long);";
    }

    public static class AssociatingInputContractDao extends TableDao {
        public AssociatingInputContractDao() {
            this(false);
        }

        /**
         * Package-private, so outside code picks the variant by choosing a class; the flag goes to
         * TableDao unchanged.
         */
        AssociatingInputContractDao(boolean idDao) {
            super(AssociatingInput.TABLE_NAME, AssociatingInput.CONTENT_URI, AssociatingInput.SQL, idDao);
        }
    }

    public static class AssociatingInputContractIDDao extends AssociatingInputContractDao {
        public AssociatingInputContractIDDao() {
            // Passes true, which is the only difference from its parent.
            super(true);
        }
    }
}
