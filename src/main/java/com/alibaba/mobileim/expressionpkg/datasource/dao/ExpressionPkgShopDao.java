/*
 * Defines the ExpressionPkgShop table and writes its rows through a content provider URI, one row
 * per package because packageId is the primary key. Insert and update take lists of
 * ExpressionPkgShopEntity and convert each entity with getContentValues. Update and delete find
 * rows by the entity's pid. Unlike the other DAOs in this package, it has no query method. userId
 * is passed to each DataBaseUtils call.
 */
package com.alibaba.mobileim.expressionpkg.datasource.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkgShopEntity;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.provider.WXProvider;
import com.alibaba.mobileim.gingko.model.ywsqlite.IYWSQLiteDatabase;
import com.alibaba.mobileim.lib.model.provider.ProviderConstract;

import java.util.ArrayList;
import java.util.List;

/**
 * 表名ExpressionPkgShop: 表情包的店铺信息, packageId 对应 ExpressionPkgMain 的 pid
 */
public class ExpressionPkgShopDao implements ProviderConstract.ConstractDao {

	public static final String TABLE_NAME = "ExpressionPkgShop";

	public interface ExpressionPkgShopColumns {
		String PACKAGE_ID = "packageId";
		String SHOP_ID = "shopId";
		String TITLE = "title";
		String SIZE = "size";
		String PRICE = "price";
		String DESCRIPTION = "description";
		String BANNER_URL = "bannerUrl";
		String DOWNLOAD_URL = "downloadUrl";
		String START_GMT_CREATE = "startGmtCreate";
		String STATUS = "status";
	}

	/**
	 * With packageId as the INTEGER PRIMARY KEY, there can be only one shop row per package.
	 * startGmtCreate is stored as TEXT, while size, price and status are INTEGER columns.
	 */
	private static final String DATABASE_EXPRESSION_PKG_SHOP = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ ExpressionPkgShopColumns.PACKAGE_ID + " INTEGER PRIMARY KEY, "
			+ ExpressionPkgShopColumns.SHOP_ID + " INTEGER, "
			+ ExpressionPkgShopColumns.TITLE + " TEXT, "
			+ ExpressionPkgShopColumns.SIZE + " INTEGER, "
			+ ExpressionPkgShopColumns.PRICE + " INTEGER, "
			+ ExpressionPkgShopColumns.DESCRIPTION + " TEXT, "
			+ ExpressionPkgShopColumns.BANNER_URL + " TEXT, "
			+ ExpressionPkgShopColumns.DOWNLOAD_URL + " TEXT, "
			+ ExpressionPkgShopColumns.START_GMT_CREATE + " TEXT, "
			+ ExpressionPkgShopColumns.STATUS + " INTEGER);";

	public static final Uri CONTENT_URI = Uri.withAppendedPath(WXProvider.AUTHORITY_URI, TABLE_NAME);

	@Override
	public void createTable(IYWSQLiteDatabase db) {
		db.execSQL(DATABASE_EXPRESSION_PKG_SHOP);
	}

	@Override
	public String getDBSQL() {
		return DATABASE_EXPRESSION_PKG_SHOP;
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

	public void insertExpressionPkgList(String userId, List<ExpressionPkgShopEntity> list) {
		// The list must not be null, because isEmpty is called on it directly. An empty list
		// writes nothing; update follows the same rule.
		if (!list.isEmpty()) {
			ContentValues[] cvsOfValues = new ContentValues[list.size()];
			for (int i = 0; i < list.size(); i++) {
				cvsOfValues[i] = list.get(i).getContentValues();
			}
			DataBaseUtils.insertValue(IMChannel.getApplication(), CONTENT_URI, userId, cvsOfValues, true);
		}
	}

	public void updateExpressionPkgList(String userId, List<ExpressionPkgShopEntity> list) {
		if (!list.isEmpty()) {
			List<String[]> selectionArrayList = new ArrayList<String[]>();
			ContentValues[] cvsOfValues = new ContentValues[list.size()];
			for (int i = 0; i < list.size(); i++) {
				ExpressionPkgShopEntity entity = list.get(i);
				// Each entity adds one argument array holding its pid, in the same order as the
				// values, so the i-th selection and the i-th values describe the same package.
				selectionArrayList.add(new String[]{String.valueOf(entity.pid)});
				cvsOfValues[i] = entity.getContentValues();
			}
			DataBaseUtils.updateValue(IMChannel.getApplication(), CONTENT_URI, userId,
					ExpressionPkgShopColumns.PACKAGE_ID + "=?", selectionArrayList, cvsOfValues, true);
		}
	}

	public void deleteExpressionPkg(String userId, ExpressionPkgShopEntity entity) {
		// A null entity is ignored. Otherwise the row whose packageId equals the entity's pid is
		// removed.
		if (entity != null) {
			DataBaseUtils.deleteValue(IMChannel.getApplication(), CONTENT_URI, userId,
					ExpressionPkgShopColumns.PACKAGE_ID + "=?", new String[]{String.valueOf(entity.pid)}, true);
		}
	}
}
