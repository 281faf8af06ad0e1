/*
 * Defines the SQLite schema for three tables: message, at_msg_related and atUserList. For each
 * table it gives the column-name constants, a content URI, and the create-table and create-index
 * statements. Column names live in small protected interfaces, and one final holder class per
 * table implements them, so callers read every name from a single type together with _ID from
 * WXBaseColumns. Each table has a pair of ConstractDao classes. The base class reports the
 * directory MIME type and creates the table and then its indexes. Its Id subclass reports the
 * single-row type and its createTable does nothing.
 */
package com.alibaba.mobileim.gingko.model.provider;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;

public class WXMessagesConstract implements WXProviderConstract {
	
	/**
	 * Column names of the message table. Renaming a value changes the column that MessagesDao
	 * creates on a new database, but an existing table keeps its old columns because the statement
	 * uses create table if not exists.
	 */
	protected interface MessageColumns {
		/** 消息id */
		public static final String MESSAGE_ID = "messageId";
		/** 会话id */
		public static final String MESSAGE_CONVERSATIONID = "conversationId";
		/** 发送者id */
		public static final String MESSAGE_SENDID = "sendId";
		/** 消息内容 */
		public static final String MESSAGE_CONTENT = "content";
		/** 媒体类型 */
		public static final String MESSAGE_TYPE = "mimeType";		
		/** 消息媒体类型 */
		public static final String MESSAGE_MIMETYPE = "mediamimetype";
		/** 是否已读 */
		public static final String MESSAGE_HASREAD = "hasRead";
		/** 是否已发送 */
		public static final String MESSAGE_HASSEND = "hasSend";
		/** 是否下载 */
		public static final String MESSAGE_HASDOWNLOAD = "hasDownLoad";
		/** 时间 */
		public static final String MESSAGE_TIME = "time";
		/** 扩展字符串字段1 */
		public static final String EXTRA_STRING_DATA1 = "stringData1";
		/** 扩展字符串字段2 */
		public static final String EXTRA_STRING_DATA2 = "stringData2";
		/** 扩展字符串字段3 */
		public static final String EXTRA_STRING_DATA3 = "stringData3";
		/**
		 * Generic integer extension column. TribeImageMessageColumns maps MESSAGE_FTS_PORT onto
		 * it, just as it maps its other three names onto the string extension columns.
		 */
		public static final String EXTRA_INT_DATA1 = "intData1";
		/** 群消息扩展信息 */
		public static final String TRIBE_EXTRA_INFO = "tribeExtraInfo";
		/** 是否云消息 */
		public static final String MESSAGE_IS_CLOUD_MSG = "isCloudMsg";
		/** 消息来源*/
		public static final String MESSAGE_FROM = "msgFrom";
		/**是否被删除*/
		public static final String MESSAGE_DELETED = "deleted";
		/**云消息的block信息*/
		public static final String MESSAGE_BLOCK = "block";
		/**是否是@消息*/
		public static final String MESSAGE_ATFLAG = "atFlag";

	}
	/**
	 * Media size column shared by audio and image messages through inheritance. Messages reaches
	 * it by both paths, and Java resolves both to the same constant.
	 */
	protected interface FileMessageColums  {

		/** 媒体大小 */
		public static final String MESSAGE_MEDIASIZE = "mediaSize";
	
	}

	/**
	 * Audio messages add a duration column on top of the inherited media size.
	 */
	protected interface AudioMessageColumns extends FileMessageColums{
		/** 音频长度 */
		public static final String MESSAGE_DURATION = "duration";
	}
	
	/**
	 * Image messages add a preview URL and the width and height, which the table declares as
	 * integer columns.
	 */
	protected interface ImageMessageColumns extends FileMessageColums{
		/** 图片预览路径*/
		public static final String MESSAGE_IMAGEPREURL    = "imagePreUrl";
		/**图片宽*/
		public static final String MESSAGE_IMAGEWIDTH    = "imageWidth";
	    /**图片高*/
		public static final String MESSAGE_IMAGEHEIGHT    = "imageHeight";
		
	}
	
	/**
	 * Location columns, both declared as double in the message table.
	 */
	protected interface GeoMessageColumns  {

		/** 纬度 */
		public static final String MESSAGE_LATITUDE = "latitude";
		/** 经度 */
		public static final String MESSAGE_LONGITUDE = "longitude";
		
	}
	/**
	 * These names add no new columns. Each one points at an existing generic extension column, so
	 * a tribe image message stores its four values in stringData1, stringData2, stringData3 and
	 * intData1 of the same row.
	 */
	protected interface TribeImageMessageColumns extends ImageMessageColumns{
		public static final String MESSAGE_FTS_IP    = "stringData1";
		public static final String MESSAGE_FTS_SESSION    = "stringData2";
		public static final String MESSAGE_FTS_PORT    = "intData1";
		public static final String MESSAGE_FTS_FILEHASH    = "stringData3";
	}
	
	/**
	 * Holds every message-table column name together with TABLE_NAME and CONTENT_URI, gathered by
	 * implementing all the column interfaces.
	 */
	public static final class Messages implements AudioMessageColumns,GeoMessageColumns,ImageMessageColumns, MessageColumns, TribeImageMessageColumns, WXBaseColumns {

		public static final String TABLE_NAME = "message";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
				"message");

		/**
		 * This utility class cannot be instantiated
		 */
		private Messages() {
		}

	}
	
	/**
	 * Describes the message table to the provider. Its SQL string is built once, when the class is
	 * initialised, and MessagesIdDao inherits it.
	 */
	static class MessagesDao implements ConstractDao {

		public MessagesDao() {
			super();
		}

		/**
		 * DataBase SQL CRAETE
		 */
		private static final String DATABASE_MESSAGE;
		static {
			// messageId and conversationId are not null, while sendId may be null. The UNIQUE
			// constraint rejects a second row with the same messageId, sendId and conversationId,
			// unless the insert asks SQLite for a conflict strategy such as replace. SQLite treats
			// NULLs as distinct here, so rows whose sendId is null never conflict with one
			// another. Rows inserted without deleted start with 0.
			StringBuilder builder = new StringBuilder(256);
			builder.append("create table if not exists ").append(Messages.TABLE_NAME)
					.append(" (")
					.append(Messages._ID + " integer primary key autoincrement,")
					.append(Messages.MESSAGE_ID + " long not null,")

					.append(Messages.MESSAGE_CONVERSATIONID + " text not null,")
					.append(Messages.MESSAGE_SENDID + " text,")
					.append(Messages.MESSAGE_CONTENT + " text,")
					.append(Messages.MESSAGE_DURATION + " integer,")
					.append(Messages.MESSAGE_TYPE + " integer,")
					.append(Messages.MESSAGE_MIMETYPE + " text,")
					.append(Messages.MESSAGE_MEDIASIZE + " integer,")
					.append(Messages.MESSAGE_IMAGEPREURL + " text,")
					
					.append(Messages.MESSAGE_HASREAD + " integer,")
					.append(Messages.MESSAGE_HASSEND + " integer,")
					.append(Messages.MESSAGE_HASDOWNLOAD + " integer,")
					.append(Messages.MESSAGE_TIME + " long,")
					.append(Messages.MESSAGE_IMAGEWIDTH + " integer,")
					.append(Messages.MESSAGE_IMAGEHEIGHT + " integer,")
					.append(Messages.EXTRA_INT_DATA1 + " integer,")
					.append(Messages.EXTRA_STRING_DATA1 + " text,")
					.append(Messages.EXTRA_STRING_DATA2 + " text,")
					.append(Messages.EXTRA_STRING_DATA3 + " text,")
					.append(Messages.TRIBE_EXTRA_INFO + " text,")
					
					.append(Messages.MESSAGE_IS_CLOUD_MSG + " integer,")
					.append(Messages.MESSAGE_LONGITUDE + " double,")
					.append(Messages.MESSAGE_LATITUDE + " double,")
					.append(Messages.MESSAGE_FROM + " text,")
					.append(Messages.MESSAGE_DELETED + " integer default 0,") 
					.append(Messages.MESSAGE_ATFLAG + " integer, ")
					.append(Messages.MESSAGE_BLOCK + " blob,")
					.append("CONSTRAINT uq UNIQUE (")
					.append(Messages.MESSAGE_ID + ",")
					.append(Messages.MESSAGE_SENDID + ",")
					.append(Messages.MESSAGE_CONVERSATIONID + ")")
					.append(");");
			// Runs once, during static initialisation, so every dao instance shares the same
			// statement.
			DATABASE_MESSAGE = builder.toString();
		}
		/**
		 * Executed in array order by createIndex after the table exists. Because each statement
		 * uses if not exists, SQLite skips without error any statement whose index name already
		 * exists in the database.
		 */
		private final String[] INDEX_MESSAGE = new String[]{"create index if not exists index_cvsId on message(conversationId)",
				"create index if not exists index_cloud_single on message(messageId,sendId,conversationId)"};
		@Override
		public String getDBSQL() {
			return DATABASE_MESSAGE;
		}

		@Override
		public String getTableName() {
			return Messages.TABLE_NAME;
		}

		@Override
		public Uri getContentUri() {
			return Messages.CONTENT_URI;
		}

		/**
		 * False marks this dao as addressing the whole table rather than a single row by _id.
		 */
		@Override
		public boolean isIDDao() {
			return false;
		}

		/**
		 * Gives vnd.android.cursor.dir/message.
		 */
		@Override
		public String getType() {
		
			return CONTENT_TYPE + Messages.TABLE_NAME;
		}

		/**
		 * The table must be created before its indexes, because create index fails on a table that
		 * does not exist yet. Both steps use if not exists, so running this on an existing
		 * database leaves the objects already present untouched.
		 */
		@Override
		public void createTable(SQLiteDatabase db) {
			db.execSQL(getDBSQL());
			createIndex(db);
		}
		/**
		 * Skips null or empty entries through TextUtils.isEmpty and executes the rest in order.
		 */
		private void createIndex(SQLiteDatabase db) {
			for (String sql : INDEX_MESSAGE) {
				if (!TextUtils.isEmpty(sql)) {
					db.execSQL(sql);
				}
			}
		}
		
	}
	
	/**
	 * Uses the same table, SQL and URI as MessagesDao, but flags access to one row by _id and
	 * reports the item MIME type.
	 */
	static class MessagesIdDao extends MessagesDao {

		public MessagesIdDao() {
			super();
		}

		@Override
		public boolean isIDDao() {
			return true;
		}

		@Override
		public String getType() {
			// Gives vnd.android.cursor.item/message.
			return CONTENT_ITEM_TYPE + Messages.TABLE_NAME;
		}

		/**
		 * Empty, so creating the table and its indexes is left to the MessagesDao instance.
		 */
		@Override
		public void createTable(SQLiteDatabase db) {
		
		}
	}
	
	/**
	 * Columns of at_msg_related, plus the int codes stored in its direction and readState columns.
	 */
	protected interface AtMsgRelatedColumns{
		/** @消息id */
		public static final String AT_MSG_RELATED_MSGID = "msgId";
		/** 会话id */
		public static final String AT_MSG_RELATED_CONVERSATIONID = "conversationId";
		/** 已读数量 */
		public static final String AT_MSG_RELATED_READ_COUNT = "readCount";
		/** 未读数量 */
		public static final String AT_MSG_RELATED_UNREAD_COUNT = "unReadCount";
		/** 是否已读 */
		public static final String AT_MSG_RELATED_READ_STATE = "readState";
		/** 是否发送@消息 */
		public static final String AT_MSG_RELATED_DIRECTION = "direction";
		/** 消息发送时间*/
		public static final String AT_MSG_RELATED_SEND_TIME = "sendTime";
		/**发送者id*/
		public static final String AT_MSG_RELATED_SENDER_ID = "senderId";
		
		/**
		 * Codes for the direction column. REC_AT and READ both equal 1 but belong to different
		 * columns, so compare each code only against its own column.
		 */
		public static final int SEND_AT =0;
		public static final int REC_AT =1;
		/**
		 * Codes for the readState column.
		 */
		public static final int READ =1;
		public static final int UNREAD =0;
	}
	
	/**
	 * Holder of the at_msg_related table name, its content URI and its column names, including
	 * _ID.
	 */
	public static final class AtMessageRelated implements AtMsgRelatedColumns,WXBaseColumns {
		
		public static final String TABLE_NAME = "at_msg_related";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(WXProvider.AUTHORITY_URI,
				"at_msg_related");
		
		 private AtMessageRelated() {
		    }
	}
	
	/**
	 * Describes the at_msg_related table. It is paired with AtMessageRelatedIdDao in the same way
	 * as the message daos.
	 */
	public static class AtMessageRelatedDao implements ConstractDao {

		public AtMessageRelatedDao() {
			super();
		}

		/**
		 * DataBase SQL CRAETE 
		 *
		 */
		private static final String DATABASE_AT_MESSAGE_RELATED;
		/**
		 * Run in order by createIndex after the table statement. Each statement is skipped by
		 * SQLite if an index with that name already exists in the database.
		 */
		private final String[] INDEX_ATMESSAGE_RELATED = new String[] {"create index if not exists index_cvsId on at_msg_related(msgId)"
																		,"create index if not exists index_cvsId on at_msg_related(msgId,conversationId)"

		};
		static {
			// msgId is not null and unique, so the table holds at most one row per msgId.
			// conversationId is also required, and every other column may be null.
			StringBuilder builder = new StringBuilder(256);
			builder.append("create table if not exists ").append(AtMessageRelated.TABLE_NAME)
					.append(" (")
					.append(AtMessageRelated._ID + " integer primary key autoincrement,")
					.append(AtMessageRelated.AT_MSG_RELATED_MSGID + " long not null unique,")
					.append(AtMessageRelated.AT_MSG_RELATED_CONVERSATIONID + " text not null,")
					.append(AtMessageRelated.AT_MSG_RELATED_READ_COUNT + " integer,")
					.append(AtMessageRelated.AT_MSG_RELATED_UNREAD_COUNT + " integer,")
					.append(AtMessageRelated.AT_MSG_RELATED_READ_STATE + " integer,")
					.append(AtMessageRelated.AT_MSG_RELATED_DIRECTION + " integer,")
					.append(AtMessageRelated.AT_MSG_RELATED_SEND_TIME + " integer,")
					.append(AtMessageRelated.AT_MSG_RELATED_SENDER_ID + " text ")
					.append(");");
			DATABASE_AT_MESSAGE_RELATED = builder.toString();
		}

		@Override
		public String getDBSQL() {
			return DATABASE_AT_MESSAGE_RELATED;
		}

		@Override
		public String getTableName() {
			return AtMessageRelated.TABLE_NAME;
		}

		@Override
		public Uri getContentUri() {
			return AtMessageRelated.CONTENT_URI;
		}

		/**
		 * False, so this dao stands for the whole at_msg_related table rather than one row.
		 */
		@Override
		public boolean isIDDao() {
			return false;
		}

		@Override
		public String getType() {
			return CONTENT_TYPE + AtMessageRelated.TABLE_NAME;
		}

		/**
		 * Runs the table statement first, then the indexes, for the same reason as in MessagesDao.
		 */
		@Override
		public void createTable(SQLiteDatabase db) {
			db.execSQL(getDBSQL());
			createIndex(db);
		
		}
		/**
		 * Skips null or empty entries and executes the others in array order.
		 */
		private void createIndex(SQLiteDatabase db) {
			for (String sql : INDEX_ATMESSAGE_RELATED) {
				if (!TextUtils.isEmpty(sql)) {
					db.execSQL(sql);
				}
			}
		}
	}
	
	/**
	 * Single-row counterpart of AtMessageRelatedDao. It shares its SQL and URI and creates nothing
	 * itself.
	 */
	public static class AtMessageRelatedIdDao extends AtMessageRelatedDao {

		public AtMessageRelatedIdDao() {
			super();
		}

		@Override
		public boolean isIDDao() {
			return true;
		}

		@Override
		public String getType() {
			return CONTENT_ITEM_TYPE + AtMessageRelated.TABLE_NAME;
		}

		/**
		 * Empty, so the at_msg_related table is created only through AtMessageRelatedDao.
		 */
		@Override
		public void createTable(SQLiteDatabase db) {
			
		}
	}
	
	/**
	 * Columns of atUserList and the codes stored in readState: 1 for read, 0 for unread.
	 */
	protected interface AtUserListColumns {
		/** @消息id*/
		public static final String AT_MSG_ID = "atMsgId";
		/** @者id*/
		public static final String USER_ID = "uid";
		/** 已读状态 */
		public static final String READ_STATE = "readState";
		public static final int READ =1;
		public static final int UNREAD =0;
	}
	/**
	 * Holder of the atUserList table name, its content URI and its column names.
	 */
	public static final class AtUserList implements AtUserListColumns,WXBaseColumns {

		public static final String TABLE_NAME = "atUserList";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(WXProvider.AUTHORITY_URI,
				"atUserList");
		 private AtUserList() {
		    }
	}
	/**
	 * Describes the atUserList table. Its createTable runs the table statement and then the single
	 * index statement.
	 */
	public static class AtUserListDao implements ConstractDao {
		public AtUserListDao() {
			super();
		}
		/**
		 * DataBase SQL CRAETE 
		 *
		 */
		private static final String DATABASE_AT_USER_LIST;
		/**
		 * Run by createIndex after the table exists, and skipped by SQLite if an index with this
		 * name already exists in the database.
		 */
		private final String[] INDEX_AT_USERLIST = new String[] {"create index if not exists index_cvsId on atUserList(atMsgId,uid)"};
		static {
			StringBuilder builder = new StringBuilder(256);
			// atMsgId and uid are unique together, so the table holds one row per uid of an atMsgId.
			builder.append("create table if not exists ").append(AtUserList.TABLE_NAME)
					.append(" (")
					.append(AtUserList._ID + " integer primary key autoincrement,")
					.append(AtUserList.AT_MSG_ID + " long not null,")
					.append(AtUserList.USER_ID + " text,")
					.append(AtUserList.READ_STATE + " integer,")
					.append("CONSTRAINT uq UNIQUE (" + AtUserList.AT_MSG_ID + "," + AtUserList.USER_ID + ")")
					.append(");");
			DATABASE_AT_USER_LIST = builder.toString();
		}

		@Override
		public String getDBSQL() {
			return DATABASE_AT_USER_LIST;
		}

		@Override
		public String getTableName() {
			return AtUserList.TABLE_NAME;
		}

		@Override
		public Uri getContentUri() {
			return AtUserList.CONTENT_URI;
		}

		@Override
		public boolean isIDDao() {
			return false;
		}

		@Override
		public String getType() {
			return CONTENT_TYPE + AtUserList.TABLE_NAME;

		}

		/**
		 * The table is created first, because the index statement refers to it.
		 */
		@Override
		public void createTable(SQLiteDatabase db) {
			
			db.execSQL(getDBSQL());
			createIndex(db);
		}
		/**
		 * Unlike the other two daos, this passes every array entry straight to execSQL without an
		 * emptiness check.
		 */
		private void createIndex(SQLiteDatabase db) {
			for (String sql : INDEX_AT_USERLIST) {
					db.execSQL(sql);
			}
		}
	}
	
	/**
	 * Single-row counterpart of AtUserListDao, reporting vnd.android.cursor.item/atUserList.
	 */
	public static class AtUserListIdDao extends AtUserListDao {
		public AtUserListIdDao() {
			super();
		}

		@Override
		public boolean isIDDao() {
			return true;
		}

		@Override
		public String getType() {
			return CONTENT_ITEM_TYPE + AtUserList.TABLE_NAME;
		}

		/**
		 * Empty, so the atUserList table and its index come only from AtUserListDao.
		 */
		@Override
		public void createTable(SQLiteDatabase db) {
			
		}
	}
}
