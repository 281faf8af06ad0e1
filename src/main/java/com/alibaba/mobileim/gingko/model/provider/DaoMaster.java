/*
 * Connects the greenDAO base classes to a SQLiteDatabase from the com.alibaba.sqlcrypto package at
 * schema version 65. OpenHelper opens the database and runs schema creation on first use, and
 * DevOpenHelper repeats that creation on upgrade. DaoMaster passes the underlying Android database
 * to new greenDAO sessions.
 */
package com.alibaba.mobileim.gingko.model.provider;

import android.content.Context;
import android.util.Log;

import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;
import com.alibaba.sqlcrypto.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 65).
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to SQLiteOpenHelper and to AbstractDaoMaster, so raising it makes existing
     * databases go through onUpgrade.
     */
    public static final int SCHEMA_VERSION = 65;

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, true);
           
        }
        
        @Override
		protected void onConfigure(SQLiteDatabase db) {
		}
    }

    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            // Calls dropAllTables and then onCreate, so an upgrade follows the same creation path
            // as a fresh install.
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // greenDAO works on the platform database class, so getAndroidDatabase unwraps the Android
        // SQLiteDatabase behind the wrapper.
        super(db.getAndroidDatabase(), SCHEMA_VERSION);
    }

    @Override
    public DaoSession newSession() {
        // Uses a session-scoped identity map by default; the overload below lets the caller choose
        // the scope.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
