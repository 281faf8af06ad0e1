/*
 * Plays a recorded local video in a loop on a SurfaceView while uploading that video and its cover
 * frame, then hands the resulting network paths back to the caller. onCreate reads the paths and
 * sizes from the launching intent and starts the upload at once, while playback follows the
 * surface lifecycle: the player is built and started when the surface appears and released when it
 * goes away. Upload progress, retries and pauses share the controller field, the isPaused flag and
 * the retry counter. On success the network paths are written into the intent and the activity
 * finishes with RESULT_OK; once retries run out it shows a failure text and closes.
 */
package com.im;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.upload.WantuFileChunkUpload;
import com.im.av.logic.manage.IMCommitManager;
import com.im.av.logic.manage.IMWXWantuUploadManager;
import com.im.av.mediator.ClickManager;
import com.im.av.mediator.IIMPlayPublish;
import com.im.av.mediator.NetMediator;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.taobao.taorecorder.R;

import java.io.IOException;

public class IMPlayPublishVideoActivity extends Activity implements View.OnClickListener, IIMPlayPublish{
	private static final String TAG = "IMPublishVideo";
	/**
	 * Carries the retry and delayed-close runnables; onDestroy clears all its pending work so none
	 * of it runs after the activity is gone.
	 */
	private Handler mSafeHandler = new Handler();//主线程的handler  
	//界面UI
	private SurfaceView sv_video;
	private View rl_center;
	private TextView upload_text;
	/**
	 * The label's original text, kept so each progress update can append a percentage to it, for
	 * example the label followed by "42%".
	 */
	private CharSequence publishText;
	private ImageView iv_back;

	private ImageView iv_pause;
	private ImageView iv_resume;
	//传入参数
	private String mTempVideoPath,mTempFramePicPath;//临时视频路径和封面截图路径
	private int mVideoDuration,mVideoSize;//video数据
	private int mFramePicWidth,mFramePicHeight;//封面截图数据
	private int mSituationtype;
	private String mLid;
	//全局变量
	private IMPlayPublishVideoActivity mContext;
	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	private NetMediator mNetMediator;
	/**
	 * Null before publish runs, between a retry being scheduled and its restart, and when a
	 * scheduled retry found isPaused set and never started.
	 */
	private WantuFileChunkUpload.VideoUploadController videoUploadController;
	private boolean isErrorVideo = false;
	/**
	 * Starts at -1 so the first report, even 0, is shown; any later report lower than the highest
	 * shown so far leaves the label unchanged.
	 */
	private int publishedProgress = -1;
	private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		// The player is built only here because setDisplay needs a live holder, so playback never
		// starts before the surface exists.
		public void surfaceCreated(SurfaceHolder holder) {
			mSurfaceHolder = holder;
			initVideo();
			startVideo();
		}
		public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		}
		// The player is released with the surface; a later surfaceCreated builds a fresh one
		// through initVideo.
		public void surfaceDestroyed(SurfaceHolder holder) {
			mSurfaceHolder = null;
			stopVideo();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aliwx_sv_recorcer_activity_publish);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The mediator receives this activity twice, the second time as the IIMPlayPublish whose
		// pauseUpload and resumeUpload it can reach.
		mNetMediator = new NetMediator(this,this);
		mNetMediator.onCreate();
		mNetMediator.addNetworkChangedListener(mNetMediator.getNetworkChangedListener());
		sv_video = (SurfaceView) findViewById(R.id.sv_video);
		sv_video.getHolder().addCallback(surfaceCallback);
		mSurfaceHolder = sv_video.getHolder();
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		rl_center = findViewById(R.id.rl_center);
		rl_center.setOnClickListener(this);
		upload_text = (TextView) findViewById(R.id.upload_text);
		publishText = upload_text.getText();
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		iv_pause = (ImageView) findViewById(R.id.iv_pause);
		iv_pause.setOnClickListener(this);
		iv_pause.setVisibility(View.GONE);
		iv_resume = (ImageView) findViewById(R.id.iv_resume); 
		iv_resume.setOnClickListener(this);
		iv_resume.setVisibility(View.GONE);
		//全局变量
		mContext = this;

		// Any exception while reading extras, such as a missing extras bundle, is swallowed and
		// the fields keep their defaults; situationType falls back to 101 when absent.
		try{
			Bundle extras = getIntent().getExtras();
			mTempVideoPath = extras.getString("videoPath");
			mTempFramePicPath = extras.getString("framePicPath");
			mVideoDuration = extras.getInt("videoDuration");
			mVideoSize = extras.getInt("videoSize");
			mFramePicWidth = extras.getInt("framePicWidth");
			mFramePicHeight = extras.getInt("framePicHeight");
			mSituationtype = extras.getInt("situationType", 101);
			mLid = extras.getString("lid");
		}
		catch(Exception e)
		{
		}
		// Without a video path there is nothing to play or upload, so the activity cancels;
		// otherwise the upload starts before the surface is ready, so upload and playback run side
		// by side.
		if (TextUtils.isEmpty(mTempVideoPath)) {
			finishCancle();
		} else {
			publish();
		}
	}
	private void initVideo(){
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Returning true marks the error as handled, so the completion listener is not also called
		// and the loop does not try to restart a released player.
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				finishVideo();
				stopVideo();
				isErrorVideo = true;
				Toast.makeText(IMPlayPublishVideoActivity.this,
						getString(R.string.taorecorder_videoerror),
						Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		// Restarting on completion makes the preview loop for as long as the surface lives.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				startVideo();
			}
		});
		mMediaPlayer.setDisplay(mSurfaceHolder);
		// Failures from setDataSource or prepare are only printed; the player is left unprepared.
		try {
			mMediaPlayer.setDataSource(mTempVideoPath);
			mMediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void startVideo(){
		mMediaPlayer.start();
	}
	public void pauseVideo(){
		if(mMediaPlayer!=null){
			mMediaPlayer.pause();
		}
	}
	public void finishVideo(){
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Nulling the field after release makes a second call, and a later pauseVideo, do nothing.
	 */
	private void stopVideo(){
		if(mMediaPlayer!=null){
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	@Override 
	 public void onResume() {
		  super.onResume();
		  // Page appear and disappear are reported on resume and pause, while the network mediator
		  // follows onStart and onStop instead.
		  IMCommitManager.pageAppear(this);
	 }
	 @Override 
	 public void onPause() {
		  super.onPause();
		  IMCommitManager.pageDisappear(this);
	 }
	@Override
	protected void onStart() {
		super.onStart();
		if (mNetMediator != null) {
			mNetMediator.onResume();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mNetMediator != null) {
			mNetMediator.onPause();
		}
	}
	@Override
	protected void onDestroy() {
		// Cancelling the upload and clearing the handler before teardown stops callbacks, pending
		// retries and the delayed close from acting on a destroyed activity.
		if(videoUploadController!=null)
			videoUploadController.cancel();
		mSafeHandler.removeCallbacksAndMessages(null);
		stopVideo();
		super.onDestroy();
	}
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_back) {
			// Each button checks ClickManager.isClickable1s with its own id before acting; the
			// back button only cancels after the user confirms in the dialog.
			if(ClickManager.getInstance().isClickable1s(R.id.iv_back)){
				AlertDialog.Builder builder = new WxAlertDialog.Builder(this);
				builder.setMessage(getResources().getString(R.string.imrecorder_video_publish_quit_message))
				.setCancelable(false)
				.setPositiveButton(R.string.taorecorder_dlg_record_quit_confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						finishCancle();
					}
				})
				.setNegativeButton(R.string.taorecorder_dlg_record_quit_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		} else if (id == R.id.iv_pause) {
			if(ClickManager.getInstance().isClickable1s(R.id.iv_pause))
				videoUploadController.pause();
		} else if (id == R.id.iv_resume) {
			if(ClickManager.getInstance().isClickable1s(R.id.iv_resume))
				videoUploadController.resume();
		}
	}
	private void uploadFailed(String msg){
	}
	public void finish(){
		super.finish();
	}
	public void finishOk() {
		// The returned intent carries the network extras that onSuccess added to it.
		setResult(RESULT_OK, getIntent());
		finish();
	}
	public void finishCancle() {
		// The upload is cancelled first so it does not keep running after the activity reports
		// cancellation.
		if(videoUploadController!=null)
			videoUploadController.cancel();
		setResult(RESULT_CANCELED, getIntent());
		 finish();
	}
	public static final int DELAY_MILLIS = 2000;//上传最终失败后，延迟关闭页面
	/**
	 * One callback serves the first upload and every retry, so progress and retry state carry
	 * across attempts.
	 */
	private IWxCallback uploadCallback = new IWxCallback(){
		@Override
		public void onError(int code, String info) {
			Log.d(TAG+"@pub", "publish error"+code+info);
			// Code 412 ends handling without a retry; any other code, including 203, 204 and 205
			// raised from onSuccess itself, goes to handleRetry.
			if(code!=412)
			handleRetry();
		}

		@Override
		public void onProgress(int progress) {
			Log.d(TAG+"@pub", "publish onProgress:"+progress);
			if(progress>=publishedProgress){
				publishedProgress = progress;
				upload_text.setText(publishText+""+progress+"%");
			}
		}

		@Override
		public void onSuccess(Object... arg0) {
			Log.d(TAG+"@pub", "publish success");
			// For a resource such as "a/b/clip123.mp4", splitting on "/" leaves "clip123.mp4" and
			// splitting on "." leaves "clip123", which becomes netVideoName. Each extra is written
			// both with putExtra and on the bundle from getExtras.
			if(arg0!=null&&arg0.length>0){
				Object bean = arg0[0];
				if(bean instanceof MessageItem){
					MessageItem item = (MessageItem)bean;
					getIntent().putExtra("netVideoPath", item.getResource());
					getIntent().getExtras().putString("netVideoPath", item.getResource());
					getIntent().putExtra("netFramePicPath", item.getPic());
					getIntent().getExtras().putString("netFramePicPath", item.getPic());
					String nameFromUrl = null;
					String[] words = item.getResource().split("/");
					if(words.length>0){
						nameFromUrl = words[words.length-1];
						words = nameFromUrl.split("\\.");
						if(words.length>0){
							nameFromUrl = words[0];
							getIntent().putExtra("netVideoName", nameFromUrl);
							getIntent().getExtras().putString("netVideoName", nameFromUrl);
							finishOk();
						}
						else{
							onError(203,"");
						}

					}
					else{
						onError(204,"");
					}
				}
				else{
					onError(205,"");
				}
			}
			else{
				onError(205,"");
			}
			// These logs run on every path, including the ones that ended in onError.
			Log.d(TAG+"@pub", "EXTRA_NET_VIDEO_PATH = "+getIntent().getStringExtra("netVideoPath"));
			Log.d(TAG+"@pub", "EXTRA_NET_FRAME_PIC_PATH = "+getIntent().getStringExtra("netFramePicPath"));
			Log.d(TAG+"@pub", "EXTRA_NET_VIDEONAME = "+getIntent().getStringExtra("netVideoName"));
		}
	};
	/**
	 * Counts restarted uploads; it grows only when a delayed retry actually starts an upload, so a
	 * retry skipped while paused does not use up an attempt.
	 */
	private int retryTime = 0;
	private boolean isPaused  = false;
    public void pureFinish(){
        finish();
    }
	/**
	 * Starts the first upload; it is called only from onCreate, and later attempts go through
	 * retry.
	 */
	private void publish(){
		Log.d(TAG+"@pub", "publish:"+getIntent().getExtras().toString());
		videoUploadController = 		IMWXWantuUploadManager.getInstance().upload(mLid, mTempVideoPath, mTempFramePicPath, uploadCallback);
	}
	/**
	 * Drops the controller, then tries again after RETRT_DELAY_MILLIS. The new upload starts only
	 * if isPaused is false when the runnable fires. Otherwise the controller stays null, and
	 * resumeUpload() later goes back through handleRetry().
	 */
	private void retry(){
		videoUploadController = null;
		mSafeHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				if(!isPaused){
					videoUploadController = IMWXWantuUploadManager.getInstance().upload(mLid, mTempVideoPath, mTempFramePicPath, uploadCallback);
					retryTime++;
				}
			}
		}, RETRT_DELAY_MILLIS);
	}
	/**
	 * With retryTime at 0, 1 or 2 another attempt is scheduled RETRT_DELAY_MILLIS (800 ms) later,
	 * so at most three retries follow the first upload. At 3 the failure text is shown at once and
	 * the activity closes after DELAY_MILLIS (2000 ms) through pureFinish, which sets no result.
	 */
	private void handleRetry(){
		if(retryTime<3){
			retry();
		}
		else{
			mSafeHandler.post(new Runnable(){
				@Override
				public void run() {
					upload_text.setText(R.string.imrecorder_video_upload_fail);
				}
			});
			mSafeHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					pureFinish();
				}}, DELAY_MILLIS);
		}
	}
	public static final int RETRT_DELAY_MILLIS = 800;//当网络临时出错后，延迟几钟再上传一次
	@Override
	public void resumeUpload() {
		if(isPaused){
			isPaused = false;
			if(videoUploadController==null){
				handleRetry();
			}
			else{
				if(videoUploadController!=null&&videoUploadController.isPaused())
					videoUploadController.resume();
			}
		}
	}
	@Override
	public void pauseUpload() {
		if(!isPaused){
			
			isPaused = true;
			if(videoUploadController!=null)//当初始化上传失败时videoUploadController==null
			videoUploadController.pause();
		}
	}
}
