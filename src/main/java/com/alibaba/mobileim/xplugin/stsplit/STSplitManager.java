package com.alibaba.mobileim.xplugin.stsplit;

import com.alibaba.mobileim.fundamental.widget.feature.load.glide.GlideImageLoadFeature;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.BaseImageLoadFeature;

/**
 * How the kit shows things that an app may change; contact heads load like any other image.
 */
public class STSplitManager {

    private static final STSplitManager sInstance = new STSplitManager();

    private final IXTSplitCustomizer mCustomizer = new IXTSplitCustomizer() {
        @Override
        public BaseImageLoadFeature getContactHeadLoadFeature() {
            return new GlideImageLoadFeature();
        }
    };

    public static STSplitManager getInstance() {
        return sInstance;
    }

    public IXTSplitCustomizer getXTSplitCustomizer() {
        return mCustomizer;
    }
}
