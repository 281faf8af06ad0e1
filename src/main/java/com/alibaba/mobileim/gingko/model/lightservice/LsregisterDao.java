/*
 * Maps Lsregister entities to rows of the LSREGISTER SQLite table through the greenDAO AbstractDao
 * base class. createTable and dropTable manage the schema, the Properties constants give each
 * column's position and name, and the overridden hooks convert between entities and statements or
 * cursors. bindValues writes the columns in the same order that both readEntity methods read them,
 * and all three must agree with the column list in createTable; changing one without the others
 * puts values into the wrong fields.
 */
package com.alibaba.mobileim.gingko.model.lightservice;

import android.database.Cursor;

import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

/**
 * DAO for table LSREGISTER.
 */
public class LsregisterDao extends AbstractDao<Lsregister, Long> {

    public static final String TABLENAME = "LSREGISTER";

    /**
     * Properties of entity Lsregister.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 are the column positions readEntity adds to its cursor offset; the bind
         * indexes in bindValues are these plus one because SQLite parameters count from 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LsuserId = new Property(1, String.class, "lsuserId", false, "LSUSER_ID");
        public final static Property LserviceId = new Property(2, Long.class, "lserviceId", false, "LSERVICE_ID");
        public final static Property RegisterType = new Property(3, Byte.class, "registerType", false, "REGISTER_TYPE");
    }


    public LsregisterDao(DaoConfig config) {
        super(config);
    }

    public LsregisterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has the table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'LSREGISTER' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'LSUSER_ID' TEXT," + // 1: lsuserId
                "'LSERVICE_ID' INTEGER," + // 2: lserviceId
                "'REGISTER_TYPE' INTEGER);"); // 3: registerType
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LSREGISTER'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Lsregister entity) {
        // Clearing first means a null field leaves its parameter unbound and is written as NULL,
        // instead of keeping a value bound for an earlier entity on a reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id unbound, so on insert SQLite assigns the row id itself.
            stmt.bindLong(1, id);
        }
 
        String lsuserId = entity.getLsuserId();
        if (lsuserId != null) {
            stmt.bindString(2, lsuserId);
        }
 
        Long lserviceId = entity.getLserviceId();
        if (lserviceId != null) {
            stmt.bindLong(3, lserviceId);
        }
 
        Byte registerType = entity.getRegisterType();
        if (registerType != null) {
            // The byte widens to a long, so every value from -128 to 127 is stored and read back
            // exactly.
            stmt.bindLong(4, registerType);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Lsregister readEntity(Cursor cursor, int offset) {
        // The registerType column is read as a short and narrowed to a byte, so a stored value
        // outside -128 to 127 wraps; for example, 300 comes back as 44.
        Lsregister entity = new Lsregister(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // lsuserId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // lserviceId
            cursor.isNull(offset + 3) ? null : (byte) cursor.getShort(offset + 3) // registerType
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Lsregister entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLsuserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLserviceId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setRegisterType(cursor.isNull(offset + 3) ? null : (byte) cursor.getShort(offset + 3));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Lsregister entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY and so is the SQLite row id, which makes rowId the
        // entity's key once the insert is done.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Lsregister entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
