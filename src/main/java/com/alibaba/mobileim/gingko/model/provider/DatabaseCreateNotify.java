package com.alibaba.mobileim.gingko.model.provider;

import com.alibaba.mobileim.gingko.model.ywsqlite.IYWSQLiteDatabase;
import com.alibaba.mobileim.gingko.model.ywsqlite.IYWSQLiteDatabaseCreateNotify;
import com.alibaba.mobileim.lib.model.provider.ProviderConstract;

import java.util.List;

/**
 * Creates the provider's tables. The tables are created "if not exists", so an upgrade creates
 * those that are new and keeps the rows of the others.
 */
public class DatabaseCreateNotify implements IYWSQLiteDatabaseCreateNotify {

	@Override
	public void onCreate(IYWSQLiteDatabase db) {
		List<ProviderConstract.ConstractDao> daos = WXProvider.getConstractDaoList();
		if (daos == null) {
			return;
		}
		for (ProviderConstract.ConstractDao dao : daos) {
			dao.createTable(db);
		}
	}

	@Override
	public void onUpgrade(IYWSQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
