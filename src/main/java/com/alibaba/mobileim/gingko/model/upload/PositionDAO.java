package com.alibaba.mobileim.gingko.model.upload;

import com.alibaba.mobileim.channel.upload.Position;

/**
 * Resume-position storage for uploads. Rows are removed by fileId and looked up by file path.
 */
public interface PositionDAO {

  /**
   * 插入Position信息
   *
   * @param position
   */
  public boolean insert(Position position);

  /**
   * 更新Position信息
   *
   * @param position
   */
  public boolean update(Position position);

  /**
   * 根据fileId删除Position信息
   */
  public boolean delete(String fileId);

  /**
   * 根据文件路径查询上传位置信息
   *
   * @param filePath
   */
  public Position queryByPath(String filePath);

}
