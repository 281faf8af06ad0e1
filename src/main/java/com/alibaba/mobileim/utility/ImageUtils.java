/*
 * Static bitmap helpers, each of which takes its inputs and returns a new bitmap or value; several
 * of them return the input unchanged, or null, on a null bitmap or a non-positive size rather than
 * throwing. The shape helpers draw through a Canvas with a Paint: getCircleBitmap uses
 * centerSquare to pick the source region, and getAndCacheChattingBitmap builds on getRoundBitmap
 * before storing the result in the given cache. The only shared state is the cached GL texture
 * limit, which is guarded by the class lock. getImageSDPath and getImageFromSD work as a pair, so
 * a URL and its downloaded copy resolve to the same file.
 */
package com.alibaba.mobileim.utility;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.channel.util.WXUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers for heads and chat images: round and circle crops, scaling, grey heads, EXIF
 * orientation, and the local copies of downloaded images.
 */
public class ImageUtils {

    /**
     * Holds -1 until the limit has been read; getGLMaxTextureSize then stores the result, or 0 if
     * it could not be read, so the EGL probe runs at most once per process.
     */
    private static int sGLMaxTextureSize = -1;

    public static Bitmap getCircleBitmap(Bitmap bitmap, int radius) {
        return getCircleBitmap(bitmap, radius, 0);
    }

    /**
     * The bitmap scaled into a circle of the given radius, inside a transparent border of padding
     * pixels.
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap, int radius, int padding) {
        if (bitmap == null || radius <= 0) {
            return bitmap;
        }
        // Example: radius 40 and padding 4 give an 88-pixel square, a circle of radius 40 centred
        // at 44, and a target rectangle from 4 to 84 for the image.
        int size = radius * 2 + padding * 2;
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, radius, paint);
        // SRC_IN keeps the bitmap only where the circle was drawn, so everything outside the
        // circle stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // centerSquare crops the source to its central square, so a non-square picture is not
        // stretched into the circle.
        canvas.drawBitmap(bitmap, centerSquare(bitmap), new Rect(padding, padding, size - padding, size - padding), paint);
        return output;
    }

    public static Bitmap getCircleBitmap(Context context, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap == null) {
            return null;
        }
        // The radius is half the shorter side, so the result is as wide as the shorter side of the
        // resource; a resource that does not decode gives null.
        return getCircleBitmap(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2);
    }

    public static Bitmap getRoundBitmap(Bitmap bitmap, int size) {
        // The default corner radius is a tenth of the size, e.g. 120 gives 12.
        return getRoundBitmap(bitmap, size, size / 10);
    }

    public static Bitmap getRoundBitmap(Bitmap bitmap, int size, int roundPixels) {
        return getRoundBitmap(bitmap, size, size, roundPixels);
    }

    /**
     * The bitmap scaled to width x height with corners of the given radius.
     */
    public static Bitmap getRoundBitmap(Bitmap bitmap, int width, int height, float roundPixels) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The source is stretched to exactly width x height, so its aspect can change; the CLAMP
        // shader then paints it only inside the rounded rectangle.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), roundPixels, roundPixels, paint);
        return output;
    }

    /**
     * The centre of the bitmap cut to the aspect of width x height and scaled to that size.
     */
    public static Bitmap getCropBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        // max picks the scale that covers the target in both directions, and the crop size is the
        // target size in source pixels. Example: 400x200 into 100x100 gives a scale of max(0.25,
        // 0.5) = 0.5 and a 200x200 crop at x = 100, y = 0, which is then scaled down to 100x100.
        float scale = Math.max(width / (float) bw, height / (float) bh);
        int cw = Math.round(width / scale);
        int ch = Math.round(height / scale);
        int x = Math.max(0, (bw - cw) / 2);
        int y = Math.max(0, (bh - ch) / 2);
        // Math.min and Math.max keep the rounded crop inside the source, which createBitmap
        // requires.
        Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, Math.min(cw, bw), Math.min(ch, bh));
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }

    /**
     * The bitmap scaled down, keeping its aspect, to fit inside width x height; a smaller one is
     * returned as it is.
     */
    public static Bitmap getSmallBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // min picks the scale that fits both sides, e.g. 800x600 into 400x400 gives min(0.5,
        // 0.667) = 0.5 and a 400x300 result.
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        // Each side is kept at 1 pixel or more, because createScaledBitmap rejects a zero size.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public static Bitmap toGrayscale(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(gray);
        Paint paint = new Paint();
        ColorMatrix matrix = new ColorMatrix();
        // A saturation of 0 removes all colour, leaving alpha as it was.
        matrix.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return gray;
    }

    public static Bitmap getDefaultHeadBitmap(Context context) {
        return IMBitmapCache.getInstance(IMBitmapCache.HEAD_CACHE).getDefaultHead(true);
    }

    /**
     * Where a downloaded image is kept: the image folder and the file name made from the URL.
     */
    public static String getImageSDPath(String url) {
        return Constants.imageRootPath + File.separator + WXUtil.getMD5FileName(url);
    }

    /**
     * Decodes a local file; a URL is looked up under its download path.
     */
    public static Bitmap getImageFromSD(String pathOrUrl) {
        if (TextUtils.isEmpty(pathOrUrl)) {
            return null;
        }
        // The argument is first tried as a file path; only if no such file exists is it treated as
        // a URL and mapped to its download path.
        File file = new File(pathOrUrl);
        if (!file.isFile()) {
            file = new File(getImageSDPath(pathOrUrl));
        }
        if (!file.isFile()) {
            return null;
        }
        try {
            // decodeFile returns null for a file it cannot decode; a bitmap too large for memory
            // is caught and also gives null.
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Rotation in degrees: from the file's EXIF data, or else from the media store row of uri.
     */
    public static int getOrientation(String path, Context context, Uri uri) {
        // A non-empty path decides the result on its own: its EXIF tag is used, and a read failure
        // gives 0 without trying uri.
        if (!TextUtils.isEmpty(path)) {
            try {
                int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                // Only the three plain rotations are mapped; flipped and transposed EXIF values
                // count as 0.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        return 0;
                }
            } catch (IOException e) {
                return 0;
            }
        }
        if (context != null && uri != null) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // The media store value is returned as stored, already in degrees.
                    return cursor.getInt(0);
                }
            } catch (RuntimeException e) {
                return 0;
            } finally {
                // The cursor is closed on every path, including the early return and an exception.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return 0;
    }

    /**
     * Lets go of the images shown by the ImageViews under root.
     */
    public static void recycleImageView(ViewGroup root) {
        if (root == null) {
            return;
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // Clearing the drawable drops the view's reference to its image; nested groups are
            // walked recursively, so the whole subtree is covered.
            if (child instanceof ImageView) {
                ((ImageView) child).setImageDrawable(null);
            } else if (child instanceof ViewGroup) {
                recycleImageView((ViewGroup) child);
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG into folder and adds it to the gallery.
     */
    public static boolean saveImageToAlbum(Context context, String folder, String fileName, Bitmap bitmap) {
        if (bitmap == null || TextUtils.isEmpty(folder) || TextUtils.isEmpty(fileName)) {
            return false;
        }
        File dir = new File(folder);
        // A folder that is missing and cannot be created makes the save fail before any file is
        // opened.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File file = new File(dir, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // 100 is the highest JPEG quality; a failed compress returns false, and the finally
            // block still closes the stream.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return false;
            }
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // written already
                }
            }
        }
        // Registering the file with the media store makes it visible in the gallery; if the insert
        // throws, a media-scan broadcast is sent instead. In both cases the method reports success
        // once the file has been written.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        return true;
    }

    public static Bitmap convertViewToBitmap(View view) {
        // A view that has not been laid out has zero size; measuring with UNSPECIFIED gives its
        // natural size, and laying it out at the origin applies that size before drawing.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // A view that is still empty after measuring gives null, since a zero-size bitmap cannot
        // be created.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The extension of a URL, without the dot ("" when it has none); for a local file, the image
     * type read from its first bytes (gif, png, jpg, webp, bmp), else the name's extension; throws
     * when the file can't be read.
     */
    public static String getFileSuffix(String path) throws IOException {
        // This also matches https; only the last path segment is used, so a query string does not
        // affect the result.
        if (path.startsWith("http")) {
            String name = Uri.parse(path).getLastPathSegment();
            int dot = name == null ? -1 : name.lastIndexOf('.');
            return dot < 0 ? "" : name.substring(dot + 1);
        }
        // Twelve bytes cover the longest signature checked below, the WEBP tag at offsets 8 to 11.
        byte[] head = new byte[12];
        int n;
        FileInputStream in = new FileInputStream(path);
        try {
            // read may return fewer bytes, or -1 for an empty file, so each check below first
            // tests n.
            n = in.read(head);
        } finally {
            in.close();
        }
        if (n >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return "gif";
        }
        // Java bytes are signed, so values above 0x7F are compared after masking with 0xFF.
        if (n >= 4 && (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "png";
        }
        if (n >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8) {
            return "jpg";
        }
        if (n >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return "webp";
        }
        if (n >= 2 && head[0] == 'B' && head[1] == 'M') {
            return "bmp";
        }
        // The name's extension is used only when the last dot comes after the last slash:
        // "/x/y.jpeg" gives "jpeg" and "/a.b/c" gives "".
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        return dot > slash ? path.substring(dot + 1) : "";
    }

    /**
     * The largest texture the GPU takes, read once through a small EGL context; 0 when unknown.
     */
    public static synchronized int getGLMaxTextureSize() {
        if (sGLMaxTextureSize >= 0) {
            return sGLMaxTextureSize;
        }
        // The value is set to 0 before probing, so an early return or an exception leaves 0 cached
        // and the probe is not repeated.
        sGLMaxTextureSize = 0;
        try {
            EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
                return sGLMaxTextureSize;
            }
            // This asks for an ES 2 capable config with a pbuffer surface, since no window is
            // needed to query a limit.
            int[] attribs = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_SURFACE_TYPE,
                    EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) && count[0] > 0) {
                EGLContext ctx = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                        new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
                EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                        new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
                // glGetIntegerv needs a current context, which is why a 1x1 pbuffer and a context
                // are made first.
                if (EGL14.eglMakeCurrent(display, surface, surface, ctx)) {
                    int[] size = new int[1];
                    GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0);
                    sGLMaxTextureSize = size[0];
                }
                // The context is released before the surface and context are destroyed, and the
                // display is terminated after them.
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(display, surface);
                EGL14.eglDestroyContext(display, ctx);
            }
            EGL14.eglTerminate(display);
        } catch (RuntimeException e) {
            sGLMaxTextureSize = 0;
        }
        return sGLMaxTextureSize;
    }

    /**
     * A bitmap of the given size with the text repeated across it, slanted and faint, to mark
     * screenshots of the page.
     */
    public static Bitmap genWaterMark(int width, int height, String text, Context context) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // An alpha of 40 out of 255 makes the black text faint.
        paint.setColor(Color.argb(40, 0, 0, 0));
        // 14 scaled by scaledDensity is 14sp, so the mark follows the user's font size setting.
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        float textWidth = paint.measureText(text);
        // Rows are five text heights apart, and each copy in a row is followed by a gap of the
        // same length.
        float step = paint.getTextSize() * 5;
        // Rotating the canvas by -20 degrees about the centre slants the text; the loops run from
        // minus one size up to twice the size, so the rotated grid still covers the corners, e.g.
        // width 1080 gives x from -1080 up to just below 2160.
        canvas.rotate(-20, width / 2f, height / 2f);
        for (float y = -height; y < height * 2; y += step) {
            for (float x = -width; x < width * 2; x += textWidth + step) {
                canvas.drawText(text, x, y, paint);
            }
        }
        return bitmap;
    }

    /**
     * A chat picture as shown: with round corners when asked, cached under the key of its side
     * (key + "r" for own messages, key + "l" for others') or under the plain key when unchanged.
     */
    public static Bitmap getAndCacheChattingBitmap(String cacheKey, Bitmap bitmap, boolean needRound, float roundPixels,
                                                   BaseAdvice advice, IMImageCache cache, boolean self) {
        if (bitmap == null) {
            return null;
        }
        // Rounding keeps the picture's own size; the cache key tells the rounded versions apart by
        // side, e.g. key "a" is stored as "ar" for own messages and "al" for others'.
        Bitmap result = needRound ? getRoundBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), roundPixels) : bitmap;
        // Without a cache or a key, the result is returned without being stored.
        if (cache != null && cacheKey != null) {
            cache.putBitmap(needRound ? cacheKey + (self ? "r" : "l") : cacheKey, result);
        }
        return result;
    }

    private static Rect centerSquare(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int side = Math.min(w, h);
        // Example: 300x200 gives a side of 200 and the rectangle (50, 0, 250, 200).
        return new Rect((w - side) / 2, (h - side) / 2, (w - side) / 2 + side, (h - side) / 2 + side);
    }

    /**
     * A blurred copy of bitmap (stack blur of the given radius, at least 1); null when bitmap is
     * null or no memory is left. bitmap itself is not changed.
     */
    public static Bitmap fastBlur(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap out;
        try {
            // Working on a mutable ARGB_8888 copy leaves the input as it was; if copy returns null
            // or memory runs out, the method returns null.
            out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (OutOfMemoryError e) {
            return null;
        }
        if (out == null) {
            return null;
        }
        // A radius below 1 returns the copy without blurring it.
        if (radius < 1) {
            return out;
        }
        int w = out.getWidth();
        int h = out.getHeight();
        // pix and the r, g and b planes each hold w*h ints, so 1000x1000 needs 4 x 1,000,000 x 4
        // bytes = 16 MB on top of the copy.
        int[] pix = new int[w * h];
        out.getPixels(pix, 0, w, 0, 0, w, h);
        int wm = w - 1;
        int hm = h - 1;
        int wh = w * h;
        // div is the window length: radius pixels on each side plus the centre.
        int div = radius + radius + 1;
        int[] r = new int[wh];
        int[] g = new int[wh];
        int[] b = new int[wh];
        int rsum, gsum, bsum, x, y, i, p, yp, yi, yw;
        int[] vmin = new int[Math.max(w, h)];
        // divsum = (radius + 1)^2 equals the sum of the triangle weights, so dv[sum] is the
        // weighted average. Example: radius 2 gives weights 1, 2, 3, 2, 1, which sum to 9, and
        // dv[i] = i / 9; the largest sum, 255 x 9, stays inside the 256 x 9 table.
        int divsum = (div + 1) >> 1;
        divsum *= divsum;
        int[] dv = new int[256 * divsum];
        for (i = 0; i < 256 * divsum; i++) {
            dv[i] = (i / divsum);
        }
        yw = yi = 0;
        // stack is a ring buffer of the div channel values in the current window; rsum is their
        // triangle-weighted sum, routsum is the sum of the left half with the centre, and rinsum
        // is the sum of the right half.
        int[][] stack = new int[div][3];
        int stackpointer, stackstart, rbs;
        int[] sir;
        int r1 = radius + 1;
        int routsum, goutsum, boutsum, rinsum, ginsum, binsum;
        // Horizontal pass: each row is blurred into the r, g and b planes.
        for (y = 0; y < h; y++) {
            rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
            for (i = -radius; i <= radius; i++) {
                // Indices outside the row are clamped, so the edge pixels are repeated to fill the
                // window.
                p = pix[yi + Math.min(wm, Math.max(i, 0))];
                sir = stack[i + radius];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);
                // The weight r1 - |i| is highest at the centre and 1 at the two ends of the
                // window.
                rbs = r1 - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }
            stackpointer = radius;
            for (x = 0; x < w; x++) {
                // Each step writes the current average and then slides the window one pixel right:
                // subtracting the left-half sum lowers every weight on that side, the oldest entry
                // leaves, the pixel at x + radius + 1 enters, and the centre entry moves from the
                // right half to the left.
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                stackstart = stackpointer - radius + div;
                sir = stack[stackstart % div];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                // The clamped index of the incoming pixel depends only on x, so it is computed in
                // the first row and reused for every later row.
                if (y == 0) {
                    vmin[x] = Math.min(x + radius + 1, wm);
                }
                p = pix[yw + vmin[x]];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                stackpointer = (stackpointer + 1) % div;
                sir = stack[(stackpointer) % div];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                yi++;
            }
            yw += w;
        }
        // Vertical pass: each column of the planes is blurred the same way and written back into
        // pix.
        for (x = 0; x < w; x++) {
            rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
            yp = -radius * w;
            for (i = -radius; i <= radius; i++) {
                yi = Math.max(0, yp) + x;
                sir = stack[i + radius];
                sir[0] = r[yi];
                sir[1] = g[yi];
                sir[2] = b[yi];
                rbs = r1 - Math.abs(i);
                rsum += r[yi] * rbs;
                gsum += g[yi] * rbs;
                bsum += b[yi] * rbs;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
                // yp stops advancing at the last row, so window slots past the bottom repeat that
                // row.
                if (i < hm) {
                    yp += w;
                }
            }
            yi = x;
            stackpointer = radius;
            for (y = 0; y < h; y++) {
                // The original alpha is kept; only red, green and blue are replaced by the
                // averages.
                pix[yi] = (0xff000000 & pix[yi]) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                stackstart = stackpointer - radius + div;
                sir = stack[stackstart % div];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                if (x == 0) {
                    // This is stored as a row offset (row times w), so p below is a direct index;
                    // it is computed for the first column and reused for the rest.
                    vmin[y] = Math.min(y + r1, hm) * w;
                }
                p = x + vmin[y];
                sir[0] = r[p];
                sir[1] = g[p];
                sir[2] = b[p];
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                yi += w;
            }
        }
        // The blurred pixels are written back into the copy, which is returned.
        out.setPixels(pix, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * A gray copy of bitmap under a translucent black layer, as a background behind light text;
     * null when bitmap is null or no memory is left.
     */
    public static Bitmap toGrayWithBackground(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap out;
        try {
            // Creating the output can run out of memory for large images; that case gives null
            // instead of an error.
            out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return null;
        }
        Canvas canvas = new Canvas(out);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // 0x66000000 is black at alpha 0x66 (102 of 255), which darkens the grey image evenly.
        canvas.drawColor(0x66000000);
        return out;
    }
}
