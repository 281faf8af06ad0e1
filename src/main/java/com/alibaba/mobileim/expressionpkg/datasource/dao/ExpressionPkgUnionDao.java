/*
 * Defines the ExpressionPkgUnion key/value table and reads its entries through a content provider
 * URI. The key column is the TEXT PRIMARY KEY, so each key stores a single text value. The query
 * method returns matching rows as ExpressionPkgUnionDaoEntity pairs of key and value. The class
 * has no write method.
 */
package com.alibaba.mobileim.expressionpkg.datasource.dao;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.provider.WXProvider;
import com.alibaba.mobileim.gingko.model.ywsqlite.IYWSQLiteDatabase;
import com.alibaba.mobileim.lib.model.provider.ProviderConstract;

import java.util.ArrayList;
import java.util.List;

/**
 * 表名ExpressionPkgUnion: 旧版本按 key 保存的表情包数据(JSON 文本), 如 USER_EXPRESSION_PKGS
 */
public class ExpressionPkgUnionDao implements ProviderConstract.ConstractDao {

	public static final String TABLE_NAME = "ExpressionPkgUnion";

	public interface ExpressionPkgUnionColumns {
		String KEY = "key";
		String VALUE = "value";
	}

	private static final String DATABASE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ ExpressionPkgUnionColumns.KEY + " TEXT PRIMARY KEY, "
			+ ExpressionPkgUnionColumns.VALUE + " TEXT);";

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

	@Override
	public boolean isIDDao() {
		return false;
	}

	@Override
	public String getType() {
		return ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + TABLE_NAME;
	}

	/**
	 * Because key is the primary key, the list holds at most one entity. With no match, or no
	 * cursor, it is empty, never null.
	 */
	public List<ExpressionPkgUnionDaoEntity> getExpressionPkgUnionDaoEntitysFromDB(String userId, String key) {
		List<ExpressionPkgUnionDaoEntity> list = new ArrayList<ExpressionPkgUnionDaoEntity>();
		Cursor cursor = null;
		try {
			cursor = DataBaseUtils.doContentResolverQueryWrapper(IMChannel.getApplication(), CONTENT_URI, userId, null,
					ExpressionPkgUnionColumns.KEY + "=?", new String[]{key}, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					// Column indexes are looked up by name for each row, so the code does not
					// depend on the order of columns in the table.
					list.add(new ExpressionPkgUnionDaoEntity(cursor.getString(cursor.getColumnIndex(ExpressionPkgUnionColumns.KEY)),
							cursor.getString(cursor.getColumnIndex(ExpressionPkgUnionColumns.VALUE))));
				} while (cursor.moveToNext());
			}
		} finally {
			// The cursor is closed in finally, so it is released even when building an entity
			// throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
}
