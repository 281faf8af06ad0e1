/*
 * Wraps a ContentResolver bound to one content URI with generic insert, query, update and delete
 * calls for a row type T. Subclasses supply the two mappings: fillContentValue for writes and
 * fillObject for reads. The base class routes every call through these mappings. Each operation
 * catches exceptions, logs them and reports failure as false or null instead of throwing. Both
 * queries sort by _id descending, so the newest row comes first.
 */
package com.alibaba.mobileim.gingko.model.upload;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTemplateDAO<T> {

  private static final String TAG = "AbstractTemplateDAO";
  protected Uri uri;
  private ContentResolver resolver;

  /**
   * Parses uriStr once; every later call targets this URI unless a subclass passes its own to the
   * protected update or delete.
   */
  public AbstractTemplateDAO(Context context, String uriStr) {
    resolver = context.getContentResolver();
    uri = Uri.parse(uriStr);
  }

  public boolean insert(T t) {
    ContentValues cv = fillContentValue(t);
    Uri result = null;
    try {
      result = resolver.insert(uri, cv);
    } catch (Exception e) {
      WxLog.e(TAG, "execute insert error:" + e.getMessage());
    }
    // Success means the provider returned a row URI with a path; a null result or a caught
    // exception gives false.
    return result != null && result.getEncodedPath() != null ? true : false;
  }

  public T queryOne(String selection, String[] selectionArgs) {
    T result = null;
    Cursor cursor = null;
    try {
      cursor = DataBaseUtils
        .doContentResolverQueryWrapper(IMChannel.getApplication(), uri, null, selection, selectionArgs,
          "_id desc");
      // A null cursor from the wrapper yields null, the same as no matching row.
      if (cursor == null) {
        return result;
      }
      // only the first (newest) row is returned
      if (cursor.moveToNext()) {
        result = fillObject(cursor);
      }
    } catch (Exception e) {
      WxLog.e(TAG, "execute queryOne cause error:" + e.getMessage());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return result;
  }

  public List<T> queryList(String selection, String[] selectionArgs) {
    Cursor cursor = null;
    List<T> result = null;
    try {
      cursor =
        DataBaseUtils.doContentResolverQueryWrapper(IMChannel.getApplication(), uri, null, selection, selectionArgs,
          "_id desc");
      // No cursor gives null, while a cursor with no rows gives an empty list; if fillObject
      // throws mid-loop, the rows read so far are returned.
      if (cursor == null) {
        return null;
      }
      result = new ArrayList<T>();
      while (cursor.moveToNext()) {
        result.add(fillObject(cursor));
      }
    } catch (Exception e) {
      WxLog.e(TAG, "execute queryList cause error:" + e.getMessage());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return result;
  }

  public boolean update(long id, T t) {
    ContentValues cv = fillContentValue(t);
    // Matches the row by primary key, so only the columns present in the filled values are
    // changed.
    return update(uri, cv, "_id=?", new String[] { String.valueOf(id) });
  }

  protected boolean update(Uri uri, ContentValues cv, String selection,
                           String[] selectionArgs) {
    int result = 0;
    try {
      result = resolver.update(uri, cv, selection, selectionArgs);
    } catch (Exception e) {
      WxLog.e(TAG, "execute update cause error uri:" + uri + "---error:"
        + e.getMessage());
    }
    // True only if at least one row changed; zero rows or an exception give false.
    return result > 0 ? true : false;
  }

  public boolean delet(long id) {
    // Deletes by appending the id to the URI with no selection, e.g. id 7 gives a path ending in
    // /7.
    return delete(ContentUris.withAppendedId(uri, id), null, null);
  }

  protected boolean delete(Uri uri, String selection, String[] selectionArgs) {
    int result = 0;
    try {
      result = resolver.delete(uri, selection, selectionArgs);
    } catch (Exception e) {
      WxLog.e(TAG, "execute delete cause error uri:" + uri + "---error:"
        + e.getMessage());
    }
    return result > 0 ? true : false;
  }

  public abstract T fillObject(Cursor cursor);

  public abstract ContentValues fillContentValue(T t);

}
