/*
 * Turns one path into a bitmap off the main thread. An existing local file is decoded directly; an
 * address starting with "http" is fetched with 15-second timeouts and decoded; anything else gives
 * null. Each failure, including running out of memory, is logged and becomes null, which
 * onPostExecute passes to the listener like any other result.
 */
package com.alibaba.mobileim.ui.setting.avatar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a big head image from a local file or from its address, and hands it to the listener on
 * the main thread (null when it could not be loaded).
 */
public class AsyncLoadBigHeadTask extends AsyncTask<String, Void, Bitmap> {

	private static final String TAG = "AsyncLoadBigHeadTask";
	private static final int TIMEOUT = 15000;

	public interface OnBigHeadLoadFinishedListener {
		void onLoadFinished(Bitmap bitmap);
	}

	private final OnBigHeadLoadFinishedListener mListener;

	public AsyncLoadBigHeadTask(OnBigHeadLoadFinishedListener listener) {
		mListener = listener;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Only the first parameter is used; no parameter or an empty one gives null.
		String path = params.length > 0 ? params[0] : null;
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		try {
			if (new File(path).isFile()) {
				return BitmapFactory.decodeFile(path);
			}
			if (!path.startsWith("http")) {
				return null;
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			try {
				// Any status other than 200 gives null without reading the body.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = connection.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				// The nested finally blocks close the stream and disconnect on every path,
				// including the early null return.
				connection.disconnect();
			}
		} catch (Exception | OutOfMemoryError e) {
			WxLog.w(TAG, "load big head failed: " + path, e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (mListener != null) {
			mListener.onLoadFinished(bitmap);
		}
	}
}
