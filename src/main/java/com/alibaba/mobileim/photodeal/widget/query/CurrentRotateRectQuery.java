/*
 * Query interface with a single no-argument method that returns a RectF.
 */
package com.alibaba.mobileim.photodeal.widget.query;

import android.graphics.RectF;

/**
 * 获得当前旋转区域最新尺寸的查询器
 */
public interface CurrentRotateRectQuery {
	RectF query();
}
