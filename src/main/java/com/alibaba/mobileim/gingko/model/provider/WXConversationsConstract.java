/*
 * Describes the conversation table, which holds one row per conversation id: its table name,
 * content URI, column names and two ConstractDao descriptors. ConversationsDao holds the create
 * statement, built once when the class loads, and reports the directory MIME type.
 * ConversationsIdDao keeps the same table and URI but reports the single-row MIME type and creates
 * no table.
 */
package com.alibaba.mobileim.gingko.model.provider;

import android.net.Uri;

import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;

/**
 * 离线对话信息的统一表格
 */
public class WXConversationsConstract implements WXProviderConstract {
	
	/**
	 * Gathers the base and conversation column constants under one class name.
	 */
	public static final class Conversations implements WXBaseColumns,ConversationColumns {
		/**
		 * Private, so this holder of constants cannot be instantiated.
		 */
		private Conversations() {
		}
		
		/**
		 * 会话表的表名。
		 */
		public static final String TABLE_NAME = "conversation";
		
		/**
		 * 会话表的Uri。
		 */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
				"conversation");
	}
	
	/**
	 * Where a comment notes a type, ConversationsDao's create statement uses a matching SQL type:
	 * String as text, int as integer and long as long.
	 */
	protected interface ConversationColumns {
		
		/**
		 * 对于会话的唯一ID，对于OpenIM就是UserId，对于Tribe就是TribeId，对于Group就是GroupId。
		 * conversationId ：会话ID
		 */
		public final static String CONVERSATION_ID = "conversationId";
		
		/**
		 * 会话的名字
		 * conversationName：会话名
		 */
		public final static String CONVERSATION_NAME = "conversationName";
		
		/**
		 * 最新的消息文字内容。
		 * content  as <String>
		 */
		public final static String CONVERSATION_CONTENT = "content";
		
		/**
		 * 会话的参与人的id列表, 多个id之间以半角逗号间隔。群和部落使用
		 * userIds  as <String>
		 */
		public final static String CONVERSATION_USERIDS = "userIds";
		
		/**
		 * 成员变更时间, 群和部落使用
		 * memberTime  as <long>
		 */
		public final static String CONVERSATION_MEMBERTIME = "memberTime";
		
		/**
		 * 会话最新的消息的接收或发送时间
		 * messageTime  as <long>
		 */
		public final static String CONVERSATION_MESSAGETIME = "messageTime";
		
		/**
		 * 会话的时间戳
		 * timestamp  as <long>
		 */
		public final static String CONVERSATION_TIMESTAMP = "timestamp";
		
		/**
		 * 获取最后一次阅读时间，标注时间之前的所有消息被认为是已读消息，之后的为未读消息
		 * readTimestamp  as <long>
		 */
		public final static String CONVERSATION_READ_TIMESTAMP = "readTimestamp";
		
		/**
		 * 一共有哪几个人发来的未读消息, 多个type 之间以半角逗号间隔
		 * unReadSenders  as <String>
		 */
		public final static String CONVERSATION_UNREADSENDERS = "unReadSenders";
		
		/**
		 * 保留域，用于扩展业务
		 * extendData ： as <String>
		 */
		public final static String CONVERSATION_EXTEND_DATA = "extendData";
		
		/**
		 * 会话的未读消息条数。
		 * unReadCount ： as <int>
		 */
		public final static String CONVERSATION_UNREAD = "unReadCount";
		
		/**
		 * 保留域，用于扩展业务
		 * extendInt1 ： as <int>
		 */
		public final static String CONVERSATION_EXTEND_INTDATA1 = "extendInt1";
		
		/**
		 * 官方账号未读消息数
		 */
		public final static String CONVERSATION_PUB_UNREAD = "pubUnReadCount";
		
		/**
		 * 会话的类型
		 */
		public final static String CONVERSATION_TYPE = "type";
		
		/**
		 * 是否置顶
		 */
		public final static String CONVERSATION_TOP = "top";
		
	}

	/**
	 * Holds the conversation table's DDL as a static constant, built once when the class loads.
	 */
	static class ConversationsDao implements ConstractDao {

		private static final String DATABASE_CONVERSATION;
		static {
			StringBuilder builder = new StringBuilder(256);
			builder.append("create table if not exists ").append(Conversations.TABLE_NAME).append(" (");
			builder.append("_id").append(" integer primary key autoincrement,");
			// conversationId is unique, so there is at most one row per conversation id, and a
			// second plain insert with the same id fails.
			builder.append(ConversationColumns.CONVERSATION_ID).append(" text not null unique,");
			builder.append(ConversationColumns.CONVERSATION_NAME).append(" text,");
			builder.append(ConversationColumns.CONVERSATION_CONTENT).append(" text,");
			builder.append(ConversationColumns.CONVERSATION_USERIDS).append(" text,");
			builder.append(ConversationColumns.CONVERSATION_MEMBERTIME).append(" long,");
			builder.append(ConversationColumns.CONVERSATION_MESSAGETIME).append(" long,");
			builder.append(ConversationColumns.CONVERSATION_TIMESTAMP).append(" long,");
			builder.append(ConversationColumns.CONVERSATION_UNREADSENDERS).append(" text,");
			builder.append(ConversationColumns.CONVERSATION_EXTEND_DATA).append(" text,");
			builder.append(ConversationColumns.CONVERSATION_READ_TIMESTAMP).append(" long,");
			// unReadCount is not null and has no default, so every insert must supply it. Apart
			// from conversationId, all other columns may be left out.
			builder.append(ConversationColumns.CONVERSATION_UNREAD).append(" integer not null,");
			builder.append(ConversationColumns.CONVERSATION_EXTEND_INTDATA1).append(" integer,");
			builder.append(ConversationColumns.CONVERSATION_PUB_UNREAD).append(" integer,");
			builder.append(ConversationColumns.CONVERSATION_TYPE).append(" integer,");
			// top is the only column with a default, 0, so a new row starts with that value unless
			// the insert sets it. It is also the last column, so it has no trailing comma.
			builder.append(ConversationColumns.CONVERSATION_TOP).append(" long default 0");
			builder.append(");");
			DATABASE_CONVERSATION = builder.toString();
		}

		@Override
		public String getDBSQL() {
			return DATABASE_CONVERSATION;
		}

		@Override
		public String getTableName() {
			return Conversations.TABLE_NAME;
		}

		@Override
		public Uri getContentUri() {
			return Conversations.CONTENT_URI;
		}

		@Override
		public boolean isIDDao() {
			// false marks this as the whole-table descriptor; ConversationsIdDao returns true and
			// the item MIME type.
			return false;
		}

		@Override
		public String getType() {
			return "vnd.android.cursor.dir/conversation";
		}

		@Override
		public void createTable(SQLiteDatabase db) {
			// The statement uses create table if not exists, so repeated calls leave an existing
			// table and its rows in place.
			db.execSQL(DATABASE_CONVERSATION);
		}

	}

	/**
	 * Single-row view of the same table that inherits its name, URI and create statement.
	 */
	static class ConversationsIdDao extends ConversationsDao {

		@Override
		public boolean isIDDao() {
			return true;
		}

		@Override
		public String getType() {
			return "vnd.android.cursor.item/conversation";
		}

		/**
		 * Runs no SQL, so the table is created only through ConversationsDao.createTable.
		 */
		@Override
		public void createTable(SQLiteDatabase db) {

		}
	}

}
