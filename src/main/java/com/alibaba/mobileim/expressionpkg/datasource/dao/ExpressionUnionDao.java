/*
 * Declares the ExpressionUnion table of expressions saved in the older format and reads them back
 * a page at a time. Each row carries its package id, name, preview and original URLs, type, size
 * and modification time. The provider framework uses the table metadata methods, and
 * getExpressionUnionDaoEntitiesFromDB queries through the content URI, turning each row into an
 * ExpressionUnionDaoEntity.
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
 * 表名ExpressionUnion: 旧版本保存的表情, pkgId 为所属表情包(1001 为自定义表情)
 */
public class ExpressionUnionDao implements ProviderConstract.ConstractDao {

	public static final String TABLE_NAME = "ExpressionUnion";

	public interface ExpressionUnionColumns {
		String PKG_ID = "pkgId";
		String NAME = "name";
		String PREVIEW_URL = "previewUrl";
		String ORIGINAL_URL = "originalUrl";
		String MINE_TYPE = "mineType";
		String WIDTH = "width";
		String HEIGHT = "height";
		String MODIFY_TIME = "modifyTime";
	}

	/**
	 * The table has no key or unique constraint, so nothing stops the same expression from being
	 * stored twice.
	 */
	private static final String DATABASE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ ExpressionUnionColumns.PKG_ID + " INTEGER, "
			+ ExpressionUnionColumns.NAME + " TEXT, "
			+ ExpressionUnionColumns.PREVIEW_URL + " TEXT, "
			+ ExpressionUnionColumns.ORIGINAL_URL + " TEXT, "
			+ ExpressionUnionColumns.MINE_TYPE + " TEXT, "
			+ ExpressionUnionColumns.WIDTH + " INTEGER, "
			+ ExpressionUnionColumns.HEIGHT + " INTEGER, "
			+ ExpressionUnionColumns.MODIFY_TIME + " INTEGER);";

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
	 * 按修改时间升序, 跳过 offset 个后取至多 count 个
	 */
	public List<ExpressionUnionDaoEntity> getExpressionUnionDaoEntitiesFromDB(String userId, long pkgId, int offset, int count) {
		// The method returns this list even when the query yields nothing, so callers get an empty
		// list and never null.
		List<ExpressionUnionDaoEntity> list = new ArrayList<ExpressionUnionDaoEntity>();
		Cursor cursor = null;
		try {
			// pkgId is passed as a bound argument converted to text, while count and offset are
			// ints concatenated into the sort string, so paging goes through the sort-order
			// argument instead of a separate limit parameter.
			cursor = DataBaseUtils.doContentResolverQueryWrapper(IMChannel.getApplication(), CONTENT_URI, userId, null,
					ExpressionUnionColumns.PKG_ID + "=?", new String[]{String.valueOf(pkgId)},
					ExpressionUnionColumns.MODIFY_TIME + " asc limit " + count + " offset " + offset);
			// moveToFirst returns false for an empty cursor, so the do-while body runs only when
			// there is at least one row.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					// The entity constructor reads whichever row the cursor is on, so it has to be
					// called before moveToNext advances the cursor.
					list.add(new ExpressionUnionDaoEntity(cursor));
				} while (cursor.moveToNext());
			}
		} finally {
			// The finally block closes the cursor even if building an entity throws, so no cursor
			// is left open on any path.
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
}
