/*
 * Cache DAO for the COMMENTS table: it supplies the table name and the Comments entity, and
 * CacheEntryDao does all column mapping.
 */
package com.alibaba.mobileim.questions.data.source.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table COMMENTS.
 */
public class CommentsDao extends CacheEntryDao<Comments> {

    public static final String TABLENAME = "COMMENTS";

    public static class Properties {
        public final static Property Key = new Property(0, String.class, "key", true, "CACHE_KEY");
        public final static Property Value = new Property(1, String.class, "value", false, "VALUE");
        public final static Property Time = new Property(2, Long.class, "time", false, "TIME");
        public final static Property Extra = new Property(3, String.class, "extra", false, "EXTRA");
    }

    public CommentsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * DaoUtil's open helper calls this with ifNotExists true when the database file is first
     * created.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        createTable(db, ifNotExists, TABLENAME);
    }

    @Override
    protected Comments newEntity() {
        return new Comments();
    }
}
