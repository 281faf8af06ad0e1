/*
 * Defines the ExpressionMain table and stores expressions through a content provider URI, with one
 * row per package id and md5 pair as enforced by the UNIQUE constraint. Reads return Expression
 * objects built from cursors. Writes turn each list item into ContentValues through
 * Expression.getContentValues, and every list method casts its items to Expression. Removal comes
 * in two forms: a roam status of 3 marks a row as deleted but keeps it, while the delete methods
 * remove rows. Queries with localPackage set, and isExpressionExist, treat status 3 rows as
 * absent.
 */
package com.alibaba.mobileim.expressionpkg.datasource.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.expressionpkg.base.domain.model.Expression;
import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.provider.WXProvider;
import com.alibaba.mobileim.gingko.model.ywsqlite.IYWSQLiteDatabase;
import com.alibaba.mobileim.lib.model.provider.ProviderConstract;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * 表名ExpressionMain: 表情包中的表情, pid 对应 ExpressionPkgMain 的 pid, 同一表情包内以 md5 区分.
 * 列表参数中的表情都是 Expression
 */
public class ExpressionMainDao implements ProviderConstract.ConstractDao {

	public static final String TABLE_NAME = "ExpressionMain";

	/**
	 * 漫游状态为删除的表情
	 */
	private static final int STATUS_DELETE = 3;

	/**
	 * These names are used both in the CREATE statement and in the selections, so renaming one
	 * also changes the schema string.
	 */
	public interface ExpressionMainColumns {
		String ID = "_id";
		String PACKAGE_ID = "pid";
		String MD5 = "md5";
		String NAME = "name";
		String DESCRIPTION = "description";
		String PREVIEW_PATH = "previewPath";
		String DYNAMIC_PATH = "dynamicPath";
		String MINE_TYPE = "mineType";
		String WIDTH = "width";
		String HEIGHT = "height";
		String MODIFY_TIME = "modifyTime";
		String ROAM_STATUS = "roamStatus";
	}

	/**
	 * _id is autoincremented and is not used by any selection here. Rows are found by pid and md5,
	 * a pair that must be unique.
	 */
	private static final String DATABASE_EXPRESSION_MAIN = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ ExpressionMainColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ ExpressionMainColumns.PACKAGE_ID + " INTEGER, "
			+ ExpressionMainColumns.MD5 + " TEXT NOT NULL, "
			+ ExpressionMainColumns.NAME + " TEXT, "
			+ ExpressionMainColumns.DESCRIPTION + " TEXT, "
			+ ExpressionMainColumns.PREVIEW_PATH + " TEXT, "
			+ ExpressionMainColumns.DYNAMIC_PATH + " TEXT, "
			+ ExpressionMainColumns.MINE_TYPE + " TEXT, "
			+ ExpressionMainColumns.WIDTH + " INTEGER, "
			+ ExpressionMainColumns.HEIGHT + " INTEGER, "
			+ ExpressionMainColumns.MODIFY_TIME + " INTEGER, "
			+ ExpressionMainColumns.ROAM_STATUS + " INTEGER, "
			+ "UNIQUE(" + ExpressionMainColumns.PACKAGE_ID + ", " + ExpressionMainColumns.MD5 + "));";

	/**
	 * Matches the UNIQUE(pid, md5) key, so each argument pair selects at most one row. The
	 * arguments are the pid as a decimal string, then the md5.
	 */
	private static final String SELECTION_ONE = ExpressionMainColumns.PACKAGE_ID + "=? and " + ExpressionMainColumns.MD5 + "=?";

	public static final Uri CONTENT_URI = Uri.withAppendedPath(WXProvider.AUTHORITY_URI, TABLE_NAME);

	@Override
	public void createTable(IYWSQLiteDatabase db) {
		db.execSQL(DATABASE_EXPRESSION_MAIN);
	}

	@Override
	public String getDBSQL() {
		return DATABASE_EXPRESSION_MAIN;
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
	 * @param localPackage 是否排除漫游状态为删除的表情
	 * @return List&lt;Expression&gt;, also read as a list of IXExpression
	 */
	public List queryExpressionByPackageId(String userId, long pid, boolean localPackage) {
		// An offset of 0 and a limit of Integer.MAX_VALUE return the whole package, apart from
		// rows whose modifyTime is 0 or lower, which the > comparison excludes.
		return queryExpressionByPackageId(userId, pid, 0, Integer.MAX_VALUE, localPackage);
	}

	/**
	 * 按修改时间升序取表情包中 modifyTime 大于 seqId 的至多 num 个表情
	 */
	public List queryExpressionByPackageId(String userId, long pid, long seqId, int num, boolean localPackage) {
		List<Expression> list = new ArrayList<Expression>();
		StringBuilder selection = new StringBuilder();
		// modifyTime > seqId makes seqId exclusive, so passing the last returned modifyTime
		// fetches the next page. For example, with rows at 10, 20 and 30, seqId 10 and num 1
		// return only the row at 20.
		selection.append(ExpressionMainColumns.PACKAGE_ID).append("=? and ").append(ExpressionMainColumns.MODIFY_TIME).append(">?");
		if (localPackage) {
			// The status is appended as a literal number, not a bound argument, so there are still
			// only two selection arguments.
			selection.append(" and ").append(ExpressionMainColumns.ROAM_STATUS).append("!=").append(STATUS_DELETE);
		}
		Cursor cursor = null;
		try {
			cursor = DataBaseUtils.doContentResolverQueryWrapper(IMChannel.getApplication(), CONTENT_URI, userId, null,
					selection.toString(), new String[]{String.valueOf(pid), String.valueOf(seqId)},
					ExpressionMainColumns.MODIFY_TIME + " asc limit " + num);
			// No cursor, or no row, gives an empty list, never null.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					list.add(new Expression(cursor));
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 列表中任一表情已存在(且未删除)时返回 true
	 */
	public boolean isExpressionExist(String userId, List<? extends IXExpression> list) {
		// Runs one query per item and stops at the first live match. An empty list returns false,
		// and a row with status 3 is skipped so the loop goes on.
		for (IXExpression item : list) {
			// Items must be Expression instances; any other IXExpression implementation fails here
			// with a ClassCastException, as it does in every list method of this class.
			Expression expression = (Expression) item;
			Cursor cursor = null;
			try {
				cursor = DataBaseUtils.doContentResolverQueryWrapper(IMChannel.getApplication(), CONTENT_URI, userId,
						new String[]{ExpressionMainColumns.ROAM_STATUS}, SELECTION_ONE,
						new String[]{String.valueOf(expression.getPid()), expression.getMd5()}, null);
				if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) != STATUS_DELETE) {
					return true;
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return false;
	}

	public void insertExpressionList(String userId, List<? extends IXExpression> list) {
		// A null or empty list is ignored before reaching DataBaseUtils; the replace, update and
		// status methods apply the same guard.
		if (list != null && !list.isEmpty()) {
			DataBaseUtils.insertValue(IMChannel.getApplication(), CONTENT_URI, userId, toValues(list), true);
		}
	}

	public void replaceExpressionList(String userId, List<? extends IXExpression> list) {
		if (list != null && !list.isEmpty()) {
			DataBaseUtils.replaceValue(IMChannel.getApplication(), CONTENT_URI, userId, toValues(list));
		}
	}

	public void updateExpressionList(String userId, List<? extends IXExpression> list) {
		if (list != null && !list.isEmpty()) {
			// toSelectionArgs and toValues walk the list in the same order, so the i-th argument
			// pair and the i-th values belong to the same expression.
			DataBaseUtils.updateValue(IMChannel.getApplication(), CONTENT_URI, userId, SELECTION_ONE,
					toSelectionArgs(list), toValues(list), true);
		}
	}

	public void updateExpressionListRoamStatus(String userId, List<? extends IXExpression> list, int roamStatus) {
		if (list != null && !list.isEmpty()) {
			ContentValues[] cvsOfValues = new ContentValues[list.size()];
			for (int i = 0; i < list.size(); i++) {
				((Expression) list.get(i)).setRoamStatus(roamStatus);
				cvsOfValues[i] = new ContentValues();
				// Only the roamStatus column is written; all other columns of the matched rows
				// stay as they are.
				cvsOfValues[i].put(ExpressionMainColumns.ROAM_STATUS, roamStatus);
			}
			DataBaseUtils.updateValue(IMChannel.getApplication(), CONTENT_URI, userId, SELECTION_ONE,
					toSelectionArgs(list), cvsOfValues, true);
		}
	}

	public void deleteExpressionList(String userId, List<? extends IXExpression> list) {
		if (list != null) {
			for (IXExpression item : list) {
				Expression expression = (Expression) item;
				// Deletes one row per expression, with a separate call for each. A null list does
				// nothing.
				DataBaseUtils.deleteValue(IMChannel.getApplication(), CONTENT_URI, userId, SELECTION_ONE,
						new String[]{String.valueOf(expression.getPid()), expression.getMd5()}, true);
			}
		}
	}

	public void deleteAllExpressionByPackageId(String userId, ExpressionPkg pkg) {
		// Removes every row of the package, including rows marked with status 3. pkg must not be
		// null.
		DataBaseUtils.deleteValue(IMChannel.getApplication(), CONTENT_URI, userId,
				ExpressionMainColumns.PACKAGE_ID + "=?", new String[]{String.valueOf(pkg.getPid())}, true);
	}

	private static ContentValues[] toValues(List<? extends IXExpression> list) {
		// Builds one ContentValues per item, in list order. Callers check for null and empty lists
		// before calling.
		ContentValues[] cvsOfValues = new ContentValues[list.size()];
		for (int i = 0; i < list.size(); i++) {
			cvsOfValues[i] = ((Expression) list.get(i)).getContentValues();
		}
		return cvsOfValues;
	}

	private static List<String[]> toSelectionArgs(List<? extends IXExpression> list) {
		List<String[]> selectionArrayList = new ArrayList<String[]>();
		for (IXExpression item : list) {
			Expression expression = (Expression) item;
			selectionArrayList.add(new String[]{String.valueOf(expression.getPid()), expression.getMd5()});
		}
		return selectionArrayList;
	}
}
