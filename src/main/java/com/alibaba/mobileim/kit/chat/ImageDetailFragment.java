/*
 * Shows one page of a multi-picture viewer: a chat image, a gif or a short video described by a
 * PicInfo passed in the fragment arguments. onCreate unpacks the PicInfo and looks for a video
 * path. onCreateView wires the views and shows any cached thumbnail. Once the page is visible,
 * setImage picks the thumbnail, big or original url and hands it to the network image views; their
 * load callbacks post back to the main handler, swap the visible views and update
 * currentShowingType. All pages share a static instance list and a failure map held in
 * MultiImageFragment, and video work is delegated to VideoDetailPresenter, which drives the
 * widgets through the ImageDetailFragmentView methods.
 */
package com.alibaba.mobileim.kit.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.helper.ImageMsgPacker;
import com.alibaba.mobileim.channel.util.FileUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.GifView;
import com.alibaba.mobileim.fundamental.widget.ImageSwitcher;
import com.alibaba.mobileim.fundamental.widget.ProgressWheel;
import com.alibaba.mobileim.fundamental.widget.SectorProgressWheel;
import com.alibaba.mobileim.fundamental.widget.TouchImageView;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.extend.TouchFeature;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.BaseImageLoadFeature;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.bigimage.HighDefinitionInnerData;
import com.alibaba.mobileim.gingko.model.base.PicViewObject;
import com.alibaba.mobileim.kit.imageviewer.HighDefinitionImageLoader;
import com.alibaba.mobileim.kit.imageviewer.MultiImageFragment;
import com.alibaba.mobileim.kit.mediaplayer.IMMediaController;
import com.alibaba.mobileim.kit.mediaplayer.RotateVideoView;
import com.alibaba.mobileim.kit.mediaplayer.VideoView;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.ui.multi.common.PhotoChooseHelper;
import com.alibaba.mobileim.ui.multi.common.VideoItem;
import com.android.volley.Cache;
import com.alibaba.mobileim.utility.DiskBasedCache;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.ThumbnailUtils;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.LeakCanaryHandler;
import com.alibaba.mobileim.utility.Nav;
import com.alibaba.mobileim.utility.OriginalImageRelatedProcesser;
import com.alibaba.sdk.android.R;
import com.alibaba.util.OriginalImageRelatedBasicProcesser;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own listener for clicks, long clicks, touch gestures and the success, failure and
 * progress callbacks of both image views. It implements ImageDetailFragmentView so that
 * VideoDetailPresenter can reach the video widgets through it.
 */
public class ImageDetailFragment extends Fragment implements View.OnClickListener,
		View.OnLongClickListener, TouchImageView.OnImageTouchListener,
		BaseImageLoadFeature.LoadFailListener,
		BaseImageLoadFeature.LoadProgressListener,
		BaseImageLoadFeature.LoadSuccListener, ImageDetailFragmentView {
	private static final String TAG = "ImageDetailFragment";
	public static String PAGENAME = "MultiImage";
	/**
	 * Host activity, cast in onAttach; it receives single and long touches and the forward choice
	 * from showDialog, and stays null until onAttach has run.
	 */
	private OnImageFragmentListener mCallback;
	// 当前显示图片的Bitmap对象
	private Bitmap mBmp;
	/**
	 * Bytes handed to the byte-array addImageAsApplication overload when a gif is saved;
	 * tryReleaseBigBitmapAndData sets it back to null.
	 */
	private byte[] mData;
	/**
	 * Message taken from PicInfo.mYWMessage in onCreate; when it is null the page only ever shows
	 * the default placeholder.
	 */
	private Message imageMsg;
	/**
	 * 一般图片用TouchImageView显示，GIF图片要用GifView显示。
	 */
	private WXNetworkImageView mImageView;
	/**
	 * Used instead of mImageView when the message subtype is 4.
	 */
	private GifView mGifImageView;

	/**
	 * Copied from PicInfo in onCreate; it selects the type codes and url getters near the end of
	 * the class.
	 */
	private boolean mIsMyComputerConv;// 是否是电脑端会话。电脑端消息和手机端消息要区别对待

	// 显示载入过程中的默认图片
	private ImageView mDefaultImageView;
	// 下载图片进度条对象
	protected ProgressWheel mDownloadProgressBar;

	// 当前自定义图片浏览Fragment对应的图片消息Id
	private static long CurrentImageId;

	/**
	 * Sector wheel for video download progress, driven through showDownloadingPro,
	 * setDownloadingPro and hideDownloadingPro.
	 */
	private SectorProgressWheel mDownloadingPro;

	/**
	 * Message id of this page and its key in the shared failure map; it stays 0 when there is no
	 * message, and setImage treats id 0 as a failed load.
	 */
	private long mImageId = 0;

	/**
	 * 载入原图失败的信息图片View
	 */
	private ImageView mLoadFailedImageView;
	/**
	 * Failure icon for the video, shown by showDownloadFailImageView.
	 */
	private ImageView mDownloadFailImageView;

	/**
	 * 载入原图失败的信息TextView
	 */
	private TextView mLoadFailedTextView;
	/**
	 * Label inside mBottomButton; it holds the download-original text, then a percentage, then a
	 * success or failure text.
	 */
	private TextView mDownloadOriginal;
	/**
	 * Download-original button; checkAndUpdate decides whether it shows and whether it is
	 * clickable.
	 */
	private RelativeLayout mBottomButton;

	/**
	 * 当前显示的图的本地文件路径
	 */
	private String localImageFilePath;

	/**
	 * 保存Gif和截取图片的路径
	 */
	private String imageSavePath = StorageConstant.getThumbRootPath();
	/**
	 * One of three players; setupAbutVideo keeps exactly one visible by API level: this one from
	 * Lollipop up, mTextureView from Jelly Bean up to Lollipop, mVideoView2 below that.
	 */
	private VideoView mVideoView;
	private android.widget.VideoView mVideoView2;
	private ImageView mPlayBtn;
	private RelativeLayout videoPlayLayout;
	private IMMediaController mMediaController;
	/**
	 * Empty string when the page holds no video; a non-empty value makes try2SetupVideo create the
	 * presenter.
	 */
	private String videoPath;
	/**
	 * Null for still pictures, so every video method checks it before delegating.
	 */
	private VideoDetailPresenter mVideoDetailPresenter;
	private WXNetworkImageView mVideoCover;
	private RotateVideoView mTextureView;
	/**
	 * Page description from the arguments; besides the message, its mFromType and mThumnailPath
	 * pick where the cached thumbnail comes from.
	 */
	private PicInfo mPicInfo;
	/**
	 * -1 while nothing is shown; otherwise the type code of the picture on screen: 2 or 3 for the
	 * thumbnail, 0 or 4 for the big image, 1 for the original.
	 */
	private int currentShowingType = -1;
	/**
	 * Created in onCreate on the activity's main looper; every load callback posts through it so
	 * view changes happen on the UI thread.
	 */
	private Handler handler;
	/**
	 * Bound to the main looper when the fragment is constructed; the presenter-facing show and
	 * hide methods post through it, because they may be called from other threads.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper());
	/**
	 * Lets onCreateView start the load that setUserVisibleHint could not start because the view
	 * did not exist yet.
	 */
	private int ActivityState = -1; // -1: 初始; 0: 可见时View尚未创建; 1: 可见且View已创建

	/**
	 * A null or empty path keeps the default thumbnail root path.
	 */
	public void setImageSavePath(String imageSavePath) {
		if (!TextUtils.isEmpty(imageSavePath))
			this.imageSavePath = imageSavePath;
	}
	
	
	
	/**
	 * Bundle key under which newInstance stores the PicInfo.
	 */
	public static final String IMAGE_DATA_EXTRA = "extra_image_data";
	/**
	 * Creates the shared instance list and failure map on first use, because the lifecycle methods
	 * and setImage use them. The PicInfo is stored as a Serializable argument, so it is restored
	 * with the fragment.
	 */
	public static ImageDetailFragment newInstance(PicInfo item) {
		if (MultiImageFragment.mImageFragmentInstanceList == null) {
			MultiImageFragment.mImageFragmentInstanceList = new ArrayList<ImageDetailFragment>();
		}
		if (MultiImageFragment.mFailImageMap == null) {
			MultiImageFragment.mFailImageMap = new HashMap<Long, Boolean>();
		}

		final ImageDetailFragment f = new ImageDetailFragment();
		final Bundle args = new Bundle();
		args.putSerializable(IMAGE_DATA_EXTRA, item);
		f.setArguments(args);
		return f;
	}

	/**
	 * A page of an album viewer: the picture's url stands as an image message.
	 */
	public static ImageDetailFragment newInstance(PicViewObject pic, HighDefinitionImageLoader loader) {
		PicInfo picInfo = new PicInfo();
		Message message = new Message();
		message.setMsgId(pic.getPicId());
		message.setSubType(pic.getPicType());
		message.setContent(pic.getPicUrl());
		message.setPreviewUrl(pic.getPicPreViewUrl());
		picInfo.mYWMessage = message;
		// Type 2 equals FROM_PHOTOGALLERY, so showThumnail looks the preview url up in the
		// PhotoChooseHelper bitmap cache.
		picInfo.mFromType = 2;
		picInfo.mThumnailPath = pic.getPicPreViewUrl();
		return newInstance(picInfo);
	}

	/**
	 * The title button's choices: save the picture, or hand it back to the caller.
	 */
	public void showDialog() {
		// Item 0 saves the picture; item 1 is passed to the host through onDialogClick, and
		// nothing happens if there is no host.
		new AlertDialog.Builder(getActivity()).setItems(new String[]{getString(R.string.aliwx_save), getString(R.string.aliwx_forward)},
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog, int which) {
						if (which == 0) {
							saveImage();
						} else if (mCallback != null) {
							mCallback.onDialogClick();
						}
					}
				}).show();
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		 //checks the orientation of the screen  
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {  

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {  

        }
	}
	
	/**
	 * Returns null until some newInstance call has created the list.
	 */
	public static List<ImageDetailFragment> getInstanceList() {
		return MultiImageFragment.mImageFragmentInstanceList;
	}

	public static void clearInstanceList() {
		if (getInstanceList() != null) {
			getInstanceList().clear();
		}
	}

	/**
	 * An id that is absent from the map counts as success; only an entry set to true counts as
	 * failure. The map must already exist, which newInstance ensures.
	 */
	public static boolean isImageSuccess(long imageId) {
		boolean isImageSuccess = true;
		if (MultiImageFragment.mFailImageMap.containsKey(imageId)
				&& MultiImageFragment.mFailImageMap.get(imageId)) {
			isImageSuccess = false;
		}
		return isImageSuccess;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (getInstanceList() != null) {
			// 记录本Fragment显示实例到mImageFragmentInstanceList实例列表
			getInstanceList().add(this);
		}

		// The cast fails at once, with a message naming the activity, when the host does not
		// implement OnImageFragmentListener.
		try {
			mCallback = (OnImageFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnImageFragmentListener");
		}
	}

	@Override
	public void onDetach() {
		// Once removed, the onStart and onStop loops no longer reach this detached page.
		if (getInstanceList() != null) {
			getInstanceList().remove(this);
		}
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在onCreateView()调用之前onCreate()中先完成参数传值处理
		this.mPicInfo = (PicInfo) (getArguments() != null ? getArguments()
				.getSerializable(IMAGE_DATA_EXTRA) : null);
		// The message must be a Message, because the cast here is unchecked.
		if (mPicInfo != null && mPicInfo.mYWMessage != null) {
			this.imageMsg = (Message) mPicInfo.mYWMessage;
		}

		// The arguments must carry a PicInfo, since its flag is read here directly.
		mIsMyComputerConv = mPicInfo.mIsMyComputerConv;

		if (imageMsg != null) {
			mImageId = imageMsg.getMsgId();
		}
		// The activity is attached during onCreate, so its main looper is available here.
		handler= new Handler(getActivity().getMainLooper());
		// The path has to be found first: try2SetupVideo acts only when videoPath is non-empty.
		try2findVideoPath();
		try2SetupVideo();
	}

	/**
	 * For a video page, builds the presenter and gives it a Bundle with the path, the cover frame
	 * path, the file size in bytes and the message id. These extras are put on a view intent,
	 * Nav.resolveActivitySafe resolves that intent, and the returned intent's extras become the
	 * presenter's onCreate bundle.
	 */
	private void try2SetupVideo() {
		if (!TextUtils.isEmpty(videoPath)) {
			mVideoDetailPresenter = new VideoDetailPresenter(this);

	        Uri uri = Uri.parse("http://video.example/av/implayer.html");
	        Intent i = new Intent(Intent.ACTION_VIEW, uri);
	        i.putExtra("videoPath", videoPath);
	        i.putExtra("framePicPath", mPicInfo.mThumnailPath);
	        i.putExtra("videoSize", new File(videoPath).length());
	        i.putExtra("msgId", mPicInfo.mYWMessage.getMsgId());
			Bundle bundle = Nav.resolveActivitySafe(getActivity(), getActivity().getPackageManager(), i).getExtras();
			mVideoDetailPresenter.onCreate(bundle);
		}
	}

	/**
	 * A VideoInfo carries its path directly. Otherwise the device video list from
	 * PhotoChooseHelper is scanned, and the first item whose thumbnail path equals mThumnailPath
	 * wins; with no match the empty string stays, marking the page as a still picture.
	 */
	private void try2findVideoPath() {
		this.videoPath = "";
		if (mPicInfo != null && mPicInfo instanceof VideoInfo) {
			videoPath = ((VideoInfo) mPicInfo).videoPath;
			return ;
		}
		// The helper is initialised with the application context before its video list is read.
		PhotoChooseHelper.getHelper().init(getContext().getApplicationContext());
		List<VideoItem> videoList = PhotoChooseHelper.getHelper().getVideoItemList();
		for (VideoItem videoItem : videoList) {
			if (!TextUtils.isEmpty(mPicInfo.mThumnailPath) && mPicInfo.mThumnailPath.equals(videoItem.getThumbnailPath())) {
				this.videoPath = videoItem.getVideoPath();
				return ;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.aliwx_image_detail_fragment,
				container, false);
		allFindViewById(v);

		// 设置原始图片显示View的自定义触摸监听器（单击、双击、滑动等）
		mImageView.setTouchCallBack(this);
		// Both image views use load feature type 2, and their three listeners send results back to
		// onSuccess, onFail and onProgress.
		mImageView.setLoadFeatureType(2);
		mImageView.setSuccListener(this);
		mImageView.setFailListener(this);
		mImageView.setProgressListener(this);
		// The TouchFeature reports gestures to this fragment, which passes single and long touches
		// on to the host.
		TouchFeature anecdoteFeature = new TouchFeature(mImageView);
		anecdoteFeature.setOnImageTouchListener(this);
		mImageView.addFeature(anecdoteFeature);
		// Taps anywhere on the page layout reach the default branch of onClick, which reports a
		// single touch.
		v.findViewById(R.id.image_detail_layout).setOnClickListener(this);

		mGifImageView.setTouchCallBack(this);
		mGifImageView
				.setLoadFeatureType(2);
		mGifImageView.setSuccListener(this);
		mGifImageView.setFailListener(this);
		mGifImageView.setProgressListener(this);
		mGifImageView.setOnClickListener(this);
		mGifImageView.setOnLongClickListener(this);// 长按

		// 加载中进度条设置
		float scale = getResources().getDisplayMetrics().density;
		mDownloadProgressBar.setBarColor(getResources().getColor(
				android.R.color.white));
		mDownloadProgressBar.setBarLength((int) (20 * scale));
		mDownloadProgressBar.setBarWidth((int) (2 * scale));
		mDownloadProgressBar.setCircleColor(getResources().getColor(
				R.color.aliwx_circle_color));
		mDownloadProgressBar.setRimColor(getResources().getColor(
				R.color.aliwx_rim_color));
		mDownloadProgressBar.setRimWidth((int) (2 * scale));
		mDownloadProgressBar.setSpinSpeed((int) (3 * scale));
		mDownloadProgressBar.setText("Click\none of the\nbuttons");
		mDownloadProgressBar.setTextColor(0x222222);

		// With no message, only the placeholder is shown.
		if (imageMsg == null) {
			mImageView.setVisibility(View.GONE);
			mGifImageView.setVisibility(View.GONE);
			mDefaultImageView.setVisibility(View.VISIBLE);
			mDownloadProgressBar.setVisibility(View.GONE);
		} else {
			// Subtype 4 is a gif and 1 a still picture; any other subtype leaves both views as the
			// layout set them.
			if (imageMsg.getSubType() == 4) {// gif
				mImageView.setVisibility(View.GONE);
				mGifImageView.setVisibility(View.VISIBLE);
			} else if (imageMsg.getSubType() == 1) {// 静态图片
				mImageView.setVisibility(View.VISIBLE);
				mGifImageView.setVisibility(View.GONE);
			}
			mLoadFailedImageView.setVisibility(View.GONE);
			mLoadFailedTextView.setVisibility(View.GONE);
			mBottomButton.setOnClickListener(this);
			// A message with neither content nor a preview url has nothing to load, so the
			// placeholder stays.
			if (TextUtils.isEmpty(imageMsg.getContent())
					&& TextUtils.isEmpty(imageMsg.getImagePreUrl())) {
				mImageView.setVisibility(View.GONE);
				mGifImageView.setVisibility(View.GONE);
				mDefaultImageView.setVisibility(View.VISIBLE);
				mDownloadProgressBar.setVisibility(View.GONE);
			} else {
				// Gifs skip the cached thumbnail; for still pictures it is shown only while
				// nothing else is on screen.
				if (imageMsg.getSubType() != 4
						&& currentShowingType == -1) {
					showThumnail();
				}
			}
			// State 0 means setUserVisibleHint(true) ran before this view existed, so the load it
			// skipped starts here.
			if (ActivityState == 0) // 可见时View尚未创建，此处补充加载
				setImageIfCurrentShowing(imageMsg, CurrentImageId);

			// Runs after the image wiring; when there is no presenter it hides the whole video
			// layout.
			setupAbutVideo(v);
		}

		return v;
	}


	/**
	 * Binds every view field; it must run before onCreateView sets listeners or visibility on any
	 * of them.
	 */
	private void allFindViewById(View v) {
		// 原始图片显示视图
		mImageView = (WXNetworkImageView) v.findViewById(R.id.image_detail_view);
		// 动态图显示视图
		mGifImageView = (GifView) v.findViewById(R.id.gif_image_detail_view);
		mDefaultImageView = (ImageView) v
				.findViewById(R.id.image_detail_default_view);
		mDownloadProgressBar = (ProgressWheel) v.findViewById(R.id.image_detail_progress);
		mLoadFailedImageView = (ImageView) v
				.findViewById(R.id.image_detail_download_fail_view);
		mLoadFailedTextView = (TextView) v
				.findViewById(R.id.image_detail_download_fail_textview);

		// 支持下载原图
		mDownloadOriginal = (TextView) v.findViewById(R.id.download_original);
		mBottomButton = (RelativeLayout) v.findViewById(R.id.bottom_button);

		// 支持视频
		videoPlayLayout = (RelativeLayout) v.findViewById(R.id.video_play_layout);
		mVideoView = (VideoView) v.findViewById(R.id.aliwx_video_view);
		mVideoView2 = (android.widget.VideoView) v.findViewById(R.id.aliwx_video_view2);
		mPlayBtn = (ImageView) v.findViewById(R.id.aliwx_play_button);
		mVideoCover = (WXNetworkImageView) v.findViewById(R.id.aliwx_video_cover);
		mDownloadFailImageView = (ImageView) v.findViewById(R.id.aliwx_download_fail);
		mTextureView = (RotateVideoView) v.findViewById(R.id.aliwx_video_textureView);
		mDownloadingPro = (SectorProgressWheel) v.findViewById(R.id.aliwx_download_ing);

	}

	/**
	 * Wires the video widgets only when a presenter exists. Taps go to the presenter first, long
	 * presses go to the host, and the media controller gets the player that matches the API level.
	 */
	private void setupAbutVideo(final View v) {
		if (mVideoDetailPresenter != null) {
			mVideoDetailPresenter.onCreateView();
			videoPlayLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A false return means the presenter did not take the tap, so the host gets it
					// as a single touch.
					if (!mVideoDetailPresenter.videoPlayLayoutClick(v)) {
						if (mCallback != null) mCallback.onSingleTouch();
					}
				}
			});
			
			videoPlayLayout.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if (mCallback != null) {
						mCallback.onLongTouch();
						return true;
					} else {
						return false;
					}
				}
			});
			
			mPlayBtn.setOnClickListener(this);

			// 显示播放器
			mMediaController = new IMMediaController(getContext());
			mMediaController.setAnchorView(videoPlayLayout);
			// Lollipop and above use VideoView, Jelly Bean up to Lollipop use the rotatable
			// texture view, and older releases use the platform VideoView.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mMediaController.setMediaPlayer(mVideoView);
				mVideoView2.setVisibility(View.GONE);
				mVideoView.setVisibility(View.VISIBLE);
				mTextureView.setVisibility(View.GONE);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mMediaController.setMediaPlayer(mTextureView);
				mVideoView2.setVisibility(View.GONE);
				mVideoView.setVisibility(View.GONE);
				mTextureView.setVisibility(View.VISIBLE);
			} else {
				mMediaController.setMediaPlayer(mVideoView2);
				mVideoView2.setVisibility(View.VISIBLE);
				mVideoView.setVisibility(View.GONE);
				mTextureView.setVisibility(View.GONE);
			}
			mMediaController.setParent((ViewGroup) v);
			// The controller starts disabled and hidden; the presenter turns it on later through
			// setMediaControllerEnabled and showMediaController.
			mMediaController.setEnabled(false);

			mMediaController.hide();

			// The host activity also receives control bar events when it implements the listener.
			if (getActivity() instanceof IMMediaController.ControllBarListener)
				mMediaController.addControllBarListener((IMMediaController.ControllBarListener) getActivity());

			mMediaController
					.addControllBarListener(mVideoDetailPresenter);
		} else {
			videoPlayLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows a thumbnail that is already cached, so the page has content before the network load
	 * ends. Chat pages decode the disk cache entry keyed by mThumnailPath; gallery pages read the
	 * PhotoChooseHelper memory cache. A miss shows nothing and leaves currentShowingType at -1.
	 * The bitmap goes through onLoadImage, so it appears on a later handler turn.
	 */
	private void showThumnail() {
		Bitmap thumnailBitmap;
		if (mPicInfo.mFromType == PicInfo.FROM_CHATTINGUI) {
			Cache.Entry entry = DiskBasedCache.getInstance().get(mPicInfo.mThumnailPath);
			if (entry != null && entry.data != null) {
				thumnailBitmap = ThumbnailUtils.getThumnailBitmap(entry.data);
				if (thumnailBitmap != null) 
					onLoadImage(thumnailBitmap, mPicInfo.mThumnailPath, getThumnailImageType());
			}
		} else if (mPicInfo.mFromType == PicInfo.FROM_PHOTOGALLERY) {
			LruCache<String, Bitmap> imageCache = PhotoChooseHelper.getHelper().getImageCache();
			if (mPicInfo != null && mPicInfo.mThumnailPath != null) {
				Bitmap bitmap = imageCache.get(mPicInfo.mThumnailPath);
				if (bitmap != null) 
					onLoadImage(bitmap, mPicInfo.mThumnailPath, getThumnailImageType());
			}
		}
	}
	
	/**
	 * Does the same lookups as showThumnail but applies the result at once: it stores the bitmap
	 * in mBmp, marks the thumbnail type and sets the bitmap on the image view if that view exists.
	 */
	private void setThumnailToBitmapMember() {
		Bitmap thumnailBitmap;
		if (mPicInfo != null) {
			if (mPicInfo.mFromType == PicInfo.FROM_CHATTINGUI) {
				Cache.Entry entry = DiskBasedCache.getInstance().get(mPicInfo.mThumnailPath);
				if (entry != null && entry.data != null) {
					thumnailBitmap = ThumbnailUtils.getThumnailBitmap(entry.data);
					if (thumnailBitmap != null) {
						mBmp = thumnailBitmap;
						currentShowingType = getThumnailImageType();
						if (mImageView != null) 
							mImageView.setImageBitmap(mBmp);
					}
				}
			} else if (mPicInfo.mFromType == PicInfo.FROM_PHOTOGALLERY) {
				LruCache<String, Bitmap> imageCache = PhotoChooseHelper.getHelper().getImageCache();
				if (mPicInfo != null && mPicInfo.mThumnailPath != null) {
					Bitmap bitmap = imageCache.get(mPicInfo.mThumnailPath);
					if (bitmap != null) {
						mBmp = bitmap;
						currentShowingType = getThumnailImageType();
						if (mImageView != null) 
							mImageView.setImageBitmap(mBmp);
					}
				}
			}
		}
	}
	

	public long getImageId() {
		return mImageId;
	}

	/**
	 * Dismisses any dialog still showing and recycles the gif view before the views are dropped.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 如果已有Dialog在显示
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
		mAlertDialog = null;
		if (mGifImageView != null) {
			mGifImageView.recycle();
		}

		super.onDestroyView();
	}

	/**
	 * Only becoming visible has an effect. If the view exists, the load starts now and the state
	 * becomes 1; if not, the state becomes 0 and onCreateView starts the load. Becoming hidden
	 * leaves the state as it is.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (getView() != null) {
				ActivityState = 1;				
				setImageIfCurrentShowing(imageMsg, CurrentImageId);
			} else {
				ActivityState = 0;
			}
		}
	}

	/**
	 * With true, goes back to the cached thumbnail unless the thumbnail is already showing. With
	 * false, clears the picture and resets currentShowingType to -1. The old bitmap is recycled
	 * only on API 11 or lower, and only when another bitmap has replaced it. Exceptions and
	 * Errors, OutOfMemoryError included, are caught and logged in debug builds, and System.gc runs
	 * in every case.
	 */
	private void tryReleaseBigBitmapAndData(boolean UseThumnail) {
		Bitmap bm = mBmp;
		try {
			mData = null;
			if (UseThumnail) {
				if (currentShowingType != getThumnailImageType()) {
					setThumnailToBitmapMember();
					if (bm != null && mBmp != bm && !bm.isRecycled()) {
						if (Build.VERSION.SDK_INT <= 11) {
							bm.recycle();
						}
					}
				}
			} else {
				mBmp = null;
				currentShowingType = -1;
				if (mImageView != null) 
					mImageView.setImageBitmap(null);
				if (bm != null && mBmp != bm && !bm.isRecycled()) {
					if (Build.VERSION.SDK_INT <= 11) {
						bm.recycle();
					}
				}
				
			}
		} catch (Exception e) {
			if (IMChannel.DEBUG)
			WxLog.d("ImageDetailFragment@OriginalPic", "tryReleaseBigBitmapAndData; Exception: " + e.toString());
		} catch (Error e) {
			if (IMChannel.DEBUG)
			WxLog.d("ImageDetailFragment@OriginalPic", "tryReleaseBigBitmapAndData; Error: " + e.toString());
		} finally {
			System.gc();
		}
	}

	/**
	 * 按显示状态显示各自尺寸图片
	 * 
	 * @param msg
	 *            消息内容
	 */
	private void setImage(YWMessage msg) {
		// With no local original file and a picture that is not a gif, the big image is requested;
		// otherwise the original (type 1) is requested, which is the only form a gif is ever
		// loaded in. A body that is not an image only logs a warning.
		if (msg.getMessageBody() instanceof YWImageMessageBody) {
			String localOriginalPath = OriginalImageRelatedProcesser
					.getLocalOriginalImageFilePath((YWImageMessageBody) msg
							.getMessageBody());
			if (localOriginalPath == null && 
					msg.getSubType() != 4) {
				setImage(msg, getBigImageType());
			} else {
				setImage(msg, 1);
			}
		} else {
			WxLog.w(TAG, "setImage: YWImageMessageBody != (msg.getMessageBody = " + msg.getMessageBody() + ")");
		}
	}

	/**
	 * 按不同的类型显示各种尺寸的图片
	 * 
	 * @param msg
	 *            图片消息
	 * @param type
	 *            显示类型(缩略图/大图/原图)
	 */
	private void setImage(YWMessage msg, int type) {

		String thumnailImageUrl = null;
		String bigImageUrl = null;
		String originImageUrl = null;

		// For a body that is not an image, all three urls stay null, and the empty-url checks
		// below count that as a failure.
		if (msg != null && msg.getMessageBody() instanceof YWImageMessageBody) {
			YWImageMessageBody msgBody = (YWImageMessageBody) msg.getMessageBody();

			thumnailImageUrl = getThumnailImageUrl(msg);
			if (IMChannel.DEBUG)
			WxLog.d("ImageDetailFragment@OriginalPic", "缩略图URL " + thumnailImageUrl);
			bigImageUrl = getBigImageUrl(msg);
			if (IMChannel.DEBUG)
			WxLog.d("ImageDetailFragment@OriginalPic", "大图URL " + bigImageUrl);
			originImageUrl = msgBody
					.getContent(YWEnum.ShowImageResolutionType.ORIGINAL_IMAGE);
			if (IMChannel.DEBUG)
			WxLog.d("ImageDetailFragment@OriginalPic", "原图URL " + originImageUrl);
		}

		boolean isImageFailed = false;
		if (MultiImageFragment.mFailImageMap == null) {
			MultiImageFragment.mFailImageMap = new HashMap<Long, Boolean>();
		}
		// An earlier entry in the failure map overrides the requested type. True shows the failure
		// view with no new request; false loads the thumbnail url whatever type was asked for, so
		// a request for type 1 on an id stored as false still loads the thumbnail.
		if (MultiImageFragment.mFailImageMap.containsKey(mImageId)) {
			Boolean isFailed = MultiImageFragment.mFailImageMap.get(mImageId);
			if (isFailed) {
				showDownloadFailView();
				isImageFailed = true;
			} else {

				MultiImageFragment.mFailImageMap.put(mImageId, false);
				// 设置imageview的url地址
				IMImageViewConfig mImageViewConfig = new IMImageViewConfig(
						thumnailImageUrl);
				HighDefinitionInnerData extra = new HighDefinitionInnerData();

				extra.id = msg.getMsgId();
				extra.type = getThumnailImageType();
				extra.longUserId = this.mPicInfo.mLongUserId; 
				mImageViewConfig.extra = extra;
				// A message id of 0 or an empty url counts as a failure, and no request is made.
				if (extra.id == 0 || TextUtils.isEmpty(thumnailImageUrl)) {
					isImageFailed = true;
				} else {
					mImageView.setImageUrl(mImageViewConfig);
				}
			}
		} else if (type == getThumnailImageType()) {
			MultiImageFragment.mFailImageMap.put(mImageId,false);
			// 设置imageview的url地址
			IMImageViewConfig mImageViewConfig = new IMImageViewConfig(
					thumnailImageUrl);
			HighDefinitionInnerData extra = new HighDefinitionInnerData();

			extra.id = msg.getMsgId();
			extra.type = getThumnailImageType();
			extra.longUserId = this.mPicInfo.mLongUserId; 
			mImageViewConfig.extra = extra;
			if (extra.id == 0 || TextUtils.isEmpty(thumnailImageUrl)) {
				isImageFailed = true;
			} else {
				mImageView.setImageUrl(mImageViewConfig);
			}
		} else if (type == getBigImageType()) {
			IMImageViewConfig mImageViewConfig = new IMImageViewConfig(
					bigImageUrl);
			HighDefinitionInnerData extra = new HighDefinitionInnerData();

			extra.id = msg.getMsgId();
			extra.type = getBigImageType();
			extra.longUserId = this.mPicInfo.mLongUserId; 
			mImageViewConfig.extra = extra;
			if (extra.id == 0 || TextUtils.isEmpty(bigImageUrl)) {
				isImageFailed = true;
			} else {
				mImageView.setImageUrl(mImageViewConfig);
			}
		} else if (type == 1) {

			IMImageViewConfig mImageViewConfig = new IMImageViewConfig(
					originImageUrl);
			HighDefinitionInnerData extra = new HighDefinitionInnerData();

			extra.id = msg.getMsgId();
			extra.type = 1;
			extra.longUserId = this.mPicInfo.mLongUserId;
			mImageViewConfig.extra = extra;
			if (extra.id == 0 || TextUtils.isEmpty(originImageUrl)) {
				isImageFailed = true;
			} else {
				// A gif goes to the gif view with image type 2, after the view is sized from the
				// message dimensions; a still picture goes to the touch view.
				if (msg.getSubType() == 4) {
					this.resizeGifImageView();	
					mGifImageView.setImageUrl(mImageViewConfig.setImageType(2));
				} else {
					mImageView.setImageUrl(mImageViewConfig);	
				}
			}

		}

		// A failure hides every image view and the wheel but does not show the failure view, so
		// the page stays blank unless showDownloadFailView runs.
		if (isImageFailed) {
			mImageView.setVisibility(View.GONE);
			mGifImageView.setVisibility(View.GONE);
			mDefaultImageView.setVisibility(View.GONE);
			mDownloadProgressBar.setVisibility(View.GONE);
		}

	}
	/**
	 * 设置大图按钮的点击效果
	 * 
	 */
	private void checkAndUpdate(final YWMessage message) {
		YWImageMessageBody messageBody = null;
		boolean exsitdHighPic = false;
		String localOriginalImageFilePath = null;
		if (message.getMessageBody() instanceof YWImageMessageBody) {
			messageBody = (YWImageMessageBody) message.getMessageBody();
			exsitdHighPic = messageBody.hasOriginalImageAtServer();
			localOriginalImageFilePath = OriginalImageRelatedProcesser.getLocalOriginalImageFilePath((YWImageMessageBody) messageBody);
		}
		// The button shows only when the server has an original, no local copy exists and the
		// picture is not a gif. Otherwise it is hidden and its listener removed, so a hidden
		// button cannot start a download.
		if (exsitdHighPic && localOriginalImageFilePath == null && message.getSubType() != 4) {
			mBottomButton.setVisibility(View.VISIBLE);
			mBottomButton.setOnClickListener(this);
			mDownloadOriginal.setText(getDownloadOriginalShowText(message));
		} else {
			mBottomButton.setVisibility(View.GONE);
			mBottomButton.setOnClickListener(null);
		}
	}
	
	/**
	 * A size of 0 gives the plain resource text. Any other size is formatted by IMUtil.bytes2KOrM
	 * and placed in parentheses inside a fixed label.
	 */
	private String getDownloadOriginalShowText(final YWMessage message) {
		String message2Show;
		int size = ((YWImageMessageBody) message.getMessageBody())
				.getFileSize();
		if (size == 0) {
			message2Show = IMChannel.getApplication().getString(R.string.aliwx_download_original);
		} else {
			String fileSize = IMUtil.bytes2KOrM(size);
			if (IMChannel.DEBUG)
			WxLog.d("ImageDetailFragment@OriginalPic", "可下载原图大小" + fileSize + "(" + size + ")");
			message2Show = String.format(
					"下载原图(%1$s)", fileSize);
		}
		return message2Show;
	}
	
	/**
	 * Shows the whole-number percentage on the button, for example 42 becomes "42%", and removes
	 * the click listener so a tap cannot start a second download. At 100 or more, while the
	 * activity is alive, the label changes to the success text and the button hides one second
	 * later; any Throwable there is swallowed.
	 */
	private void updateProgress(int pro) {
		mBottomButton.setVisibility(View.VISIBLE);
		mBottomButton.setOnClickListener(null);
		mDownloadOriginal.setText(pro + "%");	
		if (pro >= 100) {
			if (this.getActivity() != null && !getActivity().isFinishing()) {
				try {
				mDownloadOriginal.setText(getString(R.string.aliwx_download_original_success));
				disapperBottomButton();
				} catch (Throwable throwable) {
				}
			}
		}
	}
	/**
	 * Shows the failure text, then 500 ms later runs checkAndUpdate again so the button comes back
	 * if it still applies. This is skipped when the activity is gone or finishing.
	 */
	private void updateError() {
		mBottomButton.setVisibility(View.VISIBLE);
		mBottomButton.setOnClickListener(null);
		mDownloadOriginal.setText(IMChannel.getApplication().getString(R.string.aliwx_download_original_fail));
		
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (ImageDetailFragment.this.getActivity() == null || ImageDetailFragment.this.getActivity().isFinishing()) {
					return;
				}
				checkAndUpdate(imageMsg);
			}
		}, 500); 
	}
	
	/**
	 * Hides the button 1000 ms later, on the main handler.
	 */
	private void disapperBottomButton() {
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mBottomButton.setVisibility(View.GONE);
			}
		}, 1000); 
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only video pages forward resume to the presenter.
		if (mVideoDetailPresenter != null) mVideoDetailPresenter.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getInstanceList() != null) {
			// Restarts the video of every registered page, not just this one.
			for (ImageDetailFragment fragment : getInstanceList()) {
				fragment.startVideoSelf();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (getInstanceList() != null) {
			// Stops the video of every registered page, not just this one.
			for (ImageDetailFragment fragment : getInstanceList()) {
				fragment.stopVideoSelf();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The fragment is handed to LeakCanaryHandler to watch before the presenter is destroyed.
		LeakCanaryHandler.getInstance().watch(this);
		if (mVideoDetailPresenter != null) mVideoDetailPresenter.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The download button shows 0% at once, asks for a collection, then requests the original
		// (type 1) through setImage.
		if (v.getId() == R.id.bottom_button) {
			updateProgress(0);
			System.gc();
			setImage(imageMsg, 1);
		}else if (v.getId() == R.id.aliwx_play_button) {
			// The play button goes to the presenter; a click on any other view is a single touch
			// for the host.
			videoPlayBtnClick();
		}
		else {
			if (mCallback != null) mCallback.onSingleTouch();
		}
	}

 
	private void videoPlayBtnClick() {
		// Logs the play click as a UT control event before delegating.
		UTWrapper.controlClick("ShowImageActivity", "ShortVideo_Play");
		if (mVideoDetailPresenter != null) 
			mVideoDetailPresenter.videoPlayBtnClick();
	}

	/**
	 * Posts to the main handler and does nothing once the activity is gone or finishing. A null
	 * bitmap is passed to the failure handling with the same url and type. Otherwise the touch
	 * view shows the bitmap, the local path and currentShowingType are recorded, the other views
	 * are hidden, original files are tagged, and the download button is updated.
	 */
	public void onLoadImage(final Bitmap bitmap, final String url, final int type) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (ImageDetailFragment.this.getActivity() == null ||
						ImageDetailFragment.this.getActivity().isFinishing()) {
					return;
				}
				if (bitmap == null) {
					onLoadImageOrGifFail(url, type);
				} else {
					
					if (IMChannel.DEBUG) {
						if (Build.VERSION.SDK_INT >= 12) {
							if(bitmap != null){
								WxLog.d("ImageDetailFragment@OriginalPic", "bitmap.getByteCount(): " + bitmap.getByteCount());
							}
							if (mBmp != null)
								WxLog.d("ImageDetailFragment@OriginalPic", "mBmp.getByteCount(): " + mBmp.getByteCount());
						}
					}
 
					// The new bitmap replaces mBmp; the previous one is not recycled here.
					mBmp = bitmap;
					localImageFilePath = OriginalImageRelatedProcesser.getLocalImageFilePath(url);
					mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					mImageView.setImageBitmap(mBmp);
					currentShowingType = type;
					mLoadFailedImageView.setVisibility(View.GONE);
					mLoadFailedTextView.setVisibility(View.GONE);
					mImageView.setVisibility(View.VISIBLE);
					mGifImageView.setVisibility(View.GONE);
					mDefaultImageView.setVisibility(View.GONE);
					mDownloadProgressBar.setVisibility(View.GONE);
					// Only urls that OriginalImageRelatedProcesser sees as original requests get
					// the marker that the original file now exists.
					if (url != null && OriginalImageRelatedProcesser.isURLAndMeansWantToShowOriginal(url)) {
						OriginalImageRelatedProcesser.generateTagHasOriginalImageFile(url);
					}
					checkAndUpdate(imageMsg);
				}
			}
		});
	}


	/**
	 * Sets the gif view's layout size to the preview rectangle that ImageMsgPacker computes from
	 * the message's width and height. imageMsg must have an image body, because the cast here is
	 * unchecked.
	 */
	private void resizeGifImageView() {
		ImageMsgPacker imageMsgPacker = new ImageMsgPacker(IMChannel.getApplication());
		YWImageMessageBody messageBody = (YWImageMessageBody) imageMsg.getMessageBody();
		Rect rect = new Rect(0, 0, messageBody.getWidth(), messageBody.getHeight());
		rect = imageMsgPacker.getPreImageSize(rect);
		int width = rect.width();
		int height = rect.height();
		mGifImageView.getLayoutParams().width = width;
		mGifImageView.getLayoutParams().height = height;
	}
	
	/**
	 * Steps down on failure. A failed preview url shows the failure view at once. A failed big
	 * image with nothing shown falls back to the thumbnail. A failed original over a shown big
	 * image restores the button and shows a toast. A failed original with nothing shown falls back
	 * to the big image and shows a toast. Any other failure with nothing shown shows the failure
	 * view. When a picture is already on screen and no case matches, that picture stays.
	 */
	private void onLoadImageOrGifFail(final String url, final int targetType) {
		handler.post(new Runnable() { 

			@Override
			public void run() {
				if (!TextUtils.isEmpty(url) && url.equals(imageMsg.getImagePreUrl())) {
					showDownloadFailView();
				} else {
					if (currentShowingType == -1 && targetType == getBigImageType()) {
						setImage(imageMsg, getThumnailImageType());
					} else if (currentShowingType == getBigImageType() && targetType == 1) {
						checkAndUpdate(imageMsg);
						IMNotificationUtils.getInstance().showToast(R.string.show_original_img_fail,
								getActivity());
					} else if (currentShowingType == -1 && targetType == 1) {
						setImage(imageMsg, getBigImageType());
						IMNotificationUtils.getInstance().showToast(R.string.show_original_img_fail,
								getActivity());
					} else if (currentShowingType == -1) {
						showDownloadFailView();
					}
				}
				
			}
		});
	}

	/**
	 * Multiplying by 3.6 turns a percentage into wheel degrees: 50 becomes 180 and 100 becomes
	 * 360. With nothing shown, the placeholder and wheel appear. Over a thumbnail or big image,
	 * the button shows the percentage instead. Over an original, nothing changes.
	 */
	public void notfiyProgress(int progress, String url) {
		WxLog.d("image", "jdoe progress == " + progress);
		int progressWheel = (int) (progress * 3.6);
		if (currentShowingType == -1) {
			mLoadFailedImageView.setVisibility(View.GONE);
			mLoadFailedTextView.setVisibility(View.GONE);
			mImageView.setVisibility(View.GONE);
			mGifImageView.setVisibility(View.GONE);
			mDefaultImageView.setVisibility(View.VISIBLE);
			mDownloadProgressBar.setVisibility(View.VISIBLE);
			mDownloadProgressBar.setProgress(progressWheel);
			
		} else if (currentShowingType == getThumnailImageType()) {
			mLoadFailedImageView.setVisibility(View.GONE);
			mLoadFailedTextView.setVisibility(View.GONE);
			mGifImageView.setVisibility(View.GONE);
			updateProgress(progress);
		}  else if (currentShowingType == getBigImageType()) { 
			mLoadFailedImageView.setVisibility(View.GONE);
			mLoadFailedTextView.setVisibility(View.GONE);
			mGifImageView.setVisibility(View.GONE);
			updateProgress(progress);
		}
	}
	

	/**
	 * Marking the id as failed in the shared map makes later setImage calls for this id show the
	 * failure view without loading.
	 */
	private void showDownloadFailView() {
		MultiImageFragment.mFailImageMap.put(mImageId, true);
		mImageView.setVisibility(View.GONE);
		mGifImageView.setVisibility(View.GONE);
		mDefaultImageView.setVisibility(View.GONE);
		mDownloadProgressBar.setVisibility(View.GONE);
		mLoadFailedImageView.setVisibility(View.VISIBLE);
		mLoadFailedTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * 供外面调用：获取当前显示的图的本地文件路径
	 * 
	 * @return 当前显示的图的本地文件路径
	 */
	public String getLocalImageFilePath() {
		return localImageFilePath;
	}

	public Bitmap getBmp() {
		return mBmp;
	}
	private byte[] getData() {
		return mData;
	}

	/**
	 * A preview url that already lies under the app file directory gives its own file name; any
	 * other value, null included, is passed to WXUtil.getMD5FileName.
	 */
	private String getFileName() {
		String imagePreUrl = imageMsg.getImagePreUrl();
		String fileName = null;
		if (imagePreUrl != null && imagePreUrl.startsWith(StorageConstant
				.getFilePath())) {
			fileName = WXUtil.getFileName(imagePreUrl);
		} else {
			fileName = WXUtil.getMD5FileName(imagePreUrl);
					
		}
		return fileName;
	}

	/**
	 * Puts the video path as text on the clipboard, then confirms with a toast.
	 */
	public void copyVideo() {
		ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setText(videoPath);
		Toast.makeText(getActivity(), R.string.aliwx_copy_success, Toast.LENGTH_SHORT).show();
		
	}
	
	/**
	 * Copies a file path, not the picture itself, to the clipboard. It tries the local file for
	 * the big image url first, then the file named by getFileName in the app file directory; if
	 * neither exists, it shows a toast and returns false.
	 */
	public boolean copyImage() {
		boolean isSuccess = true;
		final YWImageMessageBody msgBody = (YWImageMessageBody) imageMsg.getMessageBody();
			String path = OriginalImageRelatedProcesser.getLocalImageFilePath(getBigImageUrl(imageMsg));
			if (!TextUtils.isEmpty(path)) {
				File file = new File(path);
				if (file.exists()) {
					int version = Build.VERSION.SDK_INT;
					if (version < 11) {
						ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
						clip.setText(file.getAbsolutePath());
					} else {
						ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
						clip.setText(file.getAbsolutePath());
					}
				} else {
					File file2 = new File(StorageConstant
							.getFilePath() + "/" + getFileName());
					if (file2.exists()) {
						int version = Build.VERSION.SDK_INT;
						if (version < 11) {
							ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
							clip.setText(file2.getAbsolutePath());
						} else {
							ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
							clip.setText(file2.getAbsolutePath());
						}
					} else {
						isSuccess = false;
						Toast.makeText(getActivity(), R.string.aliwx_null_image, Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				File file = new File(StorageConstant
						.getFilePath() + "/" + getFileName());
				if (file.exists()) {
					int version = Build.VERSION.SDK_INT;
					if (version < 11) {
						ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
						clip.setText(file.getAbsolutePath());
					} else {
						ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
						clip.setText(file.getAbsolutePath());
					}
				} else {
					isSuccess = false;
					Toast.makeText(getActivity(), R.string.aliwx_null_image, Toast.LENGTH_SHORT).show();
				}
			}
		return isSuccess;
	}
	
	/**
	 * Dismissed and cleared in onDestroyView.
	 */
	private AlertDialog mAlertDialog;
	/**
	 * Needs a file name, mounted external storage and the local path of the picture on screen. A
	 * still picture is copied as name.jpg and a gif as name.gif into imageSavePath, then
	 * registered in MediaStore; on success the toast shows the folder. Any other subtype reports a
	 * save failure.
	 */
	public void saveImage() {
		final String fileName = getFileName();
		if (TextUtils.isEmpty(fileName)) {
			IMNotificationUtils.getInstance().showToast(R.string.aliwx_null_image,
					getActivity());
			return;
		}

		final byte[] data = getData();
		// "mounted" is the value of Environment.MEDIA_MOUNTED, so other storage states ask for an
		// SD card.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (!TextUtils.isEmpty(localImageFilePath)) {
				boolean sucess = false;
				long thisTime = System.currentTimeMillis();
				if (imageMsg.getSubType() == 1) {// image
					final String action = fileName + ".jpg";
					if (addImageAsApplication(imageSavePath, action, null,
							localImageFilePath)) {
						try {
							sucess = saveToDb(thisTime, imageSavePath, action);
						} catch (UnsupportedOperationException e) {
							sucess = false;
						}
					}
				} else if (imageMsg.getSubType() == 4) {// gif
					final String action = fileName + ".gif";
					if (addImageAsApplication(imageSavePath, action, data)) {
						try {
							sucess = saveToDb(thisTime, imageSavePath, action);
						} catch (UnsupportedOperationException e) {
							sucess = false;
						}
					}
				}
				if (sucess) {
					
					IMNotificationUtils.getInstance().showToast(
							IMChannel.getApplication().getString(R.string.aliwx_image_saved) + imageSavePath,
							getActivity());
				} else {
					IMNotificationUtils.getInstance().showToast(R.string.aliwx_image_save_fail,
							getActivity());
				}
			} else {
				IMNotificationUtils.getInstance().showToast(R.string.aliwx_null_image,
						getActivity());
			}

		} else {
			IMNotificationUtils.getInstance().showToast(R.string.aliwx_insert_sdcard,
					getActivity());
		}

	}

	/**
	 * Creates the target directory if needed and copies localImageFilePath into a new file. If the
	 * target already exists, that counts as success and nothing is copied. If the file is new but
	 * the source is missing, the empty file stays and the result is false. IOException and
	 * OutOfMemoryError give false.
	 */
	private boolean addImageAsApplication(String targetDir, String fileName,
			byte[] data) {
		boolean isSuccess = false;
		FileOutputStream fos = null;
		try {
			File dir = new File(targetDir);
			if (!dir.exists())
				dir.mkdirs();

			File file = new File(targetDir, fileName);
			if (file.createNewFile()) {
				if (OriginalImageRelatedBasicProcesser.isFileExist(localImageFilePath)) {
					FileUtils.copyFile(new File(localImageFilePath), file);
					isSuccess = true;
				}
			} else {
				isSuccess = true;
			}
			return isSuccess;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError oomE) {
			oomE.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (Throwable t) {
			}
		}
		return isSuccess;
	}

	/**
	 * Works like the other overload, except that it copies from the given source path.
	 */
	private boolean addImageAsApplication(String targetDir, String fileName,
			Bitmap data, String source) {
		boolean isSuccess = false;
		OutputStream fos = null;
		try {
			File dir = new File(targetDir);
			if (!dir.exists())
				dir.mkdirs();

			File file = new File(targetDir, fileName);
			if (file.createNewFile()) {
				if (OriginalImageRelatedBasicProcesser.isFileExist(source)) {
					FileUtils.copyFile(new File(source), file);
					isSuccess = true;
				}
			} else {
				isSuccess = true;
			}
			return isSuccess;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError oomE) {
			oomE.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (Throwable t) {
			}
		}
		return isSuccess;
	}

	/**
	 * Adds the saved file to the MediaStore image table unless a row with the same title, path and
	 * jpeg MIME type exists, which also counts as success. The class lock keeps two pages from
	 * both missing the query and inserting twice. An IllegalArgumentException from the resolver
	 * gives false, and the cursor is closed on every path.
	 */
	private boolean saveToDb(long thisTime, String targetDir, String fileName)
			throws UnsupportedOperationException {
		String absPath = targetDir + '/' + fileName;
		ContentValues values = new ContentValues(7);
		values.put(MediaStore.Images.Media.TITLE, fileName);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
		values.put(MediaStore.Images.Media.DATE_TAKEN, Long.valueOf(thisTime));
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATA, absPath);
		boolean isSaveSuccess = false;
		Cursor cursor = null;
		synchronized (ImageDetailFragment.class) { // 保持一个应用下只有一个线程同时去增加照片
			try {
				cursor = getActivity().getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
						"title =?" + " AND " + MediaStore.Images.Media.DATA + "=?"
								+ " AND " + MediaStore.Images.Media.MIME_TYPE + " =?",
						new String[] { fileName, absPath, "image/jpeg" }, null);
				if ((cursor == null || cursor.getCount() <= 0)) {
					Uri uri = getActivity().getContentResolver().insert(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					if (uri != null)
						isSaveSuccess = true;
				} else {
					isSaveSuccess = true;
				}
			} catch (IllegalArgumentException illegalArguemntE) {
			} finally { // 关闭Cursor
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return isSaveSuccess;
	}


	@Override
	public void onSingleTouch() {
		if (mCallback != null) mCallback.onSingleTouch();		
	}

	@Override
	public void onLongTouch() {
		if (mCallback != null) mCallback.onLongTouch();
	}

	@Override
	public void onScaleBegin() {

	}

	@Override
	public void onDoubleTap() {

	}

	/**
	 * 页面切换时复位缩放的图片，并停止非当前页的GIF播放
	 */
	public void pageChanged(long CurrentShowingImageId) {
		// Resets zoom when the touch view shows a bitmap. With ImageSwitcher.useWxGifView set,
		// TouchFeature.ScaleImage is called directly, and only in zoom mode. Otherwise the feature
		// is found and ScaleImage is called by reflection.
		if(mImageView != null && mImageView.getDrawable() != null && BitmapDrawable.class.isInstance(mImageView.getDrawable())){
			Bitmap bitmap = ((BitmapDrawable)mImageView.getDrawable()).getBitmap();
			if(bitmap != null) {
				
				if (ImageSwitcher.useWxGifView){
					if(!bitmap.isRecycled() 
							&& ((TouchFeature) mImageView.findIMFeature(TouchFeature.class)) != null
							&& ((TouchFeature)mImageView.findIMFeature(TouchFeature.class)).isZOOMMode()){
						((TouchFeature)mImageView.findIMFeature(TouchFeature.class)).ScaleImage();
					}
				} else {
					try {
						// A reflection failure such as a missing class or method is printed, and
						// the gif check below still runs.
						Class<?> cls =Class.forName("com.alibaba.mobileim.fundamental.widget.TouchFeature");
						Method findFeature = mImageView.getClass().getMethod("findFeature", Class.class);
						if (findFeature != null) {
							Object invoke2 = findFeature.invoke(mImageView, cls);
							if (invoke2 != null) {
								Method method = cls.getMethod("ScaleImage");
								method.invoke(invoke2);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// Every page other than the one now shown stops its gif.
		if (mImageId != CurrentShowingImageId) {
			if (mGifImageView != null) {
				mGifImageView.stopPlay();
			}
		} else {
			if (mGifImageView != null && !ImageSwitcher.useWxGifView) {
				if (imageMsg != null
						&& imageMsg.getMessageBody() instanceof YWImageMessageBody
						&& imageMsg.getSubType() == 4) {
				}
			}
		}
	}

	/**
	 * Logs the content and preview url in debug builds, then leaves setImage(msg) to choose the
	 * resolution.
	 */
	private void setImageIfCurrentShowing(Message msg, long CurrentShowingImageId) {
		if (msg != null) {
			if (IMChannel.DEBUG)
			WxLog.d("ImageDetailFragment@OriginalPic", "content = " + msg.getContent());
			if (IMChannel.DEBUG)
			WxLog.d("ImageDetailFragment@OriginalPic", "preview url = " + msg.getImagePreUrl());
		}
		setImage(msg);
	}

	/**
	 * Static, so a single value is shared by every page.
	 */
	public static void setCurrentImageId(long currentImageId) {
		ImageDetailFragment.CurrentImageId = currentImageId;
	}


	/**
	 * Contract the host activity must implement; onAttach enforces it.
	 */
	public static interface OnImageFragmentListener {

		public void onSingleTouch();


		public void onLongTouch();


		public void onDialogClick();
	}


	/**
	 * Video actions do nothing on picture pages, which have no presenter.
	 */
	public void saveVideo() {
		if (mVideoDetailPresenter != null) 
			mVideoDetailPresenter.saveVideo();
	}

	public void stopVideoSelf() {
		if (mVideoDetailPresenter != null) 
			mVideoDetailPresenter.stopVideoSelf();
	}

	public void startVideoSelf() {
		if (mVideoDetailPresenter != null) 
			mVideoDetailPresenter.startVideoSelf();
	}
	
	/**
	 * Serializable so it can be stored in fragment arguments. mFromType picks the thumbnail
	 * source: 1 is the chat disk cache and 2 the gallery memory cache.
	 */
	public static class PicInfo implements Serializable{
		public boolean mIsMyComputerConv = false;
		public YWMessage mYWMessage;
		public String mThumnailPath;//get缩略图和原图的本地地址通过缩略图
		public String mLongUserId = null;
		public int mFromType;
		public static final int FROM_CHATTINGUI = 1;
		public static final int FROM_PHOTOGALLERY = 2;
		
	}
	
	/**
	 * A page built from this type takes its video path from videoPath instead of searching the
	 * device video list.
	 */
	public static class VideoInfo extends PicInfo implements Serializable{
		public String videoPath;
	}


	@Override
	public boolean onLongClick(View v) {
		// Only the gif view consumes long clicks; every other view returns false.
		if (v.getId() == R.id.gif_image_detail_view) {
			if (mCallback != null) 
				mCallback.onLongTouch();
			return true;
		} else {
			return false; 
		}
		
	}
	
	
	/**
	 * 一般图片用TouchImageView显示，GIF图片要用GifView显示。
	 * 用WxNetworkImageView代替这两种显示控件方便管理
	 */
	@Override
	public void onSuccess(ImageView imageview, String url, Drawable drawable, boolean immediate, Object ...objects) {
		// objects[0] must be a Boolean gif flag and objects[1] the Integer type code of the loaded
		// picture.
		boolean isGif = (Boolean)objects[0];
		if (isGif) {
			onGlideLoadGif(url, (Integer)objects[1]);
		} else {
			onGlideLoadBitmap(url, (Integer)objects[1]);
		}
	}
	
	/**
	 * Shows the gif view and records the local path and type; unlike the bitmap path, it neither
	 * tags an original nor updates the button.
	 */
	public void onGlideLoadGif(final String url, final int type) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				
				if (ImageDetailFragment.this.getActivity() == null ||
						ImageDetailFragment.this.getActivity().isFinishing()) {
					return;
				} else {
					mLoadFailedImageView.setVisibility(View.GONE);
					mLoadFailedTextView.setVisibility(View.GONE);
					mImageView.setVisibility(View.GONE);
					mDefaultImageView.setVisibility(View.GONE);
					mDownloadProgressBar.setVisibility(View.GONE);
					mGifImageView.setVisibility(View.VISIBLE);
					localImageFilePath = OriginalImageRelatedProcesser.getLocalImageFilePath(url);
					currentShowingType = type;
				}
			}
		});
	}
	
	/**
	 * Records the local path and type, shows the touch view, tags originals and refreshes the
	 * download button, all on the main handler and only while the activity is alive.
	 */
	public void onGlideLoadBitmap(final String url, final int type) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (ImageDetailFragment.this.getActivity() == null ||
						ImageDetailFragment.this.getActivity().isFinishing()) {
					return;
				} else {
					localImageFilePath = OriginalImageRelatedProcesser.getLocalImageFilePath(url);
					currentShowingType = type;
					mLoadFailedImageView.setVisibility(View.GONE);
					mLoadFailedTextView.setVisibility(View.GONE);
					mImageView.setVisibility(View.VISIBLE);
					mGifImageView.setVisibility(View.GONE);
					mDefaultImageView.setVisibility(View.GONE);
					mDownloadProgressBar.setVisibility(View.GONE);
					if (url != null && OriginalImageRelatedProcesser.isURLAndMeansWantToShowOriginal(url)) {
						OriginalImageRelatedProcesser.generateTagHasOriginalImageFile(url);
					}
					checkAndUpdate(imageMsg);
				}
	
			}
		});
	}

	@Override
	public void onFail(ImageView imageview, String url, int targetType) {
		// Goes through the same fallback steps as a null bitmap in onLoadImage.
		onLoadImageOrGifFail(url, targetType);
	}

	@Override
	public void onProgress(ImageView imageview, String url, int progress) {
		notfiyProgress(progress, url);
	}

	// 电脑端会话和手机端会话使用不同的图片类型
	private int getThumnailImageType() {
		// Computer conversations use 3 for the thumbnail and 4 for the big image; phone
		// conversations use 2 and 0. The original is 1 in both.
		return mIsMyComputerConv ? 3 : 2;
	}

	private int getBigImageType() {
		return mIsMyComputerConv ? 4 : 0;
	}

	private String getBigImageUrl(YWMessage msg) {
		String url = null;
		// In computer conversations the preview url serves as both the thumbnail and the big image
		// url.
		if (mIsMyComputerConv) {
			if (msg != null && msg instanceof Message) {
				url = ((Message) msg).getImagePreUrl();
			}
		} else if (msg != null && msg.getMessageBody() instanceof YWImageMessageBody) {
			// Phone conversations take the big image resolution from the image body; any other
			// body gives null.
			url = ((YWImageMessageBody) msg.getMessageBody())
					.getContent(YWEnum.ShowImageResolutionType.BIG_IMAGE);
		}
		return url;
	}

	private String getThumnailImageUrl(YWMessage msg) {
		String url = null;
		if (mIsMyComputerConv) {
			if (msg != null && msg instanceof Message) {
				url = ((Message) msg).getImagePreUrl();
			}
		} else if (msg != null && msg.getMessageBody() instanceof YWImageMessageBody) {
			// Phone conversations take the thumbnail resolution from the image body; any other
			// body gives null.
			url = ((YWImageMessageBody) msg.getMessageBody())
					.getContent(YWEnum.ShowImageResolutionType.THUMNAIL_IMAGE);
		}
		return url;
	}

	public Bitmap getImageViewBitmap() {
		// Prefers the touch view's drawing cache, then the gif view's; returns null when neither
		// has one.
		if (mImageView.getDrawingCache() != null) {
			return mImageView.getDrawingCache();
		} else if (mGifImageView.getDrawingCache() != null) {
			return mGifImageView.getDrawingCache();
		} else {
			return null;
		}
	}


	@Override
	public Fragment getFragment() {
		return this;
	}


	@Override
	public View getAnchorView() {
		return videoPlayLayout;
	}


	@Override
	public MediaController.MediaPlayerControl getMediaPlayerControl() {
		// Jelly Bean and above get mVideoView; older releases get the platform VideoView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return mVideoView;
		} else {
			return mVideoView2;
		}
		
		
	}


	@Override
	public VideoView getVideoView() {
		return mVideoView;
	}
	
	@Override
	public android.widget.VideoView getVideoView2() {
		return mVideoView2;
	}


	@Override
	public void showPlayBtn() {
		// Skipped when the fragment is detached; the view change is posted to the main looper.
		if (getActivity() != null) {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mPlayBtn != null) {
						mPlayBtn.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	@Override
	public boolean isPlayBtnShowing() {
		// False when the button is not bound yet.
		return mPlayBtn != null && mPlayBtn.getVisibility() == View.VISIBLE;
	}
	
	@Override
	public void hidePlayBtn() {
		if (mPlayBtn != null) 
			mPlayBtn.setVisibility(View.GONE);
	}
	
	@Override
	public void setVideoCoverUrl(String url) {
		if (mVideoCover != null) {
			// The cover view is enabled before its url is set.
			mVideoCover.setEnable(true);
			mVideoCover.setIMImageUrl(url);
		}
	}



	@Override
	public void showDownloadFailImageView() {
		// Skipped when detached; an exception while showing the icon is reported through
		// AppMonitorWrapper, not rethrown.
		if (getActivity() != null) {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					try {
						if (mDownloadFailImageView != null) mDownloadFailImageView.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						AppMonitorWrapper.alarmCommitFailWithNetStatus(
								"init_VideoDetailPresenter", "play", "-102",
								"video init fail,null point");
					}
				}
			});
		}
	}
	
	@Override
	public void showVideoCover() {
		// Posted to the main looper so the presenter can call it from any thread.
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mVideoCover != null) 
					mVideoCover.setVisibility(View.VISIBLE);
			}
		});
	}


	@Override
	public void hideMediaController() {
		// Does nothing on picture pages, where no controller exists.
		if (mMediaController != null) 
			mMediaController.hide();
	}


	@Override
	public void showMediaController() {
		if (mMediaController != null) 
			mMediaController.show();
	}


	@Override
	public boolean IsShowingMediaController() {
		// False when no controller exists.
		return mMediaController == null ? false :  mMediaController.isShowing();
	}

	@Override
	public void setMediaControllerEnabled(boolean enable) {
		if (mMediaController != null)
			mMediaController.setEnabled(enable);
	}


	@Override
	public RotateVideoView getRotateVideoView() {
		return mTextureView;
	}


	@Override
	public void playBtnPlayStatus() {
		// While the video plays, the button shows the pause drawable; it is skipped when no
		// context is available.
		if (mPlayBtn != null) {
			Context context = getContext();
			if(context != null) {
				Drawable drawable = ContextCompat.getDrawable(context, R.drawable.aliwx_player_pausebtn);
				mPlayBtn.setImageDrawable(drawable);
			}
		}
	}


	@Override
	public void playBtnPauseStatus() {
		// While the video is paused, the button shows the play drawable.
		if (mPlayBtn != null && getContext() != null) {
			Context context = getContext();
			if (context != null) {
				Drawable drawable = ContextCompat.getDrawable(context, R.drawable.aliwx_player_playbtn);
				mPlayBtn.setImageDrawable(drawable);
			}
		}
	}
	

	@Override
	public void showDownloadingPro() {
		// Posted to the main looper; the wheel is checked for null inside the posted task.
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				if (ImageDetailFragment.this.mDownloadingPro != null)
					ImageDetailFragment.this.mDownloadingPro.setVisibility(View.VISIBLE);
			}
		});
	}


	@Override
	public void hideDownloadingPro() {
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				if (ImageDetailFragment.this.mDownloadingPro != null)
					ImageDetailFragment.this.mDownloadingPro.setVisibility(View.GONE);
			}
		});
	}


	@Override
	public void setDownloadingPro(final float pro) {
		// The value goes to the sector wheel unchanged, on the main thread.
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				if (ImageDetailFragment.this.mDownloadingPro != null)
					ImageDetailFragment.this.mDownloadingPro.setProgress(pro);
			}
		});
	}


	@Override
	public void hideVideCover() {
		// After the post, the cover hides a further 100 ms later.
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (mVideoCover != null) 
					mVideoCover.postDelayed(new Runnable() {

						@Override
						public void run() {
							mVideoCover.setVisibility(View.GONE);
						}
					}, 100);
			}

		});
	}

	@Override
	public void registerReceiver(BroadcastReceiver broadcastReceiver,
			IntentFilter iFilter) {
		// The receiver is registered on the host activity, so the activity must be attached, and
		// unregisterReceiver must reach the same activity.
		Activity activity = getActivity();
		activity.registerReceiver(broadcastReceiver, iFilter);
	}


	@Override
	public void unregisterReceiver(BroadcastReceiver broadcastReceiver) {
		Activity activity = getActivity();
		activity.unregisterReceiver(broadcastReceiver);
	}

}
