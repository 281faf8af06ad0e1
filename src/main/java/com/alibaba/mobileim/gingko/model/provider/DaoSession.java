/*
 * A session that greenDAO's DaoMaster creates over a platform SQLiteDatabase. Both constructors
 * pass only the database to AbstractDaoSession and register no DAOs.
 */
package com.alibaba.mobileim.gingko.model.provider;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {


	public DaoSession(SQLiteDatabase db) {
		super(db);
	}

	public DaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);
	}

	
}
