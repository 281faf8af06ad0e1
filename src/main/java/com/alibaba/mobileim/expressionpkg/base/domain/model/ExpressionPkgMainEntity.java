/*
 * Carries one package row between the database and code. The Cursor constructor reads eight
 * columns, and getContentValues writes the same eight back. shopEntity is neither read from the
 * cursor nor written to the values, so it stays null unless code sets it, and a shop row is stored
 * separately. The fields are protected, so subclasses and classes in the same package can reach
 * them.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.mobileim.expressionpkg.datasource.dao.ExpressionPkgMainDao.ExpressionPkgMainColumns;
import com.alibaba.mobileim.gingko.model.datamodel.IDBModel;

import java.io.Serializable;

/**
 * A row of the ExpressionPkgMain table, with the package's shop row when one was read.
 */
public class ExpressionPkgMainEntity implements IDBModel, Serializable {
    protected long pid;
    protected String userId;
    protected int expressionCount;
    protected long modifyTime;
    protected String logoUrl;
    protected String name;
    protected String roamId;
    protected int status;
    /**
     * Public and outside the column mapping, so callers must check it for null.
     */
    public ExpressionPkgShopEntity shopEntity;

    public ExpressionPkgMainEntity() {
    }

    /**
     * Needs a cursor positioned on a row with all eight package columns present.
     */
    public ExpressionPkgMainEntity(Cursor cursor) {
        pid = cursor.getLong(cursor.getColumnIndex(ExpressionPkgMainColumns.PACKAGE_ID));
        userId = cursor.getString(cursor.getColumnIndex(ExpressionPkgMainColumns.USER_ID));
        expressionCount = cursor.getInt(cursor.getColumnIndex(ExpressionPkgMainColumns.EXPRESSION_COUNT));
        modifyTime = cursor.getLong(cursor.getColumnIndex(ExpressionPkgMainColumns.MODIFY_TIME));
        logoUrl = cursor.getString(cursor.getColumnIndex(ExpressionPkgMainColumns.LOGO_URL));
        name = cursor.getString(cursor.getColumnIndex(ExpressionPkgMainColumns.NAME));
        roamId = cursor.getString(cursor.getColumnIndex(ExpressionPkgMainColumns.ROAM_ID));
        status = cursor.getInt(cursor.getColumnIndex(ExpressionPkgMainColumns.STATUS));
    }

    /**
     * pid is left out while unset (0), so the database assigns it on insert.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // A pid that is 0 or negative is left out; with pid 5 the column is written, so the row
        // keeps id 5.
        if (pid > 0) {
            values.put(ExpressionPkgMainColumns.PACKAGE_ID, pid);
        }
        // The other columns are written on every call, so a null userId or name is stored as NULL.
        values.put(ExpressionPkgMainColumns.USER_ID, userId);
        values.put(ExpressionPkgMainColumns.EXPRESSION_COUNT, expressionCount);
        values.put(ExpressionPkgMainColumns.MODIFY_TIME, modifyTime);
        values.put(ExpressionPkgMainColumns.LOGO_URL, logoUrl);
        values.put(ExpressionPkgMainColumns.NAME, name);
        values.put(ExpressionPkgMainColumns.ROAM_ID, roamId);
        values.put(ExpressionPkgMainColumns.STATUS, status);
        return values;
    }
}
