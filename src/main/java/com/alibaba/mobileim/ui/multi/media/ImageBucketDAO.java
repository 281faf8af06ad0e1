package com.alibaba.mobileim.ui.multi.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.alibaba.mobileim.lib.model.upload.AbstractCommonTemplateDAO;
import com.alibaba.mobileim.ui.multi.common.ImageBucket;

/**
 * Read-only DAO over the folders (buckets) of the external images: one row per
 * image, read as its bucket's id and name.
 */
public class ImageBucketDAO extends AbstractCommonTemplateDAO<ImageBucket> {

	public ImageBucketDAO(Context context) {
		super(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

	@Override
	public ImageBucket fillObject(Cursor cursor) {
		ImageBucket bucket = new ImageBucket();
		bucket.setBucketId(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)));
		bucket.setBucketName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
		return bucket;
	}

	@Override
	public ContentValues fillContentValue(ImageBucket item) {
		return null;
	}
}
