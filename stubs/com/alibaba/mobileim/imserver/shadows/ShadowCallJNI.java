package com.alibaba.mobileim.imserver.shadows;

import com.alibaba.wxlib.jnilib.CallJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for loading the channel's native library (libtcmsjni): its methods are the shadows in
 * this package, so there is nothing to load.
 */
@Implements(CallJNI.class)
public class ShadowCallJNI {

    @Implementation
    protected static void init() {
    }

    @Implementation
    protected static void java_setDebug(int level) {
    }
}
