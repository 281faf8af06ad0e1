/*
 * Defines a position table and its content URI, together with a ConstractDao pair. WXPositionDao
 * reports the directory type and creates the table. WXPositionIdDao reports the single-row type
 * and its createTable does nothing.
 */
package com.alibaba.mobileim.gingko.model.provider;

import android.net.Uri;

import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;

public class WXPositionConstract implements WXProviderConstract {

	static class WXPositionDao implements ConstractDao {
		
		/**
		 * The column names are written inline, not kept in a columns interface. Code reading this
		 * table must therefore spell path, file_id, position, block_order, gmt_create and
		 * gmt_modified exactly as they appear here.
		 */
		private final static String DATABASE_POSITION = "CREATE TABLE IF NOT EXISTS " + WQPosition.TABLE_NAME +
				" (" + WQPosition._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " path" + " VARCHAR," 
				+ " file_id" + " varchar,"
				+ " position" + " INTEGER,"
				+ " block_order" + " INTEGER,"
				+ " gmt_create" + " date,"
				+ " gmt_modified" + " data"  
				+ ")";
		

		@Override
		public String getDBSQL() {
			return DATABASE_POSITION;
		}

		@Override
		public String getTableName() {
			return WQPosition.TABLE_NAME;
		}

		@Override
		public Uri getContentUri() {
			return WQPosition.CONTENT_URI;
		}

		

		@Override
		public boolean isIDDao() {
			return false;
		}

		@Override
		public String getType() {

			return CONTENT_TYPE + WQPosition.TABLE_NAME;
		}

		/**
		 * Executes the same string that getDBSQL returns.
		 */
		@Override
		public void createTable(SQLiteDatabase db) {
			db.execSQL(DATABASE_POSITION);
		}
	}
	
	static class WXPositionIdDao extends WXPositionDao {

		@Override
		public boolean isIDDao() {
			return true;
		}

		@Override
		public String getType() {
			return CONTENT_ITEM_TYPE + WQPosition.TABLE_NAME;
		}

		/**
		 * Empty, so the position table is created only by WXPositionDao.
		 */
		@Override
		public void createTable(SQLiteDatabase db) {
			
		}
	}

	

	public static final class WQPosition implements WXBaseColumns {
		
		
		public static final String TABLE_NAME = "position";
		
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
				"position");
		

	}
}
