/*
 * Carries one category row between SQLite and Java. The Cursor constructor reads both columns by
 * name, and getContentValues writes both back for an insert or update. The no-arg constructor plus
 * the setters build a new row in memory.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.mobileim.expressionpkg.datasource.dao.CustomExpressionPkgDao.CustomExpressionPkgColumns;
import com.alibaba.mobileim.gingko.model.datamodel.IDBModel;

/**
 * A custom expression category of the user, a row of the CustomExpressionPkg table.
 */
public class CustomExpressionPkg implements IDBModel {
    private long customTypeId;
    private String name;

    public CustomExpressionPkg() {
    }

    /**
     * The cursor must already be positioned on a row that has both columns. getColumnIndex returns
     * -1 for a missing column, and reading at -1 fails.
     */
    public CustomExpressionPkg(Cursor cursor) {
        customTypeId = cursor.getLong(cursor.getColumnIndex(CustomExpressionPkgColumns.CUSTOM_TYPE_ID));
        name = cursor.getString(cursor.getColumnIndex(CustomExpressionPkgColumns.NAME));
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // customTypeId is always written, so an unset id is stored as 0.
        values.put(CustomExpressionPkgColumns.CUSTOM_TYPE_ID, customTypeId);
        values.put(CustomExpressionPkgColumns.NAME, name);
        return values;
    }

    public long getCustomTypeId() {
        return customTypeId;
    }

    public void setCustomTypeId(long customTypeId) {
        this.customTypeId = customTypeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
