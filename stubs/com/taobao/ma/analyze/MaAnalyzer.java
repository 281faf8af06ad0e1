/*
 * Stands in for the barcode scanning engine's decoder (taobao ma; the shrinker's com.taobao.ma.a.a.a):
 * a plain stand-in. This build has no decoding engine, so no image yields a code and decode answers
 * null, as for an image without one.
 */
package com.taobao.ma.analyze;

import android.graphics.Rect;
import android.graphics.YuvImage;

import com.taobao.ma.common.result.MaResult;
import com.taobao.ma.common.result.MaType;
import com.taobao.ma.parser.MaParser;

import java.util.LinkedHashSet;
import java.util.Set;

public final class MaAnalyzer {

    private static final Set<Class<? extends MaParser>> sParsers = new LinkedHashSet<Class<? extends MaParser>>();

    public static synchronized void registerResultParser(MaParser parser) {
        sParsers.add(parser.getClass());
    }

    public static MaResult decode(String imagePath) {
        return null;
    }

    public static MaResult decode(YuvImage image, Rect region, MaType... types) {
        return null;
    }
}
