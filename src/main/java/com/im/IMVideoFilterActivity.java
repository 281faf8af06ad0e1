/*
 * Previews a recorded video in a square filter view and lets the user pick a filter from a row of
 * round thumbnails built from FILTERS. On confirm, it either hands the original video straight to
 * IMChooseCoverActivity or starts a filtered re-encode. While encoding runs, a progress dialog
 * over a cover thumbnail is refreshed by a Handler-posted runnable. A native encoder listener,
 * registered in onCreate and released in onDestroy, fires on completion and navigates on unless
 * the user cancelled. The cover chooser's OK result, requested with code 101, is passed back as
 * this activity's own result.
 */
package com.im;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.im.av.logic.manage.IMCommitManager;
import com.im.av.mediator.ClickManager;
import com.im.av.util.IMProgressDialogUtils;
import com.im.av.util.MediaUtil;
import com.im.av.view.IMFilterSurfaceView;
import com.im.av.view.IMRadioFrameLayout;
import com.im.av.view.IMRadioFrameLayoutGroup;
import com.im.av.view.roundedimage.RoundedImageView;
import com.taobao.av.util.FileUtil;
import com.taobao.media.MediaEncoder;
import com.taobao.taorecorder.R;

import java.io.File;

public class IMVideoFilterActivity extends Activity implements View.OnClickListener {
/**
 * Each row is {thumbnail drawable, name string, enabled flag}; loadFilter skips rows whose flag is
 * below 1. The row index becomes the item's view id and the filter index given to the surface
 * view, so the shown ids are 0, 1, 2, 4, 5, 6 and 7.
 */
private static final int[][] FILTERS = {
	    {R.drawable.taofilter_original, R.string.taorecorder_video_filter_original, 1},
	    {R.drawable.taofilter_yazhi, R.string.taorecorder_video_filter_yazhi, 1},
	    {R.drawable.taofilter_richu, R.string.taorecorder_video_filter_richu, 1},
	    {R.drawable.taofilter_jiaopian, R.string.taorecorder_video_filter_jiaopian, 0},
	    {R.drawable.taofilter_huaijiu, R.string.taorecorder_video_filter_huaijiu, 1},
	    {R.drawable.taofilter_youmei, R.string.taorecorder_video_filter_youmei, 1},
	    {R.drawable.taofilter_xuanli, R.string.taorecorder_video_filter_xuanli, 1},
	    {R.drawable.taofilter_lomo, R.string.taorecorder_video_filter_lomo, 1}
	};
	
	private ImageView iv_back;//返回
	private View iv_ok;//确定
	private TextView title;//标题
	private RelativeLayout rl_top;//顶部布局
	
	private IMFilterSurfaceView mView;
	private IMProgressDialogUtils mProgressDialogUtils = new IMProgressDialogUtils();
	private IMRadioFrameLayoutGroup mFilterGroup;

    //当前选中的滤镜索引
    private int mFilterIndex = 0;
    
    private String mOriginalVideoPath;//传过来的、未经过筛选的视频的路径
	private String mFilterVideoPath;//滤镜之后的视频路径
	
	/**
	 * Defaults to 101 when absent; 102 puts the output in the MediaUtil video directory and gives
	 * the top bar a dark background.
	 */
	private int mSituationType;//场景类型：由传递的值决定
    
	//滤镜是否被取消
	private boolean mFilterProcessCancelled = false;

	private String TAG = "IMVideoFilterActivity";
	
	private int mVideoDuration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aliwx_sv_recorcer_activity_filter);
		//添加FLAG_KEEP_SCREEN_ON，防止息屏
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//获取值
		try {
			// If there are no extras the exception is swallowed and the path stays null, so the
			// empty check below finishes the activity.
			Bundle bundle = getIntent().getExtras();
			mOriginalVideoPath = bundle.getString("videoPath");
			mSituationType = bundle.getInt("situationType", 101);
			mVideoDuration = bundle.getInt("videoDuration");
		} catch (Exception e) {
		}
		
		//防止值为空的情况
		if (TextUtils.isEmpty(mOriginalVideoPath)) {
			finish();
			return;
		}
		
		//设置视频路径
		String videoName = MediaUtil.getCurrentTime();
		// The output name is the current-time string plus "_filter.mp4"; only the directory
		// depends on the situation type.
		if (mSituationType == 102) {
			mFilterVideoPath = MediaUtil.getVideoFileDirPath() + File.separator + videoName + "_filter.mp4";
		}else{
			mFilterVideoPath = FileUtil.getDefaultFileDir(this) + File.separator + videoName + "_filter.mp4";
		}

		//获取控件
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);// 返回
		iv_ok = findViewById(R.id.iv_ok);
		iv_ok.setOnClickListener(this);// 点击确定
		
		title = (TextView) findViewById(R.id.title);
		RelativeLayout rl_middle_video_layout = (RelativeLayout) findViewById(R.id.rl_middle_video_layout);
		// The surface view gets both paths: it previews the original and writes the filtered file
		// once recording starts.
		mView = new IMFilterSurfaceView(getApplicationContext(), mOriginalVideoPath, mFilterVideoPath);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int heightPixels = dm.heightPixels;
		int widthPixels = dm.widthPixels;
		// Width is used for both sides, so the preview is a square as wide as the screen.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(widthPixels, widthPixels);
		rl_middle_video_layout.addView(mView, layoutParams);
		
		//封面
		mImgCover = new ImageView(this);
		mImgCover.setVisibility(View.GONE);
		rl_middle_video_layout.addView(mImgCover, layoutParams);
		
		//父Layout
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		
		//分组
		mFilterGroup = (IMRadioFrameLayoutGroup) findViewById(R.id.rg_filter_group);
		
		// Must run after mView exists, because loadFilter ends with mView.setFilter(0).
		loadFilter();
		changeStyle();
		registerNativeCallback();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Paired with pageDisappear in onPause for page tracking.
		IMCommitManager.pageAppear(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		IMCommitManager.pageDisappear(this);
	}

	/**
	 * 切换样式
	 */
	private void changeStyle() {
		if(mSituationType == 102){
			rl_top.setBackgroundColor(Color.parseColor("#0A2846"));
		}
	}

	private void loadFilter() {
		// Returning early when children already exist keeps a second call from adding duplicate
		// items.
		if (isFinishing() || mFilterGroup.getChildCount() != 0) {//当Activity结束或者子View个数不为0时直接退出
			return;
		}
		
		//12dp的空隙
		final int margin = dipToPX(this, 12f);
		//使用LayoutInflater
		LayoutInflater inflater = LayoutInflater.from(this);
		//只加载第三列标记为启用的滤镜
		for (int i = 0; i < FILTERS.length; ++i) {
			if (FILTERS[i][2] < 1) {
				continue;
			}
			//控制外包层
			final IMRadioFrameLayout item = (IMRadioFrameLayout)inflater.inflate(R.layout.aliwx_sv_recorder_view_radio_item, null);
			//设置内部的点击事件
			item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//设置滤镜索引，为选中的Id
					mFilterIndex = v.getId();
					//为View设置索引
					mView.setFilter(mFilterIndex);
				}
			});
			//选中发生变化时回调
			item.setOnCheckedChangeListener(new IMRadioFrameLayout.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(View rootView, boolean checked) {
					// Selection draws a 4dp blue border; deselection only sets the width to 0 and
					// leaves the color as it was.
					if (checked) {
						//获取wrapper
						FilterHolder wrapper = (FilterHolder)rootView.getTag();
						wrapper.theme_pic.setBorderWidth(wrapper.mBorderWidthSelected);
						wrapper.theme_pic.setBorderColor(wrapper.mBorderColorSelected);
					} else {
						//获取wrapper
						FilterHolder wrapper = (FilterHolder)rootView.getTag();
						wrapper.theme_pic.setBorderWidth(Float.valueOf(0));
					}
				}
			});
			//内部的图片
			RoundedImageView themePic = (RoundedImageView)item.findViewById(R.id.theme_pic);
			//滤镜名称
			TextView themeText = (TextView)item.findViewById(R.id.theme_text);
			//设置图片与文本
			themePic.setImageResource(FILTERS[i][0]);
			themeText.setText(getString(FILTERS[i][1]));
			themePic.setOval(true);
			//设置对应的标签
			item.setId(i);
			FilterHolder holder = new FilterHolder();
			// Border settings are computed once per item and stored in the tag holder for the
			// check-change listener.
			holder.mBorderWidthSelected = Float.valueOf(dipToPX(item.getContext(), 4f));
			holder.mBorderColorSelected = Color.parseColor("#0E92DC");
			holder.theme_pic = themePic;
			item.setTag(holder);
			IMRadioFrameLayoutGroup.LayoutParams layoutParams = new IMRadioFrameLayoutGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = margin;
			mFilterGroup.addView(item, layoutParams);
		}
		//默认使用第0个滤镜
		mView.setFilter(0);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// -1 means nothing is checked; this runs on every focus gain but only selects id 0 when
		// there is no choice, so a user's pick is kept.
		if (mFilterGroup.getCheckedId() == -1) {
			mFilterGroup.check(0);
		}
	}
	
	/**
	 * Stored as each item's tag so the check-change listener can reach the rounded image and its
	 * selected border settings.
	 */
	public class FilterHolder {
		public RoundedImageView theme_pic;
		
		public float mBorderWidthSelected;
		
		public int mBorderColorSelected;
	}
	
	//封面
    private ImageView mImgCover;
    private Bitmap mCoverBitmap;
    
    //获取封面
    private void showCover() {
    	// The thumbnail is generated once and reused until it has been recycled.
    	if (null == mCoverBitmap || mCoverBitmap.isRecycled()) {
			mCoverBitmap = ThumbnailUtils.createVideoThumbnail(mOriginalVideoPath, Thumbnails.MINI_KIND);
			//设置封面
			mImgCover.setImageBitmap(mCoverBitmap);
		}
		mImgCover.setVisibility(View.VISIBLE);
	}
	
	private void hideCover() {
		// Hides after 1500 ms rather than at once, so the cover stays over the preview for that
		// time.
		mImgCover.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mImgCover.setVisibility(View.GONE);
			}
		}, 1500);
	}

	private void registerNativeCallback() {
		// The no-argument ndkNotify is treated as encode completion; the two-argument overload
		// does nothing.
		MediaEncoder.registerNativeListener(new MediaEncoder.OnNativeListener() {

			@Override
			public void ndkNotify() {
				Log.d("FILTER", "ndkNotify is called");
				// Work is moved to the main thread because it touches views, the dialog and
				// activity navigation.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {

						// Consumes a pending cancel once, so the next encode is not affected.
						if (mFilterProcessCancelled) {
							Log.d("FILTER", "mFilterProcessCancelled is true");
							mFilterProcessCancelled = false;
							return;
						}
				
						if (!TextUtils.isEmpty(mFilterVideoPath) && new File(mFilterVideoPath).exists()) {
							MediaUtil.addFileToMediaStore(getApplicationContext(), mFilterVideoPath);
						}
						
						//埋点
						if (mFilterTransferTimeStart != -1) {
							long time = (SystemClock.elapsedRealtime() - mFilterTransferTimeStart) / 1000;
							AppMonitorWrapper.alarmCommitSuccess("VideoRecord", "FilterTransfer", "costTime = " + time + ",videoDuration = " + mVideoDuration);
						}
						
						// Navigates with the filtered file, then tears down the surface view and
						// the progress dialog.
						navToPlayActivity(mFilterVideoPath);
						mView.destroyed();
						dismissProgressDialog();
					}
				});
			}

			@Override
			public void ndkNotify(int what, int extra) {
			}
		}, getApplicationContext());
	}
	
	private void unRegisterNativeCallback() {
		MediaEncoder.unRegisterNativeListener();
	}
	
	//进度百分比
	private Runnable getProcessPercentageRunnable = new Runnable() {

		@Override
		public void run() {
			// Progress is read only once the surface view reports the switch to recording; until
			// then the dialog keeps its blank-percentage text.
			if (mView.isSwitchToRecordFinished()) {
				long stime2 = System.currentTimeMillis();
				final float f = getProcessPercentage();
				long etime2 = System.currentTimeMillis();
				Log.d("FILTER@Pub", "getProcessPercentage() cost >> " + (etime2 - stime2));
				Log.d("FILTER@Pub", "getProcessPercentage() = " + f);
				
				//设置进度，显示信息
				mProgressDialogUtils.setMessage(getResources().getString(R.string.imrecorder_video_filter_processing, ((int) (f * 100)) + "%"));
			}
			//运行handler，0.1秒之后执行
			handler.postDelayed(this, 100);
		}
		
	};
	
	private void showProgressDialog() {
		//展示封面
		showCover();
		//滤镜Cancel设置为false，表明不取消了
		Log.d("FILTER", "mFilterProcessCancelled is set to false");
		// Cleared before the dialog opens so a cancel left from an earlier run does not suppress
		// this one.
		mFilterProcessCancelled = false;
		//展示进度，并设置点击取消后的回调
		mProgressDialogUtils.showProgressDialog(this,
				getResources().getString(R.string.imrecorder_video_filter_processing, "    "), 
				new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						Log.e("FILTER", "mFilterProcessCancelled is set to true");
						//设置正在取消滤镜
						mFilterProcessCancelled = true;
						//恢复预览
						mView.onPreviewRestart();
						//隐藏那个封面
						hideCover();
					}
				}, 2);
		//开始轮询进度
		handler.post(getProcessPercentageRunnable);
	}
	
	private void dismissProgressDialog() {
		//移除handler
		handler.removeCallbacks(getProcessPercentageRunnable);
		//隐藏进度条
        mProgressDialogUtils.dismissProgressDialog();
        //隐藏封面
        hideCover();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//选择封面页返回
		if (101 == requestCode) {
			if (RESULT_OK == resultCode) {
				// Copies the three net* extras into this activity's intent and returns that intent
				// to the caller before finishing.
				getIntent().putExtra("netVideoPath", data.getExtras().getString("netVideoPath"));
				getIntent().putExtra("netFramePicPath", data.getExtras().getString("netFramePicPath"));
				getIntent().putExtra("netVideoName", data.getExtras().getString("netVideoName"));
				Log.d(TAG + "@pub", "EXTRA_NET_VIDEO_PATH = " + getIntent().getStringExtra("netVideoPath"));
				Log.d(TAG + "@pub", "EXTRA_NET_FRAME_PIC_PATH = " + getIntent().getStringExtra("netFramePicPath"));
				Log.d(TAG + "@pub", "EXTRA_NET_VIDEONAME = " + getIntent().getStringExtra("netVideoName"));
				setResult(RESULT_OK, getIntent());
				finish();
			} else if (resultCode == RESULT_CANCELED && data != null) {
				// A cancelled chooser that returned data has its data forwarded as the result, but
				// this activity stays open.
				setResult(RESULT_CANCELED, data);
				if( data.getExtras() != null){
				}
			}
		}
	}
	
	//滤镜开始的时间
	private long mFilterTransferTimeStart = -1l;
	
	/**
	 * Returns -1 when there is no surface view, otherwise the view's own fraction.
	 */
	public float getProcessPercentage() {
		if (mView != null) {
			return mView.getProcessPercentage();
		}
		Log.d("FILTER@Pub", "mView==null getProcessPercentage() ");
		return -1.f;
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
    @Override
	protected void onDestroy() {
    	// Releases the listener registered in onCreate before the view is destroyed.
    	unRegisterNativeCallback();
    	//停止进度轮询
    	handler.removeCallbacks(getProcessPercentageRunnable);
    	mFilterProcessCancelled = false;
    	if (mView != null) {
    		mView.destroyed();
		}
    	// The cover bitmap is recycled here, and showCover regenerates it if it is used again.
    	if (mCoverBitmap != null && !mCoverBitmap.isRecycled()) {
			mCoverBitmap.recycle();
		}
		super.onDestroy();
	}

	//使用Handler
	private Handler handler = new Handler();
    
    /**
     * The result is truncated to an int; 12 dp at density 1.5 gives 18.
     */
    public static int dipToPX(Context ctx, float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                ctx.getResources().getDisplayMetrics());
    }
    
    @Override
    public void onClick(View v) {
    	int id = v.getId();
		if (id == R.id.iv_back) {
			// Both buttons are throttled through ClickManager, keyed by the view id.
			if(ClickManager.getInstance().isClickable1s(R.id.iv_back)){
				finish();
			}
		} else if (id == R.id.iv_ok) {
			if (ClickManager.getInstance().isClickable1s(R.id.iv_ok)) {
				// A chosen filter starts the re-encode and shows progress. The original choice
				// instead stops the preview and passes the unfiltered path straight on.
				if (mFilterIndex > 0) {
					//有选择滤镜
					mFilterTransferTimeStart = SystemClock.elapsedRealtime();
					mView.onStartRecord();// 开始制作
					showProgressDialog();//展示
				} else {
					//没有选择滤镜，直接进入
					showCover();
					mView.onPreviewStop();
					navToPlayActivity(mOriginalVideoPath);
					// The cover is shown while the next activity opens and is hidden after the
					// delay.
					hideCover();
				}
			}
		}
    }
    
    /**
     * 跳转到选择封面页
     */
    private void navToPlayActivity(String filterVideoPath) {
    	//Activity跳转
        Log.d("ricky@pub", "navToPlayActivity:" + getIntent().getExtras().toString());
        Log.d(TAG + "@pub", "mFilterVideoPath = " + filterVideoPath);
        Intent intent = new Intent(IMVideoFilterActivity.this, IMChooseCoverActivity.class);
		//将信息回传
		getIntent().getExtras().putString("videoPath", filterVideoPath);
		// videoPath and filterMethod go into this activity's intent, whose extras are copied whole
		// into the new intent, so the incoming extras travel along with them.
		getIntent().putExtra("videoPath", filterVideoPath);
		getIntent().putExtra("filterMethod", mFilterIndex);
		Log.d(TAG + "@pub", "EXTRA_VIDEO_PATH = " + getIntent().getStringExtra("videoPath"));
		intent.putExtras(getIntent().getExtras());
		// The result comes back through onActivityResult with code 101.
		startActivityForResult(intent, 101);
        
		overridePendingTransition(R.anim.taorecorder_push_left_in, R.anim.taorecorder_push_left_out);
	}

	/**
     * 写回封面帧图片路径
     */
    private void setCover() {
		String frame_pic_path = getIntent().getExtras().getString("framePicPath");
		getIntent().getExtras().putString("framePicPath", frame_pic_path);
	}
}
