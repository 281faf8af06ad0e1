package com.alibaba.mobileim.fundamental.widget.feature.load;

import com.alibaba.mobileim.fundamental.widget.feature.load.glide.GlideImageLoadFeature;

/**
 * The load feature of the pictures of chat messages.
 */
public class IMImageLoadFeature extends GlideImageLoadFeature {
}
