/*
 * Reads rows of the external video table into VideoVO objects, copying id, title, album, artist,
 * name, MIME type, path, duration, size, modification time and a thumbnail path; the write mapping
 * returns null.
 */
package com.alibaba.mobileim.ui.multi.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.alibaba.mobileim.lib.model.upload.AbstractCommonTemplateDAO;
import com.alibaba.mobileim.ui.multi.common.VideoVO;

public class VideoDAO extends AbstractCommonTemplateDAO<VideoVO> {
	/**
	 * Column name read by fillObject; it is not a MediaStore video column, so the cursor must
	 * supply a column under exactly this name.
	 */
	public static final String ThumbnailPathName = "thumbnailpath";
	public static final String ThumbnailName = "th";

	public VideoDAO(Context context) {
		super(context, null);
		this.uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	}

	@Override
	public VideoVO fillObject(Cursor cursor) {

		VideoVO vo = new VideoVO();
		// Every lookup uses getColumnIndexOrThrow, so a cursor missing any of these eleven
		// columns, thumbnailpath included, fails with IllegalArgumentException before a VideoVO is
		// returned.
		vo.id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
		vo.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE));
		vo.album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
		vo.artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
		vo.displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
		vo.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.MIME_TYPE));
		vo.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
		vo.duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
		vo.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE));
		// dateAdd holds the modification time read as a string, not the date-added column.
		vo.dateAdd = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_MODIFIED));
		vo.thumbnailPath = cursor.getString(cursor.getColumnIndexOrThrow(VideoDAO.ThumbnailPathName));

		return vo;
	}

	@Override
	public ContentValues fillContentValue(VideoVO item) {
		return null;
	}
}
