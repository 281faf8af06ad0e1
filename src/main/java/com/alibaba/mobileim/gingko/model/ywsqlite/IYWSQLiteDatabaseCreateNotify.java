package com.alibaba.mobileim.gingko.model.ywsqlite;

/**
 * Sets up the tables when a database is created or its version changes.
 */
public interface IYWSQLiteDatabaseCreateNotify {

	void onCreate(IYWSQLiteDatabase db);

	void onUpgrade(IYWSQLiteDatabase db, int oldVersion, int newVersion);
}
