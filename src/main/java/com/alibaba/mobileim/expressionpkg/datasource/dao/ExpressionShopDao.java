/*
 * Declares the ExpressionShop table, which records a shop id for each expression of a package,
 * keyed by the package's pid and the expression's md5. The class supplies the provider framework
 * with the table's creation SQL, its name, its content URI and its MIME type. The CREATE statement
 * is built once as a constant, so createTable and getDBSQL always hand out the same text.
 */
package com.alibaba.mobileim.expressionpkg.datasource.dao;

import android.content.ContentResolver;
import android.net.Uri;

import com.alibaba.mobileim.gingko.model.provider.WXProvider;
import com.alibaba.mobileim.gingko.model.ywsqlite.IYWSQLiteDatabase;
import com.alibaba.mobileim.lib.model.provider.ProviderConstract;

/**
 * 表名ExpressionShop: 商店表情包中表情的店铺信息, pid 对应 ExpressionPkgMain 的 pid, md5 对应 ExpressionMain 的 md5
 */
public class ExpressionShopDao implements ProviderConstract.ConstractDao {

	public static final String TABLE_NAME = "ExpressionShop";

	public interface ExpressionShopColumns {
		String PACKAGE_ID = "pid";
		String MD5 = "md5";
		String SHOP_ID = "shopId";
	}

	/**
	 * UNIQUE(pid, md5) allows one shop row per expression within a package, so a second insert of
	 * the same pair conflicts with the constraint; IF NOT EXISTS lets createTable run again on an
	 * existing database without failing.
	 */
	private static final String DATABASE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ ExpressionShopColumns.PACKAGE_ID + " INTEGER, "
			+ ExpressionShopColumns.MD5 + " TEXT, "
			+ ExpressionShopColumns.SHOP_ID + " INTEGER, "
			+ "UNIQUE(" + ExpressionShopColumns.PACKAGE_ID + ", " + ExpressionShopColumns.MD5 + "));";

	/**
	 * Resolves to the provider's authority URI with "ExpressionShop" appended as the last path
	 * segment.
	 */
	public static final Uri CONTENT_URI = Uri.withAppendedPath(WXProvider.AUTHORITY_URI, TABLE_NAME);

	@Override
	public void createTable(IYWSQLiteDatabase db) {
		db.execSQL(DATABASE_SQL);
	}

	@Override
	public String getDBSQL() {
		return DATABASE_SQL;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public Uri getContentUri() {
		return CONTENT_URI;
	}

	/**
	 * Returns false because the table declares no id column; its rows are identified by the (pid,
	 * md5) pair.
	 */
	@Override
	public boolean isIDDao() {
		return false;
	}

	/**
	 * Builds "vnd.android.cursor.dir/ExpressionShop", the MIME type Android uses for a set of rows
	 * rather than a single item.
	 */
	@Override
	public String getType() {
		return ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + TABLE_NAME;
	}
}
