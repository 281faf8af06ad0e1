/*
 * Drives the video detail screen of a chat message: it reads the video path, size, message id and
 * cover path from a Bundle, then plays a local file or downloads it through VideoLoader before
 * playback. All playback goes through VideoViewProxy, which wraps whichever of three video view
 * kinds the SDK level selects. The shared fields isVideoReady, mVideoUrl and mVideoViewProxy tie
 * the steps together. onCreate must run before onCreateView, and onCreateView builds the proxy, so
 * the listener setup, player setup and click handlers all rely on it having run.
 */
package com.alibaba.mobileim.kit.chat;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.VideoView;

import com.alibaba.mobileim.channel.util.FileUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.kit.mediaplayer.IMMediaController;
import com.alibaba.mobileim.kit.mediaplayer.MediaPlayer;
import com.alibaba.mobileim.kit.mediaplayer.MediaSource;
import com.alibaba.mobileim.kit.mediaplayer.MediaSourceUtils;
import com.alibaba.mobileim.kit.mediaplayer.RotateVideoView;
import com.alibaba.mobileim.kit.video.ILoadVideo;
import com.alibaba.mobileim.kit.video.VideoLoader;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.sdk.android.R;
import com.alibaba.util.CommitManager;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.wxlib.util.RequestPermissionUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class VideoDetailPresenter implements IMMediaController.ControllBarListener {
	/**
	 * Each constructor sets one of the three view fields. Every method forwards to the first
	 * non-null view, checked in the order videoView, systemVideoView, rotateVideoView, and does
	 * nothing when no view can handle the call.
	 */
	private static class VideoViewProxy {
		VideoView systemVideoView;
		RotateVideoView rotateVideoView;
		com.alibaba.mobileim.kit.mediaplayer.VideoView videoView;

		/**
		 * Only the two custom views take a MediaSource; the system view gets its content through
		 * setVideoURI instead.
		 */
		public void setVideoSource(MediaSource mediaSource) {
			if (videoView != null) {
				videoView.setVideoSource(mediaSource);
			} else if (rotateVideoView != null) {
				rotateVideoView.setVideoSource(mediaSource);
			}
		}

		public void setVideoURI(Uri uri) {
			if (systemVideoView != null) {
				systemVideoView.setVideoURI(uri);
			}
		}

		public void seekTo(int position) {
			if (videoView != null) {
				videoView.seekTo(position);
			} else if (systemVideoView != null) {
				systemVideoView.seekTo(position);
			} else if (rotateVideoView != null) {
				rotateVideoView.seekTo(position);
			}
		}

		public void setPlaybackSpeed(float speed) {
			if (videoView != null) {
				videoView.setPlaybackSpeed(speed);
			} else if (rotateVideoView != null) {
				rotateVideoView.setPlaybackSpeed(speed);
			}
		}

		public void start() {
			if (videoView != null) {
				videoView.start();
			} else if (systemVideoView != null) {
				systemVideoView.start();
			} else if (rotateVideoView != null) {
				rotateVideoView.start();
			}
		}

		public boolean isPlaying() {
			// Returns false when no view is set, so callers read a proxy with no view as not
			// playing.
			return videoView != null ? videoView.isPlaying() : (systemVideoView != null ? systemVideoView
					.isPlaying() : (rotateVideoView != null ? rotateVideoView.isPlaying() : false));
		}

		/**
		 * The listener overloads that take the custom mediaplayer types reach only the custom
		 * views; the android.media overloads further down reach only the system view.
		 */
		public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
			if (videoView != null) {
				videoView.setOnPreparedListener(onPreparedListener);
			} else if (rotateVideoView != null) {
				rotateVideoView.setOnPreparedListener(onPreparedListener);
			}
		}

		public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
			if (videoView != null) {
				videoView.setOnErrorListener(onErrorListener);
			} else if (rotateVideoView != null) {
				rotateVideoView.setOnErrorListener(onErrorListener);
			}
		}

		public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener onSeekCompleteListener) {
			if (videoView != null) {
				videoView.setOnSeekCompleteListener(onSeekCompleteListener);
			} else if (rotateVideoView != null) {
				rotateVideoView.setOnSeekCompleteListener(onSeekCompleteListener);
			}
		}

		public void setOnSeekListener(MediaPlayer.OnSeekListener onSeekListener) {
			if (videoView != null) {
				videoView.setOnSeekListener(onSeekListener);
			} else if (rotateVideoView != null) {
				rotateVideoView.setOnSeekListener(onSeekListener);
			}
		}

		public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener) {
			if (videoView != null) {
				videoView.setOnBufferingUpdateListener(onBufferingUpdateListener);
			} else if (rotateVideoView != null) {
				rotateVideoView.setOnBufferingUpdateListener(onBufferingUpdateListener);
			}
		}

		public void setOnInfoListener(MediaPlayer.OnInfoListener onInfoListener) {
			if (videoView != null) {
				videoView.setOnInfoListener(onInfoListener);
			} else if (rotateVideoView != null) {
				rotateVideoView.setOnInfoListener(onInfoListener);
			}
		}

		public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
			if (videoView != null) {
				videoView.setOnCompletionListener(onCompletionListener);
			} else if (rotateVideoView != null) {
				rotateVideoView.setOnCompletionListener(onCompletionListener);
			}
		}

		public void setOnPreparedListener(android.media.MediaPlayer.OnPreparedListener onPreparedListener) {
			if (systemVideoView != null) {
				systemVideoView.setOnPreparedListener(onPreparedListener);
			}
		}

		public void setOnErrorListener(android.media.MediaPlayer.OnErrorListener onErrorListener) {
			if (systemVideoView != null) {
				systemVideoView.setOnErrorListener(onErrorListener);
			}
		}

		/**
		 * This overload and the next two do nothing for any view, so these events are not
		 * delivered on the system view.
		 */
		public void setOnSeekCompleteListener(android.media.MediaPlayer.OnSeekCompleteListener onSeekCompleteListener) {
		}

		public void setOnBufferingUpdateListener(
				android.media.MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener) {
		}

		public void setOnInfoListener(android.media.MediaPlayer.OnInfoListener onInfoListener) {
		}

		public void setOnCompletionListener(android.media.MediaPlayer.OnCompletionListener onCompletionListener) {
			if (systemVideoView != null) {
				systemVideoView.setOnCompletionListener(onCompletionListener);
			}
		}

		public void pause() {
			if (videoView != null) {
				videoView.pause();
			} else if (systemVideoView != null) {
				systemVideoView.pause();
			} else if (rotateVideoView != null) {
				rotateVideoView.pause();
			}
		}

		public void stopPlayback() {
			if (videoView != null) {
				videoView.stopPlayback();
			} else if (systemVideoView != null) {
				systemVideoView.stopPlayback();
			} else if (rotateVideoView != null) {
				rotateVideoView.stopPlayback();
			}
		}

		public VideoViewProxy(RotateVideoView rotateVideoView) {
			this.rotateVideoView = rotateVideoView;

		}

		public VideoViewProxy(com.alibaba.mobileim.kit.mediaplayer.VideoView videoView) {
			this.videoView = videoView;
		}

		public VideoViewProxy(android.widget.VideoView systemVideoView) {
			this.systemVideoView = systemVideoView;
		}

	}

	/**
	 * All UI changes, receiver registration and Context access go through this view.
	 */
	private ImageDetailFragmentView mView;

	private VideoViewProxy mVideoViewProxy;

	private BroadcastReceiver mNetChangeReceiver = null;
	/**
	 * Set to true once a local file is known or a download finishes, and cleared on a download or
	 * playback error. The listener setup, player setup and start calls all check it.
	 */
	private boolean isVideoReady = false;

	/**
	 * When true, startVideoSelf and stopVideoSelf register and unregister the connectivity
	 * receiver.
	 */
	private boolean needCheckWifi = false;

	private String mVideoUrl;

	private String mPicUrl;

	private String TAG = "IMPlayVideoDetailActivity";
	/**
	 * -1 means there is no message id; both playback of a local file and the download need it to
	 * be set.
	 */
	private long msgId = -1;

	public VideoDetailPresenter(ImageDetailFragmentView view) {
		mView = view;
	}

	/**
	 * Callback bound to VideoLoader. It records the start time when constructed, so the success
	 * and failure events report the elapsed milliseconds of the download.
	 */
	private class LoadVideoImpl implements ILoadVideo {
		private Context context;
		private final long startTime;

		public LoadVideoImpl(Context context) {
			super();
			startTime = SystemClock.elapsedRealtime();
			this.context = context;
		}

		/**
		 * The flag is set first because setupVideoPlayListener and initPlayer both return early
		 * while isVideoReady is false.
		 */
		public void onLoadImage(String uri, String url) {
			isVideoReady = true;
			setupVideoPlayListener(uri);
			initPlayer(uri);
			long allTime = SystemClock.elapsedRealtime() - startTime;
			CommitManager.commitEvent("Video_Download_Success", "Page_WangXin_Chat", allTime, "url", url, "size",
					Long.toString(tSize));
		}

		public void notfiyProgress(int progress, String url) {
			// Only positive progress is logged, but every value, including 0, is forwarded to the
			// view.
			if (progress > 0) {
				WxLog.d(TAG + "@ShortVideo", "notfiyProgress:" + progress);
			}
			mView.setDownloadingPro(progress);
		}

		public void notifyError(int errorType, String errorDesc, String url) {
			isVideoReady = false;
			mView.showDownloadFailImageView();
			mView.hideDownloadingPro();
			long allTime = SystemClock.elapsedRealtime() - startTime;
			CommitManager.commitEvent("Video_Download_Fail", "Page_WangXin_Chat", allTime, "url", url, "size",
					Long.toString(tSize));
			// Error type 404 also shows the expired-video toast; other types only show the failure
			// view.
			if (404 == errorType) {
				IMNotificationUtils.getInstance().showToast(R.string.video_already_expires, context);
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		AppMonitorWrapper.alarmCommitFailWithNetStatus("init_VideoDetailPresenter", "init", "-105", "video init ready");
		try {
			String videoPath = savedInstanceState.getString("videoPath");
			tSize = savedInstanceState.getLong("videoSize");
			msgId = savedInstanceState.getLong("msgId");
			if (!TextUtils.isEmpty(videoPath) && new File(videoPath).isFile()) {
				mVideoUrl = Uri.fromFile(new File(videoPath)).toString();
				isVideoReady = true;
			} else {
				// The fallback looks for a copy stored under the storage directory, named by the
				// MD5 of the original path.
				videoPath = StorageConstant.getFilePath() + File.separator + WXUtil.getMD5Value(videoPath);
				if (!TextUtils.isEmpty(videoPath) && new File(videoPath).isFile()) {
					mVideoUrl = Uri.fromFile(new File(videoPath)).toString();
					isVideoReady = true;
				} else {
					mVideoUrl = savedInstanceState.getString("videoPath");
					isVideoReady = false;
				}
			}

			// The cover image goes through the same three steps, but mPicUrl keeps a plain path
			// rather than a file URI.
			String framePicPath = savedInstanceState.getString("framePicPath");
			if (!TextUtils.isEmpty(framePicPath) && new File(framePicPath).isFile()) {
				mPicUrl = framePicPath;
			} else {
				framePicPath = StorageConstant.getFilePath() + File.separator + WXUtil.getMD5Value(framePicPath);
				if (!TextUtils.isEmpty(framePicPath) && new File(framePicPath).isFile()) {
					mPicUrl = framePicPath;
				} else {
					mPicUrl = savedInstanceState.getString("framePicPath");
				}
			}
		} catch (Exception e) {
			AppMonitorWrapper.alarmCommitFailWithNetStatus("init_VideoDetailPresenter", "init", "-104", "video init fail");
			mView.showDownloadFailImageView();
			mView.hideDownloadingPro();
		}
	}

	/**
	 * The proxy constructor overload is chosen by the static type each getter returns. Lollipop
	 * and later use getVideoView, Jelly Bean through KitKat use the rotate view, and older
	 * versions use getVideoView2.
	 */
	public void onCreateView() {
		mView.setVideoCoverUrl(mPicUrl);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mVideoViewProxy = new VideoViewProxy(mView.getVideoView());
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mVideoViewProxy = new VideoViewProxy(mView.getRotateVideoView());
		} else {
			mVideoViewProxy = new VideoViewProxy(mView.getVideoView2());
		}

		// A ready file plays only when msgId is set. Otherwise loadVideoFromNet runs, and it also
		// does nothing unless the video is not ready and msgId is set.
		if (isVideoReady && msgId != -1) {
			setupVideoPlayListener(mVideoUrl);
			initPlayer(mVideoUrl);
		} else {
			loadVideoFromNet();
		}
	}

	private void loadVideoFromNet() {
		if (!isVideoReady && msgId != -1) {
			mView.showDownloadingPro();
			LoadVideoImpl loadVideo = new LoadVideoImpl(mView.getContext());
			// When bind returns false, the failure is reported through the same callback with
			// error type 0, so the failure view appears without the expiry toast.
			if (!VideoLoader.getInstance().bind(loadVideo, msgId, mVideoUrl)) {
				loadVideo.notifyError(0, null, mVideoUrl);
			}
		}
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	/**
	 * Assumes onCreateView has already built the proxy.
	 */
	public void onDestroy() {
		mView.hideMediaController();
		mVideoViewProxy.stopPlayback();
	}

	/**
	 * The play button is shown only once the video is ready; the cover is always shown.
	 */
	public void startVideoSelf() {
		if (needCheckWifi) {
			registerNetChange();
		}
		if (isVideoReady) {
			mView.showPlayBtn();
		}
		mView.showVideoCover();
	}

	public void stopVideoSelf() {
		if (needCheckWifi) {
			unregisterNetChange();
		}
		mView.hideMediaController();
		// Rewinds to 0 before pausing, so the video starts from the beginning when shown again.
		// The null check covers calls made before onCreateView.
		if (mVideoViewProxy != null && mVideoViewProxy.isPlaying()) {
			mVideoViewProxy.seekTo(0);
			mVideoViewProxy.pause();
		}
	}

	/**
	 * The fields below hold the playback state that initPlayer applies. With the defaults it seeks
	 * to 0, plays at speed 1.0 and does not auto-start.
	 */
	private Uri mVideoUri;
	private MediaSource mMediaSource;
	private int mVideoPosition;
	private float mVideoPlaybackSpeed = 1.0F;
	private boolean mVideoPlaying;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setupVideoPlayListener(String videoUrl) {
		if (!TextUtils.isEmpty(videoUrl) && isVideoReady) {
			mVideoUrl = videoUrl;
			mVideoViewProxy.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mView.showPlayBtn();
					mView.hideDownloadingPro();
					mView.setMediaControllerEnabled(true);
				}
			});
			mVideoViewProxy.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					isVideoReady = false;
					AppMonitorWrapper.alarmCommitFailWithNetStatus("init_VideoDetailPresenter", "play", "-101", "video play fail what=" + what + ",extra=" + extra);
					WxLog.i("RotateVideoView", "video play fail what=" + what + ",extra=" + extra);
					mView.showDownloadFailImageView();
					mView.hideDownloadingPro();
					mView.setMediaControllerEnabled(false);
					mView.hidePlayBtn();
					return true;
				}
			});
			mVideoViewProxy.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mView.playBtnPauseStatus();
					mView.showPlayBtn();
					mView.hideDownloadingPro();
				}
			});
			mVideoViewProxy.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(android.media.MediaPlayer mp) {
					mView.playBtnPauseStatus();
					mView.showPlayBtn();
					mView.hideDownloadingPro();
					mView.hideDownloadingPro();
					mView.setMediaControllerEnabled(true);
				}
			});
			mVideoViewProxy.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
					isVideoReady = false;
					AppMonitorWrapper.alarmCommitFailWithNetStatus("init_VideoDetailPresenter", "play2", "-101", "video play fail what=" + what + ",extra=" + extra);
					WxLog.i("RotateVideoView", "video play fail what=" + what + ",extra=" + extra);
					mView.showDownloadFailImageView();
					mView.hideDownloadingPro();
					mView.setMediaControllerEnabled(false);
					mView.hidePlayBtn();
					return true;
				}
			});
			mVideoViewProxy.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(android.media.MediaPlayer mp) {
					mView.showPlayBtn();
					mView.hideDownloadingPro();
				}
			});
		}

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initPlayer(String videoUrl) {
		if (!TextUtils.isEmpty(videoUrl) && isVideoReady) {
			mVideoUrl = videoUrl;
			String localPath = mVideoUrl;
			if (mVideoUrl.startsWith("file:")) {
				localPath = mVideoUrl.substring(mVideoUrl.indexOf(":") + 1);
				try {
					localPath = URLDecoder.decode(localPath, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					AppMonitorWrapper.alarmCommitFailWithNetStatus("init_VideoDetailPresenter", "init", "-100", "URLDecoder fail");
					e.printStackTrace();
				}
			}
			mVideoUri = Uri.fromFile(new File(localPath));
			mMediaSource = MediaSourceUtils.uriToMediaSource(mView.getContext(), mVideoUri);

			// From Jelly Bean on, the proxy takes the MediaSource; older versions use the system
			// view, which only takes a URI.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mVideoViewProxy.setVideoSource(mMediaSource);
			} else {
				mVideoViewProxy.setVideoURI(mVideoUri);
			}
			mVideoViewProxy.seekTo(mVideoPosition);
			mVideoViewProxy.setPlaybackSpeed(mVideoPlaybackSpeed);
			// Starts playback only when mVideoPlaying says the video was playing; otherwise the
			// view waits for the play button.
			if (mVideoPlaying) {
				mVideoViewProxy.start();
			}
		}
	}

	/**
	 * On each connectivity broadcast, if the network is not wifi and the video is playing, a
	 * dialog appears that cannot be cancelled. Its positive button only closes the dialog, and its
	 * negative button stops playback.
	 */
	private void registerNetChange() {
		mNetChangeReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if (!NetworkUtil.isWifi(mView.getContext())) {
					if (mVideoViewProxy != null && mVideoViewProxy.isPlaying()) {
						WxAlertDialog.Builder builder = new WxAlertDialog.Builder(context, 1000,
								null, null);
						builder.setMessage("您的网络已切换为非wifi环境，是否继续播放视频？");
						builder.setCancelable(false);
						builder.setPositiveButton("继续观看", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						builder.setNegativeButton("稍后再来", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								mVideoViewProxy.stopPlayback();
								dialog.cancel();
							}
						});
						builder.create().show();
						// Unregistering here means the dialog appears at most once per
						// registration.
						unregisterNetChange();
					}
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		mView.registerReceiver(mNetChangeReceiver, intentFilter);
	}

	/**
	 * The null check lets this be called repeatedly, or before any registration, without error.
	 */
	private void unregisterNetChange() {
		if (mNetChangeReceiver != null) {
			mView.unregisterReceiver(mNetChangeReceiver);
			mNetChangeReceiver = null;
		}
	}

	/**
	 * Runs on a background thread. The target is the storage directory plus the MD5 file name of
	 * mVideoUrl plus ".mp4". An existing target is deleted first, so the copy writes a fresh file.
	 */
	public void saveVideo() {
		UTWrapper.controlClick(ImageDetailFragment.PAGENAME, "Button_保存视频");
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

			@Override
			public void run() {
				String chatPath = StorageConstant.getFilePath() + "/" + WXUtil.getMD5FileName(mVideoUrl) + ".mp4";
				File chatFile = new File(chatPath);
				if (chatFile.exists()) {
					chatFile.delete();
				}
				String videoPath = mVideoUrl;
				// Turns a "file:" URL into a plain path the same way initPlayer does.
				if (mVideoUrl.startsWith("file:")) {
					videoPath = mVideoUrl.substring(mVideoUrl.indexOf(":") + 1);
					try {
						videoPath = URLDecoder.decode(videoPath, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				// After a successful copy, the media scanner broadcast makes the saved file
				// visible to other apps. Both toasts are skipped when getActivity returns null.
				if (FileUtils.copyFile(new File(videoPath), new File(chatPath))) {
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(Uri.fromFile(new File(chatPath)));
					if (null != mView.getActivity()) {
						mView.getActivity().sendBroadcast(intent);
						IMNotificationUtils.getInstance()
						.showToast(mView.getActivity(), "视频保存在\n" + chatPath);
					}
				} else {
					if (null != mView.getActivity()) {
						IMNotificationUtils.getInstance()
						.showToast(mView.getActivity(), "视频保存失败!");
					}
				}
			}
		}, true);
	}

	@Override
	public void onShow() {
		if (mVideoViewProxy.isPlaying()) {
			mView.playBtnPlayStatus();
			mView.showPlayBtn();
			mView.hideDownloadingPro();
		}

	}

	@Override
	public void onHide() {
		if (mVideoViewProxy.isPlaying()) {
			mView.hidePlayBtn();
		}

	}

	/**
	 * Byte size read from the Bundle and reported in the download success and failure events.
	 */
	private long tSize;

	// 让界面的点击 交由Presenter处理
	public boolean videoPlayLayoutClick(View v) {
		if (mView.IsShowingMediaController()) {
			if (!mVideoViewProxy.isPlaying()) {
				mView.hideMediaController();
			}
			return true;
		} else {
			if (mVideoViewProxy.isPlaying()) {
				mView.showMediaController();
				return true;
			}
		}
		return false;
	}

	/**
	 * Toggles playback. Pausing takes effect at once, while starting first asks for storage read
	 * permission.
	 */
	public void videoPlayBtnClick() {
		if (!TextUtils.isEmpty(mVideoUrl)) {
			if (mVideoViewProxy.isPlaying()) {
				mVideoViewProxy.pause();
				mView.playBtnPauseStatus();
			} else {
				mView.hidePlayBtn();
				RequestPermissionUtil.requestReadSdCardPermission(mView.getFragment(), new IWxCallback() {

					@Override
					public void onSuccess(Object... result) {
						// With permission granted, playback starts only if the video is ready, but
						// the cover is hidden either way.
						if (isVideoReady) {
							mVideoViewProxy.start();
						}
						mView.hideVideCover();
					}

					@Override
					public void onError(int code, String info) {
						// When permission is denied, the play button is restored in its paused
						// state.
						AppMonitorWrapper.alarmCommitFailWithNetStatus("init_VideoDetailPresenter", "play", "-102", "request Permission fail,info=" + info);
						// 权限被拒绝
						mView.showPlayBtn();
						mView.hideDownloadingPro();
						mView.playBtnPauseStatus();
					}

					@Override
					public void onProgress(int progress) {

					}
				});
			}
		}
	}
}
