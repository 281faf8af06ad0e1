/*
 * Rounds the corners of a network image by adding one GrayRoundRectFeature to the view the first
 * time a radius is set. Later calls only change that feature's radius and redraw.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alibaba.mobileim.fundamental.widget.image.feature.extend.GrayRoundRectFeature;

/**
 * A network image view whose picture has rounded corners.
 */
public class RoundedImageView extends WXNetworkImageView {

    private GrayRoundRectFeature mRoundFeature;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param radius in pixels
     */
    public void setCornerRadius(float radius) {
        // The feature is made and added only once; without this check each call would add another
        // feature to the view.
        if (mRoundFeature == null) {
            mRoundFeature = new GrayRoundRectFeature().setGrayEnable(false).setRound(true);
            mRoundFeature.setType(GrayRoundRectFeature.TYPE_ROUND);
            addFeature(mRoundFeature);
        }
        // The radius is rounded to whole pixels: 10.5 becomes 11 and 10.4 becomes 10.
        mRoundFeature.setBorderRadius(Math.round(radius));
        invalidate();
    }
}
