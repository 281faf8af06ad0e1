/*
 * load decodes the picture on a new thread in two passes: the bounds first, then a power-of-two
 * downsampled decode. It posts the result to the main thread, where the picture is shown and the
 * callback told only if that url is still the latest one asked for. mLoading holds that latest
 * url, so a newer load or a cancel causes older results to be dropped. Local paths go straight to
 * BitmapFactory, while http addresses are fetched once per pass.
 */
package com.alibaba.mobileim.fundamental.widget.feature.load.bigimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.alibaba.mobileim.channel.util.WxLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Decodes a big picture, scaled down to what the screen can show sharply, away from the main
 * thread, and shows it in the image view.
 */
public class IntensifyImageDelegate {

	private static final String TAG = "IntensifyImageDelegate";

	public interface DecodeCallback {
		void onSuccess();

		void onFail();
	}

	private final ImageView mView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * volatile so the check on the main thread sees the latest value written by load or cancel
	 * from any thread.
	 */
	private volatile String mLoading;

	public IntensifyImageDelegate(ImageView view) {
		mView = view;
	}

	/**
	 * @param url a file path or an http(s) address
	 */
	public void load(final String url, final DecodeCallback callback) {
		mLoading = url;
		// The longest side allowed is twice the larger screen side: a 1080 × 1920 screen allows
		// 3840 px.
		final int maxSide = 2 * Math.max(mView.getResources().getDisplayMetrics().widthPixels,
				mView.getResources().getDisplayMetrics().heightPixels);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(url, maxSide);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A result for an older url, or any result after cancel set null, is
						// dropped without calling the callback.
						if (!url.equals(mLoading)) {
							return;
						}
						if (bitmap == null) {
							callback.onFail();
						} else {
							mView.setImageBitmap(bitmap);
							callback.onSuccess();
						}
					}
				});
			}
		}, TAG).start();
	}

	/**
	 * Forgets the picture being decoded, whose result is then dropped.
	 */
	public void cancel() {
		mLoading = null;
	}

	private static Bitmap decode(String url, int maxSide) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the size and decodes no pixels.
			options.inJustDecodeBounds = true;
			decodeStream(url, options);
			// A missing or zero size means the source could not be read as an image.
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			int sample = 1;
			// Example: for an 8000 px side and maxSide 3840, 8000 / 1 and 8000 / 2 = 4000 are both
			// too large, and 8000 / 4 = 2000 fits, so the sample is 4.
			while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return decodeStream(url, options);
		} catch (Exception | OutOfMemoryError e) {
			WxLog.w(TAG, "decode " + url + " failed", e);
			return null;
		}
	}

	private static Bitmap decodeStream(String url, BitmapFactory.Options options) throws Exception {
		// Anything not starting with "http" is read as a file path; both http and https addresses
		// match the prefix.
		if (!url.startsWith("http")) {
			return BitmapFactory.decodeFile(url, options);
		}
		// Each call opens its own connection, so a remote picture is downloaded twice: once for
		// the bounds and once for the pixels.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				// The stream is closed before the connection is disconnected, including when
				// decoding throws.
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
