package com.alibaba.mobileim.ui.common;

import android.graphics.Bitmap;

/**
 * A view that shows a contact's head, name and a line of text.
 */
public interface IColumnView {

	void setImage(Bitmap bitmap);

	void setName(String name);

	void setContent(String content);
}
