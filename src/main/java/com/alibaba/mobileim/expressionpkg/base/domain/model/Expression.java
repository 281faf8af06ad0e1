/*
 * Holds one expression's metadata and maps it to and from a database row. The Cursor constructor
 * and getContentValues cover the same eleven columns, so a row that is read and written back comes
 * out unchanged. It also serves as the IXExpression handed to callers, supplying pid, dynamic
 * path, mineType, width and height. Equality and hash use md5 only, so lists and sets treat two
 * objects with the same md5 as one expression, even when pid or the paths differ.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.mobileim.expressionpkg.datasource.dao.ExpressionMainDao.ExpressionMainColumns;
import com.alibaba.mobileim.gingko.model.datamodel.IDBModel;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpression;

import java.io.Serializable;

/**
 * One expression of a package, a row of the ExpressionMain table. Within a package it is known by
 * its md5.
 */
public class Expression implements IXExpression, IDBModel, Serializable {
    /**
     * Package id; it is ignored by equals and hashCode, so equal md5 in different packages still
     * compares equal.
     */
    private long pid;
    private String md5;
    private String name;
    private String description;
    private String previewPath;
    private String dynamicPath;
    private String mineType;
    private int width;
    private int height;
    private long modifyTime;
    private int roamStatus;

    public Expression() {
    }

    /**
     * The cursor must be positioned on a row holding all eleven columns, since each index is
     * looked up by name.
     */
    public Expression(Cursor cursor) {
        pid = cursor.getLong(cursor.getColumnIndex(ExpressionMainColumns.PACKAGE_ID));
        md5 = cursor.getString(cursor.getColumnIndex(ExpressionMainColumns.MD5));
        name = cursor.getString(cursor.getColumnIndex(ExpressionMainColumns.NAME));
        description = cursor.getString(cursor.getColumnIndex(ExpressionMainColumns.DESCRIPTION));
        previewPath = cursor.getString(cursor.getColumnIndex(ExpressionMainColumns.PREVIEW_PATH));
        dynamicPath = cursor.getString(cursor.getColumnIndex(ExpressionMainColumns.DYNAMIC_PATH));
        mineType = cursor.getString(cursor.getColumnIndex(ExpressionMainColumns.MINE_TYPE));
        width = cursor.getInt(cursor.getColumnIndex(ExpressionMainColumns.WIDTH));
        height = cursor.getInt(cursor.getColumnIndex(ExpressionMainColumns.HEIGHT));
        modifyTime = cursor.getLong(cursor.getColumnIndex(ExpressionMainColumns.MODIFY_TIME));
        roamStatus = cursor.getInt(cursor.getColumnIndex(ExpressionMainColumns.ROAM_STATUS));
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // pid is written even when it is 0; ExpressionPkgMainEntity skips its pid when unset.
        values.put(ExpressionMainColumns.PACKAGE_ID, pid);
        values.put(ExpressionMainColumns.MD5, md5);
        values.put(ExpressionMainColumns.NAME, name);
        values.put(ExpressionMainColumns.DESCRIPTION, description);
        values.put(ExpressionMainColumns.PREVIEW_PATH, previewPath);
        values.put(ExpressionMainColumns.DYNAMIC_PATH, dynamicPath);
        values.put(ExpressionMainColumns.MINE_TYPE, mineType);
        values.put(ExpressionMainColumns.WIDTH, width);
        values.put(ExpressionMainColumns.HEIGHT, height);
        values.put(ExpressionMainColumns.MODIFY_TIME, modifyTime);
        values.put(ExpressionMainColumns.ROAM_STATUS, roamStatus);
        return values;
    }

    @Override
    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    @Override
    public String getDynamicPath() {
        return dynamicPath;
    }

    public void setDynamicPath(String dynamicPath) {
        this.dynamicPath = dynamicPath;
    }

    @Override
    public String getMineType() {
        return mineType;
    }

    public void setMineType(String mineType) {
        this.mineType = mineType;
    }

    @Override
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public int getRoamStatus() {
        return roamStatus;
    }

    public void setRoamStatus(int roamStatus) {
        this.roamStatus = roamStatus;
    }

    /**
     * Expressions of one package are equal when their md5 is.
     */
    @Override
    public boolean equals(Object object) {
        // instanceof is false for null, so equals(null) returns false without a separate check. A
        // subclass instance with the same md5 also compares equal.
        if (!(object instanceof Expression)) {
            return false;
        }
        Expression expression = (Expression) object;
        // Two expressions with null md5 are equal to each other, as with two freshly built new
        // Expression() objects.
        return md5 == null ? expression.md5 == null : md5.equals(expression.md5);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal md5 gives an equal hash, and a null md5 hashes to 0, which
        // matches nulls comparing equal.
        return md5 != null ? md5.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Prints only pid, md5, name and roamStatus; the paths and sizes are left out.
        return "Expression{pid=" + pid + ", md5=" + md5 + ", name=" + name + ", roamStatus=" + roamStatus + '}';
    }
}
