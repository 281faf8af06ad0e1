package com.alibaba.mobileim.gingko.utility.imageload;

import android.graphics.drawable.Drawable;

/**
 * A view showing several images; index picks one.
 */
public interface IMultiImageView {

	Drawable getImageDrawable(int index);
}
