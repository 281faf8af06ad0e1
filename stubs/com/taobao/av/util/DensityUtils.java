// Stand-in for the Taobao short-video SDK's size conversion.
package com.taobao.av.util;

import android.content.Context;

public class DensityUtils {

    public static int dip2px(Context context, float dip) {
        return DimensionUtils.dip2px(context, dip);
    }
}
