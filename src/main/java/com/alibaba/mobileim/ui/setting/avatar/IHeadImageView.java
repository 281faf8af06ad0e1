package com.alibaba.mobileim.ui.setting.avatar;

import android.graphics.Bitmap;

/**
 * A screen that shows a head image which HeadSaveHelper may change.
 */
public interface IHeadImageView {

	void setImageBitmap(Bitmap bitmap);

	/**
	 * The local file of the new head.
	 */
	void setImagePath(String path);

	/**
	 * The server address of the new head.
	 */
	void setServerPath(String path);
}
