package com.alibaba.mobileim.ui.multi.media;

/**
 * The media store tables that MediaDAOManager hands out a DAO for.
 */
public enum MediaDAOType {
	ALBUM, THUMBNAIL, MEDIA_ALL, VIDEO, VIDEOTHUMBNAIL, IMAGEBUCKET, VIDEOBUCKET
}
