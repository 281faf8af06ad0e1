/*
 * Opens the camera or the album for a page. The page's WVCallBackContext is kept in pending until
 * the activity passes the result to callback. Only one call is held at a time, so a second
 * takePhoto replaces the first context. callback clears pending before answering, so a later
 * result without a new call does nothing.
 */
package android.taobao.windvane.jsbridge.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Base64;
import android.provider.MediaStore;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WindVaneInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

/**
 * Lets a page take a photo ({"mode":"camera"}, request 4001) or pick one from the album
 * ({"mode":"album"}, request 4002); the screen hands the result to callback, and the page gets
 * {"url":"(picture's uri)"}.
 */
public class WVCamera extends WVApiPlugin {

	public static final int REQUEST_CAMERA = 4001;
	public static final int REQUEST_ALBUM = 4002;

	private final Activity activity;
	private WVCallBackContext pending;

	public WVCamera(Activity activity) {
		super(WVApiManager.SecurityLevel.MEDIUM);
		this.activity = activity;
	}

	@WindVaneInterface
	public void takePhoto(WVCallBackContext context, String params) {
		boolean album = false;
		try {
			// Params that are not JSON, or have any mode other than "album", open the camera.
			album = "album".equals(new JSONObject(params).optString("mode"));
		} catch (JSONException e) {
			// no params: the camera
		}
		pending = context;
		if (album) {
			activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
		} else {
			activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
		}
	}

	public void callback(int requestCode, int resultCode, Intent data) {
		WVCallBackContext context = pending;
		pending = null;
		if (context == null) {
			return;
		}
		// An album pick returns a content URI in getData().
		Uri uri = data == null ? null : data.getData();
		// When a camera result has no URI, the code falls back to the thumbnail bitmap in the
		// "data" extra.
		if (uri == null && data != null && requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
			uri = thumbnailUri(data);
		}
		// A cancelled result, or one with no URI, answers HY_FAILED.
		if (resultCode != Activity.RESULT_OK || uri == null) {
			context.error("{\"ret\":\"HY_FAILED\"}");
			return;
		}
		try {
			context.success(new JSONObject().put("ret", "HY_SUCCESS").put("url", uri.toString()).toString());
		} catch (JSONException e) {
			context.error("{\"ret\":\"HY_FAILED\"}");
		}
	}

	/**
	 * Returns null when the extra is not a Bitmap. Otherwise it encodes the bitmap as a PNG data:
	 * URI. The quality 100 does not matter for lossless PNG, and NO_WRAP keeps the base64 on one
	 * line.
	 */
	private static Uri thumbnailUri(Intent data) {
		Parcelable extra = data.getParcelableExtra("data");
		if (!(extra instanceof Bitmap)) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		((Bitmap) extra).compress(Bitmap.CompressFormat.PNG, 100, out);
		return Uri.parse("data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
	}
}
