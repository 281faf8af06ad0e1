/*
 * Callback interface with two methods: one receives two float offsets, the other a RectF.
 */
package com.alibaba.mobileim.photodeal.widget.listener;

import android.graphics.RectF;

/**
 * 对裁剪框进行操作时的监听器
 */
public interface CropActionListener {
	void onCrop(float dx, float dy);

	void onCropBack(RectF rect);
}
