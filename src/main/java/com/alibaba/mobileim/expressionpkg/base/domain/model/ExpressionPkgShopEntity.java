/*
 * Public-field holder for a package's shop listing, mapped to the shop table. The Cursor
 * constructor reads ten columns and getContentValues writes the same ten, including pid, which
 * links the row to its package. It defines no equals or hashCode, so instances compare by
 * identity.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.mobileim.expressionpkg.datasource.dao.ExpressionPkgShopDao.ExpressionPkgShopColumns;
import com.alibaba.mobileim.gingko.model.datamodel.IDBModel;

import java.io.Serializable;

/**
 * A row of the ExpressionPkgShop table: the shop data of the package whose pid it holds.
 */
public class ExpressionPkgShopEntity implements IDBModel, Serializable {
    /**
     * Written even when it is 0; it matches the pid of the package this listing belongs to.
     */
    public long pid;
    public long shopId;
    public String title;
    public long size;
    public int price;
    public String description;
    public String bannerUrl;
    public String downloadUrl;
    /**
     * Kept as the raw string from its column; no date parsing happens here.
     */
    public String startGmtCreate;
    public int status;

    public ExpressionPkgShopEntity() {
    }

    /**
     * Requires a cursor already on a row that has all ten shop columns.
     */
    public ExpressionPkgShopEntity(Cursor cursor) {
        pid = cursor.getLong(cursor.getColumnIndex(ExpressionPkgShopColumns.PACKAGE_ID));
        shopId = cursor.getLong(cursor.getColumnIndex(ExpressionPkgShopColumns.SHOP_ID));
        title = cursor.getString(cursor.getColumnIndex(ExpressionPkgShopColumns.TITLE));
        size = cursor.getLong(cursor.getColumnIndex(ExpressionPkgShopColumns.SIZE));
        price = cursor.getInt(cursor.getColumnIndex(ExpressionPkgShopColumns.PRICE));
        description = cursor.getString(cursor.getColumnIndex(ExpressionPkgShopColumns.DESCRIPTION));
        bannerUrl = cursor.getString(cursor.getColumnIndex(ExpressionPkgShopColumns.BANNER_URL));
        downloadUrl = cursor.getString(cursor.getColumnIndex(ExpressionPkgShopColumns.DOWNLOAD_URL));
        startGmtCreate = cursor.getString(cursor.getColumnIndex(ExpressionPkgShopColumns.START_GMT_CREATE));
        status = cursor.getInt(cursor.getColumnIndex(ExpressionPkgShopColumns.STATUS));
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // Unlike ExpressionPkgMainEntity, every column including pid is written unconditionally.
        values.put(ExpressionPkgShopColumns.PACKAGE_ID, pid);
        values.put(ExpressionPkgShopColumns.SHOP_ID, shopId);
        values.put(ExpressionPkgShopColumns.TITLE, title);
        values.put(ExpressionPkgShopColumns.SIZE, size);
        values.put(ExpressionPkgShopColumns.PRICE, price);
        values.put(ExpressionPkgShopColumns.DESCRIPTION, description);
        values.put(ExpressionPkgShopColumns.BANNER_URL, bannerUrl);
        values.put(ExpressionPkgShopColumns.DOWNLOAD_URL, downloadUrl);
        values.put(ExpressionPkgShopColumns.START_GMT_CREATE, startGmtCreate);
        values.put(ExpressionPkgShopColumns.STATUS, status);
        return values;
    }

    @Override
    public String toString() {
        // Prints only pid, shopId, title and status; the URLs, price, size and description are
        // left out.
        return "ExpressionPkgShopEntity{pid=" + pid + ", shopId=" + shopId + ", title=" + title + ", status=" + status + '}';
    }
}
