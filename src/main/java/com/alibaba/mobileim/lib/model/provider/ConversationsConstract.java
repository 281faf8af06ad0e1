/*
 * Defines the conversation table of the per-account database: its column names, its create
 * statement, its content URI and the DAO pair that registers it. ConversationsDao is the list DAO
 * and creates the table. ConversationsIdDao reuses the same name, URI and SQL but marks itself as
 * the item DAO, so it only changes the MIME type it reports.
 */
package com.alibaba.mobileim.lib.model.provider;

import android.net.Uri;

public class ConversationsConstract extends ProviderConstract {

    /**
     * Column names are the strings stored in SQLite, so renaming a constant's value renames the
     * column for new databases only.
     */
    public interface ConversationColumns {
        String CONVERSATION_ID = "conversationId";
        String CONVERSATION_NAME = "convName";
        String CONVERSATION_CONTENT = "content";
        String CONVERSATION_USERIDS = "userIds";
        String CONVERSATION_MESSAGETIME = "messageTime";
        String CONVERSATION_UNREAD = "unReadCount";
        String CONVERSATION_EXTEND_DATA = "extendData";
        String CONVERSATION_EXTEND_INTDATA1 = "extendInt1";
        String CONVERSATION_READ_TIMESTAMP = "readTimestamp";
        String CONVERSATION_SUB_TYPE = "subType";
        String CONVERSATION_EXTRA_DATA1 = "extraData1";
        String CONVERSATION_EXTRA_DATA2 = "extraData2";
        String CONVERSATION_TYPE = "type";
        String CONVERSATION_TOP = "top";
        String CONVERSATION_LATEST_AUTHOR_ID = "latestAuthorId";
        String CONVERSATION_DRAFT = "draft";
        String CONVERSATION_MSG_RECEIVE_FLAG = "msgReceiveFlag";
        String CONVERSATION_DRAFT_TIME = "draft_time";
    }

    public static final class Conversations implements ConversationColumns, WXBaseColumns {
        public static final String TABLE_NAME = "conversation";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * Because of "if not exists", a database that already has this table keeps its old
         * columns, so a column added here does not reach it. conversationId is unique, so a second
         * row with the same id is rejected. unReadCount is not null and has no default, so every
         * insert must supply it. top defaults to 0.
         */
        static final String SQL = "create table if not exists " + TABLE_NAME + " (" + _ID
                + " integer primary key autoincrement," + CONVERSATION_ID + " text not null unique,"
                + CONVERSATION_NAME + " text," + CONVERSATION_CONTENT + " text," + CONVERSATION_USERIDS + " text,"
                + CONVERSATION_MESSAGETIME + " long," + CONVERSATION_EXTEND_DATA + " text,"
                + CONVERSATION_READ_TIMESTAMP + " long," + CONVERSATION_UNREAD + " integer not null,"
                + CONVERSATION_EXTEND_INTDATA1 + " integer," + CONVERSATION_SUB_TYPE + " integer,"
                + CONVERSATION_EXTRA_DATA1 + " text," + CONVERSATION_EXTRA_DATA2 + " text,"
                + CONVERSATION_TYPE + " integer," + CONVERSATION_LATEST_AUTHOR_ID + " text,"
                + CONVERSATION_DRAFT + " text," + CONVERSATION_DRAFT_TIME + " long,"
                + CONVERSATION_MSG_RECEIVE_FLAG + " integer," + CONVERSATION_TOP + " long default 0);";
    }

    public static class ConversationsDao extends TableDao {
        public ConversationsDao() {
            this(false);
        }

        /**
         * Package-private, so code outside this package gets the list DAO from the public
         * constructor and the item DAO only through ConversationsIdDao.
         */
        ConversationsDao(boolean idDao) {
            super(Conversations.TABLE_NAME, Conversations.CONTENT_URI, Conversations.SQL, idDao);
        }
    }

    public static class ConversationsIdDao extends ConversationsDao {
        public ConversationsIdDao() {
            super(true);
        }
    }
}
