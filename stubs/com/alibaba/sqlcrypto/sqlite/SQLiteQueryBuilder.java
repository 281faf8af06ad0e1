/*
 * Stands in for the encrypting SQLite library's query builder (sqlcrypto): hands on to Android's own
 * android.database.sqlite.SQLiteQueryBuilder.
 */
package com.alibaba.sqlcrypto.sqlite;

import android.database.Cursor;

public class SQLiteQueryBuilder {

    private final android.database.sqlite.SQLiteQueryBuilder builder = new android.database.sqlite.SQLiteQueryBuilder();

    public void setTables(String inTables) {
        builder.setTables(inTables);
    }

    public void appendWhere(CharSequence inWhere) {
        builder.appendWhere(inWhere);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
                        String groupBy, String having, String sortOrder) {
        return builder.query(db.getAndroidDatabase(), projectionIn, selection, selectionArgs, groupBy, having, sortOrder);
    }
}
