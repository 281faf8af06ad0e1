// Stand-in for the Taobao video editor's picture filters, as colour matrices: 1 elegant, 2 sunrise,
// 3 film, 4 nostalgic, 5 beautify, 6 vivid, 7 lomo; any other type leaves the picture as it is.
package com.taobao.sport.activity.editor.filter.processor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class FilterProcessor {
    private Bitmap bitmap;

    public FilterProcessor(Context context) {
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getProcessedBitmap(int filterType) {
        ColorMatrix matrix = matrixOf(filterType);
        if (bitmap == null || matrix == null) {
            return bitmap;
        }
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    private static ColorMatrix matrixOf(int type) {
        ColorMatrix m = new ColorMatrix();
        switch (type) {
            case 1:
                m.setSaturation(0.7f);
                return m;
            case 2:
                return scale(1.1f, 1.0f, 0.85f, 12);
            case 3:
                return contrast(1.3f);
            case 4:
                m.setSaturation(0f);
                m.postConcat(scale(1.07f, 0.95f, 0.78f, 0));
                return m;
            case 5:
                return scale(1.05f, 1.05f, 1.05f, 16);
            case 6:
                m.setSaturation(1.5f);
                return m;
            case 7:
                m.setSaturation(1.3f);
                m.postConcat(contrast(1.2f));
                return m;
            default:
                return null;
        }
    }

    private static ColorMatrix scale(float r, float g, float b, float add) {
        return new ColorMatrix(new float[]{
                r, 0, 0, 0, add,
                0, g, 0, 0, add,
                0, 0, b, 0, add,
                0, 0, 0, 1, 0});
    }

    private static ColorMatrix contrast(float c) {
        float t = 128 * (1 - c);
        return new ColorMatrix(new float[]{
                c, 0, 0, 0, t,
                0, c, 0, 0, t,
                0, 0, c, 0, t,
                0, 0, 0, 1, 0});
    }
}
