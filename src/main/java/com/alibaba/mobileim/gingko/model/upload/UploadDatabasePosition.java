/*
 * Implements ChunkPosition by passing each call to a per-user position DAO. Saves, updates and
 * deletes key on fileId, while fetches look up the file's absolute path.
 */
package com.alibaba.mobileim.gingko.model.upload;

import android.content.Context;

import com.alibaba.mobileim.channel.upload.ChunkPosition;
import com.alibaba.mobileim.channel.upload.Position;

import java.io.File;

/**
 * 描述: 传输文件路径及位置保存类<br>
 */
public class UploadDatabasePosition implements ChunkPosition {

  private PositionDAO positionDAO;

  public UploadDatabasePosition(Context context, String username) {
    if (null == positionDAO) {
      // The username fills the URI template, so each username gets its own URI.
      String uriStr = String.format(FileUploadPositionDAO.URL_FORMAT, username);
      positionDAO = new FileUploadPositionDAO(context, uriStr);
    }
  }

  /**
   * Same update as updatePosition, with the result dropped.
   */
  public void chunkUploadSuccess(Position po) {
    positionDAO.update(po);
  }

  @Override
  public Position fetchPosition(File mediaFile) {
    return positionDAO.queryByPath(mediaFile.getAbsolutePath());
  }

  @Override
  public boolean updatePosition(Position position) {
    return positionDAO.update(position);
  }

  @Override
  public boolean savePosition(Position position) {
    return positionDAO.insert(position);
  }

  @Override
  public boolean deletePosition(String fileId) {
    return positionDAO.delete(fileId);
  }
}
