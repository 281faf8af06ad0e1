/*
 * Shows one picked image full screen before it is sent, and returns the chosen file to the calling
 * activity. onCreateView reads the action from the arguments: an album content Uri goes to
 * AsyncShowAlbumTask, which reads the bytes and either decodes GIF frames or writes a thumbnail
 * and a compressed copy to storage. A file path goes to AsyncShowPhotoTask, which rotates the
 * image by its orientation and saves the result. Both tasks fill shared fields such as origin,
 * oriImageUrl, oriImageSize and rotatedOriginPath, and their onPostExecute puts the result on
 * screen and closes the progress dialog. The send button and a successful edit result both end the
 * activity with a RESULT_OK intent built from those fields.
 */
package com.alibaba.mobileim.kit.imageviewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.helper.ImageMsgPacker;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.config.ConfigUtils;
import com.alibaba.mobileim.fundamental.graphic.GifDecoder;
import com.alibaba.mobileim.fundamental.graphic.GifFrame;
import com.alibaba.mobileim.fundamental.widget.GifView;
import com.alibaba.mobileim.fundamental.widget.ImageSwitcher;
import com.alibaba.mobileim.fundamental.widget.TouchImageView;
import com.alibaba.mobileim.kit.common.IMBaseFragment;
import com.alibaba.mobileim.kit.common.IMUtility;
import com.android.volley.Cache;
import com.alibaba.mobileim.utility.DiskBasedCache;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.ThumbnailUtils;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.config.StorageConstant;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Implements View.OnClickListener for the original-image toggle and the edit button, and
 * TouchImageView.OnImageTouchListener so that taps on the image toggle the top and bottom bars.
 */
public class ImageViewerFragment extends IMBaseFragment implements View.OnClickListener,TouchImageView.OnImageTouchListener {
	/**
	 * Argument keys read by onCreateView: ACTION selects ACTION_SHOW_ALBUM, where EXTRA_DATA holds
	 * a Uri parcelable, or ACTION_SHOW_PHOTO, where EXTRA_DATA holds a file path string.
	 */
	public static final String EXTRA_DATA = "data";
	public static final String ACTION = "action";
	public static final String ACTION_SHOW_ALBUM = "action_show_album";
	public static final String ACTION_SHOW_PHOTO = "action_show_photo";
	/**
	 * Key for the int stored in mRequestCode, followed by the keys for the rounding options that
	 * addCache applies.
	 */
	public static final String RequestCode = "requestCode";
	public static final String NeedRoundChattingImg = "needRoundChattingImg";
	public static final String RoundPixels = "roundPixels";
	private static final String TAG = "ImageView";

	/**
	 * Screen width, and screen height minus the status bar, set in onCreate; thumbnails are scaled
	 * to fit this box.
	 */
	private int widthpixels = 0, heightpixels = 0;
	private Context mContext;
	private String oriImageUrl;// 原图路径
	private String compImageUrl;// 压缩后的图片路径
	private Rect oriImageSize, compImageSize;
	/**
	 * Set by createImageMessage from the length of the original file, but only when that file
	 * already exists.
	 */
	private int fileSize;
	/**
	 * Set in onCreateView and shown in the send-original label; it stays 0 when the size could not
	 * be read.
	 */
	private long fileSizeL;
	/**
	 * Bitmap shown in imageView. It is written on the AsyncTask worker thread and read in
	 * onPostExecute on the main thread. If it is null after the album task, a GIF is shown in
	 * gifView instead.
	 */
	private Bitmap origin;
	private TouchImageView imageView;
	private ZoomControls zoomControls;
	private ImageMsgPacker mImageService;
	/**
	 * Set only on the non-GIF album route: true when getCropAndScaledBitmap returned a bitmap
	 * other than origin. onDestroy recycles origin only when this is true, so it stays false on
	 * the photo and GIF routes.
	 */
	private boolean needRecycle;
	private View movieLayout;
	private GifView gifView;
	/**
	 * Decoded frames of an album GIF. They are handed to gifView in onPostExecute, and recycled
	 * either in onDestroy or right after a decode OutOfMemoryError.
	 */
	private List<GifFrame> gifFrames;
	private String imageType;
	private String cvsId;
	/**
	 * When true, the UUID-based file names built in the decode routes get a "_tribe" suffix.
	 */
	private boolean mIsTribe;
	// 是否发送原图
	private boolean mUseOriginal;
	//原图勾选框
	private View originalImageCheck;
	private ImageView originalImageCheckImage;
	private TextView originalImageCheckText;
	//顶部、底部栏
	private View titleBarLayout;
	private View bottomBarLayout;
	//动画
	private IMAnimatorUtil mIMAnimatorUtil;
	// 编辑按钮
	private TextView editBtn;
	
	/**
	 * Handler on the background HandlerThread started in onCreate; onDestroy quits its looper.
	 */
	private Handler asynHandler;
	/**
	 * Shared by launchProgress and launchLoadProgress. cancelProgress sets it back to null, so the
	 * next launch builds a fresh dialog.
	 */
	private ProgressDialog dialog;
	//请求码
	private int mRequestCode;
	//圆角处理
	private boolean mNeedRoundChattingImg;
	private float mRoundPixels;
    /**
     * Path that editBtnClick prefers: the JPEG written by saveFile, or oriImageUrl when that file
     * was not written.
     */
    private String rotatedOriginPath = null;//旋转后原图的路径
	
	/**
	 * The Bundle starts empty, so ACTION and EXTRA_DATA must be put into getArguments() before
	 * onCreateView runs; if neither action matches, no image is loaded.
	 */
	public static ImageViewerFragment newInstance(){
		ImageViewerFragment frag = new ImageViewerFragment();
		Bundle args = new Bundle();
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		widthpixels = getResources().getDisplayMetrics().widthPixels;
		// The status bar height is subtracted so that a full-screen-fitted thumbnail does not
		// exceed the visible area.
		heightpixels = getResources().getDisplayMetrics().heightPixels - IMUtility.getStatusBarHeight(getContext());
		// This thread keeps running until onDestroy quits its looper.
		HandlerThread handlerThread = new HandlerThread("asyn");
		handlerThread.start();
		asynHandler = new Handler(handlerThread.getLooper());
        mImageService = new ImageMsgPacker(getActivity());
        mIMAnimatorUtil = new IMAnimatorUtil();
	}
	
	public int getTitleBarHeight(){
		// Looks the dimen up by name at runtime in a package named "R". getIdentifier returns 0
		// when there is no match, and the method then returns 0.
		int identifier = getResources().getIdentifier("aliwx_title_bar_height", "dimen", "R");
		if(identifier > 0){
			return getResources().getDimensionPixelSize(identifier);
		}
		return 0;
	}
	
	public int getBottomBarHeight(){
		int identifier = getResources().getIdentifier("aliwx_bottom_bar_height", "dimen", "R");
		if(identifier > 0){
			return getResources().getDimensionPixelSize(identifier);
		}
		return 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.aliwx_imageviewer, container, false);
		Bundle args = getArguments();
		if(args!=null){
			String action = args.getString(ACTION);
			mRequestCode = args.getInt(RequestCode);
			mNeedRoundChattingImg = args.getBoolean(NeedRoundChattingImg);
			mRoundPixels = args.getFloat(RoundPixels);
			// initSurround binds the views before showAlbum starts the task, because the task's
			// onPostExecute writes to imageView, movieLayout and gifView.
			if (ACTION_SHOW_ALBUM.equals(action)) {
				initSurround(ACTION_SHOW_ALBUM, "", rootView);
				final Uri uri = args.getParcelable(EXTRA_DATA);
				if (uri != null) {
					showAlbum(uri);
					try {
						// Opens a second stream only to read available() as the size for the
						// send-original label. Any failure is printed and leaves fileSizeL at 0,
						// so the label then shows no size.
						InputStream sizeStream = getActivity().getContentResolver().openInputStream(uri);
						try {
							fileSizeL = sizeStream.available();
						} finally {
							sizeStream.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if(ACTION_SHOW_PHOTO.equals(action)){
				initSurround(ACTION_SHOW_PHOTO, "", rootView);
				String uri = args.getString(EXTRA_DATA);
				if(!TextUtils.isEmpty(uri)){
					showPhoto(uri);
					// File.length() returns 0 when the file does not exist, which again gives a
					// label without a size.
					File file = new File(uri);
					fileSizeL = file.length();
				}
			}
		}
        // Runs whether or not arguments were present, so the bars and their click listeners are
        // bound in every case.
        initTopBottomLayout(rootView);
        return rootView;
	}
	
    private void initTopBottomLayout(View view){
    	titleBarLayout = view.findViewById(R.id.title);
    	bottomBarLayout = view.findViewById(R.id.bottom_original_image_layout);
    	originalImageCheck = view.findViewById(R.id.original_image_check_layout);
    	originalImageCheck.setOnClickListener(this);
    	originalImageCheckImage = (ImageView)view.findViewById(R.id.send_original_check);
    	originalImageCheckText = (TextView)view.findViewById(R.id.send_original);
    	editBtn = (TextView) view.findViewById(R.id.edit_btn);
		editBtn.setOnClickListener(this);
    	initEditBtn();
    }
    
	//初始化编辑按钮
  	private void initEditBtn() {
  		// Hides edit for app id 3 when there is no user context or the config check disables
  		// editing for that user id. Edit is always hidden for app id 8. Otherwise the button stays
  		// visible only if the editor activity class can be loaded by name.
  		if (IMChannel.getAppId() == 3 && (mUserContext == null || ConfigUtils.disableTaoBaoEditPhoto(mUserContext.getLongUserId()))) {
  			editBtn.setVisibility(View.GONE);
  		}
  		else if (IMChannel.getAppId() == 8) {
  			editBtn.setVisibility(View.GONE);	
  		} else {
  			try {
  				Class.forName("com.alibaba.mobileim.kit.photodeal.PhotoDealActivity");
			} catch (ClassNotFoundException e) {
				WxLog.i("MultiPickGalleryActivity", "不支持图片编辑功能");
				editBtn.setVisibility(View.GONE);
			}
		}
	}
    
	/**
	 * Records the original and compressed paths, their sizes as Rects anchored at (0,0), and the
	 * image type, which sendBtnClick later reads. For example, oriWidth 1080 and oriHeight 720
	 * give Rect(0,0,1080,720), whose width() is 1080.
	 */
	private void createImageMessage(String cvsId,String oriImageUrl,
			int oriWidth, int oriHeight,String compImageUrl,
			int compWidth, int compHeight, String imageType) {
        this.oriImageUrl = oriImageUrl;
        this.oriImageSize = new Rect();
        this.oriImageSize.set(0, 0, oriWidth, oriHeight);

        this.compImageUrl = compImageUrl;
        this.compImageSize = new Rect();
        this.compImageSize.set(0, 0, compWidth, compHeight);

        this.imageType = imageType;
        File file = new File(oriImageUrl);
        if (file != null && file.exists())
            this.fileSize = (int) file.length();
    }
	
	/**
	 * Runs on the AsyncTask worker thread. ThumbnailUtils decodes the file scaled to the screen
	 * box and rotated by orientation into origin, using a random temporary path. origin is then
	 * saved as a JPEG named by the MD5 of that path, and the temporary path is deleted if a file
	 * was left there.
	 */
	private void showPhotoSyn(String imagePath, int orientation) {
		String normalPath = StorageConstant.getFilePath() + File.separator + UUID.randomUUID().toString();
		if (mIsTribe){
			normalPath = normalPath +"_tribe";
		}
		origin = ThumbnailUtils.compressFileAndRotateToBitmapThumb(imagePath, widthpixels,
                heightpixels, orientation, normalPath);
        String normalFileName = null;
        try {
            normalFileName = WXUtil.getMD5FileName(normalPath);
            // Preset to the source path. saveFile replaces it only after the JPEG has been
            // flushed, so any earlier failure keeps the source path for the editor.
            rotatedOriginPath = oriImageUrl;
            saveFile(origin, StorageConstant.getFilePath(), normalFileName);
        } catch (IOException e) {
        	WxLog.i(TAG, "保存异常" + origin + " url=" + rotatedOriginPath);
            e.printStackTrace();
        }

        File normalFile = new File(normalPath);
        if (normalFile.isFile() && normalFile.exists())
            normalFile.delete(); // 删除临时文件
	}

	// 将旋转后的图片保存为JPEG，并记录其路径；bitmap为空时沿用原图路径
	public File saveFile(Bitmap bitmap, String dirPath, String fileName) throws IOException {
		if (bitmap == null) {
			rotatedOriginPath = oriImageUrl;
			return null;
		}
		BufferedOutputStream bos = null;
		File file = null;
		// Any exception while writing is printed and swallowed. The method still returns the File
		// object, which may be empty or incomplete, and rotatedOriginPath keeps its earlier value.
		try {
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			file = new File(dirPath, fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			bos = new BufferedOutputStream(new FileOutputStream(file));
			// Quality 100 is the maximum, because this file is the one editBtnClick hands to the
			// editor.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			// Built from StorageConstant.getFilePath() rather than dirPath, so it names the
			// written file only when the caller passes that same directory, as showPhotoSyn does.
			rotatedOriginPath = StorageConstant.getFilePath() + "/" + fileName;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				bos.close();
			}
		}
		return file;
	}

	/**
	 * Puts the compressed bitmap into IMImageCache, keyed by its file path. When rounding was
	 * requested with a positive radius, a rounded copy is cached instead and the time taken is
	 * logged. The caller still writes and measures the unrounded bitmap.
	 */
	private void addCache(String compImageUrl, Bitmap compImg) {
	    IMImageCache cache = IMImageCache.findOrCreateCache(mContext, StorageConstant.getFilePath());
	    if (mNeedRoundChattingImg && mRoundPixels > 0) {
	      long cutBegin = System.currentTimeMillis();
	      Bitmap toCacheBmpInMem = ImageUtils.getRoundBitmap(compImg, compImg.getWidth(), compImg.getHeight(), mRoundPixels);
	      cache.putBitmap(compImageUrl, toCacheBmpInMem);
	      long cutCostTime = System.currentTimeMillis() - cutBegin;
	      WxLog.d(TAG, "单图浏览Fragment,裁减出圆角的Time Cost：" + cutCostTime + "ms");
	    } else {
	      cache.putBitmap(compImageUrl, compImg);
	    }
	}

	/**
	 * Shows a GIF as a still image from its saved first frame, on the album task's worker thread.
	 * The frame is decoded twice: once at the screen box into origin, and once at the preview size
	 * from mImageService into a compressed bitmap that goes into the cache. Both paths and sizes
	 * are recorded with type "jpg", then the frame file is deleted.
	 */
	private void showGif(File imageFile) {
		String normalName = UUID.randomUUID().toString();
		if(mIsTribe){
			normalName = normalName+"_tribe";
		}
		origin = ThumbnailUtils.getImageThumbnail(imageFile, widthpixels, heightpixels, normalName, false);
		// Holds the fragment monitor, the same one taken by sendBtnClick and the back button, so
		// send or back waits until these fields are fully written.
		synchronized (this) {
			Rect imageSize = mImageService.getPreImageSize(mImageService.getOriImageSize());
			// A size stays 0 when its decode returned null, which leaves the matching Rect empty.
			int sufWidth = 0, sufHeight = 0, oriWidth = 0, oriHeight = 0;
			String gifFileName = UUID.randomUUID().toString() + "_comp";
			if (mIsTribe){
				gifFileName = gifFileName +"_tribe";
			}
			Bitmap img = ThumbnailUtils.getImageThumbnail(imageFile, imageSize.width(), imageSize.height(), gifFileName, false);
	        if (img != null) {
	        	sufWidth = img.getWidth();
	        	sufHeight = img.getHeight();
	        } 
	        
	        if(origin != null){
	        	oriWidth = origin.getWidth();
	        	oriHeight = origin.getHeight();
	        }

			// These paths reuse the names passed to getImageThumbnail, so the recorded locations
			// follow those names.
			String compGifPath = StorageConstant.getFilePath() + File.separator
					+ gifFileName;
			String oriGifPath = StorageConstant.getFilePath() + File.separator
					+ normalName;
			if (img != null) {
				addCache(compGifPath, img);
			}
			createImageMessage(cvsId, oriGifPath, oriWidth, oriHeight, compGifPath, sufWidth, sufHeight, "jpg");
			imageFile.delete(); // 删除临时文件

		}
	}

	private void initSurround(String action, String path, View view) {
		// The action and path parameters are not read; this only binds the image, GIF and zoom
		// views and the two buttons.
		imageView = (TouchImageView) view.findViewById(R.id.image);
		movieLayout = view.findViewById(R.id.movieLayout);
		gifView = (GifView) view.findViewById(R.id.movieView);
		initZoomControl(view);
		
		view.findViewById(R.id.title_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Takes the fragment lock, so finishing waits for a worker block that is
						// still writing the shared fields.
						synchronized (ImageViewerFragment.this) {
							getActivity().finish();
						}
					}
				});
		view.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendBtnClick();
			}
		});
			
	}
	
	/**
	 * Returns a one-item result list holding oriImageUrl, with need_compress set to the inverse of
	 * the send-original toggle. image_comp carries the same path as image_ori. On the file-path
	 * route createImageMessage never runs, so image_ori_rect and image_type stay null there.
	 */
	private void sendBtnClick(){

		synchronized (ImageViewerFragment.this) {
			Intent intent = new Intent();
			ArrayList<String> imageOriList = new ArrayList<String>();
			imageOriList.add(oriImageUrl);
			intent.putStringArrayListExtra("result_list", imageOriList);
			intent.putExtra("need_compress", !mUseOriginal);

			intent.putExtra("image_ori", oriImageUrl);
			intent.putExtra("image_comp", oriImageUrl);
			intent.putExtra("image_ori_rect", oriImageSize);
			intent.putExtra("image_type", imageType);
			getActivity().setResult(Activity.RESULT_OK,
					intent);
			getActivity().finish();
		}
	
	}

	private void initZoomControl(View view) {
		zoomControls = (ZoomControls) view.findViewById(R.id.zoom);
        zoomControls.setIsZoomInEnabled(true);
        zoomControls.setIsZoomOutEnabled(true);
		// Zoom controls start hidden; zooming is done by touch on TouchImageView.
		zoomControls.hide();
	}

	private void initImageView() {
		// Registers the touch listener only after an image has loaded and the fragment is
		// attached. Until then, taps do not toggle the bars.
		if (origin != null && getActivity() != null && mContext != null) {
			imageView.setOnImageTouchListener(this);
		}
	}

	private void showAlbum(Uri uri) {
		if (uri != null) {
			// The loading dialog is shown before the task starts and is closed by the task's
			// onPostExecute.
			launchLoadProgress();
			new AsyncShowAlbumTask().execute(uri);
		}
	}

	private void showPhoto(String imagePath) {
		launchLoadProgress();
		// Set before the task runs, because showPhotoSyn falls back to this value for
		// rotatedOriginPath.
		oriImageUrl = imagePath;
		new AsyncShowPhotoTask(imagePath).execute();
	}

	/**
	 * Computes the image's orientation angle and runs showPhotoSyn off the main thread. On the
	 * main thread it then shows origin, or only logs if origin is null, and closes the dialog
	 * either way.
	 */
	private class AsyncShowPhotoTask extends AsyncTask<Boolean, Void, Void> {
		private String imagePath;

		private AsyncShowPhotoTask(String imagePath) {
			this.imagePath = imagePath;
		}
		@Override
		protected Void doInBackground(Boolean... params) {
			int angle = ImageUtils.getOrientation(imagePath, mContext, null);
			showPhotoSyn(imagePath, angle);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (origin != null) {
				
				imageView.setImageBitmap(origin);
				imageView.invalidate();
				initImageView();
			} else {
				WxLog.i(TAG, "origin is null");
			}
			cancelProgress();
			super.onPostExecute(result);
		}

	}

	/**
	 * Reads the whole Uri into memory and detects the type from the bytes. A GIF within the size
	 * limit is decoded into gifFrames; a larger GIF, or one that runs out of memory, falls back to
	 * its first frame through getFisrtFrame and showGif. Any other type becomes a rotated
	 * thumbnail in origin plus a compressed JPEG.
	 */
	private class AsyncShowAlbumTask extends AsyncTask<Uri, Void, Void> {
		private Uri currentUri;
		@Override
		protected Void doInBackground(Uri... params) {
			currentUri = params[0];
			String normalName = UUID.randomUUID().toString();
			if(mIsTribe){
				normalName = normalName+"_tribe";
			}
			String type = "";

			// An IOException or OutOfMemoryError leaves bytes null and type empty. The data then
			// takes the non-GIF route, which opens the Uri again.
			InputStream is = null;
			byte[] bytes = null;
			try {
				is = mContext.getContentResolver().openInputStream(params[0]);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Copies the stream in 8192-byte chunks until read returns -1.
				byte[] buffer = new byte[8192];
				int len;
				while ((len = is.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				bytes = bos.toByteArray();
			type = ThumbnailUtils.getType(bytes);
			} catch (FileNotFoundException e) {
				WxLog.w(TAG, "doInBackground", e);
			} catch (IOException e) {
				WxLog.w(TAG, "doInBackground", e);
			} catch (OutOfMemoryError e){
				WxLog.w(TAG, "doInBackground", e);
			}finally{
				try {
					if(is!=null){
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// When useWxGifView is false, a GIF is not decoded here. origin stays null, and
			// onPostExecute hands the Uri string to gifView.
			if ("GIF".equals(type)) {
				if(ImageSwitcher.useWxGifView){
					if (bytes != null) {
						// Decodes only when the byte count is within the non-Wi-Fi limit, or
						// within the Wi-Fi limit while on Wi-Fi. Both limits are integer
						// resources.
						if(bytes.length <= getResources().getInteger(R.integer.aliwx_max_gif_not_wifi_size) ||
								(YWChannel.getInstance().getNetWorkState().isWifiNetWork() && bytes.length <= getResources().getInteger(R.integer.aliwx_max_gif_in_wifi_size))){
							GifDecoder decoder = new GifDecoder();
							try{
								decoder.read(new ByteArrayInputStream((bytes)));
							} catch(OutOfMemoryError e){
								WxLog.e(TAG, e.getMessage(), e);
								gifFrames = decoder.getFrames();
								if (gifFrames != null) {
									for (GifFrame frame : gifFrames) {
										if (frame !=null) {
											if (frame.getImage() != null) {
												frame.getImage().recycle();
											}
										}
									}
									gifFrames.clear();
								}
								getFisrtFrame(bytes);
								return null;
							}
							gifFrames = decoder.getFrames();
							// The same bytes are written twice, as the original and as the "_comp"
							// file, so both recorded paths hold the full GIF.
							FileTools.writeFile(
									StorageConstant.getFilePath(),
									normalName, bytes);
							String gifFileName = normalName + "_comp";
							FileTools.writeFile(StorageConstant.getFilePath(),
									gifFileName, bytes);
							// -1 is kept as the size when no frame decoded.
							int width = -1, height = -1;
	
							if (gifFrames != null && gifFrames.size() > 0) {
								Bitmap img = gifFrames.get(0).getImage();
								if (img != null) {
									width = img.getWidth();
									height = img.getHeight();
								}
							} 
							// ttl and softTtl of Long.MAX_VALUE mean the DiskBasedCache entry for
							// the compressed path is never treated as expired.
							Cache.Entry entry = new Cache.Entry();
							entry.ttl = Long.MAX_VALUE;
							entry.softTtl = Long.MAX_VALUE;
							entry.data = bytes;
							DiskBasedCache.getInstance().put(StorageConstant.getFilePath()
									+ File.separator + gifFileName, entry);
							createImageMessage(cvsId, StorageConstant.getFilePath() + File.separator
									+ normalName, width, height, StorageConstant.getFilePath()
									+ File.separator + gifFileName, width, height, "gif");
						}
						else{
							getFisrtFrame(bytes);
						}
					}else{
						IMNotificationUtils.getInstance().showToast(R.string.aliwx_no_support_photo, mContext);
					}
				}
				
			} else {
				// For non-GIF data, the orientation is read from the Uri and the thumbnail is
				// fitted to the screen box.
				int angle = ImageUtils.getOrientation(null, mContext,params[0]);
				origin = ThumbnailUtils.getImageThumbnailFromAlbum(mContext, params[0], widthpixels, heightpixels, normalName, angle);
				if (origin != null) {
					synchronized (ImageViewerFragment.this) {
						int[] newSizes = ThumbnailUtils.getResizedDimensionOfThumbnailForImageView(origin.getWidth(), origin.getHeight());
						String oriBimapFileName = UUID.randomUUID().toString() + "_comp";
						if (mIsTribe) {
							oriBimapFileName = oriBimapFileName + "_tribe";
						}
						// The four ints returned here are passed in order to
						// getCropAndScaledBitmap. width and height keep origin's size as the
						// recorded original size.
						int[] newSizes2 = ThumbnailUtils.getResizedDimensionOfThumbnailForImageView(origin.getWidth(), origin.getHeight());
						int width = origin.getWidth();
						int height = origin.getHeight();
						Bitmap img = ThumbnailUtils.getCropAndScaledBitmap(origin, newSizes2[0], newSizes2[1], newSizes2[2], newSizes2[3], false);
						//增加识别字段。是否要回收bitmap
						if(img == origin){
							needRecycle = false;
						}
						else{
							needRecycle = true;
						}
						String compBitmapPath = StorageConstant.getFilePath() + File.separator + oriBimapFileName;				
						FileOutputStream os = null;
						try {
							// Writes the compressed copy as JPEG at quality 70. If the stream
							// cannot be opened, no file is written, but the cache entry and the
							// paths below are still recorded.
							os = new FileOutputStream(compBitmapPath);
							if (os != null)
								img.compress(Bitmap.CompressFormat.JPEG, 70, os);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally {
							if (os != null) {
								try {
									os.close();
								} catch (IOException e) {
								}
							}
						}
						String oriBitmapPath = StorageConstant.getFilePath() + File.separator + normalName;
						addCache(compBitmapPath, img);
						createImageMessage(cvsId, oriBitmapPath, width, height, compBitmapPath, img.getWidth(), img.getHeight(), "jpg");
					}
				}else{
					IMNotificationUtils.getInstance().showToast(R.string.aliwx_no_support_photo, mContext);
				}
			
			}

			return null;
		}
		
		/**
		 * Decodes the GIF bytes to one bitmap, writes it as a PNG to a random file, and passes
		 * that file to showGif. If decoding fails, a toast reports an unsupported image and origin
		 * stays null.
		 */
		private void getFisrtFrame(byte[] gifBytes){
			Bitmap firstFrameBM = FileTools.decodeBitmap(gifBytes);
			if(firstFrameBM != null){
				File saveDic = new File(StorageConstant.getFilePath());
				if (!saveDic.exists()) {
					saveDic.mkdirs();
				}
				String uuidPath = StorageConstant.getFilePath() + File.separator+UUID.randomUUID().toString();
				if(mIsTribe){
					uuidPath = uuidPath+"_tribe";
				}
				File img = new File(uuidPath);
				if (!img.exists()) {
					try {
						img.createNewFile();
					} catch (IOException e) {
						WxLog.w(TAG, "getFisrtFrame", e);
					}
				}
				FileOutputStream os = null;
				
				try {
					os = new FileOutputStream(img);
				} catch (FileNotFoundException e) {
					WxLog.w(TAG, "getFisrtFrame", e);
				}
				// PNG is lossless, so the quality value 80 has no effect. The stream is closed and
				// the bitmap recycled only when compress reports success.
				if (os != null && firstFrameBM.compress(Bitmap.CompressFormat.PNG, 80, os)) {
					try {
						os.flush();
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					firstFrameBM.recycle();	
				}
				// showGif is called even if writing the frame failed; its decodes then return null
				// and the recorded sizes stay 0.
				showGif(img);
			}else{
				IMNotificationUtils.getInstance().showToast(R.string.aliwx_no_support_photo, mContext);
			}
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// A non-null origin means a still image. Otherwise the GIF layout is shown, using
			// decoded frames when useWxGifView is true and the Uri string when it is false.
			if (origin != null) {
				movieLayout.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);			
				imageView.setImageBitmap(origin);
				imageView.invalidate();
				initImageView();
			} else {
				movieLayout.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.GONE);
				if(ImageSwitcher.useWxGifView){
					gifView.setFrames(gifFrames);
					gifView.startPlay();
				}
				else{
					gifView.setIMImageUrl(currentUri.toString());
				}
			}
			
			cancelProgress();
			super.onPostExecute(result);
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (origin != null) {
			if(needRecycle){
				origin.recycle();
			}
			origin = null;
		}
		if (asynHandler != null) {
			asynHandler.getLooper().quit();
			asynHandler = null;
		}
		if (gifFrames != null) {
			for (GifFrame gifFrame : gifFrames) {
				if (gifFrame != null) {
					if (gifFrame.getImage() != null) {
						gifFrame.getImage().recycle();
					}
				}
			}
			gifFrames.clear();
		}

		if (dialog != null){
			dialog.dismiss();
		}

	}

	/**
	 * 显示一个进度条dialog
	 */
	
	public void launchProgress() {
		if(dialog == null){
			dialog = new ProgressDialog(mContext);
			dialog.setMessage(getResources().getString(R.string.aliwx_loading));
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(true);
			dialog.setProgress(0);
			dialog.setCanceledOnTouchOutside(false);
		}if(!getActivity().isFinishing()&&!dialog.isShowing()){
			dialog.show();
		}
	}

	/**
	 * 显示一个加载中的进度dialog
	 */
	
	public void launchLoadProgress() {
		if(dialog == null){
			dialog = new ProgressDialog(mContext);
			dialog.setMessage(getResources().getString(R.string.aliwx_loading));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
		}
		if(!getActivity().isFinishing()&&!dialog.isShowing()){
			dialog.show();
		}
	}
	
	/**
	 * Cancels and drops the dialog only while it is showing and the activity is alive. Otherwise
	 * the dialog is kept, and onDestroy dismisses it.
	 */
	public void cancelProgress() {
		if(getActivity()!=null && !getActivity().isFinishing() && dialog != null && dialog.isShowing()){
			dialog.cancel();
			dialog = null;
		}
	}
			
	@Override
	public boolean onBackPressed() {
		getActivity().finish();
		return true;
	}

	@Override
	public void onShow() {
	}
	
	/**
	 * Flips mUseOriginal only while the check layout is visible, switching the icon and the text
	 * colour. The label text is the same in both states.
	 */
	private void changeSendOrignalState() {
  		if (originalImageCheck.getVisibility() == View.VISIBLE && !mUseOriginal) {
  			originalImageCheckText.setText(getCurrentTotalPicSize());
  			originalImageCheckText.setTextColor(getActivity().getResources()
                      .getColor(R.color.aliwx_color_white));
  			originalImageCheckImage.setImageResource(R.drawable.aliwx_send_original_btn_on);
  			mUseOriginal = true;
  		}
  		else if (originalImageCheck.getVisibility() == View.VISIBLE && mUseOriginal) {
  			originalImageCheckText.setText(getCurrentTotalPicSize());
  			originalImageCheckText.setTextColor(getActivity().getResources()
                      .getColor(R.color.aliwx_color_gray_02));
  			originalImageCheckImage.setImageResource(R.drawable.aliwx_send_original_btn_off);
  			mUseOriginal = false;
  		}
  	}
	
	/**
	 * Appends the formatted size in brackets when it is known. With fileSizeL 0, for example after
	 * a failed size read, only the plain label is shown.
	 */
	private String getCurrentTotalPicSize() {
		if (fileSizeL > 0)
			return new StringBuilder(getResources().getString(R.string.aliwx_send_original))
			.append("(共").append(IMUtil.bytes2KOrM(fileSizeL)).append(")").toString();
		else
			return getResources().getString(R.string.aliwx_send_original);
  	}

	@Override
	public void onClick(View v) {
		// The check layout is matched by object equality with the stored view, while the edit
		// button is matched by its id.
		if(v.equals(originalImageCheck)) {
  			changeSendOrignalState();
  		}
  		else if(v.getId() == R.id.edit_btn) {
  			editBtnClick();
  		}
		
	}
	
	/**
	 * Prefers the copy saved after rotation, then the source path. Nothing happens if both are
	 * empty or the editor class cannot be loaded. Request code 26 links this call to
	 * onActivityResult.
	 */
	private void editBtnClick() {
		String imagePath = "";
		if (!TextUtils.isEmpty(rotatedOriginPath)) {
			imagePath = rotatedOriginPath;
		}
		else if(!TextUtils.isEmpty(oriImageUrl)) {
			imagePath = oriImageUrl;
		}
		if(!TextUtils.isEmpty(imagePath)) {
			Class<?> clazz = null;
			try {
				clazz = Class.forName("com.alibaba.mobileim.kit.photodeal.PhotoDealActivity");
				if(clazz == null) {
					return;
				}
			} catch (ClassNotFoundException e) {
				WxLog.i("MultiPickGalleryActivity", "不支持图片编辑功能");
				return;
			}
			Intent intent = new Intent(mContext, clazz);
			intent.putExtra("path", imagePath);
			intent.putExtra("fromapp", IMChannel.getAppId());
			startActivityForResult(intent, 26);
		}

	} 
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK for request 26 ends the activity. The edited file is returned as both the
		// original and the compressed path, and its type is fixed to "jpg".
		if (resultCode == Activity.RESULT_OK && requestCode == 26) {
			Intent intent = new Intent();
			ArrayList<String> imageOriList = new ArrayList<String>();
			String returnImagePath = data.getStringExtra("resultPath");
			imageOriList.add(returnImagePath);
			intent.putStringArrayListExtra("result_list", imageOriList);
			intent.putExtra("need_compress", !mUseOriginal);
			intent.putExtra("image_ori", returnImagePath);
			intent.putExtra("image_comp", returnImagePath);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// A bounds-only decode reads the size without allocating pixels. If the file cannot be
			// decoded, outWidth and outHeight are -1, so the Rect is built from those values.
			BitmapFactory.decodeFile(returnImagePath, opts);
			intent.putExtra("image_ori_rect", new Rect(0, 0, opts.outWidth, opts.outHeight));
			intent.putExtra("image_type", "jpg");
			getActivity().setResult(Activity.RESULT_OK,
					intent);
			getActivity().finish();
		}
	}

	@Override
	public void onSingleTouch() {
		if(titleBarLayout != null && titleBarLayout.getVisibility() != View.VISIBLE) {
			mIMAnimatorUtil.showLayout(titleBarLayout, mIMAnimatorUtil.getDefaultUpInAnimator(titleBarLayout));
		}
		else {
			mIMAnimatorUtil.hideLayout(titleBarLayout, mIMAnimatorUtil.getDefaultUpOutAnimator(titleBarLayout));
		}
		if(bottomBarLayout != null && bottomBarLayout.getVisibility() != View.VISIBLE) {
			mIMAnimatorUtil.showLayout(bottomBarLayout, mIMAnimatorUtil.getDefaultBottomInAnimator(bottomBarLayout));
		}
		else {
			mIMAnimatorUtil.hideLayout(bottomBarLayout, mIMAnimatorUtil.getDefaultBottomOutAnimator(bottomBarLayout));
		}
		
	}

	@Override
	public void onDoubleTap() {
		
	}

	@Override
	public void onLongTouch() {
		// A long press behaves exactly like a single tap.
		onSingleTouch();
	}

	@Override
	public void onScaleBegin() {
		
	}

}
