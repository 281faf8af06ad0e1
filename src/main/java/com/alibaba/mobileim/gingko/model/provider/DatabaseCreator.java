/*
 * Supplies the account database when asked for a name, a version and create/upgrade callbacks.
 * Each call returns a new WxSQLiteDatabaseImpl built from those arguments.
 */
package com.alibaba.mobileim.gingko.model.provider;

import android.content.Context;

import com.alibaba.mobileim.gingko.model.ywsqlite.IYWSQLiteDatabase;
import com.alibaba.mobileim.gingko.model.ywsqlite.IYWSQLiteDatabaseCreateNotify;
import com.alibaba.mobileim.gingko.model.ywsqlite.IYWSQLiteDatabaseCreator;

/**
 * Opens an account database with Android's own SQLite, unencrypted.
 */
public class DatabaseCreator implements IYWSQLiteDatabaseCreator {

	@Override
	public IYWSQLiteDatabase createYWSQLiteDatabase(Context context, String dbName, int dbVersion,
			IYWSQLiteDatabaseCreateNotify notify) {
		// Passes notify through so that the implementation can call onCreate or onUpgrade when the
		// schema version requires it.
		return new WxSQLiteDatabaseImpl(context, dbName, dbVersion, notify);
	}
}
