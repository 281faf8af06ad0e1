package com.taobao.qui.image;

/**
 * What a FeatureImageView offers its features beyond an ImageView.
 */
public interface ViewHelper {

    /**
     * Sets the measured size from a feature that measures the view itself.
     */
    void setMeasuredDimension(long width, long height);

    boolean isScroll();

    void onScroll(boolean scroll);
}
