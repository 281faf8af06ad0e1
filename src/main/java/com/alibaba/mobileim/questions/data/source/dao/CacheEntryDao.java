/*
 * Shared greenDAO base for the string-keyed cache tables. createTable writes the four-column
 * schema, and the bind and read methods map CacheEntry fields to statement slots 1 to 4 and cursor
 * columns offset to offset+3, in that order. Subclasses only supply the entity instance through
 * newEntity.
 */
package com.alibaba.mobileim.questions.data.source.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for a cache table: CACHE_KEY (primary key), VALUE, TIME, EXTRA, in that order.
 */
public abstract class CacheEntryDao<T extends CacheEntry> extends AbstractDao<T, String> {

    public CacheEntryDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    protected abstract T newEntity();

    static void createTable(SQLiteDatabase db, boolean ifNotExists, String tableName) {
        // With ifNotExists true and the ANSWERS table this yields CREATE TABLE IF NOT EXISTS
        // 'ANSWERS' (...), so running it on an existing table does not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + tableName + "' (" +
                "'CACHE_KEY' TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "'VALUE' TEXT," + // 1: value
                "'TIME' INTEGER," + // 2: time
                "'EXTRA' TEXT);"); // 3: extra
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, T entity) {
        // Clearing first makes a null field leave its slot NULL, rather than keeping the value
        // bound for the previous entity.
        stmt.clearBindings();
        // The key is bound without a null check and CACHE_KEY is NOT NULL, so an entity needs a
        // key before it is written.
        stmt.bindString(1, entity.getKey());
        if (entity.getValue() != null) {
            stmt.bindString(2, entity.getValue());
        }
        if (entity.getTime() != null) {
            stmt.bindLong(3, entity.getTime());
        }
        if (entity.getExtra() != null) {
            stmt.bindString(4, entity.getExtra());
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset);
    }

    @Override
    protected T readEntity(Cursor cursor, int offset) {
        T entity = newEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, T entity, int offset) {
        entity.setKey(cursor.getString(offset));
        entity.setValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setExtra(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected String updateKeyAfterInsert(T entity, long rowId) {
        // The primary key is the entity's own string, not the SQLite row id, so nothing needs
        // updating after insert.
        return entity.getKey();
    }

    @Override
    protected String getKey(T entity) {
        return entity != null ? entity.getKey() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
