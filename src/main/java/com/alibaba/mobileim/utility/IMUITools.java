/*
 * Small view helpers: dip-to-pixel conversion, setting or clearing a view's top margin, and
 * inflating a view stub at most once.
 */
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

public class IMUITools {

    public static int dip2px(Context context, float dip) {
        return DensityUtil.dip2px(context, dip);
    }

    public static void setMarginTop(View view, int top) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only margin-capable params are changed; for other params the call does nothing.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = top;
            view.setLayoutParams(params);
        }
    }

    public static void removeMarginTop(View view) {
        setMarginTop(view, 0);
    }

    public static void inflateViewStubIfNecessary(View view) {
        // An inflated ViewStub leaves its parent, so a null parent means it was already inflated
        // and a second inflate would throw.
        if (view instanceof ViewStub && view.getParent() != null) {
            ((ViewStub) view).inflate();
        }
    }
}
