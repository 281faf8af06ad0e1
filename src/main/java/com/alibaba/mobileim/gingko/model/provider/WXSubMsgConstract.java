/*
 * Declares the wx_sub_msg table through its content URI, column name and create statement,
 * packaged as two DAO variants. WXSubMsgDao describes the whole table with a directory MIME type
 * and creates it. WXSubMsgIdDao reuses the same table and URI, reports itself as an ID DAO with an
 * item MIME type and creates nothing, so only the first variant builds the table.
 */
package com.alibaba.mobileim.gingko.model.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;

public class WXSubMsgConstract implements WXProviderConstract {

	protected interface WXSubMsgColumns{
		String SUB_MSG_CONTENT = "sub_msg_content"; //子消息的内容
	}

	public static class WXSubMsg implements BaseColumns, WXSubMsgColumns {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(WXProviderConstract.AUTHORITY_URI, "wx_sub_msg");

		public static final String TABLE_NAME = "wx_sub_msg";
	}

	static class WXSubMsgDao implements ConstractDao {

		/**
		 * Rows hold only an autoincrement _id and non-null text, so an insert without
		 * sub_msg_content fails the not-null constraint.
		 */
		private static final String DATABASE_SUB_MSG = "create table if not exists wx_sub_msg" + " ("
				+ BaseColumns._ID + " integer primary key autoincrement,"
				+ WXSubMsgColumns.SUB_MSG_CONTENT + " text not null);";

		@Override
		public String getDBSQL() {
			return DATABASE_SUB_MSG;
		}

		@Override
		public String getTableName() {
			return WXSubMsg.TABLE_NAME;
		}

		@Override
		public Uri getContentUri() {
			return WXSubMsg.CONTENT_URI;
		}

		@Override
		public boolean isIDDao() {
			return false;
		}

		@Override
		public String getType() {
			return "vnd.android.cursor.dir/wx_sub_msg";
		}

		@Override
		public void createTable(SQLiteDatabase sqLiteDatabase) {
			sqLiteDatabase.execSQL(DATABASE_SUB_MSG);
		}
	}

	static class WXSubMsgIdDao extends WXSubMsgDao {
		@Override
		public boolean isIDDao() {
			return true;
		}

		@Override
		public String getType() {
			return "vnd.android.cursor.item/wx_sub_msg";
		}

		@Override
		public void createTable(SQLiteDatabase sqLiteDatabase) {
		}
	}
}
