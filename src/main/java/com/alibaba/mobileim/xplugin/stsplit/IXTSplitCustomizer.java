package com.alibaba.mobileim.xplugin.stsplit;

import com.alibaba.mobileim.fundamental.widget.image.feature.load.BaseImageLoadFeature;

/**
 * What an app may change in how the kit shows things; for now how contact heads are loaded.
 */
public interface IXTSplitCustomizer {
    BaseImageLoadFeature getContactHeadLoadFeature();
}
