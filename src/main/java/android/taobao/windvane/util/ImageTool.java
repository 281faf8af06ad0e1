/*
 * Stores a web image in the device's media store from a pool thread and reports the outcome to a
 * Handler. It prefers bytes already in the web cache over a new download. readAll drains a cached
 * file stream into memory for that write.
 */
package android.taobao.windvane.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.taobao.windvane.cache.CacheManager;
import android.taobao.windvane.cache.WrapFileInfo;
import android.taobao.windvane.connect.ConnResult;
import android.taobao.windvane.connect.HttpConnector;
import android.taobao.windvane.webview.HybridWebView;

import com.alibaba.mobileim.xblink.thread.WVThreadPool;
import com.alibaba.mobileim.xblink.util.TaoLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageTool {

	/**
	 * Saves the image at url (from the web cache, else downloaded) to the phone's pictures in the
	 * background, then tells handler NOTIFY_SAVE_IMAGE_SUCCESS or NOTIFY_SAVE_IMAGE_FAIL.
	 */
	public static void saveImageToDCIM(final Context context, final String url, final Handler handler) {
		WVThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Stays false unless the bytes were fully written, so missing data, a null insert
				// or any thrown exception all report failure.
				boolean saved = false;
				try {
					byte[] data = null;
					WrapFileInfo cached = CacheManager.getInstance().getWrapFileInfo(url, null);
					if (cached != null) {
						data = readAll(cached.getFileStream());
					} else {
						ConnResult result = new HttpConnector().syncConnect(url);
						if (result.isSuccess()) {
							data = result.getByteData();
						}
					}
					if (data != null) {
						ContentValues values = new ContentValues();
						// The file is named by the current time in milliseconds with a .jpg
						// suffix, whatever its real type.
						values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
						// An image extension picks its own type, such as image/png for .png;
						// anything else is labeled image/jpeg.
						values.put(MediaStore.Images.Media.MIME_TYPE, WVUrlUtil.isImg(url) ? WVUrlUtil.getMimeType(url) : "image/jpeg");
						Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						if (uri != null) {
							OutputStream out = context.getContentResolver().openOutputStream(uri);
							try {
								out.write(data);
								saved = true;
							} finally {
								// Closing in finally releases the media store stream even when the
								// write throws.
								out.close();
							}
						}
					}
				} catch (Exception e) {
					TaoLog.e("ImageTool", "saveImageToDCIM failed: " + e);
				}
				// The message is delivered on the handler's own thread, not on this pool thread.
				if (handler != null) {
					handler.sendEmptyMessage(saved ? HybridWebView.NOTIFY_SAVE_IMAGE_SUCCESS : HybridWebView.NOTIFY_SAVE_IMAGE_FAIL);
				}
			}
		});
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Copies in 4 KB chunks until read reports the end; the finally closes the source
			// stream either way.
			while ((n = in.read(buffer, 0, buffer.length)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
