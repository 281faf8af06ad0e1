/*
 * Declares two tables, wwTribe for groups and wwTribeUser for their members, each with a constants
 * class, a column-name interface and a pair of DAOs. The plain DAO reports the directory MIME type
 * and runs the create statement. Its ID subclass reports the item MIME type, marks itself as an ID
 * DAO and creates nothing, so each table is created through the plain DAO. wwTribeUser links
 * members to groups by tribe_id, but no foreign key is declared between the tables.
 */
package com.alibaba.mobileim.gingko.model.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.alibaba.mobileim.lib.model.provider.ContactsConstract;
import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;

public class WXTribesConstract implements WXProviderConstract {
	protected interface TribeColumns {
		String TRIBE_ID = "tribeid";
		String TRIBE_NAME = "tribeName";
		String TRIBE_BULLETIN = "tribeBulletin";
		String TRIBE_DESC = "tribeDesc";
		String TRIBE_ICON = "tribeIcon";
		String TRIBE_RECTYPE = "recType";
		String TRIBE_ATFLAG = "atFlag";

		String TRIBE_TYPE = "type";// short的类型
		String TRIBE_MASTER = "master";// 群的拥有者的loginId
		String TRIBE_FULLNAME = "fullname";// 群全名
		String TRIBE_SHORTNAME = "shortname";// 群短名
		String TRIBE_BULLETIN_LASTMODIFIED = "bulletin_last_modified";// 群公告最后更新时间
		String TRIBE_INFO_LASTMODIFIED = "info_last_modified";// 群信息更新时间
		String TRIBE_MEMBER_LASTMODIFIED = "member_last_modified";// 群成员更新时间
	}

	public static final class Tribes implements WXBaseColumns, TribeColumns {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(WXProviderConstract.AUTHORITY_URI, "wwTribe");

		public static final String TABLE_NAME = "wwTribe";

		/**
		 * Private so Tribes is used only for its constants.
		 */
		private Tribes() {
		}
	}

	static class TribesDao implements ConstractDao {

		/**
		 * tribeid is the unique key per tribe and is declared "long", so it takes NUMERIC
		 * affinity. _id is a separate autoincrement row number. The three last-modified columns
		 * are integers with no default, so they stay null until written.
		 */
		private static final String DATABASE_WW_TRIBE = "create table if not exists wwTribe" + " ("
				+ BaseColumns._ID + " integer primary key autoincrement,"
				+ TribeColumns.TRIBE_ID + " long not null unique, "
				+ TribeColumns.TRIBE_NAME + " text, "
				+ TribeColumns.TRIBE_BULLETIN + " text, "
				+ TribeColumns.TRIBE_DESC + " text, "
				+ TribeColumns.TRIBE_ICON + " text, "
				+ TribeColumns.TRIBE_RECTYPE + " integer, "
				+ TribeColumns.TRIBE_ATFLAG + " integer, "
				+ TribeColumns.TRIBE_TYPE + " integer, "
				+ TribeColumns.TRIBE_MASTER + " text,"
				+ TribeColumns.TRIBE_FULLNAME + " text, "
				+ TribeColumns.TRIBE_SHORTNAME + " text, "
				+ TribeColumns.TRIBE_BULLETIN_LASTMODIFIED + " integer,"
				+ TribeColumns.TRIBE_MEMBER_LASTMODIFIED + " integer,"
				+ TribeColumns.TRIBE_INFO_LASTMODIFIED + " integer"
				+ ");";

		@Override
		public String getDBSQL() {
			return DATABASE_WW_TRIBE;
		}

		@Override
		public String getTableName() {
			return Tribes.TABLE_NAME;
		}

		@Override
		public Uri getContentUri() {
			return Tribes.CONTENT_URI;
		}

		@Override
		public boolean isIDDao() {
			return false;
		}

		@Override
		public String getType() {
			return "vnd.android.cursor.dir/wwTribe";
		}

		@Override
		public void createTable(SQLiteDatabase sqLiteDatabase) {
			sqLiteDatabase.execSQL(DATABASE_WW_TRIBE);
		}
	}

	/**
	 * Item variant of the tribe DAO. It reuses the wwTribe table and URI, and its empty
	 * createTable leaves creation to TribesDao.
	 */
	static class TribesIdDao extends TribesDao {
		@Override
		public boolean isIDDao() {
			return true;
		}

		@Override
		public String getType() {
			return "vnd.android.cursor.item/wwTribe";
		}

		@Override
		public void createTable(SQLiteDatabase sqLiteDatabase) {

		}
	}

	protected interface TribeUserColumns {
		String TRIBE_USER_TRIBE_ROLE = "tribe_role";
		String TRIBE_USER_TRIBE_ID = "tribe_id";
		String TRIBE_USER_TRIBE_NICK = "user_tribe_nick";
		String TRIBE_USER_ID = "user_id";
	}

	/**
	 * Also implements ContactsConstract.ContactColumns, so those contact column names are
	 * reachable from TribeUsers. The wwTribeUser create statement below, however, declares only
	 * _id and the four tribe-user columns.
	 */
	public static final class TribeUsers implements WXBaseColumns, TribeUserColumns, ContactsConstract.ContactColumns {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(WXProviderConstract.AUTHORITY_URI, "wwTribeUser");

		public static final String TABLE_NAME = "wwTribeUser";

		private TribeUsers() {
		}
	}

	static class TribeUsersDao implements ConstractDao {

		/**
		 * The composite constraint uq makes the pair (tribe_id, user_id) unique, so a user appears
		 * once per tribe. For example, inserting (100, "u1") twice is rejected, while (100, "u1")
		 * and (200, "u1") coexist. Neither column is not-null, and SQLite treats nulls as distinct
		 * in unique constraints, so rows with a null tribe_id are not deduplicated.
		 */
		private static final String DATABASE_WW_TRIBE_USER = "create table if not exists wwTribeUser" + " ("
				+ BaseColumns._ID + " integer primary key autoincrement,"
				+ TribeUserColumns.TRIBE_USER_TRIBE_ID + " long, "
				+ TribeUserColumns.TRIBE_USER_TRIBE_ROLE + " integer, "
				+ TribeUserColumns.TRIBE_USER_TRIBE_NICK + " text, "
				+ TribeUserColumns.TRIBE_USER_ID + " text, "
				+ "CONSTRAINT uq UNIQUE (" + TribeUserColumns.TRIBE_USER_TRIBE_ID + "," + TribeUserColumns.TRIBE_USER_ID + ")"
				+ ");";

		@Override
		public String getDBSQL() {
			return DATABASE_WW_TRIBE_USER;
		}

		@Override
		public String getTableName() {
			return TribeUsers.TABLE_NAME;
		}

		@Override
		public Uri getContentUri() {
			return TribeUsers.CONTENT_URI;
		}

		@Override
		public boolean isIDDao() {
			return false;
		}

		@Override
		public String getType() {
			return "vnd.android.cursor.dir/wwTribeUser";
		}

		@Override
		public void createTable(SQLiteDatabase sqLiteDatabase) {
			sqLiteDatabase.execSQL(DATABASE_WW_TRIBE_USER);
		}
	}

	/**
	 * Item variant of the member DAO. It shares wwTribeUser with TribeUsersDao and has an empty
	 * createTable, so the table is created once.
	 */
	static class TribeUsersIdDao extends TribeUsersDao {
		@Override
		public boolean isIDDao() {
			return true;
		}

		@Override
		public String getType() {
			return "vnd.android.cursor.item/wwTribeUser";
		}

		@Override
		public void createTable(SQLiteDatabase sqLiteDatabase) {

		}
	}
}
