package com.alibaba.mobileim.ui.multi.common;

/**
 * One row of the media store's thumbnails: its id, the id of the image or video that it shows,
 * and its file.
 */
public class ThumbnailVO {
	public int id;
	public int imageId;
	public String imagePath;
}
