/*
 * Declares four message tables. Each table has a name, a content URI built by contentUri, column
 * constants and a package-private create-if-not-exists statement. Each table also gets a DAO pair
 * over TableDao. In every pair, the public no-argument DAO passes idDao false and its Id subclass
 * passes true, and both hand TableDao the same name, URI and SQL. The column constants are the
 * names queries must use. For example, AddDynamicMessage.updateTemplate selects a row by
 * messageId, sendId and conversationId. Because these are create-if-not-exists statements,
 * changing a constant or a statement does not alter a table that already exists on the device.
 */
package com.alibaba.mobileim.lib.model.provider;

import android.net.Uri;

/**
 * Message tables: the messages, the at-messages with their read counts, the users an at-message
 * names, and the structured delivery log of each message.
 */
public class Constract extends ProviderConstract {

    /**
     * These column names are shared by the Messages table through its implements clause, so
     * Messages.MESSAGE_ID and the interface constant are the same string.
     */
    public interface MessageColumns {
        String MESSAGE_ID = "messageId";
        String MESSAGE_CONVERSATIONID = "conversationId";
        String MESSAGE_SENDID = "sendId";
        String MESSAGE_CONTENT = "content";
        /**
         * The names cross over. MESSAGE_TYPE is the column mimeType, and MESSAGE_MIMETYPE is the
         * column mediamimetype, so pick by constant and not by the column string.
         */
        String MESSAGE_TYPE = "mimeType";
        String MESSAGE_MIMETYPE = "mediamimetype";
        String MESSAGE_HASREAD = "hasRead";
        String MESSAGE_HASSEND = "hasSend";
        String MESSAGE_HASDOWNLOAD = "hasDownLoad";
        String MESSAGE_TIME = "time";
        /**
         * Stored alongside time, each in its own long column, so a row can hold both a coarse time
         * and a millisecond time.
         */
        String MESSAGE_MILLISECOND_TIME = "millisecondTime";
        String TRIBE_EXTRA_INFO = "tribeExtraInfo";
        String MESSAGE_IS_CLOUD_MSG = "isCloudMsg";
        String MESSAGE_FROM = "msgFrom";
        String MESSAGE_DELETED = "deleted";
        String MESSAGE_BLOCK = "block";
        String MESSAGE_ATFLAG = "atFlag";
        String MESSAGE_MEDIASIZE = "mediaSize";
        String MESSAGE_DURATION = "duration";
        String MESSAGE_IMAGEPREURL = "imagePreUrl";
        String MESSAGE_IMAGEWIDTH = "imageWidth";
        String MESSAGE_IMAGEHEIGHT = "imageHeight";
        String MESSAGE_LATITUDE = "latitude";
        String MESSAGE_LONGITUDE = "longitude";
        /**
         * Generic extra columns shared by message kinds. AddDynamicMessage keeps its business keys
         * and update state as JSON in stringData3.
         */
        String EXTRA_INT_DATA1 = "intData1";
        String EXTRA_STRING_DATA1 = "stringData1";
        String EXTRA_STRING_DATA2 = "stringData2";
        String EXTRA_STRING_DATA3 = "stringData3";
    }

    public static final class Messages implements MessageColumns, WXBaseColumns {
        public static final String TABLE_NAME = "message";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * The unique constraint spans messageId, sendId and conversationId. The same messageId may
         * repeat across senders or conversations, but a second row with all three equal breaks the
         * constraint. deleted defaults to 0, and block is a blob. In SQLite, the long columns take
         * numeric affinity and the double ones take real.
         */
        static final String SQL = "create table if not exists " + TABLE_NAME + " (" + _ID
                + " integer primary key autoincrement," + MESSAGE_ID + " long not null," + MESSAGE_CONVERSATIONID
                + " text not null," + MESSAGE_SENDID + " text," + MESSAGE_CONTENT + " text," + MESSAGE_DURATION
                + " integer," + MESSAGE_TYPE + " integer," + MESSAGE_MIMETYPE + " text," + MESSAGE_MEDIASIZE
                + " integer," + MESSAGE_IMAGEPREURL + " text," + MESSAGE_HASREAD + " integer," + MESSAGE_HASSEND
                + " integer," + MESSAGE_HASDOWNLOAD + " integer," + MESSAGE_TIME + " long,"
                + MESSAGE_MILLISECOND_TIME + " long," + MESSAGE_IMAGEWIDTH + " integer," + MESSAGE_IMAGEHEIGHT
                + " integer," + EXTRA_INT_DATA1 + " integer," + EXTRA_STRING_DATA1 + " text," + EXTRA_STRING_DATA2
                + " text," + EXTRA_STRING_DATA3 + " text," + TRIBE_EXTRA_INFO + " text," + MESSAGE_IS_CLOUD_MSG
                + " integer," + MESSAGE_LONGITUDE + " double," + MESSAGE_LATITUDE + " double," + MESSAGE_FROM
                + " text," + MESSAGE_DELETED + " integer default 0," + MESSAGE_ATFLAG + " integer, "
                + MESSAGE_BLOCK + " blob,CONSTRAINT uq UNIQUE (" + MESSAGE_ID + "," + MESSAGE_SENDID + ","
                + MESSAGE_CONVERSATIONID + "));";
    }

    /**
     * Read counts and state of each at-message, with its direction, send time and sender.
     */
    public static final class AtMessageRelated implements WXBaseColumns {
        public static final String TABLE_NAME = "at_msg_related";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        public static final String AT_MSG_RELATED_MSGID = "msgId";
        public static final String AT_MSG_RELATED_CONVERSATIONID = "conversationId";
        public static final String AT_MSG_RELATED_READ_COUNT = "readCount";
        public static final String AT_MSG_RELATED_UNREAD_COUNT = "unReadCount";
        public static final String AT_MSG_RELATED_READ_STATE = "readState";
        public static final String AT_MSG_RELATED_DIRECTION = "direction";
        public static final String AT_MSG_RELATED_SEND_TIME = "sendTime";
        public static final String AT_MSG_RELATED_SENDER_ID = "senderId";
        /**
         * msgId alone is unique here, unlike Messages, so one message id has one row even across
         * conversations. sendTime is an integer column.
         */
        static final String SQL = "create table if not exists " + TABLE_NAME + " (" + _ID
                + " integer primary key autoincrement," + AT_MSG_RELATED_MSGID + " long not null unique,"
                + AT_MSG_RELATED_CONVERSATIONID + " text not null," + AT_MSG_RELATED_READ_COUNT + " integer,"
                + AT_MSG_RELATED_UNREAD_COUNT + " integer," + AT_MSG_RELATED_READ_STATE + " integer,"
                + AT_MSG_RELATED_DIRECTION + " integer," + AT_MSG_RELATED_SEND_TIME + " integer,"
                + AT_MSG_RELATED_SENDER_ID + " text );";
    }

    /**
     * Each user an at-message names, with a display name and read state.
     */
    public static final class AtUserList implements WXBaseColumns {
        public static final String TABLE_NAME = "atUserList";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        public static final String AT_MSG_CVS_ID = "atMsgCvsId";
        public static final String AT_MSG_ID = "atMsgId";
        public static final String USER_ID = "uid";
        public static final String SHOW_NAME = "showName";
        public static final String READ_STATE = "readState";
        /**
         * Unique on atMsgId and uid, so a user appears once per at-message. readState defaults to
         * 0 when an insert leaves it out.
         */
        static final String SQL = "create table if not exists " + TABLE_NAME + " (" + _ID
                + " integer primary key autoincrement," + AT_MSG_CVS_ID + " text," + AT_MSG_ID + " long not null,"
                + USER_ID + " text," + SHOW_NAME + " text," + READ_STATE + " integer default 0,CONSTRAINT uq UNIQUE ("
                + AT_MSG_ID + "," + USER_ID + "));";
    }

    /**
     * One row per message: its conversation, id and sender, whether it was received (1) or sent
     * (0), and the lifecycle record as JSON.
     */
    public static final class MsgStructuredLog implements WXBaseColumns {
        public static final String TABLE_NAME = "msgStructuredLog";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        public static final String CVS_ID = "cvsId";
        public static final String MSG_ID = "msgId";
        public static final String SENDER_ID = "senderId";
        public static final String REC_FLAG = "recFlag";
        public static final String RECORD = "record";
        /**
         * Unique on cvsId, msgId and senderId, the same triple that identifies a Messages row, so
         * each message has one log row.
         */
        static final String SQL = "create table if not exists " + TABLE_NAME + " (" + _ID
                + " integer primary key autoincrement," + CVS_ID + " text not null," + MSG_ID + " long not null,"
                + SENDER_ID + " text," + REC_FLAG + " integer," + RECORD + " text,CONSTRAINT uq UNIQUE ("
                + CVS_ID + "," + MSG_ID + "," + SENDER_ID + "));";
    }

    /**
     * The public constructor passes false. The package-private one lets MessagesIdDao reuse the
     * same table, URI and SQL with true.
     */
    public static class MessagesDao extends TableDao {
        public MessagesDao() {
            this(false);
        }

        MessagesDao(boolean idDao) {
            super(Messages.TABLE_NAME, Messages.CONTENT_URI, Messages.SQL, idDao);
        }
    }

    /**
     * Differs from MessagesDao only in passing idDao true.
     */
    public static class MessagesIdDao extends MessagesDao {
        public MessagesIdDao() {
            super(true);
        }
    }

    /**
     * Follows the same pattern for at_msg_related, passing false by default.
     */
    public static class AtMessageRelatedDao extends TableDao {
        public AtMessageRelatedDao() {
            this(false);
        }

        AtMessageRelatedDao(boolean idDao) {
            super(AtMessageRelated.TABLE_NAME, AtMessageRelated.CONTENT_URI, AtMessageRelated.SQL, idDao);
        }
    }

    /**
     * Passes true, and otherwise is AtMessageRelatedDao.
     */
    public static class AtMessageRelatedIdDao extends AtMessageRelatedDao {
        public AtMessageRelatedIdDao() {
            super(true);
        }
    }

    /**
     * Serves atUserList, passing false unless built through AtUserListIdDao.
     */
    public static class AtUserListDao extends TableDao {
        public AtUserListDao() {
            this(false);
        }

        AtUserListDao(boolean idDao) {
            super(AtUserList.TABLE_NAME, AtUserList.CONTENT_URI, AtUserList.SQL, idDao);
        }
    }

    /**
     * Passes true for the atUserList table.
     */
    public static class AtUserListIdDao extends AtUserListDao {
        public AtUserListIdDao() {
            super(true);
        }
    }

    /**
     * Serves msgStructuredLog, passing false from its public constructor.
     */
    public static class MsgStructuredLogDao extends TableDao {
        public MsgStructuredLogDao() {
            this(false);
        }

        MsgStructuredLogDao(boolean idDao) {
            super(MsgStructuredLog.TABLE_NAME, MsgStructuredLog.CONTENT_URI, MsgStructuredLog.SQL, idDao);
        }
    }

    /**
     * Passes true for msgStructuredLog, and otherwise is MsgStructuredLogDao.
     */
    public static class MsgStructuredLogIdDao extends MsgStructuredLogDao {
        public MsgStructuredLogIdDao() {
            super(true);
        }
    }
}
