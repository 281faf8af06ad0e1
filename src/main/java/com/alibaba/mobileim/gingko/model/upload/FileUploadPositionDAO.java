/*
 * Maps upload Position records to rows of a position table reached through a content provider.
 * Writes and deletes are keyed by file_id, and lookups by file path.
 */
package com.alibaba.mobileim.gingko.model.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alibaba.mobileim.channel.upload.Position;

import java.util.List;

public class FileUploadPositionDAO extends AbstractTemplateDAO<Position> implements
  PositionDAO {

  /**
   * The %s is filled with a user name, giving one URI per user.
   */
  public final static String URL_FORMAT =
    "content://com.alibaba.mobileim.gingko.model.provider/position/%s";

  public FileUploadPositionDAO(Context context, String uriStr) {
    super(context, uriStr);
  }

  @Override
  public boolean insert(Position t) {
    return super.insert(t);
  }

  @Override
  public boolean update(Position t) {
    // Updates every row with this fileId rather than matching on _id; columns skipped by
    // fillContentValue keep their stored values.
    String selection = "file_id=?";
    String fileId = t.fileId;
    ContentValues contentValues = fillContentValue(t);
    return super.update(uri, contentValues, selection, new String[] { fileId });
  }

  @Override
  public boolean delete(String fileId) {
    String selection = "file_id=?";
    return super.delete(uri, selection, new String[] { fileId });
  }

  @Override
  public Position queryByPath(String path) {
    // When several rows share one path, the newest by _id wins.
    return super.queryOne("path=?", new String[] { path });
  }

  @Override
  public List<Position> queryList(String selection, String[] selectionArgs) {
    return super.queryList(selection, selectionArgs);
  }

  @Override
  public Position fillObject(Cursor cursor) {
    Position po = new Position();
    po.id = cursor.getInt(cursor.getColumnIndex("_id"));
    po.filePath = cursor.getString(cursor.getColumnIndex("path"));
    po.fileId = cursor.getString(cursor.getColumnIndex("file_id"));
    po.position = cursor.getLong(cursor.getColumnIndex("position"));
    po.blockOrder = cursor.getInt(cursor.getColumnIndex("block_order"));
    return po;
  }

  @Override
  public ContentValues fillContentValue(Position t) {
    ContentValues cv = new ContentValues();
    if (null != t.blockOrder) {
      cv.put("block_order", t.blockOrder);
    }
    if (null != t.position) {
      cv.put("position", t.position);
    }
    // Null fields and empty strings are left out, so a partial Position touches only the columns
    // it carries; e.g. a Position with only position set changes only that column on update.
    if (null != t.filePath && !t.filePath.equalsIgnoreCase("")) {
      cv.put("path", t.filePath);
    }
    if (null != t.fileId && !t.fileId.equalsIgnoreCase("")) {
      cv.put("file_id", t.fileId);
    }
    return cv;
  }

}
