/*
 * Holds one row of the ExpressionUnion table as immutable fields. The constructor copies the name,
 * both URLs, the type and the size from the cursor's current row, while pkgId and modifyTime are
 * not kept.
 */
package com.alibaba.mobileim.expressionpkg.datasource.dao;

import android.database.Cursor;

import com.alibaba.mobileim.expressionpkg.datasource.dao.ExpressionUnionDao.ExpressionUnionColumns;

/**
 * A row of the ExpressionUnion table.
 */
public class ExpressionUnionDaoEntity {
    private final String name;
    private final String previewUrl;
    private final String originalUrl;
    private final String mineType;
    private final int width;
    private final int height;

    /**
     * Reads the row the cursor is already on and does not move it; the caller positions the cursor
     * first. Each column is looked up by name with getColumnIndex, so the projection's column
     * order does not matter.
     */
    public ExpressionUnionDaoEntity(Cursor cursor) {
        name = cursor.getString(cursor.getColumnIndex(ExpressionUnionColumns.NAME));
        previewUrl = cursor.getString(cursor.getColumnIndex(ExpressionUnionColumns.PREVIEW_URL));
        originalUrl = cursor.getString(cursor.getColumnIndex(ExpressionUnionColumns.ORIGINAL_URL));
        mineType = cursor.getString(cursor.getColumnIndex(ExpressionUnionColumns.MINE_TYPE));
        width = cursor.getInt(cursor.getColumnIndex(ExpressionUnionColumns.WIDTH));
        height = cursor.getInt(cursor.getColumnIndex(ExpressionUnionColumns.HEIGHT));
    }

    public String getName() {
        return name;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getMineType() {
        return mineType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
