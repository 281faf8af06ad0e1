/*
 * Turns each row of the external video thumbnails table into a ThumbnailVO holding the row id, the
 * id of the video it belongs to and the thumbnail file path; it builds no values for writing back.
 */
package com.alibaba.mobileim.ui.multi.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.alibaba.mobileim.lib.model.upload.AbstractCommonTemplateDAO;
import com.alibaba.mobileim.ui.multi.common.ThumbnailVO;

/**
 * Read-only DAO over the external video thumbnails table.
 */
public class VideoThumbnailDAO extends AbstractCommonTemplateDAO<ThumbnailVO> {

	public VideoThumbnailDAO(Context context) {
		super(context, MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI);
	}

	@Override
	public ThumbnailVO fillObject(Cursor cursor) {
		ThumbnailVO vo = new ThumbnailVO();
		// getColumnIndexOrThrow throws IllegalArgumentException when the query's projection lacks
		// a column, so every query feeding this method must select _ID, VIDEO_ID and DATA.
		vo.id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails._ID));
		// imageId here holds the video's id, since ThumbnailVO is shared with image thumbnails.
		vo.imageId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.VIDEO_ID));
		vo.imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
		return vo;
	}

	@Override
	public ContentValues fillContentValue(ThumbnailVO item) {
		return null;
	}
}
