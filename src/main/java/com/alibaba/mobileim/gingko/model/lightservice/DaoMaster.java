/*
 * Defines the database schema for the light-service entities and is the entry point into it.
 * createAllTables and dropAllTables run each DAO's table statement against a given database.
 * OpenHelper builds the tables when the database file is first created, and DevOpenHelper rebuilds
 * them from scratch when the stored version differs from SCHEMA_VERSION. Constructing a DaoMaster
 * registers the DAO classes with the greenDAO base class, which keeps one config per DAO in
 * daoConfigMap, and newSession hands that map to a DaoSession that creates the working DAOs. A new
 * table must be added to the create, drop and register lists here and to DaoSession.
 */
package com.alibaba.mobileim.gingko.model.lightservice;

import android.content.Context;
import android.util.Log;

import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;
import com.alibaba.sqlcrypto.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 59): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
	/**
	 * Passed to the open helper as the database version; raising it sends an existing database
	 * through onUpgrade, which with DevOpenHelper erases all stored rows.
	 */
	public static final int SCHEMA_VERSION = 59;

	/** Creates underlying database table using DAOs. */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true each statement skips a table that is already there, so calling
		// this on a populated database leaves existing tables and their columns untouched.
		LsUserInfoDao.createTable(db, ifNotExists);
		LsUserDao.createTable(db, ifNotExists);
		LsKeyValueDao.createTable(db, ifNotExists);
		LsActEnrollListDao.createTable(db, ifNotExists);
		LsActInterestListDao.createTable(db, ifNotExists);
		LsArtistFavorListDao.createTable(db, ifNotExists);
		LserviceDao.createTable(db, ifNotExists);
		LsregisterDao.createTable(db, ifNotExists);
		LsstudentinfoDao.createTable(db, ifNotExists);
		lsActivityListOfServantDao.createTable(db, ifNotExists);
		lsMyInterestedActivityListDao.createTable(db, ifNotExists);
		lsFansListOfServantDao.createTable(db, ifNotExists);
		lsProvinceCityDistrictInfoDao.createTable(db, ifNotExists);
		LsorderDao.createTable(db, ifNotExists);
		LsfeedbackDao.createTable(db, ifNotExists);
		LsUnSentFeedbackDao.createTable(db, ifNotExists);
		LsCardlistDao.createTable(db, ifNotExists);
		LsActDetailDao.createTable(db, ifNotExists);
		LsBuyListDao.createTable(db, ifNotExists);
		LsBuyerProfileDao.createTable(db, ifNotExists);
		LsActQuestionsDao.createTable(db, ifNotExists);
	}

	/** Drops underlying database table using DAOs. */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		// Removes the tables for the same DAOs as createAllTables; with ifExists true a missing
		// table is not an error, so a partly created database can still be wiped.
		LsUserInfoDao.dropTable(db, ifExists);
		LsUserDao.dropTable(db, ifExists);
		LsKeyValueDao.dropTable(db, ifExists);
		LsActEnrollListDao.dropTable(db, ifExists);
		LsActInterestListDao.dropTable(db, ifExists);
		LsArtistFavorListDao.dropTable(db, ifExists);
		LserviceDao.dropTable(db, ifExists);
		LsregisterDao.dropTable(db, ifExists);
		LsstudentinfoDao.dropTable(db, ifExists);
		lsActivityListOfServantDao.dropTable(db, ifExists);
		lsMyInterestedActivityListDao.dropTable(db, ifExists);
		lsFansListOfServantDao.dropTable(db, ifExists);
		lsProvinceCityDistrictInfoDao.dropTable(db, ifExists);
		LsorderDao.dropTable(db, ifExists);
		LsfeedbackDao.dropTable(db, ifExists);
		LsUnSentFeedbackDao.dropTable(db, ifExists);
		LsCardlistDao.dropTable(db, ifExists);
		LsActDetailDao.dropTable(db, ifExists);
		LsBuyListDao.dropTable(db, ifExists);
		LsBuyerProfileDao.dropTable(db, ifExists);
		LsActQuestionsDao.dropTable(db, ifExists);
	}
	
	public static abstract class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		/**
		 * Left empty, so nothing is configured on the connection here before create or upgrade.
		 */
		@Override
		protected void onConfigure(SQLiteDatabase db)
		{
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			// Passes true so creation does not fail if some tables already exist in the file.
			createAllTables(db, true);
		}
	}
	
	/** WARNING: Drops all table on Upgrade! Use only during development. */
	public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
			// Drop must come first because onCreate only creates tables that are missing; without
			// it, tables from the old version would survive with their old columns.
			dropAllTables(db, true);
			onCreate(db);
		}
	}

	public DaoMaster(SQLiteDatabase db) {
		// The sqlcrypto database is unwrapped to the platform SQLiteDatabase, the type the
		// greenDAO base class and DaoSession work with.
		super(db.getAndroidDatabase(), SCHEMA_VERSION);
		// Each registration stores a config for that DAO in daoConfigMap; DaoSession looks up each
		// of these classes in that map, so every DAO it uses must be registered here.
		registerDaoClass(LsUserInfoDao.class);
		registerDaoClass(LsUserDao.class);
		registerDaoClass(LsKeyValueDao.class);
		registerDaoClass(LsActEnrollListDao.class);
		registerDaoClass(LsActInterestListDao.class);
		registerDaoClass(LsArtistFavorListDao.class);
		registerDaoClass(LserviceDao.class);
		registerDaoClass(LsregisterDao.class);
		registerDaoClass(LsstudentinfoDao.class);
		registerDaoClass(lsActivityListOfServantDao.class);
		registerDaoClass(lsMyInterestedActivityListDao.class);
		registerDaoClass(lsFansListOfServantDao.class);
		registerDaoClass(lsProvinceCityDistrictInfoDao.class);
		registerDaoClass(LsorderDao.class);
		registerDaoClass(LsfeedbackDao.class);
		registerDaoClass(LsUnSentFeedbackDao.class);
		registerDaoClass(LsCardlistDao.class);
		registerDaoClass(LsActDetailDao.class);
		registerDaoClass(LsBuyListDao.class);
		registerDaoClass(LsBuyerProfileDao.class);
		registerDaoClass(LsActQuestionsDao.class);
	}
	
	@Override
	public DaoSession newSession() {
		// Uses a session identity scope, so within one session an entity loaded twice by the same
		// key comes back as the same object.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}
	
	@Override
	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}
	
}
