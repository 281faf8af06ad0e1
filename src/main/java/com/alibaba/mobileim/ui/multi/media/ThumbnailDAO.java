/*
 * Reads rows of the external image thumbnails table into ThumbnailVO objects, linking each
 * thumbnail id to its source image id and file path; writes are not mapped.
 */
package com.alibaba.mobileim.ui.multi.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.alibaba.mobileim.lib.model.upload.AbstractCommonTemplateDAO;
import com.alibaba.mobileim.ui.multi.common.ThumbnailVO;

public class ThumbnailDAO extends AbstractCommonTemplateDAO<ThumbnailVO> {

	public ThumbnailDAO(Context context) {
		super(context, null);
		this.uri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
	}

	@Override
	public ThumbnailVO fillObject(Cursor cursor) {
		ThumbnailVO vo = new ThumbnailVO();
		// These lookups use getColumnIndex, so a missing column gives -1 rather than an exception
		// at lookup time.
		int idColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails._ID);
		int imageIdColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
		int imagePathColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);

		vo.id = cursor.getInt(idColumn);
		vo.imageId = cursor.getInt(imageIdColumn);
		vo.imagePath = cursor.getString(imagePathColumn);
		return vo;
	}

	@Override
	public ContentValues fillContentValue(ThumbnailVO item) {
		return null;
	}

}
