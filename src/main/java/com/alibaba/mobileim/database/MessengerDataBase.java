/*
 * Keeps the messenger's local SQLite database in one helper that creates the user, contact,
 * conversation, message, group, tribe and plugin tables. It also implements the store interfaces
 * named on the class through generic insert, replace, query, update and delete methods. The CREATE
 * statements are the single schema source. On an upgrade or downgrade, each statement is parsed to
 * find columns the existing table lacks, those columns are added with ALTER TABLE, and the
 * statements run again to add new tables and indexes. Each write method opens the database, works
 * inside one transaction, then closes it again.
 */
package com.alibaba.mobileim.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdapterListener;
import unnamed.UserStore;
import unnamed.UpdateCallback;
import unnamed.GroupStore;
import unnamed.TribeStore;
import unnamed.PluginStore;
import unnamed.NotifyStore;
import unnamed.ContactStore;
import unnamed.ConversationStore2;

public class MessengerDataBase extends SQLiteOpenHelper implements AdapterListener, UserStore,
        GroupStore, TribeStore, PluginStore, NotifyStore, ContactStore, ConversationStore2 {
    /**
     * Besides creating the table, each CREATE string is parsed by getMissingColumns during
     * upgrades, so a new column is migrated just by appending it here. Keep each column definition
     * free of commas, since the parser splits on them, and put any table CONSTRAINT after all
     * columns, since parsing stops there.
     */
    private static final String CREATE_USER = "create table if not exists user (_id integer primary key autoincrement,"
            + "userId text not null unique,nickName text,headPath text,selfDesc text,fullName text,shortName text,"
            + "hadHead integer,sex integer,marriage text,college text,remarkName text,contactName text,md5Phone text,provice text,"
            + "region text,isNew integer,email text,company text,type integer,shopName text,"
            + "shopUrl text,shopCreateTime long,sellerRank integer,sellerRankPic text,sellerPraise integer,buyerRank integer,buyerRankPic text,"
            + "buyerLevel integer,groupId long"
            + ",wxflag integer default 0"
            + ",online integer"
            + ",lastUpdateProfile long default 0"
            + ",pcwwProfileName text"
            + ");";

    private static final String CREATE_CONTACT = "create table if not exists contact (_id integer primary key autoincrement,"
            + "userId text not null unique,nickName text,headPath text,selfDesc text,"
            + "sex text,marriage text,college text,fullName text,shortName text,"
            + "remarkName text,contactName text,md5Phone text,provice text,"
		    + "region text,isNew integer,email text,company text,hadHead integer,isFriend integer not null"
            + ");";

    private static final String CREATE_CONVERSATION = "create table if not exists conversation (_id integer primary key autoincrement,"
                + "conversationId text not null,conversationName text,content text,userIds text,userNames text,"
                + "memberTime long,messageTime long,timestamp long,unReadSenders text,extendData text,unReadCount integer not null"
                + ");";

	private static final String CREATE_MESSAGE = "create table if not exists message (_id integer primary key autoincrement,"
            + "messageId long not null,conversationId text not null,sendId text,"
            + "receivedId text,content text,duration integer,mimeType integer,mediamimetype text,mediaSize integer,imagePreUrl text,hasRead integer,hasSend integer,"
            + "hasDownLoad integer,time long,imageWidth integer,imageHeight integer,intData1 integer,stringData1 text,stringData2 text,stringData3 text,isCloudMsg integer,longitude double,latitude double,block blob"
            + ");";

    private static final String CREATE_WWUSER = "create table if not exists wwuser (_id integer primary key autoincrement,"
        + "userId text not null unique,nickName text,headPath text,selfDesc text,fullName text,shortName text,"
        + "shopName text,shopUrl text,shopCreateTime long,sellerRank integer,sellerRankPic text,sellerPraise integer,buyerRank integer,buyerRankPic text,"
        + "buyerLevel integer,groupId long,friendType integer,region text,hadHead integer,online integer);";

    private static final String CREATE_WWGROUP = "create table if not exists wwGroup (_id integer primary key autoincrement," +
            "groupId long, groupName text, groupType integer, parentId long );";

    private static final String CREATE_PLUGIN = "create table if not exists plugin (_id integer primary key autoincrement,"
            + "pluginid long not null unique,priority integer default 0,modifytime long default 0,isnew integer default 1,logobig text,"
            + "logosmall text,title text,content text,isinstalled integer default 0,"
            + "pending integer default 0,plugintype integer default 0,canuninstall integer default 1,"
            + "positionflag integer default 6,maintabpos integer default 0,taoworldpos integer default 0,"
            + "clicktype integer default 0,clickparam text,abandoned integer default 0"
            + ");";
    private static final String CREATE_PLUGINNOTIFY = "create table if not exists pluginNotify (_id integer primary key autoincrement,"
            + "pluginid long not null,msgid text not null unique,title text,content text,logourl text,"
            + "recvtime long default 0,expiretime long default 0,notifytype int default 0,readed int default 0,msgtype int default 0,"
            + "clickparam text,clicktype int default 0,detailContent text,detailurl text);";


    private static final String CREATE_IM_TRIBE = "create table if not exists wwTribe (_id integer primary key autoincrement," +
            "tribeid long not null unique, tribeName text, tribeBulletin text, tribeDesc text, tribeIcon text, recType integer, type integer, master text," +
            "bulletin_last_modified integer,member_last_modified integer,info_last_modified integer);";

    /**
     * With the unique pair (tribe_id, user_id), replace() on this table overwrites a member's
     * existing row for that tribe instead of adding a second one.
     */
    private static final String CREATE_IM_TRIBE_USER = "create table if not exists wwTribeUser (_id integer primary key autoincrement," +
            "tribe_id long, tribe_role integer, user_tribe_nick text, user_id text, CONSTRAINT uq UNIQUE (tribe_id,user_id));";

	/**
	 * Each statement uses 'if not exists', so running them again at the end of every upgrade does
	 * no harm.
	 */
	private static final String[] indexSqls = {
        "create index if not exists index_cvsId on message(conversationId)"
        ,"create index if not exists index_cloud_single on message(messageId,sendId,receivedId)"
        ,"create index if not exists index_cloud_tribe on message(messageId,sendId,conversationId)"
	};

    /**
     * No cursor factory is passed; SQLiteOpenHelper compares this version with the stored one to
     * choose onCreate, onUpgrade or onDowngrade.
     */
    public MessengerDataBase(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * Called for a new database file. Because every statement uses 'if not exists', onUpgrade can
     * also call it to add tables introduced since the old version.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("kop", "db_onUpgrade");
        db.execSQL(CREATE_USER);
        db.execSQL(CREATE_CONVERSATION);
        db.execSQL(CREATE_MESSAGE);
        db.execSQL(CREATE_WWUSER);
        db.execSQL(CREATE_CONTACT);
        db.execSQL(CREATE_PLUGIN);
        db.execSQL(CREATE_PLUGINNOTIFY);
        db.execSQL(CREATE_WWGROUP);
        db.execSQL(CREATE_IM_TRIBE);
        db.execSQL(CREATE_IM_TRIBE_USER);

        Log.d("debug", "database onCreate");
        createIndexes(db);
    }

    private void createIndexes(SQLiteDatabase db) {
        for (String indexSql : indexSqls) {
            if (!TextUtils.isEmpty(indexSql)) {
                db.execSQL(indexSql);
            }
        }
    }

    /**
     * Migrates by comparison, not by version number: oldVersion and newVersion are ignored, and
     * each table gets the columns its CREATE statement names but the table lacks. Columns are
     * never dropped or retyped. A table that does not exist yet yields null from
     * getMissingColumns, is skipped here, and is created by the final onCreate call.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("kop", "db_onUpgrade");
        if (db != null) {
            List ret = getMissingColumns(db, "message", CREATE_MESSAGE);
            addColumns(db, "message", ret);

            ret = getMissingColumns(db, "user", CREATE_USER);
            addColumns(db, "user", ret);

            ret = getMissingColumns(db, "conversation", CREATE_CONVERSATION);
            addColumns(db, "conversation", ret);
            
            ret = getMissingColumns(db, "contact", CREATE_CONTACT);
            addColumns(db, "contact", ret);
            
            ret = getMissingColumns(db, "wwuser", CREATE_WWUSER);
            addColumns(db, "wwuser", ret);

            ret = getMissingColumns(db, "plugin", CREATE_PLUGIN);
            addColumns(db, "plugin", ret);

            ret = getMissingColumns(db, "pluginNotify", CREATE_PLUGINNOTIFY);
            addColumns(db, "pluginNotify", ret);

            ret = getMissingColumns(db, "wwGroup", CREATE_WWGROUP);
            addColumns(db, "wwGroup", ret);

            ret = getMissingColumns(db, "wwTribe", CREATE_IM_TRIBE);
            addColumns(db, "wwTribe", ret);

            ret = getMissingColumns(db, "wwTribeUser", CREATE_IM_TRIBE_USER);
            addColumns(db, "wwTribeUser", ret);

            // Must follow the column additions: the indexes it creates reference message columns
            // that an older database may only now have.
            onCreate(db);//for index
        }
    }

    /**
     * Inserts every non-null entry in one transaction, so the batch is committed together. The
     * result is false on every path, so callers cannot learn from it whether rows were written.
     */
    public boolean insertAll(String table, ContentValues[] values) {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            for (ContentValues contentValues : values) {
            if (contentValues == null) {
                continue;
            }
            db.insert(table, null, contentValues);
		    }
            db.setTransactionSuccessful();
            db.endTransaction();
            closeDatabase(db);
        }
        return false;
    }

    public boolean insert(String table, ContentValues value) {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
                db.insert(table, null, value);
            db.setTransactionSuccessful();
            db.endTransaction();
            closeDatabase(db);
        }
        return false;
    }

    /**
     * An empty table name returns null without opening the database. The logged getCount() makes
     * the cursor execute its query at this point, and the returned cursor is left for the caller
     * to close.
     */
    public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having, String orderBy,
                        String limit) {
        Cursor cursor = null;
        if (TextUtils.isEmpty(table)) {
            return cursor;
        }
        SQLiteDatabase db = getReadableDatabase();
        if (db != null) {
            cursor = db.query(table, columns, selection, selectionArgs, groupBy,
                    having, orderBy, limit);
            Log.d("kop1", "size = " + cursor.getCount());
            closeDatabase(db);
        }
        return cursor;
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        Cursor cursor = null;
        if (!TextUtils.isEmpty(sql)) {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                cursor = db.rawQuery(sql, selectionArgs);
                Log.d("kop1", "size = " + cursor.getCount());
                closeDatabase(db);
            }
        }
        return cursor;
    }

    /**
     * SQLiteDatabase.replace performs INSERT OR REPLACE: a row clashing on a unique column such as
     * userId, pluginid or msgid is deleted, and the new values are inserted in its place.
     */
    public void replace(String table, String nullColumnHack,
                        ContentValues contentValues) {
        if (table == null || contentValues == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            db.replace(table, nullColumnHack, contentValues);
            db.setTransactionSuccessful();
            db.endTransaction();
            closeDatabase(db);
        }
    }

    /**
     * A null table or array returns without opening the database; null entries inside the array
     * are skipped.
     */
    public void replaceAll(String table, String nullColumnHack,
                           ContentValues[] contentValueArray) {
        if (table == null || contentValueArray == null) {
            return;
        }

        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            for (ContentValues contentValues : contentValueArray) {
                if (contentValues == null) {
                    continue;
                }
                db.replace(table, nullColumnHack, contentValues);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            closeDatabase(db);
        }
    }

    public boolean delete(String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            db.delete(table, whereClause, whereArgs);
            db.setTransactionSuccessful();
            db.endTransaction();
             closeDatabase(db);
        }
        return false;
    }

    /**
     * The same as delete with no arguments, so any values must already be written into
     * whereClause.
     */
    public boolean deleteByClause(String table, String whereClause) {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            db.delete(table, whereClause, null);
            db.setTransactionSuccessful();
            db.endTransaction();
            closeDatabase(db);
        }
        return false;
    }

    /**
     * 批量删除
     *
     * @param table        要批量删除的表
     * @param whereClause  需要删除数据的表达式
     * @param whereClauses 表达式的取值
     * @return always false
     */
    public boolean deleteBatch(String table, String whereClause, String[][] whereClauses) {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            // Runs the same whereClause once for each argument set; for example, "userId=?" with
            // {{"a"},{"b"}} deletes both users in one transaction.
            for (String[] strings : whereClauses) {
                db.delete(table, whereClause, strings);
            }

            db.setTransactionSuccessful();
            db.endTransaction();
            closeDatabase(db);
        }
        return false;
    }


    /**
     * The finally block ends the transaction and closes the database even if update throws. In
     * that case setTransactionSuccessful has not run, so the change is rolled back.
     */
    public void update(String table, ContentValues values, String whereClause,
                       String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                db.update(table, values, whereClause, whereArgs);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                closeDatabase(db);
            }
        }
    }

    public void updateBatch(String table, ContentValues values,
                            String whereClause, String[][] whereArgsArray) {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                for (String[] whereArgs : whereArgsArray) {
                    db.update(table, values, whereClause, whereArgs);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                closeDatabase(db);
            }
        }
    }

    /**
     * contentArray[i] is paired with whereArgsArray[i], so when both whereClause and
     * whereArgsArray are given, whereArgsArray needs at least as many entries as contentArray. If
     * either is null, each entry updates every row. onUpdated fires for every index, null entries
     * included: for three entries with the middle one null, rows are updated for 0 and 2, and
     * onUpdated gets 0, 1 and 2.
     */
    public void updateBatchWithCallback(String table, ContentValues[] contentArray,
                                        String whereClause, String[][] whereArgsArray, UpdateCallback callback) {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            final int N = contentArray.length;
            db.beginTransaction();
            try {
                for (int i = 0; i < N; i++) {
                    if (contentArray[i] != null) {
                        if (whereClause != null && whereArgsArray != null) {
                            db.update(table, contentArray[i], whereClause, whereArgsArray[i]);
                        } else {
                            db.update(table, contentArray[i], null, null);
                        }
                    }
                    if (callback != null) {
                        callback.onUpdated(i);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                closeDatabase(db);
            }
        }
    }

    /**
     * The next call reopens the database through getReadableDatabase or getWritableDatabase; the
     * isOpen check skips a database that is already closed.
     */
    private void closeDatabase(SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * Returns the column definitions of the create statement whose columns are not yet in the table.
     */
    private List getMissingColumns(SQLiteDatabase db, String table, String sql) {
        // Returns null, not an empty list, for empty arguments, a closed database or a missing
        // table, and addColumns treats null as nothing to add.
        if (TextUtils.isEmpty(table) || TextUtils.isEmpty(sql)
                || db == null || !db.isOpen()) {
            return null;
        }
        List missingColumns = null;

        Cursor cursor = null;
        // Autoincrement ids start at 1, so 'where _id=0' matches no row, yet the cursor still
        // reports every column name. A missing table makes rawQuery throw SQLiteException, which
        // leaves cursor null.
        String query = "select * from " + table + " where _id=0";
        try {
            cursor = db.rawQuery(query, null);
        } catch (SQLiteException ex) {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        if (cursor != null) {
            String[] existingColumns = cursor.getColumnNames();
            // For CREATE_WWGROUP the pieces are 'create table if not exists wwGroup (_id integer
            // primary key autoincrement', 'groupId long', ' groupName text', ' groupType integer'
            // and ' parentId long );'. The steps below cut the first piece to '_id integer primary
            // key autoincrement' and the last to ' parentId long '.
            String[] createColumns = sql.split(",");
            String str = createColumns[0];
            if (!TextUtils.isEmpty(str)) {
                int index = str.indexOf("(");
                if (index != -1 && index + 1 < str.length()) {
                    str = str.substring(index + 1);
                    if (!TextUtils.isEmpty(str))
                        createColumns[0] = str;
                }
            }
            str = createColumns[createColumns.length - 1];
            if (!TextUtils.isEmpty(str)) {
                int index = str.indexOf(")");
                if (index != -1) {
                    str = str.substring(0, index);
                    createColumns[createColumns.length - 1] = str;
                }
            }

            missingColumns = new ArrayList();
            for (String columnDefinition : createColumns) {
                String comparableColumn = columnDefinition.trim();
                // For wwTribeUser the loop stops at ' CONSTRAINT uq UNIQUE (tribe_id', so neither
                // it nor the trailing 'user_id' fragment is taken for a column.
                if (columnDefinition.contains("CONSTRAINT ")) {// 如果有这个后面的就不用处理了
                    break;
                }

                // 32 is the space character, so ' parentId long ' becomes 'parentId', which is
                // compared exactly, case included, with the table's column names.
                int index = comparableColumn.indexOf(32);
                if (index != -1) {
                    comparableColumn = comparableColumn.substring(0, index);
                }
                boolean columnExists = false;
                for (String existingColumn : existingColumns) {
                    existingColumn = existingColumn.trim();
                    if (comparableColumn.equals(existingColumn)) {
                        columnExists = true;
                        break;
                    }
                }
                if (!columnExists) {
                    // The untrimmed definition is kept, so addColumns issues 'ALTER TABLE wwGroup
                    // ADD  parentId long ', carrying the type and any default along.
                    missingColumns.add(columnDefinition);
                }
            }

            cursor.close();
        }
        return missingColumns;
    }

    /**
     * SQLite appends each added column at the end of the table, so column order in a migrated
     * table can differ from the CREATE statement.
     */
    private void addColumns(SQLiteDatabase db, String table, List columns) {
        if (db == null || TextUtils.isEmpty(table) || columns == null || columns.size() <= 0) {
            return;
        }
        for (Object column : columns) {
            db.execSQL("ALTER TABLE " + table + " ADD " + (String) column);
        }
    }


    /**
     * SQLiteOpenHelper's default onDowngrade throws. Delegating here lets a lower version open the
     * same file, adding missing columns and keeping extra ones.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

}
