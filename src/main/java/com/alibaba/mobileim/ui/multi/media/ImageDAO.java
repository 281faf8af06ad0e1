package com.alibaba.mobileim.ui.multi.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.alibaba.mobileim.lib.model.upload.AbstractCommonTemplateDAO;
import com.alibaba.mobileim.ui.multi.common.MediaVO;

/**
 * Maps external image rows to MediaVO. Rows may also carry an extra "thumbnailpath" column beside
 * the MediaStore ones.
 */
public class ImageDAO extends AbstractCommonTemplateDAO<MediaVO> {
	/**
	 * Column name read by fillObject when the cursor exposes a column with exactly this name.
	 */
	public static final String ThumbnailPathName = "thumbnailpath";
	public static final String ThumbnailName = "th";

	public ImageDAO(Context context) {
		super(context, null);
		this.uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	}

	@Override
	public MediaVO fillObject(Cursor cursor) {
		// getColumnIndexOrThrow throws IllegalArgumentException for an absent column, so each row
		// needs these six columns; thumbnailpath is optional.
		int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
		int pathIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		int bucketNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		int buketIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
		int orientationIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
		int dateModifiedIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);

		MediaVO vo = new MediaVO();
		vo.id = cursor.getString(idIndex);
		vo.path = cursor.getString(pathIndex);
		vo.bucketName = cursor.getString(bucketNameIndex);
		vo.bucketId = cursor.getString(buketIdIndex);
		vo.orientation = cursor.getInt(orientationIndex);

		// dateAdded holds the DATE_MODIFIED value, read as a string.
		vo.dateAdded = cursor.getString(dateModifiedIndex);
		int thumbnailPathIndex = cursor.getColumnIndex(ImageDAO.ThumbnailPathName);
		vo.thumbnailPath = thumbnailPathIndex >= 0 ? cursor.getString(thumbnailPathIndex) : null;

		return vo;
	}

	@Override
	public ContentValues fillContentValue(MediaVO item) {
		return null;
	}

	/**
	 * Fetches the single row whose _ID equals imageId, bound as a selection argument, and returns
	 * its DATA path.
	 */
	public String getOriginalImagePath(String imageId) {
		String column = MediaStore.Images.Media._ID + "=?";
		String[] columnValue = { imageId };
		MediaVO item = (MediaVO) this.queryOne(null, column, columnValue);
		return item.path;
	}
}
