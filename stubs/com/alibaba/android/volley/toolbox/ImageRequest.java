// Stand-in for the maker's fork of Volley's ImageRequest (adds corner rounding), on the served com.android.volley one.
package com.alibaba.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

/**
 * Volley's image request that can also round the corners of the decoded image.
 */
public class ImageRequest extends com.android.volley.toolbox.ImageRequest {

    private static final float ROUND_RATIO = 0.08f;

    protected static final Object sDecodeLock = new Object();

    private final boolean mNeedRound;

    public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                        Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        this(url, listener, maxWidth, maxHeight, decodeConfig, false, errorListener);
    }

    public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                        Bitmap.Config decodeConfig, boolean needRound, Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);
        mNeedRound = needRound;
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        Response<Bitmap> parsed = super.parseNetworkResponse(response);
        if (!mNeedRound || !parsed.isSuccess() || parsed.result == null) {
            return parsed;
        }
        return Response.success(round(parsed.result), parsed.cacheEntry);
    }

    private static Bitmap round(Bitmap src) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = Math.min(src.getWidth(), src.getHeight()) * ROUND_RATIO;
        new Canvas(out).drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);
        return out;
    }
}
