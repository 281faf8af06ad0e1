/*
 * Defines the CustomExpressionPkg table and reads and writes its rows through a content provider
 * URI rather than a database handle. Each row is keyed by customTypeId, the INTEGER PRIMARY KEY,
 * so a lookup, update or delete by that id touches at most one row. Every data method passes
 * userId and the application context to DataBaseUtils. Entities turn into ContentValues through
 * getContentValues and are rebuilt from a Cursor by the CustomExpressionPkg constructor.
 */
package com.alibaba.mobileim.expressionpkg.datasource.dao;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.expressionpkg.base.domain.model.CustomExpressionPkg;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.provider.WXProvider;
import com.alibaba.mobileim.gingko.model.ywsqlite.IYWSQLiteDatabase;
import com.alibaba.mobileim.lib.model.provider.ProviderConstract;

/**
 * 表名CustomExpressionPkg: 用户的自定义表情分类, 以 customTypeId 区分
 */
public class CustomExpressionPkgDao implements ProviderConstract.ConstractDao {

	public static final String TABLE_NAME = "CustomExpressionPkg";

	public interface CustomExpressionPkgColumns {
		String CUSTOM_TYPE_ID = "customTypeId";
		String NAME = "name";
	}

	/**
	 * As an INTEGER PRIMARY KEY, customTypeId is SQLite's rowid alias, so each id appears once in
	 * the table.
	 */
	private static final String DATABASE_CUSTOM_EXPRESSION_PKG = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ CustomExpressionPkgColumns.CUSTOM_TYPE_ID + " INTEGER PRIMARY KEY, "
			+ CustomExpressionPkgColumns.NAME + " TEXT);";

	/**
	 * Bound with the id, converted to a string, as its only argument in update, delete and get.
	 */
	private static final String SELECTION_ID = CustomExpressionPkgColumns.CUSTOM_TYPE_ID + "=?";

	public static final Uri CONTENT_URI = Uri.withAppendedPath(WXProvider.AUTHORITY_URI, TABLE_NAME);

	@Override
	public void createTable(IYWSQLiteDatabase db) {
		db.execSQL(DATABASE_CUSTOM_EXPRESSION_PKG);
	}

	@Override
	public String getDBSQL() {
		return DATABASE_CUSTOM_EXPRESSION_PKG;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public Uri getContentUri() {
		return CONTENT_URI;
	}

	@Override
	public boolean isIDDao() {
		return false;
	}

	@Override
	public String getType() {
		// Yields vnd.android.cursor.dir/CustomExpressionPkg, the Android MIME type for a set of
		// rows.
		return ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + TABLE_NAME;
	}

	public void replaceCustomExpressionPkg(String userId, CustomExpressionPkg pkg) {
		// Unlike update and delete, this passes no selection and no id; only the values from
		// getContentValues go along.
		DataBaseUtils.replaceValue(IMChannel.getApplication(), CONTENT_URI, userId, pkg.getContentValues());
	}

	public void updateCustomExpressionPkg(String userId, CustomExpressionPkg pkg) {
		DataBaseUtils.updateValue(IMChannel.getApplication(), CONTENT_URI, userId, SELECTION_ID,
				new String[]{String.valueOf(pkg.getCustomTypeId())}, pkg.getContentValues());
	}

	public void deleteCustomExpressionPkg(String userId, long customTypeId) {
		DataBaseUtils.deleteValue(IMChannel.getApplication(), CONTENT_URI, userId, SELECTION_ID,
				new String[]{String.valueOf(customTypeId)});
	}

	/**
	 * @return null when no such category is stored
	 */
	public CustomExpressionPkg getCustomExpressionPkg(String userId, long customTypeId) {
		Cursor cursor = null;
		try {
			cursor = DataBaseUtils.doContentResolverQueryWrapper(IMChannel.getApplication(), CONTENT_URI, userId, null,
					SELECTION_ID, new String[]{String.valueOf(customTypeId)}, null);
			// Only the first row is read, since the primary key allows no second match. A null
			// cursor counts as no row.
			return cursor != null && cursor.moveToFirst() ? new CustomExpressionPkg(cursor) : null;
		} finally {
			if (cursor != null) {
				// The return expression is evaluated before this finally block runs, so the entity
				// is fully built before the cursor is closed.
				cursor.close();
			}
		}
	}
}
