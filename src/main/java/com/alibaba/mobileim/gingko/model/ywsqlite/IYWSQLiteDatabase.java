/*
 * Declares the SQLite operations an account database offers, with the same parameter shapes as the
 * methods of the same names on Android's SQLiteDatabase. Callers can then work against whatever
 * implementation IYWSQLiteDatabaseCreator returns, plain or encrypting.
 */
package com.alibaba.mobileim.gingko.model.ywsqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

/**
 * The database of one account, whichever SQLite implementation holds it.
 */
public interface IYWSQLiteDatabase {

	void beginTransaction();

	void setTransactionSuccessful();

	void endTransaction();

	long insert(String table, String nullColumnHack, ContentValues values);

	long insertOrThrow(String table, String nullColumnHack, ContentValues values) throws SQLException;

	int delete(String table, String whereClause, String[] whereArgs);

	int update(String table, ContentValues values, String whereClause, String[] whereArgs);

	long replace(String table, String nullColumnHack, ContentValues values);

	void execSQL(String sql) throws SQLException;

	/**
	 * rawQuery takes full SQL with ? placeholders bound in order from selectionArgs. query builds
	 * the SELECT from table, columns, selection and sortOrder.
	 */
	Cursor rawQuery(String sql, String[] selectionArgs);

	Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String sortOrder);
}
