/*
 * Declares the ticket_fetcher table, which keeps a sender id, a receiver id, a message id and a
 * creation time per row, along with its content URI and a pair of DAOs. WXTicketDao reports the
 * directory MIME type and runs the create statement. WXTicketIdDao shares the table and URI, marks
 * itself as an ID DAO with the item MIME type and leaves createTable empty.
 */
package com.alibaba.mobileim.gingko.model.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;

public class WXTicketConstract implements WXProviderConstract {

    protected interface TicketSyncFetcherColumns {
        String SENDER_ID = "sender_id"; //发送者ID
        String RECEIVER_ID = "receiver_id"; //接受者ID
        String MSG_ID = "msg_id";  //拉取消息ID(截至ID)
        String CREATE_DATE = "create_date"; //创建时间
    }

    public static class TicketSyncFetcher implements BaseColumns, TicketSyncFetcherColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(WXProviderConstract.AUTHORITY_URI, "ticket_fetcher");

        public static final String TABLE_NAME = "ticket_fetcher";
    }

    static class WXTicketDao implements ConstractDao {

        /**
         * msg_id and create_date are declared "long", which SQLite maps to NUMERIC affinity
         * because the type name contains none of INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB.
         * Both default to 0 when an insert omits them, while sender_id and receiver_id must be
         * supplied.
         */
        private static final String DATABASE_TICKET_FETCHER = "create table if not exists ticket_fetcher" + " ("
                + BaseColumns._ID + " integer primary key autoincrement,"
                + TicketSyncFetcherColumns.SENDER_ID + " text not null,"
                + TicketSyncFetcherColumns.RECEIVER_ID + " text not null,"
                + TicketSyncFetcherColumns.MSG_ID + " long default 0,"
                + TicketSyncFetcherColumns.CREATE_DATE + " long default 0);";

        @Override
        public String getDBSQL() {
            return DATABASE_TICKET_FETCHER;
        }

        @Override
        public String getTableName() {
            return TicketSyncFetcher.TABLE_NAME;
        }

        @Override
        public Uri getContentUri() {
            return TicketSyncFetcher.CONTENT_URI;
        }

        @Override
        public boolean isIDDao() {
            return false;
        }

        @Override
        public String getType() {
            return "vnd.android.cursor.dir/ticket_fetcher";
        }

        @Override
        public void createTable(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL(DATABASE_TICKET_FETCHER);
        }
    }

    /**
     * The item variant has an empty createTable, so only WXTicketDao issues the create statement
     * and the shared table is built once.
     */
    static class WXTicketIdDao extends WXTicketDao {
        @Override
        public boolean isIDDao() {
            return true;
        }

        @Override
        public String getType() {
            return "vnd.android.cursor.item/ticket_fetcher";
        }

        @Override
        public void createTable(SQLiteDatabase sqLiteDatabase) {
        }
    }
}
