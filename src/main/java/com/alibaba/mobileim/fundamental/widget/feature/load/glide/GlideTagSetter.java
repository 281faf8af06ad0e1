package com.alibaba.mobileim.fundamental.widget.feature.load.glide;

import com.alibaba.glide.request.target.ImageViewTarget;
import com.alibaba.sdk.android.R;

/**
 * Makes glide keep its requests under a tag id of their own, so that the app may use the plain
 * tag of its image views.
 */
public class GlideTagSetter {

    private static boolean sSet;

    public static synchronized void tryToSetGlideTag() {
        if (!sSet) {
            ImageViewTarget.setTagId(R.id.aliwx_glide_tag);
            sSet = true;
        }
    }
}
