/*
 * Previews one picture, chosen either as an album content Uri or as a photo file path, and
 * prepares an original copy and a smaller compressed copy of it under the image directory so the
 * caller can receive their paths, sizes, type and byte length. onCreate reads the intent, wires
 * the views and starts a background task behind a loading dialog. The task's doInBackground
 * decodes the image or GIF and stores the result fields through createImageMessage. Its
 * onPostExecute then shows either a zoomable still image or the animated GIF view and closes the
 * dialog. The result-recording blocks and the confirm and back clicks all lock on the activity, so
 * a result intent is never built while those fields are half written. onDestroy frees the bitmaps,
 * the GIF frames, the helper thread and the dialog.
 */
package com.alibaba.mobileim.ui.imageviewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.helper.ImageMsgPacker;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.graphic.GifDecoder;
import com.alibaba.mobileim.fundamental.graphic.GifFrame;
import com.alibaba.mobileim.fundamental.widget.GifView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.android.volley.Cache;
import com.alibaba.mobileim.questions.questionask.QuestionAskFragment;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.DiskBasedCache;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.ThumbnailUtils;
import com.alibaba.wxlib.config.StorageConstant;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

/**
 * 显示图片详细内容页
 * 
 * 
 */
public class ImageViewerActivity extends Activity {
	private static final String TAG = "ImageView";
	/**
	 * Screen width; showPhotoSyn and the album task use it as the bound for the displayed
	 * original.
	 */
	private int widthpixels = 0;
	/**
	 * Screen height less 32 dp, set in onCreate and used as the other bound for the displayed
	 * original.
	 */
	private int heightpixels = 0;
	/**
	 * Displayed still bitmap, set on the background thread; onPostExecute shows the still layout
	 * when it is non-null and the GIF layout when it is null.
	 */
	private Bitmap origin;
	/** 是否需要回收origin */
	private boolean needRecycle;

	private ZoomControls zoomControls;
	private ProgressDialog dialog;
	public static final String ACTION_SHOW_ALBUM = "action_show_album";
	public static final String ACTION_SHOW_PHOTO = "action_show_photo";

	public static final String EXTRA_CVSID = "cvsId";
	public static final String EXTRA_DATA = "data";

	private String oriImageUrl;
	private String compImageUrl;
	private String imageType;
	/**
	 * Holds only width and height, as (0, 0, width, height); the GIF full-decode path stores -1
	 * for both when no frame decoded.
	 */
	private Rect oriImageSize;
	private Rect compImageSize;
	/**
	 * Byte length of the original file, left unchanged when that file is missing; starts at 0.
	 */
	private int fileSize;
	private View movieLayout, imageLayout;
	private ImageView imageView;
	private GifView gifView;
	/**
	 * Decoded GIF frames for the animated view; onDestroy recycles each frame's bitmap.
	 */
	private List<GifFrame> gifFrames;
	private ImageMsgPacker mImageService;
	public static final String EXTRA_IMAGE_ORI = "image_ori";
	public static final String EXTRA_IMAGE_ORI_REC = "image_ori_rect";
	public static final String EXTRA_IMAGE_COMP = "image_comp";
	public static final String EXTRA_IMAGE_COMP_REC = "image_comp_rec";
	public static final String EXTRA_IMAGE_SIZE = "image_size";
	public static final String EXTRA_IMAGE_TYPE = "image_type";
	public static final String EXTRA_IS_TRIBE = "isTribe";
	/**原图文件名是否追加.jpg后缀*/
	public static final String EXTRA_ADD_EXTENDS_FILETYPE = "add_extends_filetype";
	/**是否群聊*/
	private boolean mIsTribe;
	private String cvsId;
	private boolean addExtendsFlag;

	/**
	 * Handler on a private looper thread; onDestroy quits that looper.
	 */
	private Handler asynHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageviewer);
		widthpixels = getResources().getDisplayMetrics().widthPixels;
		// Leaves room above the image, e.g. heightPixels 1920 at density 2.0 gives 1920 - 64 =
		// 1856.
		heightpixels = (int) (getResources().getDisplayMetrics().heightPixels - 32 * getResources().getDisplayMetrics().density);
		HandlerThread th = new HandlerThread("asyn");
		th.start();
		asynHandler = new Handler(th.getLooper());
		mImageService = new ImageMsgPacker(this);
		// The directory must exist before the tasks write the original and compressed files into
		// it.
		new File(Constants.imageRootPath).mkdirs();
		Intent intent = getIntent();
		if (null != intent) {
			cvsId = intent.getStringExtra(EXTRA_CVSID);
			mIsTribe = intent.getBooleanExtra(EXTRA_IS_TRIBE, false);
			addExtendsFlag = intent.getBooleanExtra(EXTRA_ADD_EXTENDS_FILETYPE, false);
			String action = intent.getAction();
			// The album action carries a Uri in EXTRA_DATA and the photo action carries a file
			// path; an unknown action or a missing extra leaves the screen empty with no task
			// started.
			if (ACTION_SHOW_ALBUM.equals(action)) {
				initSurround(ACTION_SHOW_ALBUM, "");
				Uri imageUri = (Uri) intent.getParcelableExtra(EXTRA_DATA);
				if (imageUri != null) {
					showAlbum(imageUri);
				}
			} else if (ACTION_SHOW_PHOTO.equals(action)) {
				initSurround(ACTION_SHOW_PHOTO, "");
				String imagePath = intent.getStringExtra(EXTRA_DATA);
				if (!TextUtils.isEmpty(imagePath)) {
					showPhoto(imagePath);
				}
			}
		}
	}

	/**
	 * 记录原图和压缩图的路径、尺寸和类型，供返回结果使用
	 */
	private void createImageMessage(String cvsId, String oriImageUrl, int oriWidth, int oriHeight, String compImageUrl, int compWidth, int comHeight, String type) {
		// Runs on a background thread from both tasks; callers that fill these fields wrap the
		// call in a lock on the activity so confirm reads a consistent set.
		this.oriImageUrl = oriImageUrl;
		this.oriImageSize = new Rect();
		oriImageSize.set(0, 0, oriWidth, oriHeight);

		this.compImageUrl = compImageUrl;
		this.compImageSize = new Rect();
		compImageSize.set(0, 0, compWidth, comHeight);
		this.imageType = type;
		File file = new File(oriImageUrl);
		if (file != null && file.exists()) {
			// The cast narrows the long length to int.
			this.fileSize = (int) file.length();
		}
	}

	/**
	 * Runs on AsyncShowPhotoTask's background thread. It builds the fitted original at a new UUID
	 * path, with "_tribe" added for group chats and ".jpg" added when addExtendsFlag is set. It
	 * derives the compressed copy from it, writes that copy as JPEG quality 60 and records both.
	 * It then deletes the source file at path, even when decoding failed.
	 */
	private void showPhotoSyn(String path, int orientation) {
		String oriName = UUID.randomUUID().toString();
		String oriPath = Constants.imageRootPath + File.separator + oriName;
		if (mIsTribe) {
			oriPath += "_tribe";
		}
		if(addExtendsFlag){
			oriPath+=".jpg";
		}
		// The original is fitted to widthpixels by heightpixels and rotated by the EXIF
		// orientation; oriPath is the path later returned as the original.
		origin = ThumbnailUtils.compressFileAndRotateToBitmapThumb(path, widthpixels, heightpixels, orientation, oriPath);
		if (origin != null) {
			int oriWidth = origin.getWidth();
			int oriHeight = origin.getHeight();
			String comName = UUID.randomUUID().toString();
			comName += "_comp";
			String comImagePath = Constants.imageRootPath + File.separator + comName;
			if (mIsTribe) {
				comImagePath += "_tribe";
			}

			// The four values from getResizedDimension are passed straight to
			// getCropAndScaledBitmap as its crop and scale arguments.
			int[] pos = ThumbnailUtils.getResizedDimension(origin.getWidth(), origin.getHeight());
			Bitmap comImage = ThumbnailUtils.getCropAndScaledBitmap(origin, pos[0], pos[1], pos[2], pos[3], false);
			// When the helper returns the same object, onDestroy must not recycle origin;
			// needRecycle is true only when the compressed bitmap is a separate object.
			if (comImage == origin) {
				needRecycle = false;
			} else {
				needRecycle = true;
			}
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(comImagePath);
				if (fos != null) {
					comImage.compress(Bitmap.CompressFormat.JPEG, 60, fos);
				}
			} catch (FileNotFoundException fe) {
				WxLog.w(TAG, fe);
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
			// Caches the compressed bitmap in memory under the same path that is returned as
			// EXTRA_IMAGE_COMP.
			addCache(comImagePath, comImage);

			createImageMessage(cvsId, oriPath, oriWidth, oriHeight, comImagePath, comImage.getWidth(), comImage.getHeight(), "jpg");
		}

		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}

	}

	private void addCache(String imagePath, Bitmap comImage) {
		IMImageCache.findOrCreateCache(this, Constants.imageRootPath).putBitmap(imagePath, comImage);
	}

	/**
	 * Handles the first frame of an oversized or undecodable GIF, which getFisrtFrame saved as a
	 * PNG file f. It makes a screen-fitted original and a compressed thumbnail sized by the
	 * packer's preview size, then records both as "jpg". Missing bitmaps are recorded as 0 by 0.
	 * The temporary file f is deleted at the end.
	 */
	private void showGif(File f) {
		String name = UUID.randomUUID().toString();
		if (mIsTribe) {
			name += "_tribe";
		}
		origin = ThumbnailUtils.getImageThumbnail(f, widthpixels, heightpixels, name, false);
		synchronized (this) {
			// The compressed size comes from the packer's preview size for its original-image
			// size, not from getResizedDimension as in the other paths.
			Rect size = mImageService.getPreImageSize(mImageService.getOriImageSize());
			String comName = UUID.randomUUID().toString();
			comName += "_comp";
			if (mIsTribe) {
				comName += "_tribe";
			}
			Bitmap comImage = ThumbnailUtils.getImageThumbnail(f, size.width(), size.height(), comName, false);
			int comW = 0;
			int comH = 0;
			if (comImage != null) {
				comW = comImage.getWidth();
				comH = comImage.getHeight();
			}
			int oriW = 0;
			int oriH = 0;
			if (origin != null) {
				oriW = origin.getWidth();
				oriH = origin.getHeight();
			}
			addCache(StorageConstant.getRootPath() + File.separator + comName, comImage);
			createImageMessage(cvsId, StorageConstant.getRootPath() + File.separator + name, oriW, oriH, StorageConstant.getRootPath() + File.separator + comName, comW, comH, "jpg");
			f.delete();
		}
	}

	/**
	 * Binds the two layouts and the zoom control. Back returns RESULT_OK with no data; confirm
	 * returns all recorded fields. Before a task records anything, confirm sends null paths and
	 * sizes and a fileSize of 0.
	 */
	private void initSurround(String action, String imagePath) {
		imageLayout = findViewById(R.id.imageLayout);
		imageView = (ImageView) findViewById(R.id.image);
		movieLayout = findViewById(R.id.movieLayout);
		gifView = (GifView) findViewById(R.id.movieView);

		initZoomControl();

		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Holding the activity lock makes the click wait while a background block is still
				// recording the image fields.
				synchronized (ImageViewerActivity.this) {
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		Button confirm = (Button) findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				synchronized (ImageViewerActivity.this) {
					Intent i = new Intent();
					i.putExtra(EXTRA_IMAGE_COMP, compImageUrl);
					i.putExtra(EXTRA_IMAGE_COMP_REC, compImageSize);
					i.putExtra(EXTRA_IMAGE_ORI, oriImageUrl);
					i.putExtra(EXTRA_IMAGE_ORI_REC, oriImageSize);
					i.putExtra(EXTRA_IMAGE_TYPE, imageType);
					i.putExtra(EXTRA_IMAGE_SIZE, fileSize);
					setResult(RESULT_OK, i);
					finish();
				}
			}
		});

	}

	/**
	 * Zoom buttons start hidden.
	 */
	private void initZoomControl() {
		zoomControls = (ZoomControls) findViewById(R.id.zoom);
		zoomControls.setIsZoomInEnabled(true);
		zoomControls.setIsZoomOutEnabled(true);
		zoomControls.hide();
	}

	/**
	 * The viewport height here subtracts the button bar dimension rather than the 32 dp used for
	 * heightpixels; it does nothing when no still bitmap was produced.
	 */
	private void initImageView() {
		if (origin != null) {
			new ScaleImageHelper(this, imageView, zoomControls, origin.getWidth(), origin.getHeight(), getResources().getDisplayMetrics().widthPixels, (int) (getResources()
					.getDisplayMetrics().heightPixels - getResources().getDimension(R.dimen.imageview_button_height))).initScale();
		}
	}

	private void showAlbum(Uri imageUri) {
		if (imageUri != null) {
			launchLoadProgress();
			new AsyncShowAlbumTask().execute(imageUri);
		}
	}

	private void showPhoto(String imagePath) {
		launchLoadProgress();
		new AsyncShowPhotoTask(imagePath).execute();

	}

	/**
	 * origin is recycled only when the compressed copy was a distinct bitmap, as tracked by
	 * needRecycle.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (origin != null) {
			if (needRecycle) {
				origin.recycle();
			}
			origin = null;
		}
		if (this.asynHandler != null) {
			this.asynHandler.getLooper().quit();
			this.asynHandler = null;
		}
		// Frame bitmaps are recycled one by one because the list only holds references to them.
		if (gifFrames != null) {
			for (GifFrame frame : gifFrames) {
				if (frame != null && frame.getImage() != null) {
					frame.getImage().recycle();
				}
			}
			gifFrames.clear();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Builds a horizontal progress dialog starting at 0. The dialog is built only when none
	 * exists, so whichever launch method runs first fixes the style until cancelProgress clears
	 * it.
	 */
	public void launchProgress() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage(getResources().getString(R.string.loading));
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(true);
			dialog.setProgress(0);
			dialog.setCanceledOnTouchOutside(false);
		}

		if (!isFinishing() && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Indeterminate variant used by both loading tasks; it shares the single dialog field with
	 * launchProgress.
	 */
	public void launchLoadProgress() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage(getResources().getString(R.string.loading));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
		}

		if (!isFinishing() && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Clearing the field lets the next launch build a fresh dialog; while finishing it does
	 * nothing and onDestroy dismisses the dialog instead.
	 */
	public void cancelProgress() {
		if (!isFinishing()) {
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
		}
	}

	/**
	 * Reads the whole album stream into memory and sniffs its type. It then takes one of three
	 * paths: a full GIF decode, a GIF first frame only, or a still image compressed as JPEG
	 * quality 70.
	 */
	private class AsyncShowAlbumTask extends AsyncTask<Uri, Void, Void> {

		@Override
		protected Void doInBackground(Uri... args) {
			Uri imageUri = args[0];
			String oriName = UUID.randomUUID().toString();
			if (mIsTribe) {
				oriName += "_tribe";
			}
			String type = "";
			InputStream is = null;
			byte[] gifs = null;
			try {
				is = getContentResolver().openInputStream(imageUri);
				gifs = QuestionAskFragment.convertStreamToByteArray(is);
				// A failed read leaves type empty, so the input falls through to the still-image
				// path below.
				type = ThumbnailUtils.getType(gifs);
			} catch (FileNotFoundException e) {
				WxLog.w(TAG, e);
			} catch (IOException e) {
				WxLog.w(TAG, e);
			} catch (OutOfMemoryError e) {
				WxLog.w(TAG, e);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						WxLog.w(TAG, e);
					}
				}
			}
			if ("GIF".equals(type)) {
				if (gifs != null) {
					// Only the first frame is kept when the GIF exceeds the off-Wi-Fi limit and
					// either the device is off Wi-Fi or it also exceeds the Wi-Fi limit. So a GIF
					// between the two limits animates only on Wi-Fi.
					if (gifs.length > getResources().getInteger(R.integer.max_gif_not_wifi_size)
							&& (!WangXinApi.getInstance().getNetWorkState().isWifiNetWork() || gifs.length > getResources().getInteger(R.integer.max_gif_in_wifi_size))) {
						getFisrtFrame(gifs);
					} else {
						GifDecoder decoder = new GifDecoder();
						try {
							decoder.read(new ByteArrayInputStream(gifs));
						} catch (OutOfMemoryError memory) {
							WxLog.e(TAG, memory.getMessage(), memory);
							gifFrames = decoder.getFrames();
							if (gifFrames != null) {
								for (GifFrame frame : gifFrames) {
									if (frame != null && frame.getImage() != null) {
										frame.getImage().recycle();
									}
								}
								gifFrames.clear();
							}
							getFisrtFrame(gifs);
							return null;
						}
						gifFrames = decoder.getFrames();
						// The same GIF bytes are written as both the original and the compressed
						// file, so both records get the first frame's size or -1 if none decoded.
						FileTools.writeFile(Constants.imageRootPath, oriName, gifs);
						String comName = oriName + "_comp";
						FileTools.writeFile(Constants.imageRootPath, comName, gifs);
						int width = -1;
						int height = -1;
						if (gifFrames != null && gifFrames.size() > 0) {
							Bitmap bmp = gifFrames.get(0).getImage();
							if (bmp != null) {
								width = bmp.getWidth();
								height = bmp.getHeight();
							}
						}
						Cache.Entry entry = new Cache.Entry();
						// Maximum TTLs keep this disk cache entry from ever being treated as
						// expired.
						entry.ttl = Long.MAX_VALUE;
						entry.softTtl = Long.MAX_VALUE;
						entry.data = gifs;
						DiskBasedCache.getInstance().put(Constants.imageRootPath + File.separator + comName, entry);
						// origin stays null on this path, which makes onPostExecute choose the
						// animated GIF layout.
						createImageMessage(cvsId, Constants.imageRootPath + File.separator + oriName, width, height, Constants.imageRootPath + File.separator + comName, width, height, "gif");
					}
				} else {
					NotificationUtils.showToast(R.string.no_support_photo, ImageViewerActivity.this);
				}
			} else {
				// A null path with the Uri asks for the orientation of the album item itself.
				int orientation = ImageUtils.getOrientation(null, ImageViewerActivity.this, imageUri);
				origin = ThumbnailUtils.getImageThumbnailFromAlbum(ImageViewerActivity.this, imageUri, widthpixels, heightpixels, oriName, orientation);

				if (origin != null) {
					synchronized (ImageViewerActivity.this) {
						int[] pos = ThumbnailUtils.getResizedDimension(origin.getWidth(), origin.getHeight());
						String comName = UUID.randomUUID().toString();
						comName += "_comp";
						if (mIsTribe) {
							comName += "_tribe";
						}
						int[] rpos = ThumbnailUtils.getResizedDimension(origin.getWidth(), origin.getHeight());
						int oriW = origin.getWidth();
						int oriH = origin.getHeight();
						Bitmap comImage = ThumbnailUtils.getCropAndScaledBitmap(origin, rpos[0], rpos[1], rpos[2], rpos[3], false);
						if (comImage == origin) {
							needRecycle = false;
						} else {
							needRecycle = true;
						}
						String comImagePath = Constants.imageRootPath + File.separator + comName;
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(comImagePath);
							if (fos != null) {
								comImage.compress(Bitmap.CompressFormat.JPEG, 70, fos);
							}
						} catch (FileNotFoundException fe) {
							WxLog.w(TAG, fe);
						} finally {
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException e) {
								}
							}
						}
						addCache(comImagePath, comImage);

						createImageMessage(cvsId, Constants.imageRootPath + File.separator + oriName, oriW, oriH, comImagePath, comImage.getWidth(), comImage.getHeight(), "jpg");

					}
				} else {
					NotificationUtils.showToast(R.string.no_support_photo, ImageViewerActivity.this);
				}
			}
			return null;
		}

		/**
		 * Decodes the GIF bytes to a single bitmap, saves it as a PNG under a new UUID name and
		 * hands the file to showGif. PNG is lossless, so the quality argument has no effect.
		 */
		private void getFisrtFrame(byte[] gifs) {
			Bitmap firstFrame = FileTools.decodeBitmap(gifs);
			if (firstFrame != null) {
				File rootFile = new File(Constants.imageRootPath);
				if (!rootFile.exists()) {
					rootFile.mkdirs();
				}
				String path = Constants.imageRootPath + File.separator + UUID.randomUUID().toString();
				if (mIsTribe) {
					path += "_tribe";
				}
				File f = new File(path);
				if (!f.exists()) {
					try {
						f.createNewFile();
					} catch (IOException e1) {
						WxLog.w(TAG, e1);

					}
				}
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(f);
				} catch (FileNotFoundException e1) {
					WxLog.w(TAG, e1);
				}
				if (fos != null) {
					if (firstFrame.compress(Bitmap.CompressFormat.PNG, 80, fos)) {
						try {
							fos.flush();
							fos.close();
						} catch (IOException e) {
							WxLog.w(TAG, e);
						}
						// The frame is recycled only after a successful compress; showGif decodes
						// again from the file.
						firstFrame.recycle();
					}
				}
				showGif(f);
			} else {
				NotificationUtils.showToast(R.string.no_support_photo, ImageViewerActivity.this);
			}

		}

		@Override
		protected void onPostExecute(Void result) {
			// A non-null origin means a still image or a GIF first frame; otherwise the decoded
			// frames play in the GIF view.
			if (origin != null) {
				movieLayout.setVisibility(View.GONE);
				imageLayout.setVisibility(View.VISIBLE);
				imageView.setImageBitmap(origin);
				imageView.invalidate();
				initImageView();
			} else {
				movieLayout.setVisibility(View.VISIBLE);
				imageLayout.setVisibility(View.GONE);
				gifView.setFrames(gifFrames);
				gifView.startPlay();
			}
			cancelProgress();
			super.onPostExecute(result);
		}

	}

	/**
	 * Loads a camera or file photo by its path; the execute arguments are ignored in favour of the
	 * path given to the constructor.
	 */
	private class AsyncShowPhotoTask extends AsyncTask<Boolean, Void, Void> {

		private String imagePath;

		private AsyncShowPhotoTask(String imagePath) {
			this.imagePath = imagePath;
		}

		@Override
		protected Void doInBackground(Boolean... args) {
			int orientation = ImageUtils.getOrientation(imagePath, ImageViewerActivity.this, null);
			showPhotoSyn(imagePath, orientation);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Only the image view is updated; the layouts' visibility comes from the layout file.
			if (origin != null) {
				imageView.setImageBitmap(origin);
				imageView.invalidate();
				initImageView();
			}
			cancelProgress();
			super.onPostExecute(result);
		}

	}
}
