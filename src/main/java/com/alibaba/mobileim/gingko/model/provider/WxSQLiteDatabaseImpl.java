/*
 * Wraps the platform android.database.sqlite open helper behind IYWSQLiteDatabase, with no
 * password or WAL setting. Every operation routes through getDatabase, which returns the writable
 * handle for changes and the readable one for queries. During onCreate and onUpgrade, the handle
 * passed by the platform is held in tempDB and the callback receives this wrapper. The finally
 * blocks clear tempDB even when the callback throws.
 */
package com.alibaba.mobileim.gingko.model.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.mobileim.gingko.model.ywsqlite.IYWSQLiteDatabase;
import com.alibaba.mobileim.gingko.model.ywsqlite.IYWSQLiteDatabaseCreateNotify;

public class WxSQLiteDatabaseImpl extends SQLiteOpenHelper implements IYWSQLiteDatabase {

	IYWSQLiteDatabaseCreateNotify callback;
	/**
	 * The platform helper throws IllegalStateException when getWritableDatabase or
	 * getReadableDatabase is called from inside onCreate or onUpgrade. Holding the passed handle
	 * here lets the callback's work go through the wrapper methods safely during those phases.
	 */
	private SQLiteDatabase tempDB;

	/**
	 * Constructor.
	 *
	 * @param context The context.
	 * @param name The database name.
	 * @param version The database version.
	 * @param callback Notified when the database is created or upgraded.
	 */
	public WxSQLiteDatabaseImpl(Context context,
			String name,
			int version,
			IYWSQLiteDatabaseCreateNotify callback) {
		// A null cursor factory makes the helper use its default cursors.
		super(context, name,null,version); 
		this.callback = callback;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		tempDB = db;
		try {
			callback.onCreate(this);
		} finally {
			tempDB = null;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db,
			int oldVersion,
			int newVersion) {
		tempDB = db;
		try {
			callback.onUpgrade(this,oldVersion,newVersion);
		} finally {
			tempDB = null;
		}
	}

	@Override
	public void beginTransaction() {
		getDatabase(false).beginTransaction();
	}

	@Override
	public void setTransactionSuccessful() {
		getDatabase(false).setTransactionSuccessful();
	}

	@Override
	public void endTransaction() {
		getDatabase(false).endTransaction();
	}

	@Override
	public long insert(String table, String nullColumnHack, ContentValues values) {
		return getDatabase(false).insert(table, nullColumnHack, values);
	}

	@Override
	public long insertOrThrow(String table, String nullColumnHack, ContentValues values)
			throws SQLException {
		return getDatabase(false).insertOrThrow(table, nullColumnHack, values);
	}

	@Override
	public int delete(String table,
			String whereClause,
			String[] whereArgs) {
		return getDatabase(false).delete(table, whereClause, whereArgs);
	}

	@Override
	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		// Exceptions from update propagate to the caller; there is no -1 fallback here.
		return getDatabase(false).update(table, values, whereClause, whereArgs);
	}

	@Override
	public long replace(String table, String nullColumnHack, ContentValues values) {
		return getDatabase(false).replace(table, nullColumnHack, values);
	}

	@Override
	public void execSQL(String sql) throws SQLException {
		getDatabase(false).execSQL(sql);
	}

	@Override
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return getDatabase(true).rawQuery(sql, selectionArgs);
	}

	@Override
	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String sortOrder) {
		return getDatabase(true).query(table, columns, selection,
				selectionArgs, null, null, sortOrder);
	}

	/**
	 * During a callback, both the read and write paths get the same in-progress handle. Otherwise
	 * readDb picks getReadableDatabase for queries and getWritableDatabase for everything else.
	 */
	private SQLiteDatabase getDatabase(boolean readDb) {
		if (tempDB != null) {
			return tempDB;
		}

		return readDb ? getReadableDatabase() : getWritableDatabase();
	}

}
