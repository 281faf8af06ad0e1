/*
 * Background image loader: doInBackground downloads the URL, can round and grey the bitmap, and
 * caches it under that URL; onPostExecute then shows it on the target view. The view is held
 * weakly, so a pending task does not keep a closed screen alive. A null result leaves the view
 * unchanged. download is static and package-visible, so it can be called without a task.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.alibaba.mobileim.model.BaseUser;
import com.alibaba.mobileim.utility.BitmapCache;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一张图片，存入缓存后显示在ImageView上
 */
public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

    /**
     * 圆形
     */
    public static final int STYLE_ROUND = 2;

    private final BitmapCache mCache;

    private final WeakReference<ImageView> mView;

    private final boolean mOnline;

    private final int mStyle;

    /**
     * @param user 图片所属的用户，可为null
     * @param online 不在线时显示灰色
     * @param style 2为圆形
     */
    public ImageLoadTask(BitmapCache cache, ImageView view, BaseUser user, boolean online, int style) {
        mCache = cache;
        mView = new WeakReference<ImageView>(view);
        mOnline = online;
        mStyle = style;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first URL is used, and the cached copy is the processed bitmap, so rounding and
        // greying are stored with it.
        Bitmap bitmap = download(urls[0], mStyle, mOnline);
        if (bitmap != null) {
            mCache.save(urls[0], bitmap);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView view = mView.get();
        // Nothing is shown when the download failed or the view has already been collected.
        if (bitmap != null && view != null) {
            view.setImageBitmap(bitmap);
        }
    }

    static Bitmap download(String url, int style, boolean online) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 15-second connect and read limits bound how long the background thread can wait.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            InputStream in = conn.getInputStream();
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                // The inner finally closes the stream even if decoding throws.
                in.close();
            }
        } catch (IOException e) {
            // Any I/O error, including an HTTP error status, yields null, so nothing is cached or
            // shown.
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // decodeStream returns null for data it cannot decode.
        if (bitmap == null) {
            return null;
        }
        if (style == STYLE_ROUND) {
            // The radius is half the width, e.g. 50 for a 100-pixel-wide image.
            bitmap = BitmapUtils.roundBitmap(bitmap, bitmap.getWidth() / 2f);
        }
        if (!online) {
            // Greying draws the possibly rounded bitmap through a zero-saturation colour matrix
            // onto a new ARGB_8888 bitmap of the same size.
            Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            new Canvas(gray).drawBitmap(bitmap, 0, 0, paint);
            bitmap = gray;
        }
        return bitmap;
    }
}
