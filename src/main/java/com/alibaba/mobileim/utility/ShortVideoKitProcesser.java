/*
 * Wires short video into the chat screen. It decides whether the video button appears in the reply
 * bar and whether it is hidden. It handles a tap by making sure the video library is available,
 * logging the click and launching the recorder. It turns the recorder's result extras into a
 * short-video message and opens tapped video messages in the image viewer. Static fields keep
 * state across calls: whether the library is present, the library download status and a cached
 * class-presence check. showRecordShortVideo writes a situationType extra, and the result handlers
 * read back an extra of the same name.
 */
package com.alibaba.mobileim.utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.kit.chat.view.IChattingDetailView;
import com.alibaba.mobileim.kit.imageviewer.ShowImageActivity;
import com.alibaba.mobileim.utility.download.FileDownloadParam;
import com.alibaba.mobileim.utility.download.FileDownloadParamFactory;
import com.alibaba.mobileim.utility.download.FileDownloader;
import com.alibaba.sdk.android.R;
import com.alibaba.util.CommitManager;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.wxlib.util.RequestPermissionUtil;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.io.File;
import java.util.List;

public class ShortVideoKitProcesser extends ShortVideoCoreProcesser {
	/**
	 * Publish-mode settings that showRecordShortVideo forces when situationType is 102, whatever
	 * the caller passes.
	 */
	public static final String S_FOR_PUBLISH_QUALITY = "high";
	public static final int S_FOR_PUBLISH_MAX_DURATION = 180000;
	public static final int S_FOR_PUBLISH_MIN_DURATION = 10000;

	/**
	 * Send-mode defaults, used when the caller passes a null quality or a duration below 1.
	 */
	public static final String S_FOR_S_FOR_SEND_VIDEO_QUALITY = "high";
	public static final int S_FOR_S_FOR_SEND_VIDEO_MAX_DURATION = 15000;
	public static final int S_FOR_S_FOR_SEND_VIDEO_MIN_DURATION = 3000;

	private static String TAG = "ShortVideoKitProcesser";

	/**
	 * Set to false when the click handler returns early because the video library is not yet
	 * available.
	 */
	public static boolean mHasClickedIMVideo = false;
	/**
	 * Once true, later clicks skip the library check. It is set by a successful check or by a
	 * finished download.
	 */
	private static boolean hasVideoSOFile = false;
	/**
	 * -1 means no download is running, either initially or after an error; 0 means a download is
	 * in progress; 1 means it finished. A new download starts only from -1, so repeated taps never
	 * start parallel downloads.
	 */
	private static int downloadStatus = -1;

	/**
	 * Handles a tap on the reply-bar video button. Each path ends either in a toast or in a
	 * deferred recorder launch.
	 */
	public static void onShortVideoReplyBarItemClick(
			final NormalChattingDetailPresenter mNormalChattingDetailPresenter,
			final Activity context, final Fragment mFragment,
			final Handler handler, YWConversation mConversation) {
		// Only app id 8 checks for and downloads the library; every other app id goes straight to
		// recording.
		if (!hasVideoSOFile && YWChannel.getAppId() == 8) {
			FileDownloader downloader = new FileDownloader();
			FileDownloadParam param = FileDownloadParamFactory
					.createParam(1);
			hasVideoSOFile = downloader.checkDownload(YWChannel.getApplication(),
					param);
			if (!hasVideoSOFile) {
				// Example: the first tap with no library sets the status to 0 and starts the
				// download. A second tap while the download runs sees 0, starts nothing new and
				// only shows the toast. After onError resets the status to -1, the next tap
				// retries the download.
				if (downloadStatus == -1) {
					downloadStatus = 0;
					downloader.handleDownload(YWChannel.getApplication(),
							param, new FileDownloader.FileDownloadListener() {
								@Override
								public void onSuccess() {
									downloadStatus = 1;
									hasVideoSOFile = true;
								}

								@Override
								public void onProgress(int perentage) {
									downloadStatus = 0;
								}

								@Override
								public void onError(int errorCode) {
									downloadStatus = -1;
								}
							});
				}
				// The toast and early return happen on every tap until the library is present,
				// including the tap that started the download.
				IMNotificationUtils.getInstance().showToast(
						R.string.aliwx_shortvideo_init,
						YWChannel.getApplication());
				mHasClickedIMVideo = false;
				return;
			}
		}
		// P2P and SHOP chats share one click label and Tribe chats have their own; any other
		// conversation type logs no click.
		if (mConversation.getConversationType().getValue() == YWConversationType.P2P
				.getValue()
				|| mConversation.getConversationType().getValue() == YWConversationType.SHOP
						.getValue()) {
			CommitManager
					.commitClick(
							CommitManager.getActivityPageName(context),
							"Button_Shortvideo");
		} else if (mConversation.getConversationType().getValue() == YWConversationType.Tribe
				.getValue()) {
			CommitManager.commitClick(CommitManager.getActivityPageName(context),
					"Button_Shortvideo_Tribe");
		}

		// The flag is written only when it is still false, so after the first tap it stays true.
		if (!IMPrefsTools.getBooleanPrefs(context,
				"ShortVideoIsOldPref")) {
			IMPrefsTools.setBooleanPrefs(context,
					"ShortVideoIsOldPref", true);
		}

		long freeSize = IMUtil.getSDFreeSize();
		// Only a non-negative result below 2 blocks recording with a toast. A negative result
		// skips the warning and recording goes ahead.
		if (freeSize >= 0 && freeSize < 2) {
			IMNotificationUtils.getInstance().showToast(
					R.string.aliwx_no_enough_sdcard_size, context);
		} else {
			// The launch goes to the thread pool and then back through handler, so it runs after
			// this method returns. As a result, onPrepareMsg(3) below is called before the
			// recorder activity starts.
			WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

				@Override
				public void run() {
					handler.post(new Runnable() {

						@Override
						public void run() {
							IMMediaTools.startShortVideoActivity(context,
									mFragment, 18, 101, null, 0, 0);
						}
					});
				}
			});
			mNormalChattingDetailPresenter.onPrepareMsg(3);
		}
	}

	/**
	 * Returns the item it added, or null when nothing was added, which can only happen for app id
	 * 2.
	 */
	public static ReplyBarItem addShortVideoItemToReplyBar(
			final NormalChattingDetailPresenter mNormalChattingDetailPresenter,
			final Activity context, final AspectChattingFragment mFragment,
			List<ReplyBarItem> list) {

		ReplyBarItem shortVideo = null;
		// For every app id except 2 the item is always added to the list, possibly marked hidden.
		if (IMChannel.getAppId() != 2) {
			shortVideo = getShorVideoReplayBarItem(context);
			boolean needHide = false;
			// The item is hidden in Tribe chats when the library is usable (app id 8, or the
			// recorder class loads). It is hidden in every chat when neither condition holds.
			if (IMChannel.getAppId() == 8 || haveShortVideoLibrary()) {
				if (mNormalChattingDetailPresenter.getConversation()
						.getConversationType() == YWConversationType.Tribe) {
					needHide = true;
				}
			} else {
				needHide = true;
			}
			if (needHide) {
				shortVideo.setNeedHide(true);
			}
			list.add(shortVideo);
		} else {
			// App id 2 adds the item only in P2P and SHOP chats, or in Tribe chats when the
			// EnableTribeSendShortVideo pref is true; that pref defaults to false.
			boolean enableTribeSendShortVideo = IMPrefsTools
					.getBooleanPrefs(
							context,
							"EnableTribeSendShortVideo",
							false);
			if ((mNormalChattingDetailPresenter.getConversation()
					.getConversationType() == YWConversationType.P2P)
					|| (mNormalChattingDetailPresenter.getConversation()
							.getConversationType() == YWConversationType.SHOP)
					|| ((mNormalChattingDetailPresenter.getConversation()
							.getConversationType() == YWConversationType.Tribe) && enableTribeSendShortVideo)) {
				shortVideo = getShorVideoReplayBarItem(context);
				list.add(shortVideo);
			}
		}

		return shortVideo;
	}

	/**
	 * Builds a visible reply-bar entry with the normal and new-state icons, the localized label
	 * and item id 6003.
	 */
	private static ReplyBarItem getShorVideoReplayBarItem(Activity context) {
		ReplyBarItem shortVideo = new ReplyBarItem();
		shortVideo.setItemImageRes(R.drawable.aliwx_reply_bar_shortvideo);
		shortVideo.setItemImageNewRes(R.drawable.aliwx_reply_bar_shortvideo_new);
		shortVideo.setItemLabel(context.getString(R.string.aliwx_reply_bar_video));
		shortVideo.setItemId(6003);
		return shortVideo;
	}

	private static boolean haveCheckedShortVideoLibrary = false;
	private static boolean compiledShortVideoLibrary = false;
	/**
	 * Checks whether the recorder activity class can be loaded and caches the answer. Both
	 * branches set the checked flag, so later calls return the cached result without calling
	 * Class.forName again.
	 */
	private static boolean haveShortVideoLibrary() {
		if (!haveCheckedShortVideoLibrary) {
			try {
				Class.forName("com.im.IMRecordVideoActivity");
				compiledShortVideoLibrary = true;
				haveCheckedShortVideoLibrary = true;
			} catch (ClassNotFoundException e) {
				compiledShortVideoLibrary = false;
				haveCheckedShortVideoLibrary = true;
				e.printStackTrace();
			}
		}
		return compiledShortVideoLibrary;
	}

	/**
	 * Validates the recorder's result extras and sends a short-video message through the
	 * presenter. Any missing path, missing file or zero value shows a file-read error toast and
	 * sends nothing. A null data does nothing.
	 */
	public static void dealWithShortVideoRecordResult(Intent data,
			Activity context,
			final NormalChattingDetailPresenter mNormalChattingDetailPresenter,
			boolean keepMediaLocalData) {
		/** 处理短视频录制结果 */
		if (data != null) {
			String videoOutput = data
					.getStringExtra("videoPath");
			// The path must be non-empty and name an existing regular file. The then-branch is
			// empty, so only the else-branch acts.
			if (!TextUtils.isEmpty(videoOutput) && new File(videoOutput).isFile()) {
			} else {
				IMNotificationUtils.getInstance().showToast(
						R.string.aliwx_file_read_err,
						YWChannel.getApplication());
				return;
			}
			String framePicOutput = data
					.getStringExtra("framePicPath");
			if (!TextUtils.isEmpty(framePicOutput)
					&& new File(framePicOutput).isFile()) {
			} else {
				IMNotificationUtils.getInstance().showToast(
						R.string.aliwx_file_read_err,
						YWChannel.getApplication());
				return;
			}
			// Duration, size, width and height all default to 0 when the extra is absent, so a
			// missing extra and an explicit zero are rejected in the same way.
			int videoDuration = data.getIntExtra(
					"videoDuration", 0);
			if (videoDuration == 0) {
				IMNotificationUtils.getInstance().showToast(
						R.string.aliwx_file_read_err,
						YWChannel.getApplication());
				return;
			}
			int videoSize = data.getIntExtra(
					"videoSize", 0);
			if (videoSize == 0) {
				IMNotificationUtils.getInstance().showToast(
						R.string.aliwx_file_read_err,
						YWChannel.getApplication());
				return;
			}
			int framePicWidth = data
					.getIntExtra(
							"framePicWidth",
							0);
			if (framePicWidth == 0) {
				IMNotificationUtils.getInstance().showToast(
						R.string.aliwx_file_read_err,
						YWChannel.getApplication());
				return;
			}
			int framePicHeight = data
					.getIntExtra(
							"framePicHeight",
							0);
			if (framePicHeight == 0) {
				IMNotificationUtils.getInstance().showToast(
						R.string.aliwx_file_read_err,
						YWChannel.getApplication());
				return;
			}
			int situationType = 101;
			Bundle bundle = data.getExtras();
			// situationType defaults to 101. Both 101 and 102 send the same message and differ
			// only in the log text; any other value sends nothing.
			situationType = bundle.getInt(
					"situationType",
					situationType);
			if (situationType == 101) {
				WxLog.d(TAG + "@pub",
						"situation==IVideoProtocal.S_FOR_SEND_VIDEO");
				mNormalChattingDetailPresenter.sendMessage(YWMessageChannel.createShortVideoMessage(videoOutput,
						framePicOutput, videoDuration, videoSize,
						framePicWidth, framePicHeight,
						keepMediaLocalData));
			} else if (situationType == 102) {
				WxLog.d(TAG + "@pub",
						"situation==IVideoProtocal.S_FOR_PUBLISH");
				mNormalChattingDetailPresenter.sendMessage(YWMessageChannel.createShortVideoMessage(videoOutput,
						framePicOutput, videoDuration, videoSize,
						framePicWidth, framePicHeight,
						keepMediaLocalData));
			}
		}
	}

	/**
	 * Applies the same validation and toasts as the presenter overload. When situationType is 102,
	 * it builds a short-video message with keepMediaLocalData set to false.
	 */
	public static void dealWithShortVideoRecordResult(Intent data,
			Activity context) {
		/** 处理短视频录制结果 */
		if (data != null) {
			String videoOutput = data
					.getStringExtra("videoPath");
			if (!TextUtils.isEmpty(videoOutput) && new File(videoOutput).isFile()) {
			} else {
				IMNotificationUtils.getInstance().showToast(
						R.string.aliwx_file_read_err,
						YWChannel.getApplication());
				return;
			}
			String framePicOutput = data
					.getStringExtra("framePicPath");
			if (!TextUtils.isEmpty(framePicOutput)
					&& new File(framePicOutput).isFile()) {
			} else {
				IMNotificationUtils.getInstance().showToast(
						R.string.aliwx_file_read_err,
						YWChannel.getApplication());
				return;
			}
			int videoDuration = data.getIntExtra(
					"videoDuration", 0);
			if (videoDuration == 0) {
				IMNotificationUtils.getInstance().showToast(
						R.string.aliwx_file_read_err,
						YWChannel.getApplication());
				return;
			}
			int videoSize = data.getIntExtra(
					"videoSize", 0);
			if (videoSize == 0) {
				IMNotificationUtils.getInstance().showToast(
						R.string.aliwx_file_read_err,
						YWChannel.getApplication());
				return;
			}
			int framePicWidth = data
					.getIntExtra(
							"framePicWidth",
							0);
			if (framePicWidth == 0) {
				IMNotificationUtils.getInstance().showToast(
						R.string.aliwx_file_read_err,
						YWChannel.getApplication());
				return;
			}
			int framePicHeight = data
					.getIntExtra(
							"framePicHeight",
							0);
			if (framePicHeight == 0) {
				IMNotificationUtils.getInstance().showToast(
						R.string.aliwx_file_read_err,
						YWChannel.getApplication());
				return;
			}
			if (data.getIntExtra("situationType", 101) == 102) {
				YWMessageChannel.createShortVideoMessage(videoOutput, framePicOutput, videoDuration, videoSize,
						framePicWidth, framePicHeight, false);
			}
		}
	}

	/**
	 * Opens a tapped video message in the multi-image viewer once read-storage permission is
	 * granted. For messages of any other subtype, the method only logs the clicks and hides the
	 * keyboard.
	 */
	public static void onClickShortVideoItem(final YWMessage message,
			IChattingDetailView chattingDetailView, final Fragment mFragment,
			final boolean mIsMyComputerConv, final String longUserId,
			final UserContext mUserContext,
			final YWConversation mConversation, final boolean needShowDeviceMsg,
			final String conversationId) {
		// Both analytics calls run before the subtype check, so every tap is logged.
		CommitManager.commitClick(CommitManager.getActivityPageName(mFragment.getActivity()), "Video_Play");
		/** tlog点击事件 */
		UTWrapper.controlClick(CommitManager.getActivityPageName(mFragment.getActivity()), "Button_\u70b9\u51fb\u77ed\u89c6\u9891");
		chattingDetailView.hidKeyBoard();
		if(message.getSubType() == 3){
			RequestPermissionUtil.requestReadSdCardPermission(mFragment, new IWxCallback(){

				@Override
				public void onSuccess(Object... result) {
					Intent intent = new Intent(mFragment.getContext(),
							ShowImageActivity.class);
					intent.putExtra("fragmentType", "multiImageViewer");
					intent.putExtra("extraMyComputer", mIsMyComputerConv);
					intent.putExtra("extraLongUserId", longUserId);
					intent.putExtra("user_context", mUserContext);
					// The conversation's own id takes priority and the conversationId parameter is
					// only a fallback. When both are empty, the extra is left out and an error is
					// logged.
					if(!TextUtils.isEmpty(mConversation.getConversationId())){
						intent.putExtra("conversation_id",
								mConversation.getConversationId());
					}else if(!TextUtils.isEmpty(conversationId)){
						intent.putExtra("conversation_id",
								conversationId);
					}else{
						WxLog.e(TAG,"onItemClick: conversationId == null ");
					}
					if (needShowDeviceMsg) {
						intent.putExtra("need_device_img", true);
					} else {
						intent.putExtra("need_device_img", false);
					}
					intent.putExtra("current_message", message);
					// FLAG_ACTIVITY_SINGLE_TOP reuses a viewer that is already at the top of the
					// stack instead of stacking another one.
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					mFragment.startActivity(intent);
				}

				// A denied permission or a progress report does nothing.
				@Override
				public void onError(int errCode, String errMsg) {

				}

				@Override
				public void onProgress(int progress) {

				}
			});

		}

	}

    /**
     * 启动录制小视频的Activity
     */
    public static void showRecordShortVideo(Activity activity,
            Fragment fragment, int requestCode, int situationType,
            String quality, int maxDuration, int minDuration) {
        // Builds a VIEW intent for the recorder page and starts it for a result with requestCode.
        Uri uri = Uri.parse("http://svideo.m.taobao.com/av/imrecorder.html");
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        Bundle bundle = new Bundle();

        // Publish mode (102) ignores the quality and duration arguments. Example: situationType
        // 101, quality null, maxDuration 0 and minDuration 5000 give quality "high", maxDuration
        // 15000 and minDuration 5000.
        if (situationType == 102) {
            intent.putExtra("quality", S_FOR_PUBLISH_QUALITY);
            intent.putExtra("maxDuration", S_FOR_PUBLISH_MAX_DURATION);
            intent.putExtra("minDuration", S_FOR_PUBLISH_MIN_DURATION);

        } else {
            if (quality != null) {
                intent.putExtra("quality", quality);
            } else {
                intent.putExtra("quality", S_FOR_S_FOR_SEND_VIDEO_QUALITY);
            }
            if (maxDuration < 1) {
                intent.putExtra("maxDuration",
                        S_FOR_S_FOR_SEND_VIDEO_MAX_DURATION);
            } else {
                intent.putExtra("maxDuration", maxDuration);
            }
            if (minDuration < 1) {
                intent.putExtra("minDuration",
                        S_FOR_S_FOR_SEND_VIDEO_MIN_DURATION);
            } else {
                intent.putExtra("minDuration", minDuration);
            }
        }
        // 按应用类型设置终端类型
        if (!AccountUtils.isAliGroupAppId(IMChannel.getAppId())) {
            intent.putExtra("terminalType", 2);
        } else if (IMChannel.getAppId() == 8) {
            intent.putExtra("terminalType", 3);
        }
        intent.putExtra("situationType", situationType);
        intent.putExtras(bundle);
        // The fragment route is used only when the fragment is attached to an activity, so the
        // result comes back to the fragment. Otherwise the activity starts the recorder.
        if (fragment != null && fragment.getActivity()!=null) {
            Nav.startActivityWithUri(fragment, activity.getPackageManager(),
                    intent, requestCode);
        } else {
            Nav.startActivityWithUri(activity, activity.getPackageManager(),
                    intent, requestCode);
        }
    }

	/**
	 * An upload counts as finished once the content holds a remote address. For a subtype-3
	 * message, content starting with "http" gives true. A local path such as /sdcard/v.mp4, empty
	 * content, a null message or any other subtype gives false.
	 */
	public static boolean isVideoUploadSuccess(YWMessage message){
		boolean isUploadOK = false;
		if(message!=null && message.getSubType() == 3){
			String videoUrl = message.getContent();
			if (!TextUtils.isEmpty(videoUrl) && videoUrl.startsWith("http")) {
				isUploadOK = true;

			}
		}

		return isUploadOK;
	}
	
	/**
	 * Asks another app package to retry the upload through a broadcast. The upload id is sent as a
	 * string, so 42 becomes "42", and setPackage limits delivery to that one package.
	 */
	public static void startReUploadVideo(long uploadId,String framePicPath, String videoPath) {
		Intent intent = new Intent("com.alibaba.mobileim.uploadvideo");
		intent.putExtra("uploadID", "" + uploadId);
		intent.putExtra("videoPath", videoPath);
		intent.putExtra("framePicPath", framePicPath);
		intent.setPackage("com.taobao.taobao");
		SysUtil.getApplication().sendBroadcast(intent);
	}


}
