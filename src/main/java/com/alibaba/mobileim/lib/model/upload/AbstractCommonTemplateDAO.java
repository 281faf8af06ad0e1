package com.alibaba.mobileim.lib.model.upload;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Template of a DAO over one content URI: subclasses map a cursor row to an item
 * ({@link #fillObject}) and an item to the values to write ({@link #fillContentValue}); the
 * queries and writes here go through the context's ContentResolver. A subclass may set
 * {@link #uri} after calling the constructor.
 */
public abstract class AbstractCommonTemplateDAO<T> {

    protected Context context;
    protected Uri uri;

    public AbstractCommonTemplateDAO(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    /** The item of the cursor's current row. */
    public abstract T fillObject(Cursor cursor);

    /** The values that store item; null when the DAO only reads. */
    public abstract ContentValues fillContentValue(T item);

    public Uri getUri() {
        return uri;
    }

    protected ContentResolver resolver() {
        return context.getContentResolver();
    }

    /** The first matching row, or null when none matches or the query fails. */
    public T queryOne(String[] projection, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = resolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return fillObject(cursor);
            }
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** All matching rows in sortOrder; empty when none matches or the query fails. */
    public List<T> queryList(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = resolver().query(uri, projection, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    T item = fillObject(cursor);
                    if (item != null) {
                        result.add(item);
                    }
                }
            }
        } catch (RuntimeException e) {
            // an unreadable provider gives what was read so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public List<T> queryAll() {
        return queryList(null, null, null, null);
    }

    /** Number of matching rows; 0 when the query fails. */
    public int count(String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = resolver().query(uri, null, selection, selectionArgs, null);
            return cursor == null ? 0 : cursor.getCount();
        } catch (RuntimeException e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The URI of the new row, or null when the DAO does not write or the insert fails. */
    public Uri insert(T item) {
        ContentValues values = fillContentValue(item);
        if (values == null) {
            return null;
        }
        try {
            return resolver().insert(uri, values);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Number of changed rows. */
    public int update(T item, String selection, String[] selectionArgs) {
        ContentValues values = fillContentValue(item);
        if (values == null) {
            return 0;
        }
        try {
            return resolver().update(uri, values, selection, selectionArgs);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Number of deleted rows. */
    public int delete(String selection, String[] selectionArgs) {
        try {
            return resolver().delete(uri, selection, selectionArgs);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
