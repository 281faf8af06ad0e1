/*
 * Stands in for the image loading library's request (glide): reads the source (http(s), content,
 * file or resource uri, or a file path) on a pool thread, decodes it with Android's BitmapFactory
 * or Movie, and hands the result to the listener and target on the main thread.
 */
package com.alibaba.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.alibaba.glide.load.DataSource;
import com.alibaba.glide.load.engine.GlideException;
import com.alibaba.glide.load.resource.gif.GifDrawable;
import com.alibaba.glide.request.Request;
import com.alibaba.glide.request.RequestListener;
import com.alibaba.glide.request.RequestOptions;
import com.alibaba.glide.request.target.Target;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class LoadRequest<R> implements Request, Runnable {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final String model;
    private final int kind;
    private final RequestOptions options;
    private final RequestListener<R> listener;
    private final TransitionOptions transition;
    private final Target<R> target;
    private volatile boolean running;

    LoadRequest(Context context, String model, int kind, RequestOptions options, RequestListener<R> listener,
                TransitionOptions transition, Target<R> target) {
        this.context = context;
        this.model = model;
        this.kind = kind;
        this.options = options;
        this.listener = listener;
        this.transition = transition;
        this.target = target;
    }

    /**
     * Every load reads and decodes the source again, because this stub keeps no memory or disk
     * cache, unlike Glide.
     */
    void begin() {
        running = true;
        target.onLoadStarted(options.getPlaceholder(context));
        if (model == null) {
            fail(new GlideException("Received null model"));
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(this);
    }

    @Override
    public void run() {
        final boolean remote = model.startsWith("http://") || model.startsWith("https://");
        try {
            final Object resource = decode(read(remote));
            MAIN.post(new Runnable() {
                @Override
                @SuppressWarnings("unchecked")
                public void run() {
                    succeed((R) resource, remote ? DataSource.REMOTE : DataSource.LOCAL);
                }
            });
        } catch (final Exception e) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    fail(e instanceof GlideException ? (GlideException) e : new GlideException(String.valueOf(e.getMessage()), e));
                }
            });
        }
    }

    private byte[] read(boolean remote) throws IOException {
        InputStream in;
        HttpURLConnection connection = null;
        if (remote) {
            connection = (HttpURLConnection) new URL(model).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setInstanceFollowRedirects(true);
            if (connection.getResponseCode() / 100 != 2) {
                connection.disconnect();
                throw new GlideException("Http request failed with status code: " + connection.getResponseCode());
            }
            in = connection.getInputStream();
        } else if (model.contains("://")) {
            in = context.getContentResolver().openInputStream(Uri.parse(model));
            if (in == null) {
                throw new GlideException("Unable to open " + model);
            }
        } else {
            in = new FileInputStream(model);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private Object decode(byte[] data) throws GlideException {
        boolean gif = data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F';
        if (kind == RequestBuilder.GIF || (kind == RequestBuilder.DRAWABLE && gif)) {
            Movie movie = gif ? Movie.decodeByteArray(data, 0, data.length) : null;
            if (movie == null) {
                throw new GlideException("Failed to decode gif " + model);
            }
            return new GifDrawable(movie);
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // This stub downsamples by powers of two until the longer side fits within twice the
        // screen's longer side. Glide sizes the image to the target view instead. For example, on
        // a 1080×1920 screen the limit is 3840, so a 4000-pixel-wide image gets a sample size of 2
        // and decodes at 2000 pixels wide.
        int max = 2 * Math.max(dm.widthPixels, dm.heightPixels);
        opts.inSampleSize = 1;
        while (max > 0 && Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > max) {
            opts.inSampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (bitmap == null) {
            throw new GlideException("Failed to decode image " + model);
        }
        return kind == RequestBuilder.BITMAP ? bitmap : new BitmapDrawable(context.getResources(), bitmap);
    }

    private void succeed(R resource, DataSource dataSource) {
        if (!running) {
            return;
        }
        running = false;
        if (listener == null || !listener.onResourceReady(resource, model, target, dataSource, true)) {
            target.onResourceReady(resource, transition);
        }
    }

    private void fail(GlideException e) {
        if (!running) {
            return;
        }
        running = false;
        if (listener == null || !listener.onLoadFailed(e, model, target, true)) {
            // If no error image is set, the view is left empty here, unlike Glide, which falls
            // back to the placeholder.
            target.onLoadFailed(options.getError(context));
        }
    }

    @Override
    public void clear() {
        // This only drops the result, and the pool thread still reads and decodes, unlike Glide,
        // which cancels the job.
        running = false;
        target.onLoadCleared(options.getPlaceholder(context));
        if (target.getRequest() == this) {
            target.setRequest(null);
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
