/*
 * Lets the user pick a cover frame for a recorded video, then hands off to the publish screen.
 * onCreate reads the video path, frame picture path, duration, size, upload data and filter method
 * from the intent extras. It closes at once if no video path arrived; otherwise it sizes the
 * preview square, places and styles the publish button, and builds one thumbnail per sampled frame
 * from FrameManager. Tapping a thumbnail puts the filtered full frame in the preview and in
 * mCurrentBitMap. Publishing checks the network first, then saves that bitmap over the frame
 * picture file and starts IMPlayPublishVideoActivity with request code 101, whose OK result is
 * passed back to the caller.
 */
package com.im;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.im.av.logic.manage.IMCommitManager;
import com.im.av.logic.manage.IMCommuType;
import com.im.av.logic.manage.IMNetworkManager;
import com.im.av.logic.manage.IMWXWantuUploadManager;
import com.im.av.mediator.ClickManager;
import com.im.av.mediator.FrameManager;
import com.im.av.mediator.NetMediator;
import com.im.av.util.IMFrameUtil;
import com.im.av.util.Util;
import com.im.av.view.IMRadioFrameLayout;
import com.im.av.view.IMRadioFrameLayoutGroup;
import com.im.av.view.roundedimage.RoundedImageView;
import com.taobao.av.util.FileUtils;
import com.taobao.taorecorder.R;

public class IMChooseCoverActivity extends Activity implements View.OnClickListener{
	
	private final static String TAG = "IMChooseCover";
	public static int PUBLISH_BUTTON_TYPE_BOTTOM = 0;
	public static int PUBLISH_BUTTON_TYPE_RIGHT_TOP = 1;
	/**
	 * Read once from Config.CURRENT_TYPE when the activity is built; changeStyle treats 1 and 0 or
	 * 2 differently.
	 */
	private int mType = Config.CURRENT_TYPE;
	private TextView tv_previewok;
	private ImageView iv_back;

	private View rl_center;//截取的中间帧（正方形）
	private ImageView mImgCover;
    private IMRadioFrameLayoutGroup mCoverGroup;//显示可选的封面
	
	private TextView size_video;
	
	private String mTempVideoPath;
	private String mTempFramePicPath;
	private int mVideoDuration;
	private int mVideoSize;
	private int mFramePicWidth;
	private int mFramePicHeight;
	
	/**
	 * Holds a frame time, not a thumbnail index: the third thumbnail (i = 2) stores 6.
	 */
	private int mChoosenFrame = 0;//frame
	private Bitmap mCurrentBitMap;
	
	/**
	 * Only a default; onCreate replaces it from the screen height before changeStyle reads it.
	 */
	private int mPublishButtonType = PUBLISH_BUTTON_TYPE_BOTTOM;
    
	// 断点传输
    private String mUploadID;
    private String mUploadTarget;
    
    private NetMediator mNetMediator;//netManager
    
    private RelativeLayout rl_top;
    private int mSituationtype;
    
    private int mFilterMethod;
    
    private Handler mUIHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aliwx_sv_recorder_activity_choosecover);
		
		mNetMediator = new NetMediator(this);
		mNetMediator.onCreate();
		
		rl_center = findViewById(R.id.rl_center);
		rl_center.setOnClickListener(this);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int widthPixels = metric.widthPixels;
		// The preview is made square at full screen width, e.g. 1080 x 1080 on a 1080-pixel-wide
		// screen.
		rl_center.getLayoutParams().width = widthPixels;//正方形
		rl_center.getLayoutParams().height = widthPixels;

		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		size_video = (TextView)findViewById(R.id.size_video);
		
		mImgCover = (ImageView)findViewById(R.id.img_cover);
		
		// With no extras, the first getString throws and the catch leaves every field at its
		// default, so the empty video path check below closes the screen.
		try {
			Bundle extras = getIntent().getExtras();
			mTempVideoPath = extras.getString("videoPath");
			
			mTempFramePicPath = extras.getString("framePicPath");
			mVideoDuration = extras.getInt("videoDuration");
			mVideoSize = extras.getInt("videoSize");
			mFramePicWidth = extras.getInt("framePicWidth");
			mFramePicHeight = extras.getInt("framePicHeight");

			mUploadID = extras.getString("uploadID");
			mUploadTarget = extras.getString("uploadTarget");

			// Defaults apply when the key is absent; situation type 102 darkens the top bar in
			// changeStyle.
			mSituationtype = extras.getInt("situationType",101);
			mFilterMethod = extras.getInt("filterMethod",0);
		} catch (Exception e) {
		}
    		if(TextUtils.isEmpty(mTempVideoPath)) {
    			finish();
    		}else {
    	    	size_video.setText(Util.bytes2KOrM(mVideoSize, 1, 1));
    	    	// 屏幕较矮时，发布按钮放在右上角
    	    	DisplayMetrics metric1 = new DisplayMetrics();
    	    	getWindowManager().getDefaultDisplay().getMetrics(metric1);
    	    	int widthPixels1 = metric1.widthPixels;
    	    	// For example, a 720 x 1280 screen gets the top-right button and a 1080 x 1920
    	    	// screen gets the bottom one.
    	    	if(metric1.heightPixels<=1280){
    	    		tv_previewok = (TextView)findViewById(R.id.iv_ok);
    	    		mPublishButtonType = PUBLISH_BUTTON_TYPE_RIGHT_TOP;
    	    	}else{
    	    		tv_previewok = (TextView)findViewById(R.id.tv_previewok);
    	    		mPublishButtonType = PUBLISH_BUTTON_TYPE_BOTTOM;
    	        	}
    	    	tv_previewok.setVisibility(View.VISIBLE);
    		tv_previewok.setOnClickListener(this);
    		
    			// 初始化封面选择
    	    	mCoverGroup = (IMRadioFrameLayoutGroup)findViewById(R.id.rg_filter_group);//过滤器组
    	    	rl_top = (RelativeLayout)findViewById(R.id.rl_top);
    	    	// Must run after the button is chosen, because it reads both tv_previewok and
    	    	// mPublishButtonType.
    	    	changeStyle();

    	    	initCovers();
    		}

	}
	
	/**
	 * Uses the display density and truncates toward zero; at density 3, 52 dp gives 156 px.
	 */
	public static int dipToPX(Context context, float dpi) {
	        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi, context.getResources().getDisplayMetrics());
	}
	  
	 private void initCovers() {
	        // Returning when the group already has children keeps the thumbnail row from being
	        // filled twice.
	        if (isFinishing() || (mCoverGroup.getChildCount() != 0)) {
	            return;
	        }

	        // Integer division samples one frame per 3 units: duration 10 gives frames at 0, 3 and
	        // 6, and a duration under 3 gives no thumbnails at all.
	        int frameCount = mVideoDuration / 3;//取几张封面
	        
	        int widthPX = dipToPX(this, 52);//封面宽度
	        int pixelThumbSize = dipToPX(this, 48);//实际传递工作中，是将封面跟其中一个过滤器进行了融合
	        // Square of the thumbnail side, e.g. 144 * 144 = 20736 at density 3.
	        int maxBufferCapacity = pixelThumbSize * pixelThumbSize;

	        IMRadioFrameLayout coverView;
	        LayoutInflater inflater = LayoutInflater.from(this);
	        for(int i = 0; i < frameCount; i ++){
	        		final int frameTime = i * 3;
	        		//确保封面存在
	    				if (!FrameManager.getInstance().isFrameExist(frameTime)) {
	    					// A skipped frame leaves a gap in view ids, because each id is the
	    					// loop index rather than a running count.
	    					continue;
	    				}
	            coverView = (IMRadioFrameLayout)inflater.inflate(R.layout.aliwx_sv_recorder_view_choose_cover_item, null);

	            coverView.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                		// Records the tapped thumbnail's view id, which is its loop index i.
	                		mFrameIndex =  v.getId();
	                		Bitmap bp = FrameManager.getInstance().loadFilteredFrame(frameTime,mFilterMethod,mImgCover.getContext());
	                		mImgCover.setImageBitmap(bp);
	                		mCurrentBitMap = bp;
	                		mChoosenFrame = frameTime;
	                }
	            });

	            // The tag this listener reads is set later in the same pass. That is in time,
	            // because checking first happens in onWindowFocusChanged, after the row is built.
	            coverView.setOnCheckedChangeListener(new IMRadioFrameLayout.OnCheckedChangeListener() {
	                @Override
	                public void onCheckedChanged(View coverChild, boolean isChecked) {
	                    if (isChecked) {
	                    	FilterHolder holder = (FilterHolder)coverChild.getTag();
	                    	holder.theme_pic.setBorderWidth(holder.mBorderWidthSelected);
	                    	holder.theme_pic.setBorderColor(holder.mBorderColorSelected);
	                    } else {
	                    	FilterHolder holder = (FilterHolder)coverChild.getTag();
	                    	holder.theme_pic.setBorderWidth(Float.valueOf(0));
	                    }
	                    
	                }
	            });
	           
	            RoundedImageView theme_pic = (RoundedImageView) coverView.findViewById(R.id.theme_pic);
	            Bitmap bp = FrameManager.getInstance().loadFilteredThumnailFrame(frameTime, maxBufferCapacity, pixelThumbSize,mFilterMethod,coverView.getContext());
	            theme_pic.setImageBitmap(bp);
	            theme_pic.setOval(false);

	            // Ids start at 0, so check(0) in onWindowFocusChanged refers to the thumbnail for
	            // frame time 0.
	            coverView.setId(i);//下标
	            
	            FilterHolder holder = new FilterHolder();
	            // A selected thumbnail gets a 4 dp border; unchecking sets the width back to zero
	            // and leaves the color as it was.
	            holder.mBorderWidthSelected = Float.valueOf(dipToPX(coverView.getContext(), 4));
	            holder.mBorderColorSelected = Color.parseColor("#1A92ED");
	            holder.theme_pic = theme_pic;
	            coverView.setTag(holder);

	            IMRadioFrameLayoutGroup.LayoutParams params = new IMRadioFrameLayoutGroup.LayoutParams(widthPX, widthPX);
	            mCoverGroup.addView(coverView, params);
	        }

	        // The preview starts on frame 0 and mCurrentBitMap is set here, so publishing without
	        // a tap still saves frame 0 as the cover.
	        Bitmap bp = FrameManager.getInstance().loadFilteredFrame(0,mFilterMethod,mImgCover.getContext());
	        mImgCover.setImageBitmap(bp);
	        mCurrentBitMap = bp;
	    }
	
	 public void onWindowFocusChanged(boolean hasFocus) {
	    	super.onWindowFocusChanged(hasFocus);

	        // Runs on every focus change, but only selects the first cover while nothing is
	        // checked yet, so a user's choice is kept.
	        int checkID = mCoverGroup.getCheckedId();
	        if (checkID == -1) {
	        		int pos = 0;
	            mCoverGroup.check(pos);
	        }
	    }
	
	    /**
	     * Padding is read before setBackgroundResource and restored after it, because a new
	     * background can replace the view's padding with the drawable's own.
	     */
	    private void changeStyle() {

		if(mType == 1) {
			if(mPublishButtonType == PUBLISH_BUTTON_TYPE_BOTTOM){
				int paddingLeft = tv_previewok.getPaddingLeft();
				int paddingTop = tv_previewok.getPaddingTop();
				int paddingRight = tv_previewok.getPaddingRight();
				int paddingBottom = tv_previewok.getPaddingBottom();
				tv_previewok.setBackgroundResource(R.drawable.aliwx_sv_st_button);
				tv_previewok.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			}
		}else if(mType == 0 || mType == 2) {
			//顶部颜色
			if(mSituationtype == 102){
				rl_top.setBackgroundColor(Color.parseColor("#0A2846"));
			}
			if(mPublishButtonType == PUBLISH_BUTTON_TYPE_BOTTOM){
				int paddingLeft = tv_previewok.getPaddingLeft();
				int paddingTop = tv_previewok.getPaddingTop();
				int paddingRight = tv_previewok.getPaddingRight();
				int paddingBottom = tv_previewok.getPaddingBottom();
				tv_previewok.setBackgroundResource(R.drawable.aliwx_sv_blue_button);
				tv_previewok.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			}
		}
	}
	    
		/**
		 * Shows the cover preview again.
		 */
		public void finishVideo() {
			mImgCover.setVisibility(View.VISIBLE);
		}
	
		@Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
			return super.onKeyDown(keyCode, event);
	    }
	    
	    @Override
	    public void onResume() {
	        super.onResume();
	        // pageAppear here and pageDisappear in onPause bracket the time the screen is visible.
	        IMCommitManager.pageAppear(this);
	    }
	    
	    @Override
	    public void onPause() {
	        super.onPause();
	        IMCommitManager.pageDisappear(this);
	    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.iv_back) {
			// Each button acts only when ClickManager allows its id, which keeps one press from
			// running its action several times.
			if (ClickManager.getInstance().isClickable1s(R.id.iv_back)) {
				finish();
			}
		} else if (v.getId() == R.id.tv_previewok) {
			if (ClickManager.getInstance().isClickable1s(R.id.tv_previewok)) {
				publish();
			}
		}else if (v.getId() == R.id.iv_ok) {
			if (ClickManager.getInstance().isClickable1s(R.id.iv_ok)) {
				publish();
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101 is the request code doPublish uses. An OK result is passed back and closes this
		// screen; a canceled result with data is passed back but this screen stays open, so
		// another cover can be chosen.
		if(requestCode == 101) {
			if(RESULT_OK == resultCode) {
				setResult(RESULT_OK, data);
				finish();
			} else if(resultCode == RESULT_CANCELED && data != null) {
				setResult(RESULT_CANCELED, data);
			}
		}
	}
	
	/**
	 * Updated on each thumbnail tap.
	 */
	private int mFrameIndex = 0;

	 /**
	  * Kept as each thumbnail's tag so the checked listener can reach its image and selected
	  * border settings.
	  */
	 public class FilterHolder {
		 public RoundedImageView theme_pic;
		 public float mBorderWidthSelected;
		 public int mBorderColorSelected;
	 }
	    
	private void publish() {
		// Three branches: no connection shows a toast, wifi publishes at once, and any other type
		// asks for confirmation first. The wifi and other branches also need the last active
		// network info to be connected and the upload manager to report a connection; otherwise
		// they show the same toast.
		IMCommuType connectionType = IMNetworkManager.getInstance().getCurrentCommuType();
		if (connectionType == IMCommuType.COMMU_NULL) {//网络未连接
			if (mNetMediator != null) {
				mNetMediator.showOnNetNullToast();
			}
		} else if (connectionType == IMCommuType.COMMU_WIFI) {//wifi连接
			boolean netConnected = (IMNetworkManager.getInstance().getLastActiveNetWorkInfo() != null)
					&& IMNetworkManager.getInstance().getLastActiveNetWorkInfo().isConnected();
			if (netConnected && IMWXWantuUploadManager.getInstance().isWantuThinkNetConnected()) {
				doPublish();
			} else {
				if (mNetMediator != null) {
					mNetMediator.showOnNetNullToast();
				}
			}
		} else {
			boolean netConnected = (IMNetworkManager.getInstance().getLastActiveNetWorkInfo() != null)
					&& IMNetworkManager.getInstance().getLastActiveNetWorkInfo().isConnected();
			if (netConnected && IMWXWantuUploadManager.getInstance().isWantuThinkNetConnected()) {
				if (mNetMediator != null) {
					// The positive listener is set before the dialog is shown; pressing it
					// dismisses the dialog and then publishes.
					mNetMediator.setPositiveClickListner(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							doPublish();
						}
					});
	        		mNetMediator.showOnNetMobileDialog();
				}
			} else {
				if (mNetMediator != null) {
					mNetMediator.showOnNetNullToast();
				}
			}
		}
	}
	
	private void doPublish() {
		Log.d("IMChooseCover@pub", "publish:" + getIntent().getExtras().toString());
		Intent intent = new Intent(this, IMPlayPublishVideoActivity.class);

		// The old file is deleted and the chosen bitmap saved as a JPEG at quality 90 under the
		// same path. The forwarded extras still carry that path, so the next screen reads the new
		// cover.
		if (mCurrentBitMap != null) {
			FileUtils.deleteFile(mTempFramePicPath);
			IMFrameUtil.saveJpeg(mTempFramePicPath, mCurrentBitMap, 90);
		}
		// The original extras are forwarded unchanged, including the upload ID and target.
		intent.putExtras(getIntent().getExtras());
		startActivityForResult(intent, 101);
		overridePendingTransition(R.anim.taorecorder_push_left_in, R.anim.taorecorder_push_left_out);
	}
	
}
