package com.alibaba.mobileim.gingko.model.ywsqlite;

import android.content.Context;

/**
 * Opens the database of one account.
 */
public interface IYWSQLiteDatabaseCreator {

	IYWSQLiteDatabase createYWSQLiteDatabase(Context context, String dbName, int dbVersion,
			IYWSQLiteDatabaseCreateNotify notify);
}
