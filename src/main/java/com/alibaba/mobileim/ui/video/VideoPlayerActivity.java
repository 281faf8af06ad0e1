/*
 * Full-screen activity that plays the URL from the "video_url" extra through VideoPlayer on a
 * SurfaceView, with play/pause and close buttons, a seek bar and time labels in a control bar.
 * Playback begins when the surface is first created; the prepared listener starts it and sets
 * inited. Completion, errors and loss of the surface clear inited, so the next button press calls
 * play() again, which prepares anew and resumes from the saved position. The control bar hides
 * itself 10 seconds after it is shown or touched, through a single barRunning task, and tapping
 * the video toggles it. Once the video size is known, the surface gets margins so the video fits
 * the screen.
 */
package com.alibaba.mobileim.ui.video;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;

/**
 * 实现了视频播放。
 */
public class VideoPlayerActivity extends Activity implements View.OnClickListener {
	private VideoPlayer player;
	private String url;
	private TextView btnPause;
	private TextView closeButton;
	private SurfaceView surfaceView;
	private SeekBar skbProgress;
	private SurfaceHolder holder;
	private TextView totalDuringView;
	private TextView currentPositionView;
	private View playBarView;
	/**
	 * True only between a prepare and the next completion, error or surface loss; it decides
	 * whether the button toggles pause/start or has to call play().
	 */
	private boolean inited;
	/**
	 * Used only while not inited: true means the button shows the play icon, so the next press
	 * calls play().
	 */
	private boolean playButtonShow;
	private boolean barShow;
	/**
	 * Set after the first surfaceCreated, so later recreations of the surface do not restart
	 * playback on their own.
	 */
	private boolean firstStart;
	private static final String TAG = "VideoPlayerActivity";
	/**
	 * Screen size in pixels at creation, used as the area the video is fitted into.
	 */
	private int mSurfaceViewWidth;
	private int mSurfaceViewHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_play);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mSurfaceViewWidth = dm.widthPixels;
		mSurfaceViewHeight = dm.heightPixels;
		playBarView = findViewById(R.id.play_bar_layout);
		playBarView.setOnClickListener(this);
		url = getIntent().getStringExtra("video_url");
		if(TextUtils.isEmpty(url)){
			Toast.makeText(this, "视频地址为空，请检查！", Toast.LENGTH_SHORT).show();
			finish();
		}
		Log.i(TAG, "Url is:"+url);
		btnPause = (TextView) findViewById(R.id.btnPause);
		btnPause.setOnClickListener(this);
		
		closeButton = (TextView) findViewById(R.id.small_button);
		closeButton.setOnClickListener(this);
		
		totalDuringView = (TextView) findViewById(R.id.total_during);
		currentPositionView = (TextView) findViewById(R.id.current_postion);
		skbProgress = (SeekBar) findViewById(R.id.skbProgress);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView33);
		surfaceView.setOnClickListener(this);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder = surfaceView.getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT); 
		holder.setFormat(PixelFormat.OPAQUE);
		holder.setKeepScreenOn(true);
		holder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// The surface is gone and the player can no longer render to it; clearing inited
				// forces a full play() with the new display on the next press.
				player.pause();
				inited = false;
				playButtonShow = true;
				btnPause.setBackgroundResource(R.drawable.play);
			}
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Only the first surface starts playback; after that the user has to press play.
				if (!firstStart) {
					player.play();
					firstStart = true;
				}
				playBarView.setVisibility(View.VISIBLE);
				barShow = true;
				mHandler.removeCallbacks(barRunning);
				// Each new surface shows the bar and restarts its 10 second hide timer.
				mHandler.postDelayed(barRunning, 10000);
			}
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {
			}
		});
		skbProgress.setProgress(0);
		// VideoPlayer maps between this 0–100 progress and time through CommonUtil.
		skbProgress.setMax(100);
		player = new VideoPlayer(this, url, skbProgress, holder);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer m) {
				Toast.makeText(VideoPlayerActivity.this, "播放完成了",
						Toast.LENGTH_SHORT).show();
				// stop() zeroes the saved position, so the next play() starts from the beginning.
				player.stop();	
				inited = false;
				playButtonShow = true;
				btnPause.setBackgroundResource(R.drawable.play);
			}

		}).setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(VideoPlayerActivity.this,"播放出错了",Toast.LENGTH_SHORT)
						.show();
				inited = false;
				playButtonShow = true;
				btnPause.setBackgroundResource(R.drawable.play);
				// Returning true marks the error as handled, so MediaPlayer does not also report
				// completion; the saved position is kept, so a retry resumes there.
				return true;
			}
		}).setOnPrepareListener(new VideoPlayer.OnPrepareListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				// VideoPlayer does not start playback itself, so it starts here and the button
				// switches to pause/start mode.
				mediaPlayer.start();
				inited = true;
			}
		}).setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mediaPlayer, int videoWidth, int videoHeight) {
				if (videoWidth != 0 && videoHeight != 0) {
					// Landscape or square video is scaled to the screen height and centred with
					// side margins; portrait video is scaled to the width with top and bottom
					// margins.
					if (videoWidth >= videoHeight) {
						Log.d(TAG, "onVideoSizeChanged width:"+videoWidth+" height:"+videoHeight+"------srceen width:"+mSurfaceViewWidth+"----screan height:"+mSurfaceViewHeight);
						//Width the video takes when scaled to the screen height
						double height = mSurfaceViewHeight*videoWidth/videoHeight;
						// The product and division in the line above use int arithmetic before
						// widening. E.g. a 1920x1080 screen and a 640x480 video give 1080*640/480
						// = 1440, so the margin is (1920-1440)/2 = 240 px per side.
						double margin = (mSurfaceViewWidth - height)/2;
						Log.d(TAG, "margin:"+margin);
						RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
						lp.setMargins((int)margin, 0, (int)margin, 0);
						surfaceView.setLayoutParams(lp);
					} else {
						Log.d(TAG, "onVideoSizeChanged width:"+videoWidth+" height:"+videoHeight+"------srceen width:"+mSurfaceViewWidth+"----screan height:"+mSurfaceViewHeight);
						// E.g. a 1080x1920 screen and a 480x640 video give 1080*640/480 = 1440, so
						// the margin is (1920-1440)/2 = 240 px above and below.
						double width = mSurfaceViewWidth*videoHeight/videoWidth;
						double margin = (mSurfaceViewHeight - width)/2;
						Log.d(TAG, "margin:"+margin);
						RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
						lp.setMargins(0, (int)margin, 0, (int)margin);
						surfaceView.setLayoutParams(lp);
					}
				} else {
					Log.e(TAG, "invalid video width(" + videoWidth + ") or height(" + videoHeight + ")");
				}
			}
		}).setTotalDuringView(totalDuringView).setCurrentPositionView(currentPositionView);
		barShow = true;
		// Starts the first 10 second hide timer for the bar.
		mHandler.postDelayed(barRunning, 10000);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (player != null) {
			// Only pauses; inited stays true unless the surface is destroyed as well.
			player.pause();
		}
	}

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		//pause and play
		case R.id.btnPause:
    		// With no prepared playback, presses alternate between pausing and a fresh play(),
    		// which prepares again and resumes from VideoPlayer's saved position.
    		if (!inited) {
    			if (!playButtonShow) {
    				player.pause();
    				btnPause.setBackgroundResource(R.drawable.play);
    				playButtonShow = true;
    			} else {
    				player.play();
    				btnPause.setBackgroundResource(R.drawable.stop);
    				playButtonShow = false;
    			}
    		} else {
    			// Prepared playback just toggles between pause and start without preparing again.
    			if (player.isPlaying()) {
    				player.pause();
    				btnPause.setBackgroundResource(R.drawable.play);
    			} else {
    				player.start();
    				btnPause.setBackgroundResource(R.drawable.stop);
    			}
    		}
			break;
        //close and return
		case R.id.small_button:
			finish();
			break;
		//click surfaceView, show or not play bar view
		case R.id.surfaceView33:
			barShowClick();
			break;
		case R.id.play_bar_layout:
			// Touching the bar keeps it visible by restarting the hide timer.
			mHandler.removeCallbacks(barRunning);
			mHandler.postDelayed(barRunning, 10000);
			break;
		}
	}

	private void barShowClick() {
		if (barShow) {
			playBarView.setVisibility(View.GONE);
			barShow = false;
		} else {
			playBarView.setVisibility(View.VISIBLE);
			barShow = true;
		}
		// The timer restarts after either toggle; if it fires while the bar is already hidden it
		// does nothing.
		mHandler.removeCallbacks(barRunning);
		mHandler.postDelayed(barRunning, 10000);
	}

	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable barRunning = new Runnable() {
		@Override
		public void run() {
			// Skips touching views once the activity is finishing.
			if (!VideoPlayerActivity.this.isFinishing()) {
				if (barShow) {
					playBarView.setVisibility(View.GONE);
					barShow = false;
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			// Releases the MediaPlayer, the player's pending handler tasks and its loading dialog.
			player.release();
		}
	}
	
	int progress;
}
