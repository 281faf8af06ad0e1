/*
 * Loads the picture at the intent's data, scaled down so its longer side is at most 2048 pixels,
 * and turned upright by its EXIF orientation when asked; CropView then shows it. CropView keeps
 * the frame in view coordinates, and getCropRect maps it to bitmap pixels. save reads that rect
 * and the output extras on the main thread, then draws and writes the result on a new thread. It
 * returns to the main thread to set the result and finish. mSaving is shared by both classes: once
 * set, it stops further saves and all touches on the frame.
 */
package com.alibaba.mobileim.ui.setting.avatar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.config.StorageConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the picture of the intent's data: the user moves and sizes a frame of the ratio
 * aspectX:aspectY over it; the part in the frame, scaled to outputX by outputY, is written to the
 * file "path" under the app's file folder and, with return-data, handed back as "data".
 */
public class CropImage extends Activity {

	private static final String TAG = "CropImage";
	/**
	 * Largest side, in pixels, of the decoded picture; load doubles the sample size until the
	 * picture fits.
	 */
	private static final int MAX_SIDE = 2048;
	/**
	 * Largest output side for which the bitmap itself is put into the result intent.
	 */
	private static final int MAX_RETURN_SIDE = 256;

	/** Set while the crop is being saved; the picture then takes no touches. */
	public boolean mSaving;

	private Bitmap mBitmap;
	private CropView mCropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		// A missing data URI and a failed load both end in the toast and the cancelled result
		// below.
		mBitmap = uri == null ? null : load(uri, getIntent().getBooleanExtra("needRotate", false));
		if (mBitmap == null) {
			Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int aspectX = getIntent().getIntExtra("aspectX", 0);
		int aspectY = getIntent().getIntExtra("aspectY", 0);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		// The ratio is 0, meaning free, unless both aspect extras are positive; e.g. aspectX 3 and
		// aspectY 2 give 1.5.
		mCropView = new CropView(this, mBitmap, aspectX > 0 && aspectY > 0 ? (float) aspectX / aspectY : 0);
		// Height 0 with weight 1 gives the crop view all the height the button row leaves.
		root.addView(mCropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout buttons = new LinearLayout(this);
		buttons.setGravity(Gravity.CENTER);
		Button cancel = new Button(this);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button save = new Button(this);
		save.setText("保存");
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		buttons.addView(save, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	private Bitmap load(Uri uri, boolean rotate) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The first pass only reads the size, filling outWidth and outHeight without
			// allocating pixels.
			decode(uri, options);
			int sample = 1;
			// Uses powers of two with integer division. A 5000 by 3000 picture gives 5000, then
			// 2500, then 1250, so the sample is 4. If the size could not be read, outWidth and
			// outHeight are -1 and the sample stays 1.
			while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			Bitmap bitmap = decode(uri, options);
			// Only file URIs are rotated, because ExifInterface here reads from the URI's path.
			if (bitmap != null && rotate && "file".equals(uri.getScheme())) {
				int orientation = new ExifInterface(uri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
				int degree = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
						: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
						: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
				if (degree != 0) {
					Matrix matrix = new Matrix();
					matrix.postRotate(degree);
					Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					// createBitmap may hand back the same bitmap. The old one is recycled only
					// when a new one was made, so the bitmap returned is never a recycled one.
					if (rotated != bitmap) {
						bitmap.recycle();
					}
					bitmap = rotated;
				}
			}
			return bitmap;
		} catch (Exception | OutOfMemoryError e) {
			WxLog.w(TAG, "load " + uri + " failed", e);
			return null;
		}
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options options) throws Exception {
		// Each call opens a fresh stream, since the bounds pass has already consumed the first
		// one.
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	private void save() {
		// Ignores a second tap while the first save runs. The flag is not cleared afterwards, as
		// every save path ends in finish.
		if (mSaving) {
			return;
		}
		mSaving = true;
		// Read on the main thread before the worker starts, so the frame cannot change under it.
		final Rect crop = mCropView.getCropRect();
		// Without outputX or outputY, the output keeps the crop's own size in bitmap pixels.
		final int outputX = getIntent().getIntExtra("outputX", crop.width());
		final int outputY = getIntent().getIntExtra("outputY", crop.height());
		final String path = getIntent().getStringExtra("path");
		final String format = getIntent().getStringExtra("outputFormat");
		final boolean returnData = getIntent().getBooleanExtra("return-data", false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap result = null;
				boolean saved = false;
				try {
					// A zero-sized crop or output makes createBitmap throw. This is caught below,
					// and the result is then cancelled.
					result = Bitmap.createBitmap(outputX, outputY, Bitmap.Config.ARGB_8888);
					// Scales the crop rect of the source into the whole output, with bitmap
					// filtering for smoother scaling.
					new Canvas(result).drawBitmap(mBitmap, crop, new Rect(0, 0, outputX, outputY), new Paint(Paint.FILTER_BITMAP_FLAG));
					// An empty path skips writing and counts as saved. Otherwise the file is
					// written under the app's file folder at that relative path.
					saved = TextUtils.isEmpty(path) || write(result, new File(StorageConstant.getFilePath(), path), format);
				} catch (Exception | OutOfMemoryError e) {
					WxLog.w(TAG, "crop failed", e);
				}
				final Bitmap bitmap = result;
				final boolean ok = saved && bitmap != null;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent data = new Intent();
						// The bitmap goes into the result only on success, when return-data was
						// asked for and neither side exceeds 256 pixels. Otherwise the result
						// carries no data extra.
						if (ok && returnData && Math.max(outputX, outputY) <= MAX_RETURN_SIDE) {
							data.putExtra("data", bitmap);
						}
						setResult(ok ? RESULT_OK : RESULT_CANCELED, data);
						finish();
					}
				});
			}
		}, TAG).start();
	}

	private static boolean write(Bitmap bitmap, File file, String format) throws Exception {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// Only the exact string "PNG" picks PNG; any other or missing format gives JPEG. The
		// quality of 90 below matters for JPEG only.
		Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG.toString().equals(format)
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		OutputStream out = new FileOutputStream(file);
		try {
			// The compress result is returned, so a failed encode reports false and the crop is
			// cancelled.
			return bitmap.compress(compressFormat, 90, out);
		} finally {
			out.close();
		}
	}

	/**
	 * Shows the picture fitted into the view, with the crop frame over it: dragging inside the
	 * frame moves it, dragging near its lower right corner sizes it.
	 */
	private class CropView extends View {

		private final Bitmap mImage;
		private final float mAspect;
		private final RectF mImageRect = new RectF();
		private final RectF mFrame = new RectF();
		private final Paint mShade = new Paint();
		private final Paint mBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * Touch distance around the lower right corner, 32 dp in pixels. Twice this value is also
		 * the smallest frame side when resizing.
		 */
		private final float mHandle;
		private boolean mResizing;
		private float mLastX;
		private float mLastY;

		CropView(Context context, Bitmap image, float aspect) {
			super(context);
			mImage = image;
			mAspect = aspect;
			mShade.setColor(0x99000000);
			mBorder.setStyle(Paint.Style.STROKE);
			mBorder.setColor(Color.WHITE);
			mBorder.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
			mHandle = 32 * context.getResources().getDisplayMetrics().density;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// Fits the whole picture into the view and centres it. E.g. a 1000 by 500 picture in a
			// 400 by 400 view gets scale 0.4 and a 400 by 200 image rect from y 100 to 300.
			float scale = Math.min((float) w / mImage.getWidth(), (float) h / mImage.getHeight());
			float iw = mImage.getWidth() * scale;
			float ih = mImage.getHeight() * scale;
			mImageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
			float fw = iw * 0.8f;
			// The frame starts at 80 percent of the shown width, and with a ratio its height
			// follows from it. If that is too tall, the height is cut to 80 percent of the shown
			// height and the width recomputed. E.g. 400 by 200 shown with ratio 1 gives 320 tall,
			// cut to 160, which makes a 160 square.
			float fh = mAspect > 0 ? fw / mAspect : ih * 0.8f;
			if (fh > ih * 0.8f) {
				fh = ih * 0.8f;
				fw = mAspect > 0 ? fh * mAspect : fw;
			}
			mFrame.set(mImageRect.centerX() - fw / 2, mImageRect.centerY() - fh / 2, mImageRect.centerX() + fw / 2,
					mImageRect.centerY() + fh / 2);
		}

		Rect getCropRect() {
			// One factor maps view coordinates to bitmap pixels on both axes, as the fit keeps the
			// picture's aspect. E.g. a 1000-pixel-wide picture shown 400 wide gives 2.5, so a
			// frame edge 40 past the image rect's left becomes pixel 100.
			float scale = mImage.getWidth() / mImageRect.width();
			Rect rect = new Rect(Math.round((mFrame.left - mImageRect.left) * scale), Math.round((mFrame.top - mImageRect.top) * scale),
					Math.round((mFrame.right - mImageRect.left) * scale), Math.round((mFrame.bottom - mImageRect.top) * scale));
			// Clips the rounded rect to the bitmap's bounds.
			rect.intersect(0, 0, mImage.getWidth(), mImage.getHeight());
			return rect;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(mImage, null, mImageRect, null);
			// Four shade bands above, below, left of and right of the frame leave only the frame
			// area unshaded.
			canvas.drawRect(0, 0, getWidth(), mFrame.top, mShade);
			canvas.drawRect(0, mFrame.bottom, getWidth(), getHeight(), mShade);
			canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mShade);
			canvas.drawRect(mFrame.right, mFrame.top, getWidth(), mFrame.bottom, mShade);
			canvas.drawRect(mFrame, mBorder);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// While saving, touches are refused, so the frame stays as save read it.
			if (mSaving) {
				return false;
			}
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					mLastX = event.getX();
					mLastY = event.getY();
					// A press within mHandle of the lower right corner on both axes starts a
					// resize; any other press moves the frame.
					mResizing = Math.abs(mLastX - mFrame.right) < mHandle && Math.abs(mLastY - mFrame.bottom) < mHandle;
					return true;
				case MotionEvent.ACTION_MOVE:
					// Deltas are taken from the previous event, not from the first press, so each
					// move applies only the latest step.
					float dx = event.getX() - mLastX;
					float dy = event.getY() - mLastY;
					mLastX = event.getX();
					mLastY = event.getY();
					if (mResizing) {
						resize(dx, dy);
					} else {
						move(dx, dy);
					}
					invalidate();
					return true;
			}
			return super.onTouchEvent(event);
		}

		private void move(float dx, float dy) {
			// Clamps the step so no edge crosses the image rect; e.g. with 10 px of room on the
			// left, a step of -30 becomes -10.
			dx = Math.max(mImageRect.left - mFrame.left, Math.min(mImageRect.right - mFrame.right, dx));
			dy = Math.max(mImageRect.top - mFrame.top, Math.min(mImageRect.bottom - mFrame.bottom, dy));
			mFrame.offset(dx, dy);
		}

		private void resize(float dx, float dy) {
			// The width stays between twice mHandle and the room left to the image's right edge.
			float width = Math.max(mHandle * 2, Math.min(mImageRect.right - mFrame.left, mFrame.width() + dx));
			float height = mAspect > 0 ? width / mAspect : Math.max(mHandle * 2, Math.min(mImageRect.bottom - mFrame.top, mFrame.height() + dy));
			// A height that runs past the image's bottom is cut there. With a ratio, the width is
			// recomputed from the new height, so the ratio holds.
			if (mFrame.top + height > mImageRect.bottom) {
				height = mImageRect.bottom - mFrame.top;
				if (mAspect > 0) {
					width = height * mAspect;
				}
			}
			mFrame.right = mFrame.left + width;
			mFrame.bottom = mFrame.top + height;
		}
	}
}
