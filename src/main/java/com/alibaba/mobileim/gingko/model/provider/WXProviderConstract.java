package com.alibaba.mobileim.gingko.model.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;

public interface WXProviderConstract {
	/**
	 * Contract for every table DAO. A list DAO and its item DAO share a table name and URI; they
	 * differ in isIDDao, getType and whether createTable does anything.
	 */
	public static interface ConstractDao{
		/**
		 * EntityClass ConstractDao String
		 */
		String getDBSQL();

		/**
		 * EntityClass ConstractDao tablename
		 */
		String getTableName();

		/**
		 * EntityClass ContentNotifyUri's AUTHORITY_URI + tablename
		 */
		Uri getContentUri();

		/**
		 * sign the table which according to the _id can check
		 */
		boolean isIDDao();

		/**
		 * content type
		 */
		String getType();

		/**
		 * createTable
		 */
		void createTable(SQLiteDatabase db);
	}

	/** The authority for the provider */
	public static final String AUTHORITY = "com.alibaba.mobileim.gingko.model.provider";
	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

	/**
	 * The inherited _ID ("_id") is the autoincrement primary key of every table created with these
	 * columns.
	 */
	public interface WXBaseColumns extends BaseColumns{
		
		public static final String SQL_REPLACE = "_sqlReplace";
	}
	/** The MIME type prefix for a directory of rows. */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/";

	/**
	 * The MIME type prefix for a single row.
	 */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/";

}
