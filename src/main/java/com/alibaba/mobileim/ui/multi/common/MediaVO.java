/*
 * Plain record of one gallery media entry: its id, thumbnail and file paths, album bucket, date
 * added and image orientation.
 */
package com.alibaba.mobileim.ui.multi.common;

public class MediaVO {
	
    /**
     * 图库图片ID
     */
	public String id;
    /**
     * 缩略图路径
     */
	public String thumbnailPath;
    /**
    * 图库ID
    */
	public String bucketId;
	/**
	 * 图库名称
	 */
	public String bucketName;
    /**
     * 文件路径
     */
	public String path;
	/**
	 * 创建日期
	 */
	public String dateAdded;
	/**
	 * 图片方向
	 */
	public int orientation;

}
