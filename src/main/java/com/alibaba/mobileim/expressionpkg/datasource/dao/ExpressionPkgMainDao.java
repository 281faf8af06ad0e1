/*
 * Stores expression packages in the ExpressionPkgMain table through the app's content provider,
 * scoped by user id. It keeps each package's expression rows and shop row in step by calling the
 * expression and shop DAOs. Reads run one main-table query, then one shop query over the matched
 * pids, and optionally one expression query per package. Writes match packages by roam id: inserts
 * write main rows first, then re-read them to learn the generated pids. Each pid is then copied
 * into the package's expressions and shop entity before those are written. Replace splits its
 * input into existing and new packages and routes them to update or insert.
 */
package com.alibaba.mobileim.expressionpkg.datasource.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkgShopEntity;
import com.alibaba.mobileim.gingko.model.provider.WXProvider;
import com.alibaba.mobileim.gingko.model.ywsqlite.IYWSQLiteDatabase;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.ProviderConstract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 表字段解释
 * <p>
 * 表名ExpressionPkgMain
 * <ol>
 * <li>pid expressionPkg的主键</li>
 * <li>userId 用户id</li>
 * <li>expressionCount 表情包的表情数</li>
 * <li>modifyTime 表情包的修改时间</li>
 * <li>logoUrl 表情包的 logoUrl</li>
 * <li>name 表情包的 name</li>
 * <li>roamId 表情包漫游id</li>
 * <li>status 表情包状态</li>
 * </ol>
 * 
 */
public class ExpressionPkgMainDao implements ProviderConstract.ConstractDao {

	public static final String TABLE_NAME = "ExpressionPkgMain";

	// 创建表情包主表
	private static final String DATABASE_EXPRSSSION_PKG_MAIN;
	static {
		// Built once at class load. SQLite assigns pid, while roamId is UNIQUE NOT NULL, so the
		// write methods match input packages to stored rows by roam id.
		StringBuilder sb = new StringBuilder(256);
		sb.append("CREATE TABLE IF NOT EXISTS ")
				.append(TABLE_NAME)
				.append(" (")
				.append(ExpressionPkgMainColumns.PACKAGE_ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append(ExpressionPkgMainColumns.USER_ID).append(" TEXT,")
				.append(ExpressionPkgMainColumns.EXPRESSION_COUNT)
				.append(" INTEGER,").append(ExpressionPkgMainColumns.MODIFY_TIME)
				.append(" INTEGER,").append(ExpressionPkgMainColumns.LOGO_URL)
				.append(" TEXT,").append(ExpressionPkgMainColumns.NAME)
				.append(" TEXT,").append(ExpressionPkgMainColumns.ROAM_ID)
				.append(" TEXT UNIQUE NOT NULL,")
				.append(ExpressionPkgMainColumns.STATUS).append(" INTEGER);");
		DATABASE_EXPRSSSION_PKG_MAIN = sb.toString();
	}

	// 表情包主表的列名
	public interface ExpressionPkgMainColumns {
		/**
		 * Type: INTEGER PRIMARY KEY AUTOINCREMENT
		 * <P>
		 * 表情包的id
		 * </P>
		 */
		String PACKAGE_ID = "pid";

		/**
		 * Type: TEXT
		 * <P>
		 * 表情包所属用户的id
		 * </P>
		 */
		String USER_ID = "userId";

		/**
		 * Type: INTEGER
		 * <P>
		 * 表情包修改时间
		 * </P>
		 */
		String MODIFY_TIME = "modifyTime";

		/**
		 * Type: INTEGER
		 * <P>
		 * 表情包中表情的数量
		 * </P>
		 */
		String EXPRESSION_COUNT = "expressionCount";

		/**
		 * Type: TEXT
		 * <P>
		 * 表情包的Logo信息
		 * </P>
		 */
		String LOGO_URL = "logoUrl";

		/**
		 * Type: TEXT
		 * <P>
		 * 表情包的文字描述信息
		 * </P>
		 */
		String NAME = "name";

		/**
		 * Type: TEXT
		 * <P>
		 * 表情包的漫游id
		 * </P>
		 */
		String ROAM_ID = "roamId";

		/**
		 * Type: INTEGER
		 * <P>
		 * 表情包状态
		 * </P>
		 */
		String STATUS = "status";
	}

	/**
	 * Helper DAOs for the child rows. Every write here that touches a package also calls one of
	 * them with the same user id.
	 */
	private ExpressionMainDao expressionMainDao = new ExpressionMainDao();
	private ExpressionPkgShopDao expressionPkgShopDao = new ExpressionPkgShopDao();

	@Override
	public void createTable(IYWSQLiteDatabase db) {
		db.execSQL(DATABASE_EXPRSSSION_PKG_MAIN);
	}

	@Override
	public String getDBSQL() {
		return DATABASE_EXPRSSSION_PKG_MAIN;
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

	/**
	 * The table name is appended as a path segment to the provider authority; every query, insert,
	 * update and delete in this class goes through this URI.
	 */
	public static final Uri CONTENT_URI = Uri.withAppendedPath(WXProvider.AUTHORITY_URI, TABLE_NAME);

	@Override
	public String getType() {
		// Yields "vnd.android.cursor.dir/ExpressionPkgMain", the multi-row MIME type for this
		// table.
		return ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + TABLE_NAME;
	}

	/**
	 * These wrappers differ only in two flags. "WithoutList" passes needList false, so no
	 * expressions are loaded. "Local" passes localPackage true, so status 3 rows are excluded. A
	 * modified value of 0 with greater true returns every row whose modifyTime is above 0, and a
	 * limit of Integer.MAX_VALUE sets no practical cap.
	 */
	public List<ExpressionPkg> queryAllPackagesWithoutList(String userId) {
		return queryAllPackages(userId, Integer.MAX_VALUE, true, 0,
				Integer.MAX_VALUE, false, false);
	}

	public List<ExpressionPkg> queryAllLocalPackagesWithoutList(String userId) {
		return queryAllPackages(userId, Integer.MAX_VALUE, true, 0,
				Integer.MAX_VALUE, false, true);
	}

	public List<ExpressionPkg> queryAllPackages(String userId) {
		return queryAllPackages(userId, Integer.MAX_VALUE, true, 0, Integer.MAX_VALUE,
				true, false);
	}

	public List<ExpressionPkg> queryAllLocalPackages(String userId) {
		return queryAllPackages(userId, Integer.MAX_VALUE, true, 0, Integer.MAX_VALUE,
				true, true);
	}

	public List<ExpressionPkg> queryAllPackages(String userId, long modified,
												int limit) {
		return queryAllPackages(userId, Integer.MAX_VALUE, true, modified, limit,
				true, false);
	}

	public List<ExpressionPkg> queryAllLocalPackages(String userId, long modified,
													 int limit) {
		return queryAllPackages(userId, Integer.MAX_VALUE, true, modified, limit,
				true, true);
	}

	/**
	 * These lookups pass the pid as the filter and return the first row, or null when no row
	 * matches.
	 */
	public ExpressionPkg queryPackageById(String userId, Long pid) {
		List<ExpressionPkg> list = queryAllPackages(userId, pid, true, 0, Integer.MAX_VALUE, true, false);
		return list != null && !list.isEmpty() ? list.get(0) : null;
	}

	public ExpressionPkg queryLocalPackageById(String userId, Long pid) {
		List<ExpressionPkg> list = queryAllPackages(userId, pid, true, 0, Integer.MAX_VALUE, true, true);
		return list != null && !list.isEmpty() ? list.get(0) : null;
	}

	public ExpressionPkg queryPackageByIdWithoutList(String userId, Long pid) {
		List<ExpressionPkg> list = queryAllPackages(userId, pid, true, 0, Integer.MAX_VALUE, false, false);
		return list != null && !list.isEmpty() ? list.get(0) : null;
	}

	public ExpressionPkg queryLocalPackageByIdWithoutList(String userId, Long pid) {
		List<ExpressionPkg> list = queryAllPackages(userId, pid, true, 0, Integer.MAX_VALUE, false, true);
		return list != null && !list.isEmpty() ? list.get(0) : null;
	}

	/**
	 * @param pid          Integer.MAX_VALUE 表示不按 pid 过滤
	 * @param greater      true(modified > lastSyncTimestamp), false(modified <= lastSyncTimestamp)
	 * @param needList     是否同时查询表情包中的表情
	 * @param localPackage 是否排除状态为 3 的表情包
	 */
	public List<ExpressionPkg> queryAllPackages(String userId, long pid,
												boolean greater, long modified, int limit,
												boolean needList, boolean localPackage) {
		List<ExpressionPkg> list = new ArrayList<ExpressionPkg>();
		// The map is keyed by pid and keeps cursor order, which is ascending modifyTime. Shop rows
		// found later can then be attached by lookup, and the returned list still keeps the query
		// order.
		Map<Long, ExpressionPkg> map = new LinkedHashMap<Long, ExpressionPkg>();
		Cursor cursor = null;
		Cursor cursor2 = null;
		try {
			// 构造packageId的所有主表查询条件
			final StringBuilder selection = new StringBuilder();
			if (greater) {
				selection.append(ExpressionPkgMainColumns.MODIFY_TIME).append(
						">?");
			} else {
				selection.append(ExpressionPkgMainColumns.MODIFY_TIME).append(
						"<=?");
			}
			// The pid is written into the SQL as a number, while modified is the only bound
			// argument. For example, pid 7 with localPackage true gives "modifyTime>? and pid=7
			// and status!=3" with args {"0"}.
			if (pid != Integer.MAX_VALUE) {
				selection.append(" and ").append(ExpressionPkgMainColumns.PACKAGE_ID)
						.append("=").append(pid);
			}
			if (localPackage) {
				selection.append(" and ").append(ExpressionPkgMainColumns.STATUS).append("!=").append(3);
			}
			// The limit is appended to the order-by text because the query wrapper takes no
			// separate limit. With Integer.MAX_VALUE this reads "modifyTime asc limit 2147483647".
			String orderBy = ExpressionPkgMainColumns.MODIFY_TIME +
					" asc limit " + limit;
			cursor = DataBaseUtils.doContentResolverQueryWrapper(
					IMChannel.getApplication(), CONTENT_URI, userId,
					null, selection.toString(), new String[]{String.valueOf(modified)}, orderBy);
			// 构造packageId的所有ShopMap查询条件
			StringBuilder selection2 = new StringBuilder();
			selection2.append("packageId").append(
					" in (");
			if (cursor != null && cursor.moveToFirst()) {
				do {
					ExpressionPkg e = new ExpressionPkg(cursor);
					selection2.append(e.getPid()).append(",");
					map.put(e.getPid(), e);
					// This runs one expression query per package while the main cursor is still
					// open. localPackage is passed on, so the same local filtering reaches the
					// expressions.
					if (needList) {
						e.expressionList.addAll(expressionMainDao
								.queryExpressionByPackageId(userId, e.getPid(), localPackage));
					}
				} while (cursor.moveToNext());
			}
			// Without this return, the trim below would delete the "(" of "packageId in (" and
			// leave invalid SQL. An empty result therefore skips the shop query.
			if (map.isEmpty()) {
				return list;
			}
			// 最终形式 packageId in (1,2,3);
			selection2.deleteCharAt(selection2.length() - 1).append(")");
			cursor2 = DataBaseUtils.doContentResolverQueryWrapper(
					IMChannel.getApplication(), ExpressionPkgShopDao.CONTENT_URI, userId,
					null, selection2.toString(), new String[]{}, null);
			if (cursor2 != null && cursor2.moveToFirst()) {
				do {
					ExpressionPkgShopEntity e = new ExpressionPkgShopEntity(cursor2);
					// A shop row whose pid matched no loaded package is ignored. A package with no
					// shop row keeps whatever shopEntity its cursor constructor left.
					ExpressionPkg e2 = map.get(e.pid);
					if (e2 != null) {
						e2.shopEntity = e;
					}
				} while (cursor2.moveToNext());
			}

			list.addAll(map.values());
			return list;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (cursor2 != null) {
				cursor2.close();
			}
		}
	}

	/**
	 * 插入表情包列表，并插入其中的表情和店铺信息
	 *
	 * @param userId
	 * @param list
	 */
	public void insertExpressionPkgList(String userId, List<ExpressionPkg> list) {
		// An empty list does nothing, and a null list throws NullPointerException here.
		if (!list.isEmpty()) {

			Map<String, ExpressionPkg> map = new HashMap<String, ExpressionPkg>();
			ContentValues[] cvsOfValues = new ContentValues[list.size()];
			StringBuilder selection = new StringBuilder();
			List<ExpressionPkgShopEntity> shopEntityList = new ArrayList<>();
			for (int i = 0; i < list.size(); i++) {
				ExpressionPkg expressionPkg = list.get(i);
				cvsOfValues[i] = expressionPkg.getContentValues();
				// Roam ids are quoted inline, with single quotes doubled. For example, a'b becomes
				// (roamId='a''b'), and clauses are joined with " or ".
				selection.append("(")
						.append(ExpressionPkgMainColumns.ROAM_ID)
						.append("=")
						.append("'")
						.append(String.valueOf(expressionPkg.getRoamId()).replace("'", "''"))
						.append("')");
				if (i != list.size() - 1) selection.append(" or ");
				// If two input packages share a roam id, the later one wins in the map. Only that
				// package receives the pid and gets its children inserted.
				map.put(expressionPkg.getRoamId(), expressionPkg);
			}
			//先插入主表
			DataBaseUtils.insertValue(IMChannel.getApplication(),
					ExpressionPkgMainDao.CONTENT_URI, userId, cvsOfValues, true);
			Cursor cursor = null;
			try {
				// The rows are re-read by roam id because the generated pids are unknown until
				// after insertion. The pid is needed before expressions and shop rows can
				// reference their package.
				cursor = DataBaseUtils.doContentResolverQueryWrapper(IMChannel.getApplication(), CONTENT_URI, userId,
						new String[]{ExpressionPkgMainColumns.PACKAGE_ID, ExpressionPkgMainColumns.ROAM_ID}, selection.toString(), new String[]{}, null);
				if (cursor != null && cursor.moveToFirst()) {

					do {
						long pid = cursor.getLong(cursor.getColumnIndex(ExpressionPkgMainColumns.PACKAGE_ID));
						String roamId = cursor.getString(cursor.getColumnIndex(ExpressionPkgMainColumns.ROAM_ID));
						ExpressionPkg pkg = map.get(roamId);

						if (pkg != null) {
							pkg.setPid(pid);

							if (pkg.shopEntity != null) {
								pkg.shopEntity.pid = pid;
								shopEntityList.add(pkg.shopEntity);
							}

							for (int i = 0; i < pkg.expressionList.size(); i++) {
								pkg.expressionList.get(i).setPid(pid);
							}

							// Expressions are inserted per package, only after every one of them
							// has received the new pid.
							expressionMainDao.insertExpressionList(userId, pkg.expressionList);
						}
					} while (cursor.moveToNext());
				}
				// Shop entities are collected across all packages and written in one call after
				// the loop.
				expressionPkgShopDao.insertExpressionPkgList(userId, shopEntityList);
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
	}

	/**
	 * 替换已存在的表情包和表情，不存在则插入
	 *
	 * @param userId
	 * @param list
	 */
	public void replaceExpressionPkgList(String userId, List<ExpressionPkg> list) {
		if (!list.isEmpty()) {
			// Here the map serves as the set of not-yet-found roam ids. Whatever is left after the
			// scan has no stored row.
			Map<String, ExpressionPkg> map = new LinkedHashMap<String, ExpressionPkg>();
			List<ExpressionPkg> insertList = new ArrayList<ExpressionPkg>();
			List<ExpressionPkg> updateList = new ArrayList<ExpressionPkg>();
			StringBuilder selection = new StringBuilder();
			for (int i = 0; i < list.size(); i++) {
				ExpressionPkg entity = list.get(i);
				selection.append("(")
						.append(ExpressionPkgMainColumns.ROAM_ID)
						.append("=")
						.append("'")
						.append(String.valueOf(entity.getRoamId()).replace("'", "''"))
						.append("')");
				if (i != list.size() - 1) selection.append(" or ");
				map.put(entity.getRoamId(), entity);
			}
			Cursor cursor = null;
			try {
				cursor = DataBaseUtils.doContentResolverQueryWrapper(
						IMChannel.getApplication(),
						CONTENT_URI,
						userId,
						new String[]{ExpressionPkgMainColumns.PACKAGE_ID, ExpressionPkgMainColumns.ROAM_ID},
						selection.toString(),
						new String[]{},
						null);
				if (cursor != null && cursor.moveToFirst()) {
					do {
						long pid = cursor.getLong(cursor.getColumnIndex(ExpressionPkgMainColumns.PACKAGE_ID));
						String roamId = cursor.getString(cursor.getColumnIndex(ExpressionPkgMainColumns.ROAM_ID));
						// remove() lets each roam id match once. Stored packages get their pid
						// copied in, with their expressions, and go to the update list.
						ExpressionPkg pkg = map.remove(roamId);
						if (pkg != null) {
							pkg.setPid(pid);

							for (int i = 0; i < pkg.expressionList.size(); i++) {
								pkg.expressionList.get(i).setPid(pid);
							}
							updateList.add(pkg);
						}
					} while (cursor.moveToNext());
				}
				//得到不在本地的表情包
				insertList.addAll(map.values());
				//用最新的表情包信息替换当前的表情包，并更新其漫游状态
				updateExpressionPkgList(userId, updateList);
				// Matched packages are first rewritten with the new values, then set to roam
				// status 2 along with their expressions. Only after that are the remaining,
				// unmatched packages inserted.
				updateExpressionPkgListRoamStatus(userId, updateList, 2);
				//插入本地没有的表情包
				insertExpressionPkgList(userId, insertList);
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
	}


	/**
	 * 更新表情包列表及其店铺信息
	 *
	 * @param userId
	 * @param list
	 */
	public void updateExpressionPkgList(String userId, List<ExpressionPkg> list) {
		if (!list.isEmpty()) {
			StringBuilder selection = new StringBuilder();
			// One selection template is used for every row, and each row gets its own argument
			// pair. A row is matched by pid or by roam id, so a package whose pid was never set
			// can still match through its roam id.
			selection.append("(")
					.append(ExpressionPkgMainColumns.PACKAGE_ID)
					.append("=?")
					.append(" or ")
					.append(ExpressionPkgMainColumns.ROAM_ID)
					.append("=?").
					append(")");
			List<String[]> selectionArrayList = new ArrayList<String[]>();
			ContentValues[] cvsOfValues = new ContentValues[list.size()];
			List<ExpressionPkgShopEntity> shopEntityList = new ArrayList<>();
			for (int i = 0; i < list.size(); i++) {
				ExpressionPkg expressionPkg = list.get(i);
				// The argument pairs and the content values are filled in the same index order.
				// Entry i of each array belongs to package i.
				selectionArrayList.add(new String[]{String.valueOf(expressionPkg.getPid()), expressionPkg.getRoamId()});
				cvsOfValues[i] = expressionPkg.getContentValues();
				if (expressionPkg.shopEntity != null) {
					shopEntityList.add(expressionPkg.shopEntity);
				}
			}
			DataBaseUtils.updateValue(IMChannel.getApplication(), CONTENT_URI,
					userId, selection.toString(), selectionArrayList, cvsOfValues, true);
			// Only packages that carry a shop entity appear in the shop update, which runs after
			// the main rows are updated.
			expressionPkgShopDao.updateExpressionPkgList(userId, shopEntityList);
		}
	}

	/**
	 * 删除表情包列表，pid 为 1 或 2 的表情包不删除
	 *
	 * @param userId
	 * @param list
	 */
	public void deleteExpressionPkgList(String userId, List<ExpressionPkg> list) {
		if (!list.isEmpty()) {
			StringBuilder selection = new StringBuilder();
			for (int i = 0; i < list.size(); i++) {
				ExpressionPkg pkg = list.get(i);
				// Packages with pid 1 or 2 are skipped entirely: their expressions and shop row
				// are kept along with the main row.
				if (pkg.getPid() == 1L || pkg.getPid() == 2L) continue;
				if (selection.length() > 0) selection.append(" or ");
				selection.append("(")
						.append(ExpressionPkgMainColumns.PACKAGE_ID)
						.append("=")
						.append(pkg.getPid())
						.append(" or ")
						.append(ExpressionPkgMainColumns.ROAM_ID)
						.append("=")
						.append("'")
						.append(String.valueOf(pkg.getRoamId()).replace("'", "''"))
						.append("')");
				//清空所有属于此表情包的表情
				expressionMainDao.deleteAllExpressionByPackageId(userId, pkg);
				//清空店铺
				expressionPkgShopDao.deleteExpressionPkg(userId, pkg.shopEntity);
			}
			// Each skipped-over package's expressions and shop row were deleted inside the loop,
			// before this single delete. For example, pids 1 and 5 with roam id r5 give "(pid=5 or
			// roamId='r5')". If every package was skipped, no delete is issued.
			if (selection.length() > 0) {
				DataBaseUtils.deleteValue(IMChannel.getApplication(), CONTENT_URI, userId,
						selection.toString(), null, true);
			}
		}
	}



	/**
	 * 更新表情包及其表情的漫游状态
	 *
	 * @param userId
	 * @param list
	 * @param roamStatus
	 */
	public void updateExpressionPkgListRoamStatus(String userId, List<ExpressionPkg> list, int roamStatus) {
		if (!list.isEmpty()) {
			List<String[]> selectionArrayList = new ArrayList<String[]>();
			ContentValues[] cvsOfValues = new ContentValues[list.size()];
			for (int i = 0; i < list.size(); i++) {
				ExpressionPkg entity = list.get(i);
				// The status is set on the object before getContentValues, so the values written
				// carry the new roam status. Each package's expressions are updated to the same
				// status in a separate call.
				entity.setRoamStatus(roamStatus);
				selectionArrayList.add(new String[]{String.valueOf(entity.getPid())});
				cvsOfValues[i] = entity.getContentValues();
				expressionMainDao.updateExpressionListRoamStatus(userId, entity.expressionList, roamStatus);
			}
			// Every row is matched by pid alone, so the pids must already be set, as
			// replaceExpressionPkgList does before calling this.
			DataBaseUtils.updateValue(IMChannel.getApplication(), CONTENT_URI,
					userId, ExpressionPkgMainColumns.PACKAGE_ID + "=?", selectionArrayList, cvsOfValues, true);
		}
	}
}
