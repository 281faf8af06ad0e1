// Stand-in for the Taobao short-video SDK's size conversion.
package com.taobao.av.util;

import android.content.Context;

public class DimensionUtils {

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
