/*
 * Describes the SQLite table for group chat rooms: its name, content URI, column names and create
 * statement. Two DAO classes expose it to a provider. The directory DAO owns the create statement
 * and reports the list MIME type, while the ID subclass reports the single-item type and creates
 * nothing, so the table is created only through the directory DAO.
 */
package com.alibaba.mobileim.gingko.model.provider;

import android.net.Uri;

import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;

public class WXRoomChatsConstract implements WXProviderConstract {

    public static final class WXRoomChats implements WXBaseColumns, RoomChatColumns {

        private WXRoomChats() {
        }

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
                WXRoomChats.TABLE_NAME);

        /**
         * As a compile-time constant this is inlined, so CONTENT_URI above reads this value even
         * though it is declared first.
         */
        public static final String TABLE_NAME = "wxRoomChats";
    }

    /**
     * These names must match the keys WxRoomChatInfo writes to ContentValues and reads from its
     * Cursor.
     */
    protected static interface RoomChatColumns {
        /**
         * room id
         */
        public static final String ROOM_ID = "roomId";

        /**
         * room name
         */
        public static final String ROOM_NAME = "roomName";

        /**
         * The timestamp for when the room was created
         */
        public static final String ROOM_CREATE_TIME = "time";

        /**
         * The fullname for this room,in [pinyin]
         */
        public static final String ROOM_FULLNAME = "fullname";

        /**
         * The shoter [pinyin] for this room
         */
        public static final String ROOM_SHORTNAME = "shortname";
        /**
         * The users ids in room
         */
        public static final String ROOM_MEMBER_IDS = "roomMemberIds";
    }

    static class WXRoomChatsDao implements ConstractDao {

        private static final String DATABASE_WXROOMCHATS;

        public String getDBSQL() {
            return DATABASE_WXROOMCHATS;
        }

        public String getTableName() {
            return WXRoomChats.TABLE_NAME;
        }

        public Uri getContentUri() {
            return WXRoomChats.CONTENT_URI;
        }

        public boolean isIDDao() {
            return false;
        }

        public String getType() {
            return "vnd.android.cursor.dir/wxRoomChats";
        }

        static {
            StringBuilder builder = new StringBuilder(128);
            // roomId is not null and unique, so a second row with the same room id violates the
            // constraint; time defaults to 0 when no value is given.
            builder.append("create table if not exists ").append(WXRoomChats.TABLE_NAME).append(" (")
                    .append("_id").append(" integer primary key autoincrement, ")
                    .append(RoomChatColumns.ROOM_ID).append(" text not null unique, ")
                    .append(RoomChatColumns.ROOM_NAME).append(" text, ")
                    .append(RoomChatColumns.ROOM_MEMBER_IDS).append(" text,")
                    .append(RoomChatColumns.ROOM_FULLNAME)
                    .append(" text, ")
                    .append(RoomChatColumns.ROOM_SHORTNAME)
                    .append(" text, ")
                    .append(RoomChatColumns.ROOM_CREATE_TIME).append(" long default 0")

                    .append(");");
            DATABASE_WXROOMCHATS = builder.toString();
        }

        public void createTable(SQLiteDatabase db) {
            db.execSQL(DATABASE_WXROOMCHATS);
        }

    }

    static class WXRoomChatsIdDao extends WXRoomChatsDao {
        @Override
        public boolean isIDDao() {
            return true;
        }

        public String getType() {
            return "vnd.android.cursor.item/wxRoomChats";
        }

        /**
         * Left empty so the item DAO never issues the create statement a second time.
         */
        public void createTable(SQLiteDatabase db) {
        }

    }
}
