/*
 * Declares two tables, orders and goods. Each has a constants class with its content URI and table
 * name, a column-name interface and a pair of DAOs. The plain DAO reports the directory MIME type
 * and runs the create statement. Its ID subclass reports the item MIME type, marks itself as an ID
 * DAO and leaves createTable empty, so each table is created only by the plain DAO.
 */
package com.alibaba.mobileim.gingko.model.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;

public class WXTradeConstract implements WXProviderConstract {

	protected interface OrderColumns {
		String ORDER_ID = "order_id"; 
		String ORDER_CATEGORY = "order_category"; 
		String ORDER_STATUS_DESC = "order_status_desc";
		String ORDER_COMPLETE_TIME = "order_complete_time";
		String ORDER_LEAF_CATEGORY = "order_leaf_category";
	}

	public static final class Orders implements WXBaseColumns, OrderColumns {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(WXProviderConstract.AUTHORITY_URI, "orders");

		public static final String TABLE_NAME = "orders";

		/**
		 * Private so the class only serves as a holder for its constants.
		 */
		private Orders() {
		}
	}

	static class WXOrderDao implements ConstractDao {

		/**
		 * order_id is unique and, like order_status_desc, not null. A second insert with an
		 * existing order_id is rejected under SQLite's default conflict handling unless the caller
		 * uses replace. _id is an independent autoincrement row number.
		 */
		private static final String DATABASE_ORDER = "create table if not exists orders" + " ("
				+ BaseColumns._ID + " integer primary key autoincrement,"
				+ OrderColumns.ORDER_ID + " text not null unique,"
				+ OrderColumns.ORDER_CATEGORY + " integer,"
				+ OrderColumns.ORDER_COMPLETE_TIME + " text,"
				+ OrderColumns.ORDER_LEAF_CATEGORY + " integer,"
				+ OrderColumns.ORDER_STATUS_DESC + " text not null);";

		@Override
		public String getDBSQL() {
			return DATABASE_ORDER;
		}

		@Override
		public String getTableName() {
			return Orders.TABLE_NAME;
		}

		@Override
		public Uri getContentUri() {
			return Orders.CONTENT_URI;
		}

		@Override
		public boolean isIDDao() {
			return false;
		}

		@Override
		public String getType() {
			return "vnd.android.cursor.dir/orders";
		}

		@Override
		public void createTable(SQLiteDatabase sqLiteDatabase) {
			sqLiteDatabase.execSQL(DATABASE_ORDER);
		}
	}

	/**
	 * Shares the orders table and URI with its parent; createTable is emptied so the table is not
	 * created a second time through this variant.
	 */
	static class WXOrderIdDao extends WXOrderDao {
		@Override
		public boolean isIDDao() {
			return true;
		}

		@Override
		public String getType() {
			return "vnd.android.cursor.item/orders";
		}

		@Override
		public void createTable(SQLiteDatabase sqLiteDatabase) {
		}
	}

	protected interface GoodColumns {
		String GOOD_ID = "good_id"; 
		String GOOD_CATEGORY = "good_category"; 
		String GOOD_LEAF_CATEGORY = "good_leaf_category";
	}

	public static final class Goods implements WXBaseColumns, GoodColumns {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(WXProviderConstract.AUTHORITY_URI, "goods");

		public static final String TABLE_NAME = "goods";

		private Goods() {
		}
	}

	static class WXGoodsDao implements ConstractDao {

		/**
		 * good_id is unique and not null. The two category columns are nullable integers, so a
		 * goods row may carry only its id.
		 */
		private static final String DATABASE_GOOD = "create table if not exists goods" + " ("
				+ BaseColumns._ID + " integer primary key autoincrement,"
				+ GoodColumns.GOOD_ID + " text not null unique,"
				+ GoodColumns.GOOD_LEAF_CATEGORY + " integer,"
				+ GoodColumns.GOOD_CATEGORY + " integer);";

		@Override
		public String getDBSQL() {
			return DATABASE_GOOD;
		}

		@Override
		public String getTableName() {
			return Goods.TABLE_NAME;
		}

		@Override
		public Uri getContentUri() {
			return Goods.CONTENT_URI;
		}

		@Override
		public boolean isIDDao() {
			return false;
		}

		@Override
		public String getType() {
			return "vnd.android.cursor.dir/goods";
		}

		@Override
		public void createTable(SQLiteDatabase sqLiteDatabase) {
			sqLiteDatabase.execSQL(DATABASE_GOOD);
		}
	}

	static class WXGoodsIdDao extends WXGoodsDao {
		@Override
		public boolean isIDDao() {
			return true;
		}

		@Override
		public String getType() {
			return "vnd.android.cursor.item/goods";
		}

		@Override
		public void createTable(SQLiteDatabase sqLiteDatabase) {
		}
	}
}
