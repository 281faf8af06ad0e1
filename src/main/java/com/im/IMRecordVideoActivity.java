/*
 * Runs a camera screen that records a video as a series of clips and hands the merged result to a
 * preview or filter screen. onCreate reads limits and style from the launching intent and wires
 * the views. onResume opens the camera, and preview starts once both the camera and the drawing
 * surface exist; starting preview also prepares the recorder. Touches on the record button start
 * and stop clips, a 25 ms timer feeds elapsed time to the clip manager, and mVideoIndex names each
 * temp_N.mp4 clip file. Finishing merges those files on a worker thread, then posts back to the
 * main thread to launch the next screen with request code 101.
 */
package com.im;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.im.av.logic.manage.IMCommitManager;
import com.im.av.mediator.ClickManager;
import com.im.av.mediator.CountDownMediator;
import com.im.av.mediator.FrameMediator;
import com.im.av.mediator.IIMRecordVideo;
import com.im.av.util.IMProgressDialogUtils;
import com.im.av.util.MediaUtil;
import com.im.av.util.Util;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.wxlib.jnilib.SoInstallMgrSdk;
import com.taobao.android.nav.Nav;
import com.taobao.av.util.CameraHelper;
import com.taobao.av.util.DeviceUtils;
import com.taobao.av.util.DimensionUtils;
import com.taobao.av.util.FileUtils;
import com.taobao.av.util.PermissionUtils;
import com.taobao.av.util.StorageUtils;
import com.taobao.av.logic.media.TaoVideoRecorder;
import com.taobao.av.logic.media.TaoMediaRecorder;
import com.taobao.av.logic.media.VideoFrame;
import com.taobao.av.ui.view.NewDialog;
import com.taobao.av.ui.view.SizeChangedNotifier;
import com.taobao.av.ui.view.recordline.ClipManager;
import com.taobao.av.ui.view.recordline.VideoBean;
import com.taobao.av.ui.view.recordline.RecordTimeline;
import com.taobao.media.MediaEncoder;
import com.taobao.media.MediaEncoderMgr;
import com.taobao.taorecorder.R;

import java.io.File;
import java.math.BigDecimal;
import java.util.Formatter;
import java.util.Locale;

public class IMRecordVideoActivity extends Activity implements View.OnClickListener, IIMRecordVideo, SizeChangedNotifier.Listener {
    private TextView title;

    private ImageView iv_light;

    private CheckBox btn_delete_last_clip;
    private CheckBox iv_ok;
    private ImageView iv_Recorder;
    private ImageView iv_Recorderbg;
    private RecordTimeline mRecorderTimeline;
    private ImageView min_capture_duration_point;

    // 设备的型号
    private String model;
    private ImageView iv_notice_recordlimit;
    private TranslateAnimation anim_mintime_notice;

    private Context mContext;

    private PowerManager.WakeLock wakeLock;

    /**
     * Total recorded duration in milliseconds, copied from the clip manager by setRecordTime and
     * read by needDecodeToBitMap to pace frame capture.
     */
    private int totaltime;
    /**
     * Maximum recording length in milliseconds. It stays at 60000 only when the intent has no
     * extras; otherwise onCreate clamps the requested value and adds 100.
     */
    private int _maxDuration = 60000;
    /**
     * Minimum length in milliseconds before confirm proceeds; onCreate reads it from the extras
     * with a default of 3000, and it stays 0 when there are no extras.
     */
    private int _minDuration;
    /**
     * Quality level handed to the recorder when it is first created: 3 for a "low" request, 0 for
     * any other value including an absent one, and 2 only when there are no extras.
     */
    private int _quality = 2;
    /**
     * 是否立刻上传
     */
    private boolean _isNeedUpload = false;
    private Camera mCamera;
    /**
     * Holds the recorded clips and their durations; the timer, the timeline view, the delete
     * handler and the confirm handler all read and change it.
     */
    private ClipManager mClipManager;
    private final int DeltaTime = 100;
    final private int MinToMaxDuration = 9000;// 短视频和长视频的分界点
    final private int MinMAXDuration = 6000;// 最小允许设置的最大录制时长
    final private int MaxMAXDuration = 180000;// 最大允许设置的最大录制时长
    private final int Type_ShortVideo = 0;
    private final int Type_LongVideo = 1;

    /**
     * When true and the video is long, a short tap starts a clip and the next press stops it;
     * otherwise a clip records only while the button is held. changeStyle sets it for situation
     * 102.
     */
    private boolean enableClickRecord = false;
    private int mVideoType = Type_ShortVideo;// 0代表是短视频，1代表长视频
    private boolean mHasFlashLight = true;// 默认前置没有闪光灯，而后置有闪光灯
    private boolean isVideoRecording = false;
    /**
     * Facing of the camera to open; rotateCamera flips it, and showIcon uses it to choose the
     * light and rotate icons.
     */
    private int cameraPosition = DeviceUtils.getCameraFacingBack(); // 先初始化为后置
    private ImageView iv_camerarotate;
    /**
     * Built once by initMediaRecorder and reused across pauses, camera switches and clips. It
     * stays null until preview has started, and the touch handlers treat a null recorder as a
     * recording failure.
     */
    private TaoMediaRecorder mTaoMediaRecorder;
    /**
     * Side in pixels of the square used to pick a preview size and as the base unit for sizing the
     * preview view in onSizeChanged.
     */
    private final int TargetPreviewSize = 480;
    //子线程之间通信的Handle
    private Handler mSafeHandler;
    /**
     * Preview size actually chosen by setupPreviewSize; it is also given to the recorder and to
     * the frame decoder.
     */
    private int mPreviewWidth = 640;
    private int mPreviewHeight = 480;

    private TextView limit_tip;

    private final float Alpha_Disable = 0.5f;
    private final float Alpha_Enable = 1f;
    /**
     * Style variant copied from the shared static Config value when the object is built. 1 selects
     * one set of drawables and a URI-based hand-off; 0 and 2 select the other set and a direct
     * activity start.
     */
    private int mType = Config.CURRENT_TYPE;
    private String TAG = "IMRecordVideo";
    private ImageView iv_back;
    private TextView tv_recordtime;
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    private View mRecordController;
    /**
     * Number of clips currently kept, and so the index of the next temp_N.mp4 file; stopRecord
     * raises it and delete_last_clip lowers it.
     */
    private int mVideoIndex;
    /**
     * Created during construction on the main thread, so runnables posted to it from the merge
     * thread run on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * 101 or 102, from the intent extras; 102 adds frame capture, a countdown view, tap-to-record
     * and media library registration of the result.
     */
    private int mSituationType;//录制短视频的场景
    private CountDownMediator countDownMediator;
    private FrameMediator framePicMediator;
    private IMProgressDialogUtils mProgressDialogUtils = new IMProgressDialogUtils();
    /**
     * Set when the user cancels the progress dialog; the posted hand-off then does not start the
     * next screen.
     */
    private boolean mOriginalOutputCancelled;
    private Animation alpahAnimation;
    private Animation scaleAnimation;
    //上次截取帧的时间
    private int lastShotFrameTime = 0;
    private boolean mSuccessBroadcast = false;

    /**
     * isUserPress marks a press the touch listener is tracking; isLongPress marks that the delayed
     * runnable started recording for that press. Both are cleared on every finger up or cancel.
     */
    private boolean isUserPress = false;
    private boolean isLongPress = false;

    // 长按后开始录制
    private Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 250 ms after a finger down. A clip starts only if none is running and the
            // recorder can start; a null recorder means preview never started, so the screen
            // reports failure and closes.
            if (!isVideoRecording && mTaoMediaRecorder != null && mTaoMediaRecorder.canStartRecord()) {
                isLongPress = true;
                startRecord();
            } else if (mTaoMediaRecorder == null) {
                recordError();
            }
        }
    };

    /**
     * Drives the record button. Example: held for 300 ms, the runnable fires at 250 ms and records
     * until release; released at 100 ms, the runnable is removed and the tap path below runs
     * instead.
     */
    private final View.OnTouchListener Recorder_OnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    if (!isUserPress) {
                        // 点击录制模式下再次点击则停止录制
                        if (isVideoRecording && enableClickRecord && Type_LongVideo == mVideoType) {
                            // The break skips posting the long-press runnable and leaves
                            // isUserPress false, so the matching finger up does nothing.
                            stopRecord();
                            break;
                        }
                        isUserPress = true;
                    }
                    // Posted on every down that is not a stop tap; finger up removes it if it has
                    // not yet run.
                    getSafeHandler().postDelayed(mLongPressRunnable, 250);
                }
                break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    if (isUserPress) {
                        getSafeHandler().removeCallbacks(mLongPressRunnable);
                        // A long press ends, on release, the clip that the runnable started.
                        if (isLongPress) {
                            if (isVideoRecording) {
                                stopRecord();
                            }
                        } else if (!isVideoRecording && mTaoMediaRecorder != null && mTaoMediaRecorder.canStartRecord()
                                && enableClickRecord && Type_LongVideo == mVideoType) {
                            // Tap path in tap-to-record mode: the countdown mediator decides
                            // whether this tap may start a clip.
                            if (countDownMediator.shoudStarRecord()) {
                                startRecord();
                            }
                        } else if (mTaoMediaRecorder == null) {
                            recordError();
                        }
                    }
                    isUserPress = false;
                    isLongPress = false;
                }
                break;
                default:
                    break;
            }
            // Returning true consumes every event, so the view keeps receiving the later up or
            // cancel of the same gesture.
            return true;
        }
    };

    private boolean isFirstStartRecord = true;
    private long startTime = 0;

    // 录制计时，刷新时间轴和录制时长
    private Runnable _runnableTimer = new Runnable() {
        @Override
        public void run() {
            // Returns without rescheduling when there is no recorder, which ends the polling loop.
            if (mTaoMediaRecorder == null) {
                return;
            }
            // The audio error check runs only while waiting for a clip's recording to begin; on
            // error the screen shows a message and closes.
            if (startTime == 0 && mTaoMediaRecorder.isAudioRecordError()) {
                openAudioRecordError();
            }
            // Until the recorder reports it is recording, the timer polls every 25 ms without
            // counting time, so start-up delay is not added to the clip.
            if (startTime == 0 && !mTaoMediaRecorder.isRecording()) {
                getSafeHandler().postDelayed(this, 25);
                return;
            }
            // startTime is the wall-clock moment the recorder was first seen recording;
            // startRecord resets it to 0 for each new clip.
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            }
            // Passes this clip's elapsed milliseconds; the clip manager turns it into the total
            // duration that setRecordTime reads next.
            mClipManager.onRecordFrame(System.currentTimeMillis() - startTime);
            setRecordTime();
            if (mClipManager.isMinDurationReached()) {
                iv_ok.setVisibility(View.VISIBLE);
            }
            // At the maximum the loop stops and onMaxDurationReached ends the clip; otherwise it
            // runs again after 25 ms.
            if (mClipManager.isMaxDurationReached()) {
                onMaxDurationReached();
            } else {
                getSafeHandler().postDelayed(this, 25);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.sApplication = this.getApplication();
        setContentView(R.layout.aliwx_sv_recorder_activity_recorder);
        /*使屏幕永久不黑屏*/
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.mContext = this;

        // Any exception while reading the intent is swallowed; values assigned before the failure
        // stay, and field defaults cover the rest.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                Uri data = intent.getData();
                String path = data != null ? data.getPath() : null;
                // A matching data path switches both this screen's style and the shared static
                // type to 1.
                if (path != null && path.equals("/av/imstrecorder.html")) {
                    mType = 1;
                    Config.CURRENT_TYPE = 1;
                }
            }
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // terminalType 2 changes only the shared static type; mType keeps its value, so
                // this screen's styling is unchanged.
                if (Config.CURRENT_TYPE == 0 || mType == 2) {
                    int type = bundle.getInt("terminalType", 0);
                    if (type == 2) {
                        Config.CURRENT_TYPE = 2;
                    }
                }
                String quality = bundle.getString("quality");
                if (!TextUtils.isEmpty(quality) && "low".equals(quality)) {
                    _quality = 3;
                } else {
                    _quality = 0;
                }
                // Example: 3000 is raised to 6000, 200000 is cut to 180000, and 0, a negative
                // value or a missing key becomes 15000; the 100 ms added next turns these into
                // 6100, 180100 and 15100.
                _maxDuration = bundle.getInt("maxDuration", 15000);

                if (_maxDuration > 0) {
                    if (_maxDuration < MinMAXDuration) {
                        _maxDuration = MinMAXDuration;
                    } else if (_maxDuration > MaxMAXDuration) {
                        _maxDuration = MaxMAXDuration;
                    }
                } else {
                    _maxDuration = 15000;
                }
                //多加100ms
                _maxDuration += 100;
                // Any value other than 102 leads to the publish screen after recording;
                // changeStyle styles only 101 and 102.
                mSituationType = bundle.getInt("situationType", 101);

                _minDuration = bundle.getInt("minDuration", 3000);
                Log.d("recorder", "_quality:" + _quality);
                Log.d("recorder", "_maxDuration:" + _maxDuration);
                Log.d("recorder", "mSituationType:" + mSituationType);
            }
        } catch (Exception ex) {

        }
        // Closes at once when the encoder library is missing, the device is listed as special or
        // low-end, or external storage is unavailable.
        if (checkIsUnSupportVersion()) {
            Toast.makeText(this, getString(R.string.taorecorder_notsupport), Toast.LENGTH_SHORT).show();

            this.finish();
            return;
        }

        // If an earlier load of the encoder library failed, one retry is made here, and the
        // failure flag is cleared only on success.
        if (MediaEncoder.isLoadMediaEncodeFailed()) {
            if (SoInstallMgrSdk.loadSo("MediaEncode", "", false)) {
                MediaEncoder.setLoadMediaEncodeFailed(false);
            }
        }
        // With 15100 ms the type is long; with 6100 ms it is short, which keeps tap-to-record off
        // even in situation 102.
        this.setVideoType();

        mSafeHandler = new Handler();
        // Size changes of the camera frame arrive in onSizeChanged, which resizes the preview
        // view.
        SizeChangedNotifier frameLayout = (SizeChangedNotifier) findViewById(R.id.camera_frame);
        frameLayout.setOnSizeChangedListener(this);

        mCameraPreview = (SurfaceView) findViewById(R.id.camera_view);
        mSurfaceHolder = mCameraPreview.getHolder();
        // The surface callback starts preview when the surface appears, and onResume starts it
        // when the camera opens; whichever of the two happens second actually starts it.
        addSurfaceCallBack();
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mAudioManager = (AudioManager) this.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Audio focus is requested once here and given up in onDestroy.
        this.requestAudioFocus();

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        iv_light = (ImageView) findViewById(R.id.iv_light);
        iv_light.setOnClickListener(this);
        iv_camerarotate = (ImageView) findViewById(R.id.iv_camerarotate);
        iv_camerarotate.setOnClickListener(this);
        // The clip manager receives the adjusted limits, including the extra 100 ms.
        mClipManager = new ClipManager();
        mClipManager.setMaxDuration(_maxDuration);
        mClipManager.setMinDuration(_minDuration);
        mRecorderTimeline = new RecordTimeline(findViewById(R.id.record_timeline), mClipManager);
        mRecorderTimeline.setItemDrawable(R.drawable.aliwx_sv_recorder_timeline_clip_selector);
        btn_delete_last_clip = (CheckBox) findViewById(R.id.btn_delete_last_clip);
        btn_delete_last_clip.setOnClickListener(this);
        // Delete and confirm start dimmed because no clip exists yet.
        btn_delete_last_clip.setAlpha(Alpha_Disable);

        iv_Recorderbg = (ImageView) findViewById(R.id.iv_Recorderbg);
        iv_Recorderbg.setOnTouchListener(Recorder_OnTouchListener);
        iv_Recorder = (ImageView) findViewById(R.id.iv_Recorder);

        iv_ok = (CheckBox) findViewById(R.id.iv_ok);
        iv_ok.setOnClickListener(this);
        iv_ok.setAlpha(Alpha_Disable);

        //控制iv_Recorder闪烁和消失的animation
        alpahAnimation = AnimationUtils.loadAnimation(this, R.anim.taorecorder_alpha_reverse);
        scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.taorecorder_scale_reverse);

        tv_recordtime = (TextView) findViewById(R.id.tv_recordtime);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        mRecordController = findViewById(R.id.rl_recorder_controller);
        // The empty click listener makes the controller area clickable, so taps on it are consumed
        // rather than reaching views behind it.
        mRecordController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        PermissionUtils.checkPermission(this);

        iv_notice_recordlimit = (ImageView) findViewById(R.id.iv_notice_recordlimit);
        min_capture_duration_point = (ImageView) findViewById(R.id.min_capture_duration_point);

        limit_tip = (TextView) findViewById(R.id.limit_tip);
        title = (TextView) findViewById(R.id.title);

        model = android.os.Build.MODEL;

        if (Config.isDebug()) {
            Log.d(TAG + "@sv", "Build.MODEL = " + model);
        }

        // Both mediators receive this activity as context and as the record callback;
        // countDownMediator must exist before changeStyle, which uses it.
        countDownMediator = new CountDownMediator(this, this);
        framePicMediator = new FrameMediator(this, this);
        this.initCountDownTimer();
        this.changeStyle();
    }

    private void initCountDownTimer() {
        countDownMediator.initCountDownTimer();
    }

    /**
     * Resets the cancel flag for each merge; cancelling the dialog only sets the flag and does not
     * stop the merge thread.
     */
    private void showProgressDialog() {
        mOriginalOutputCancelled = false;
        mProgressDialogUtils.showProgressDialog(this, "", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mOriginalOutputCancelled = true;
            }
        }, 3);
    }

    private void dismissProgressDialog() {
        mProgressDialogUtils.dismissProgressDialog();
    }

    /**
     * Tracks whether the drawing surface exists. On destroy the light icon is reset to its off
     * image because stopPreview then releases the camera.
     */
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceAcquired = true;
            startPreview();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mSurfaceAcquired = false;
            if (iv_light != null) {
                iv_light.setImageResource(R.drawable.aliwx_sv_wx_shiny_nor);
            }
            stopPreview();
        }
    };

    private void addSurfaceCallBack() {
        //防止addSurfaceCallBack多次添加回调方法
        mSurfaceHolder.removeCallback(surfaceCallback);
        // removeHolderAndStopPreview unregisters this callback and startPreview registers it
        // again, so it is registered at most once.
        mSurfaceHolder.addCallback(surfaceCallback);
    }

    /**
     * Chooses drawables and visibility by style type and situation. Both branches render the
     * minimum-time notice from a text view 88 by 36 dp into a bitmap.
     */
    private void changeStyle() {
        if (mType == 1) {
            iv_Recorder.setBackgroundResource(R.drawable.aliwx_sv_st_video_record);
            Bitmap notice_icon = Util.convertViewToBitmap(Util.createTextViewWithBackgroud(IMRecordVideoActivity.this, DimensionUtils.dip2px(IMRecordVideoActivity.this, 88), DimensionUtils.dip2px(IMRecordVideoActivity.this, 36), DimensionUtils.dip2px(IMRecordVideoActivity.this, 2), DimensionUtils.dip2px(IMRecordVideoActivity.this, 2), R.drawable.aliwx_sv_st_notification_recordlimit, Color.WHITE, getResources().getColor(android.R.color.white), Gravity.CENTER, getResources().getString(R.string.imrecorder_mintimeshow_message)));
            iv_notice_recordlimit.setImageBitmap(notice_icon);
            mRecorderTimeline.setItemDrawable(R.drawable.aliwx_sv_strecorder_timeline_clip_selector);
            min_capture_duration_point.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.imstrecorder_init_color)));
        } else if (mType == 0 || mType == 2) {
            int drawableRes = R.drawable.aliwx_sv_notification_recordlimit;
            if (mSituationType == 102) {
                countDownMediator.changeStyle(102);
                iv_Recorder.setBackgroundResource(R.drawable.aliwx_sv_common_blue_oval_bg);
                limit_tip.setVisibility(View.VISIBLE);
                tv_recordtime.setVisibility(View.INVISIBLE);
                title.setVisibility(View.INVISIBLE);
                mRecordController.setBackgroundResource(R.drawable.aliwx_sv_controller_bg);
                findViewById(R.id.iv_Recorder_text).setVisibility(View.INVISIBLE);
                drawableRes = R.drawable.aliwx_sv_notification_recordlimit_left_anchor;
                // In test builds situation 102 switches to quality 0 and a 180000 ms limit. This
                // runs after the clip manager and video type were set, so only later readers of
                // these fields, such as setRecordTime and the recorder created in startCollect,
                // see the change.
                if (Util.isTest(getApplicationContext())) {
                    _quality = 0;
                    _maxDuration = 180000;
                }
                this.enableClickRecord = true;
            } else if (mSituationType == 101) {
                countDownMediator.countdown_pic.setVisibility(View.INVISIBLE);
                limit_tip.setVisibility(View.INVISIBLE);
                tv_recordtime.setVisibility(View.VISIBLE);
                iv_Recorder.setBackgroundResource(R.drawable.aliwx_sv_common_blue_oval_bg);
            }
            Bitmap notice_icon = Util.convertViewToBitmap(Util.createTextViewWithBackgroud(IMRecordVideoActivity.this, DimensionUtils.dip2px(IMRecordVideoActivity.this, 88), DimensionUtils.dip2px(IMRecordVideoActivity.this, 36), DimensionUtils.dip2px(IMRecordVideoActivity.this, 2), DimensionUtils.dip2px(IMRecordVideoActivity.this, 2), drawableRes, Color.WHITE, getResources().getColor(android.R.color.white), Gravity.CENTER, this.getResources().getString(R.string.imrecorder_mintimeshow_message)));
            iv_notice_recordlimit.setImageBitmap(notice_icon);
        }
    }

    /**
     * 是否支持闪光模式
     */
    public boolean checkIsUnSupportFlishLight(Camera camera) {
        // The result is stored as mHasFlashLight by initCameraImpl, and false hides the light
        // button.
        return Util.hasFlash(camera);
    }

    /*
     * 处理运行时权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the result to the permission helper first, then to the framework.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 是否支持版本
     */
    private boolean checkIsUnSupportVersion() {

        return !Util.hasMediaEncodeSo(this)
                || DeviceUtils.isSpecialMobileType()
                || DeviceUtils.isLowPhone(this)
                || !StorageUtils.checkSDCardAvailable();
    }

    /**
     * 是否支持修改相机的FOCUS_MODE模式
     */
    private boolean isSupportFocusModeChange() {
        // Focus mode is changed only for devices not on the helper's block list.
        return !DeviceUtils.isMobileInFocusModeBlackList();
    }

    private void setVideoType() {
        // 9000 ms or more counts as long video, the only type that allows tap-to-record.
        if (_maxDuration >= MinToMaxDuration) {
            this.mVideoType = Type_LongVideo;
        } else {
            this.mVideoType = Type_ShortVideo;
        }
    }

    private void startPreview() {
        // Needs both an open camera and a live surface; called from onResume and from
        // surfaceCreated, it runs fully only when the second of the two arrives.
        if (mCamera != null && mSurfaceAcquired) {
            try {
                addSurfaceCallBack();
                this.mCamera.setPreviewDisplay(mSurfaceHolder);
                this.mCamera.startPreview();
            } catch (Exception e) {
                // If preview cannot start, the recorder is not prepared for this camera.
                return;
            }

            // A single focus pass is triggered only when the camera is in auto focus mode.
            if (Camera.Parameters.FOCUS_MODE_AUTO.equals(mCamera.getParameters().getFocusMode())) {
                mCamera.autoFocus(null);
            }
            startCollect();
        }
    }

    /**
     * Must run after the camera preview has started: the recorder is bound to the current camera
     * and its orientation hint set from the camera facing before prepare.
     */
    private void startCollect() {
        initMediaRecorder();
        mTaoMediaRecorder.prepareCamera(mCamera);
        mTaoMediaRecorder.setOrientationHintByCameraPostion(this, mCamera, this.cameraPosition);
        try {
            mTaoMediaRecorder.prepare();
            if (mSituationType == 102) {
                // Only situation 102 captures frames; each encoded frame is offered for decoding,
                // and needDecodeToBitMap lets through roughly one per 3 seconds of recorded time.
                mTaoMediaRecorder.setOnEncodeVideoFrameListener(new TaoVideoRecorder.OnEncodeVideoFrameListener() {
                    @Override
                    public void onEncodeVideoFrame(VideoFrame.Frame frame) {
                        if (needDecodeToBitMap()) {
                            framePicMediator.doDecode(frame, mPreviewWidth, mPreviewHeight, lastShotFrameTime, mTaoMediaRecorder.getOrientationHint());
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Example: totaltime 6200 with lastShotFrameTime 3 gives 6 - 3 = 3, so it returns true and
     * stores 6; at 7900 the difference is 1 and it returns false. A total of 0 always passes, so
     * frames arriving before setRecordTime has counted any time are all decoded.
     */
    private boolean needDecodeToBitMap() {

        if (((totaltime / 1000) - lastShotFrameTime >= 3 || totaltime == 0)) {
            lastShotFrameTime = totaltime / 1000;
            return true;
        } else {
            return false;
        }

    }

    private void updateLastShotFrame() {
        // Rounds the remaining duration down to a multiple of 3 seconds after a deletion: 7500 ms
        // gives 7, then 2, then 6.
        lastShotFrameTime = mClipManager.getDuration() / 1000 / 3 * 3;
    }

    private void initMediaRecorder() {
        // Only the first call builds and configures the recorder; later calls keep it, so these
        // settings, including the video size, come from the preview size current at that first
        // call.
        if (mTaoMediaRecorder == null) {
            mTaoMediaRecorder = new TaoMediaRecorder(this);
            mTaoMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mTaoMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mTaoMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mTaoMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            mTaoMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mTaoMediaRecorder.setVideoSize(mPreviewWidth, mPreviewHeight);
            mTaoMediaRecorder.setQuality(this._quality);
        }
    }

    private void openCameraError() {
        // The isFinishing check stops repeated errors from showing more than one toast and
        // finishing twice; the two error methods below use the same check.
        if (!this.isFinishing()) {
            Toast.makeText(this, getString(R.string.taorecorder_camera_permission_deny), Toast.LENGTH_SHORT).show();

            this.finish();
        }
    }

    private void openAudioRecordError() {
        if (!this.isFinishing()) {
            Toast.makeText(this, getString(R.string.taorecorder_audio_permission_deny), Toast.LENGTH_SHORT).show();

            this.finish();
        }
    }

    private void recordError() {
        if (!this.isFinishing()) {
            Toast.makeText(this, getString(R.string.taorecorder_record_fail), Toast.LENGTH_SHORT).show();

            this.finish();
        }
    }

    private boolean initCameraImpl() {
        boolean result = true;

        // A null camera from the helper is reported as a camera error, which closes the screen.
        mCamera = CameraHelper.openCamera(this.cameraPosition);
        if (mCamera == null) {
            //打开相机失败
            openCameraError();
            return false;
        }

        Camera.Parameters parameters = mCamera.getParameters();
        setupPreviewSize(parameters);

        CameraHelper.setFocusArea(parameters, new Rect(-100, -100, 100, 100));

        CameraHelper.setPreviewFrameRate(parameters, 20);
        if (isSupportFocusModeChange()) {
            CameraHelper.setFocusMode(parameters);
        }
        CameraHelper.setCameraDisplayOrientation(this, this.cameraPosition, mCamera);

        // None of the parameter changes above take effect until this single set call.
        mCamera.setParameters(parameters);

        // The flash check runs per opened camera, so switching cameras recomputes it.
        mHasFlashLight = checkIsUnSupportFlishLight(mCamera);
        if (!mHasFlashLight) {
            iv_light.setVisibility(View.GONE);
        }

        return result;
    }

    /**
     * Any exception from opening or configuring is logged and reported as false. Callers then call
     * openCameraError, whose isFinishing check avoids a second toast when initCameraImpl already
     * reported the failure.
     */
    private boolean initCamera() {
        boolean result = false;
        try {
            result = initCameraImpl();
        } catch (Exception ex) {
            IMCommitManager.addErrorTrack("@sv", "initCamera", ex);
        }

        return result;
    }

    /**
     * Asks the helper for sizes near the 480 target and takes the first, falling back to the
     * camera's current preview size when none is returned; the choice is stored for the recorder
     * and frame decoder.
     */
    private void setupPreviewSize(Camera.Parameters parameters) {
        Camera.Size previewSize = null;

        if (previewSize == null) {
            Camera.Size[] sizes = CameraHelper.choosePreviewSize(parameters, TargetPreviewSize, TargetPreviewSize);
            //未找到合适的预览尺寸，则取默认尺寸
            if (sizes.length == 0) {
                previewSize = parameters.getPreviewSize();
            } else {
                previewSize = sizes[0];
            }
        }

        mPreviewWidth = previewSize.width;
        mPreviewHeight = previewSize.height;
        parameters.setPreviewSize(previewSize.width, previewSize.height);
    }

    /**
     * Stops the recorder before releasing the camera; any exception here closes the screen as a
     * camera error.
     */
    private void stopPreview() {
        boolean result = true;

        try {
            if (mTaoMediaRecorder != null) {
                mTaoMediaRecorder.stop();
                isVideoRecording = false;
            }

            removeHolderAndStopPreview(true);
        } catch (Exception ex) {
            result = false;
            IMCommitManager.addErrorTrack("@sv", "stopPreview", ex);
        }

        if (!result) {
            openCameraError();
        }
    }

    /**
     * Returns false when there is no camera or release throws. lockCamera is true when leaving the
     * screen and false when rotateCamera switches cameras. After success mCamera is null, so
     * startPreview does nothing until initCamera runs again.
     */
    private boolean removeHolderAndStopPreview(boolean lockCamera) {
        boolean result = false;

        try {
            if (mCamera != null) {
                if (mSurfaceHolder != null) {
                    mSurfaceHolder.removeCallback(surfaceCallback);
                }

                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();

                if (lockCamera) {
                    mCamera.lock();
                }
                mCamera.release();
                mCamera = null;
                result = true;
            }
        } catch (Exception e) {
            IMCommitManager.addErrorTrack("@sv", "removeHolderAndStopPreview", e);
        }

        return result;
    }

    private SurfaceView mCameraPreview;
    private SurfaceHolder mSurfaceHolder;
    private boolean mSurfaceAcquired = false;
    private AudioManager mAudioManager;

    /**
     * The index gives one file per kept clip: after two clips the files are temp_0 and temp_1, and
     * deleting the last makes the next clip reuse temp_1.
     */
    private String getLastOutputFile() {
        return "temp_" + mVideoIndex + ".mp4";
    }

    /**
     * Recreates the handler if onDestroy cleared it.
     */
    private Handler getSafeHandler() {
        if (mSafeHandler != null) {
            return mSafeHandler;
        } else {
            mSafeHandler = new Handler();
            return mSafeHandler;
        }
    }

    /**
     * Starts one clip. In situation 102 with the limit tip showing, the tip fades out and the time
     * label fades in. If the clip manager already reports the jump time, it goes straight to
     * merging instead of recording.
     */
    @Override
    public void startRecord() {
        if (mSituationType == 102) {
            iv_Recorder.setBackgroundResource(R.drawable.aliwx_sv_common_blue_oval_bg);
            if (limit_tip.isShown()) {
                countDownMediator.startAlphaAnimation(limit_tip, 1.0f, 0.0f, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        limit_tip.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                countDownMediator.startAlphaAnimation(tv_recordtime, 0.0f, 1.0f, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        tv_recordtime.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }

        IMCommitManager.commitClick(IMCommitManager.getActivityPageName(this), "Video_Recording");
        IMCommitManager.commitClick(IMCommitManager.getActivityPageName(this), "ShortVideo_Record");

        this.btn_delete_last_clip.setVisibility(View.VISIBLE);
        this.iv_ok.setVisibility(View.VISIBLE);

        // Hides the side controls and unchecks and disables delete for the length of the clip.
        resetRecorderState();

        this.mRecorderTimeline.stopAnim();
        if (this.mClipManager.isReachJumpTime()) {
            this.toIMPlayRecordVideoActivity();
            this.isVideoRecording = false;
            return;
        } else {
            VideoBean clip = new VideoBean();
            // This clip path must match the name given to setOutputFile below; both use the
            // current index and the recorder's file directory.
            clip.videoFile = mTaoMediaRecorder.getFileDir() + File.separator + getLastOutputFile();
            this.mClipManager.onRecordStarted(clip);

            startTime = 0;//start a new record video
        }

        // The timer is posted only while the handler exists, so nothing is scheduled after
        // onDestroy cleared it.
        if (null != this.mSafeHandler) {
            this.getSafeHandler().post(this._runnableTimer);
        }
        this.mRecorderTimeline.stopAnim();
        // A tap-started clip gets the stroke background to show tap mode; a long press keeps the
        // current one.
        if (enableClickRecord && Type_LongVideo == mVideoType) {
            if (!isLongPress)//点击标识 分界点
            {
                iv_Recorderbg.setBackgroundResource(R.drawable.aliwx_sv_recorder_ovalbg_stroke);
            }
        }

        this.iv_Recorderbg.startAnimation(this.scaleAnimation);
        this.iv_Recorder.startAnimation(this.alpahAnimation);

        // The output file must be set before start, with the same index as the clip path recorded
        // above.
        mTaoMediaRecorder.setOutputFile(getLastOutputFile());

        mTaoMediaRecorder.start();
        isVideoRecording = true;
    }

    /**
     * Ends the current clip: pauses the clip manager, stops the timer, restores icons, then stops
     * the recorder. The index is raised before the short-clip check so that delete_last_clip can
     * lower it again when the clip is under the minimum.
     */
    private void stopRecord() {
        this.showIcon();
        this.btn_delete_last_clip.setEnabled(true);
        this.mClipManager.onRecordPaused();
        if (null != this.mSafeHandler) {
            this.getSafeHandler().removeCallbacks(this._runnableTimer);
        }
        // The timeline animation resumes only while the record button is shown and room remains
        // below the maximum.
        if (!this.iv_Recorder.isShown() || this.mClipManager.isMaxDurationReached()) {
            this.mRecorderTimeline.stopAnim();
        } else {
            this.mRecorderTimeline.startAnim();
        }
        if (enableClickRecord && Type_LongVideo == mVideoType) {
            if (!isLongPress) {
                if (mType == 1) {
                    iv_Recorder.setBackgroundResource(R.drawable.aliwx_sv_st_video_record);
                } else if (mType == 0 || mType == 2) {
                    if (mSituationType == 102) {
                        iv_Recorder.setBackgroundResource(R.drawable.aliwx_sv_common_blue_oval_bg);
                    } else {
                        iv_Recorder.setBackgroundResource(R.drawable.aliwx_sv_common_blue_oval_bg);
                    }
                }
                iv_Recorderbg.setBackgroundResource(R.drawable.aliwx_sv_recorder_ovalbg_stroke);
            }
        }
        this.iv_Recorderbg.clearAnimation();
        this.iv_Recorder.clearAnimation();
        mVideoIndex++;
        mTaoMediaRecorder.stop();

        // A clip shorter than the clip manager's minimum is dropped at once, which also lowers
        // mVideoIndex and may reset the screen to its initial look.
        if (this.mClipManager.isLastClipMinTime()) {
            this.delete_last_clip();
        }
        this.btn_delete_last_clip.setEnabled(this.mClipManager.isUnEmpty());
        isVideoRecording = false;

        // Reaching the jump time proceeds to merging without a confirm tap.
        if (this.mClipManager.isReachJumpTime()) {
            this.toIMPlayRecordVideoActivity();
            return;
        } else {
            return;
        }

    }

    private void onMaxDurationReached() {
        // hideIcon runs after stopRecord, so it overrides the showIcon inside stopRecord and
        // leaves the controls hidden and dimmed once the maximum is reached.
        isVideoRecording = false;
        stopRecord();
        hideIcon();
    }

    /**
     * Example: 12345 ms is under one minute, so it shows 12 whole seconds with tenth digit 3;
     * 75400 ms shows 1 minute, 15 seconds and tenth digit 4.
     */
    private void setRecordTime() {
        this.totaltime = this.mClipManager.getDuration();
        // Values at or above the maximum leave the label unchanged, so it stays at the last time
        // shown.
        if (totaltime >= 0 && totaltime < this._maxDuration) {

            mFormatBuilder.setLength(0);
            String local_TotalTime_Time = "";
            if ((this.totaltime / 1000) / 60 < 1) {
                local_TotalTime_Time = mFormatter.format("%d.%d 秒", this.totaltime / 1000, this.totaltime / 100 % 10).toString();
            } else {
                local_TotalTime_Time = mFormatter.format("%d 分 %d.%d 秒", (this.totaltime / 1000) / 60, (this.totaltime / 1000) % 60, this.totaltime / 100 % 10).toString();
            }
            tv_recordtime.setText(local_TotalTime_Time);
        }
    }

    /**
     * Each resume reopens the camera that onPause released; if the surface already exists preview
     * starts here, otherwise surfaceCreated starts it.
     */
    @Override
    public void onResume() {
        super.onResume();

        IMCommitManager.pageAppear(this);
        // Re-enabled here because a successful hand-off makes confirm unclickable.
        iv_ok.setClickable(true);

        if (!mClipManager.isMaxDurationReached()) {
            mRecorderTimeline.startAnim();
        }

        this.setDeleteNoneSelectedContent();

        if (!initCamera()) {
            openCameraError();
        } else {
            startPreview();
        }
    }

    /**
     * An active clip is ended first, since stopPreview stops the recorder and releases the camera.
     */
    @Override
    public void onPause() {
        super.onPause();

        IMCommitManager.pageDisappear(this);

        if (this.isVideoRecording) {
            this.stopRecord();
        }
        this.mRecorderTimeline.stopAnim();
        this.iv_Recorderbg.clearAnimation();
        this.iv_Recorder.clearAnimation();
        this.stopPreview();
    }

    /**
     * Releases animations, the timeline and the frame mediator, and gives up audio focus taken in
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        this.abandonAudioFocus();
        /*
         * 释放动画
         */
        if (alpahAnimation != null) {
            alpahAnimation.cancel();
            alpahAnimation.reset();
            alpahAnimation = null;
        }
        if (scaleAnimation != null) {
            scaleAnimation.cancel();
            scaleAnimation.reset();
            scaleAnimation = null;
        }
        if (mRecorderTimeline != null) {
            mRecorderTimeline.destory();
        }
        /*
         *   释放handler
         */
        if (null != mSafeHandler) {
            // Removes the timer and long-press runnables so none fires after the activity is gone.
            getSafeHandler().removeCallbacksAndMessages(null);
            mSafeHandler = null;
        }

        if (mSituationType == 102 && framePicMediator != null) {
            framePicMediator.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Ignores every click while a clip is recording. Back and confirm accept one click per second
     * per view, light and rotate one per 500 ms.
     */
    @Override
    public void onClick(View theTarget) {

        if (this.isVideoRecording) {
            return;
        }

        int nTargetId = theTarget.getId();
        if (nTargetId == R.id.iv_back) { //返回
            if (ClickManager.getInstance().isClickable1s(R.id.iv_back)) {
                IMCommitManager.commitClick(IMCommitManager.getActivityPageName(this), "Video_Return");
                pressback();
            }
        } else if (nTargetId == R.id.iv_light) { // 闪光灯
            if (ClickManager.getInstance().isClickable500ms(R.id.iv_light)) {
                IMCommitManager.commitClick(IMCommitManager.getActivityPageName(this), "Video_Flash");
                changeLight();
            }
        } else if (nTargetId == R.id.iv_camerarotate) { // 前后置切换
            if (ClickManager.getInstance().isClickable500ms(R.id.iv_camerarotate)) {
                IMCommitManager.commitClick(IMCommitManager.getActivityPageName(this), "Video_FrontBack");
                rotateCamera();
            }
        } else if (nTargetId == R.id.btn_delete_last_clip) {
            this.click_delete_last_clip();
        } else if (nTargetId == R.id.iv_ok) { // ok的处理
            if (ClickManager.getInstance().isClickable1s(R.id.iv_ok)) {
                IMCommitManager.commitClick(IMCommitManager.getActivityPageName(this), "Video_Confirm");
                // Confirm proceeds only after the minimum duration; otherwise a notice animates
                // above the timeline near the minimum mark.
                if (this.mClipManager.isMinDurationReached()) {
                    this.toIMPlayRecordVideoActivity();
                } else {
                    this.showMinTimeNotice();
                }
            }
        }
    }

    /**
     * Example: on a screen 1080 px wide with minimum 3000, maximum 15100 and a notice 240 px wide,
     * the mark is near 214 px, so the notice starts at 94; in situation 102 it shifts by 24/180 of
     * its width, 32 px, giving 182.
     */
    private void showMinTimeNotice() {
        if (!iv_notice_recordlimit.isShown()) {
            if (anim_mintime_notice == null) {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int heightPixels = dm.widthPixels;
                float nPercent = this.iv_notice_recordlimit.getWidth();
                int toXArr = (int) (heightPixels * this.mClipManager.getMinDuration() / this.mClipManager.getMaxDuration() - nPercent / 2);

                if (mSituationType == 102) {
                    toXArr = (int) (heightPixels * this.mClipManager.getMinDuration() / this.mClipManager.getMaxDuration() - 24f * nPercent / 180f);
                }

                // Built once and cached, so its position uses the sizes from the first show. It
                // moves from 30 px above down to its place in 600 ms and repeats 3 times
                // reversing, so 4 passes take 2400 ms before the view is hidden.
                anim_mintime_notice = new TranslateAnimation(toXArr, toXArr, -30, 0);
                anim_mintime_notice.setDuration(600);
                anim_mintime_notice.setRepeatCount(3);
                anim_mintime_notice.setRepeatMode(TranslateAnimation.REVERSE);
                anim_mintime_notice.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        iv_notice_recordlimit.setVisibility(View.INVISIBLE);
                    }
                });
            }

            iv_notice_recordlimit.setVisibility(View.VISIBLE);
            iv_notice_recordlimit.startAnimation(anim_mintime_notice);
        }
    }

    /**
     * Flips the torch using the current parameters; it is reached only while not recording, since
     * onClick returns early during a clip.
     */
    private void changeLight() {
        final Camera.Parameters parameters = mCamera.getParameters();
        final boolean isTorchOn = CameraHelper.getFlashlightOn(parameters);
        if (isTorchOn) {
            CameraHelper.setFlashlightMode(parameters, false);
            iv_light.setImageResource(R.drawable.aliwx_sv_wx_shiny_nor);
        } else {
            CameraHelper.setFlashlightMode(parameters, true);
            if (mType == 1) {
                iv_light.setImageResource(R.drawable.aliwx_sv_st_shiny_pre);
            } else if (mType == 0 || mType == 2) {
                iv_light.setImageResource(R.drawable.aliwx_sv_wx_shiny_pre);
            }
        }
        mCamera.setParameters(parameters);
    }

    /**
     * Scans cameras for the first one facing opposite to the current one, closes the current
     * camera without locking it, reopens at the new facing and restarts preview. If no camera
     * faces the other way nothing changes; any failure closes the screen.
     */
    private void rotateCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int count = Camera.getNumberOfCameras();

        for (int cameraId = 0; cameraId < count; cameraId++) {
            Camera.getCameraInfo(cameraId, cameraInfo);

            if (this.cameraPosition == DeviceUtils.getCameraFacingBack() && cameraInfo.facing == DeviceUtils.getCameraFacingFront()) {
                if (!(this.removeHolderAndStopPreview(false))) {
                    this.openCameraError();
                    return;
                }
                this.cameraPosition = DeviceUtils.getCameraFacingFront();
                if (!initCamera()) {
                    this.openCameraError();
                    return;
                }
                startPreview();
                // The front camera always hides the light button.
                iv_light.setVisibility(View.INVISIBLE);
                if (mType == 1) {
                    iv_camerarotate.setImageResource(R.drawable.aliwx_sv_st_camera_pre);
                } else if (mType == 0 || mType == 2) {
                    iv_camerarotate.setImageResource(R.drawable.aliwx_sv_wx_camera_pre);
                }
                break;
            }

            if (this.cameraPosition != DeviceUtils.getCameraFacingBack() && cameraInfo.facing == DeviceUtils.getCameraFacingBack()) {
                if (!(this.removeHolderAndStopPreview(false))) {
                    this.openCameraError();
                    return;
                }
                this.cameraPosition = DeviceUtils.getCameraFacingBack();
                if (!initCamera()) {
                    this.openCameraError();
                    return;
                }
                this.startPreview();
                iv_light.setImageResource(R.drawable.aliwx_sv_wx_shiny_nor);
                // mHasFlashLight was just recomputed by initCamera for the back camera.
                if (this.mHasFlashLight) {
                    iv_light.setVisibility(View.VISIBLE);
                }
                iv_camerarotate.setImageResource(R.drawable.aliwx_sv_wx_camera_nor);
                break;
            }
        }
    }

    /**
     * Two-step delete: the first click checks the box and marks the last clip selected; the next
     * click, which unchecks it, deletes that clip. resetRecorderState unchecks it when a new clip
     * starts.
     */
    private void click_delete_last_clip() {
        if (this.btn_delete_last_clip.isChecked()) {//select last clip
            this.mRecorderTimeline.stopAnim();
            this.mClipManager.setLastClipSelected(true);
            setDeleteSelectedContent();
        } else {//delete last clip
            IMCommitManager.commitClick(IMCommitManager.getActivityPageName(this), "Video_DeleteLast");

            this.delete_last_clip();
            setDeleteNoneSelectedContent();
        }

    }

    private void setDeleteSelectedContent() {
        if (btn_delete_last_clip != null) {
            btn_delete_last_clip.setText("删除");
            btn_delete_last_clip.setTextColor(getResources().getColor(R.color.imrecorder_remove_clip));
        }
    }

    private void setDeleteNoneSelectedContent() {
        if (this.btn_delete_last_clip != null) {
            this.btn_delete_last_clip.setText("回删");
            this.btn_delete_last_clip.setTextColor(getResources().getColor(android.R.color.white));
        }
    }

    /**
     * Asks the clip manager to drop the last clip and lowers the index so the next clip reuses its
     * file name. With no clips left the buttons and tips return to the initial look.
     */
    private void delete_last_clip() {
        this.mClipManager.removeLastClip();

        mVideoIndex--;

        if (mVideoIndex <= 0) {
            this.btn_delete_last_clip.setVisibility(View.GONE);
            this.iv_ok.setVisibility(View.GONE);
            iv_Recorderbg.setBackgroundResource(R.drawable.aliwx_sv_recorder_ovalbg_stroke);
            if (mType == 1) {
                iv_Recorder.setBackgroundResource(R.drawable.aliwx_sv_strecorder_record_ovalbg);
            } else if (mType == 0 || mType == 2) {

                if (mSituationType == 102) {
                    iv_Recorder.setBackgroundResource(R.drawable.aliwx_sv_common_blue_oval_bg);
                    if (!limit_tip.isShown()) {
                        limit_tip.setVisibility(View.VISIBLE);
                        tv_recordtime.setVisibility(View.INVISIBLE);
                    }

                } else {
                    iv_Recorder.setBackgroundResource(R.drawable.aliwx_sv_common_blue_oval_bg);
                }
            }
        }

        // Recording is disabled and dimmed while the remaining clips still fill the maximum.
        if (this.mClipManager.isMaxDurationReached()) {
            iv_Recorder.setEnabled(false);
            iv_Recorder.setAlpha(0.5f);
            iv_Recorderbg.setAlpha(0.5f);
        } else {
            iv_Recorder.setEnabled(true);
            iv_Recorder.setAlpha(1f);
            iv_Recorderbg.setAlpha(1f);
        }
        this.mRecorderTimeline.stopAnim();
        this.mRecorderTimeline.startAnim();
        // Confirm is fully opaque only once the minimum is reached; below it, it keeps its
        // visibility but is dimmed.
        if (this.mClipManager.isMinDurationReached()) {
            this.iv_ok.setVisibility(View.VISIBLE);
            this.iv_ok.setAlpha(1f);
        } else {
            this.iv_ok.setAlpha(0.5f);
        }
        this.btn_delete_last_clip.setEnabled(this.mClipManager.isUnEmpty());
        if (this.mClipManager.isEmpty()) {
            this.btn_delete_last_clip.setAlpha(Alpha_Disable);
        } else {
            this.btn_delete_last_clip.setAlpha(Alpha_Enable);
        }

        if (mSituationType == 102) {
            this.updateLastShotFrame();
        }

        setRecordTime();
    }

    /**
     * Runs the merge off the main thread while a cancelable progress dialog shows, then posts the
     * hand-off to the main thread through handler.
     */
    private void toIMPlayRecordVideoActivity() {
        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The kept clips are read as temp_0 up to temp_(n-1) for n equal to mVideoIndex;
                // with an index of 0 the array is empty.
                String[] videoSources = new String[mVideoIndex];

                for (int i = 0; i < mVideoIndex; i++) {
                    videoSources[i] = mTaoMediaRecorder.getFileDir() + File.separator + "temp_" + i + ".mp4";
                }

                // Any earlier merged file is deleted first so the merge writes a fresh one.
                String desMp4 = mTaoMediaRecorder.getFileDir() + File.separator + "temp_output.mp4";
                FileUtils.deleteFile(desMp4);
                MediaEncoderMgr.mergeMp4Files(videoSources, desMp4);
                mTaoMediaRecorder.setOutputFile("temp_output.mp4");
                String tmpImageFile = mTaoMediaRecorder.getJpegFile();
                // Video and thumbnail share one timestamp in their final names; in situation 102
                // the video goes to the shared video directory instead of the recorder's
                // directory.
                String mTimeStamp = MediaUtil.getCurrentTime();
                String src_video = null;
                if (mSituationType == 102) {
                    src_video = MediaUtil.getVideoFileDirPath() + File.separator + mTimeStamp + "_original.mp4";
                } else {
                    src_video = mTaoMediaRecorder.getFileDir() + File.separator + mTimeStamp + "_original.mp4";
                }
                String image_file = mTaoMediaRecorder.getFileDir() + File.separator + mTimeStamp + "_output.jpg";

                // Each temporary file is copied to its final name and then deleted.
                FileUtils.copyFile(tmpImageFile, image_file);
                FileUtils.deleteFile(tmpImageFile);

                FileUtils.copyFile(desMp4, src_video);
                FileUtils.deleteFile(desMp4);
                /**
                 * 动态短视频录制后需要通知媒体库存在新的视频
                 */
                if (mSituationType == 102 && !TextUtils.isEmpty(src_video) && new File(src_video).exists()) {
                    // Only situation 102 registers the final video with the media library, and
                    // only when the copy exists.
                    MediaUtil.addFileToMediaStore(getApplicationContext(), src_video);
                }
                final String targetVideo = src_video;
                final String targetJpg = image_file;
                handler.post(new Runnable() {
                    Intent intent;

                    @Override
                    public void run() {
                        if (mSituationType != 102) {
                            intent = new Intent(IMRecordVideoActivity.this, IMPlayPublishVideoActivity.class);
                        } else {
                            intent = new Intent(IMRecordVideoActivity.this, IMVideoFilterActivity.class);
                        }
                        Bundle videoBundle = new Bundle();
                        // 时长按秒向下取整
                        videoBundle.putInt("videoDuration", new BigDecimal(IMRecordVideoActivity.this.mClipManager.getDuration()).divide(new BigDecimal(1000), 0, BigDecimal.ROUND_DOWN).intValue());

                        int framePicWidth = 0;
                        int framePicHeight = 0;
                        if (targetJpg != null) {
                            // Decoding bounds only reads the thumbnail's width and height from the
                            // file without building a bitmap.
                            BitmapFactory.Options o = new BitmapFactory.Options();
                            o.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(targetJpg, o);
                            framePicWidth = o.outWidth;
                            framePicHeight = o.outHeight;
                        }
                        // Size is the video file length in bytes cast to int, or 0 when the path
                        // is not a file.
                        int videoSize = (targetVideo != null && new File(targetVideo).isFile()) ? (int) (new File(targetVideo).length()) : 0;
                        videoBundle.putInt("framePicWidth", framePicWidth);
                        videoBundle.putInt("framePicHeight", framePicHeight);
                        videoBundle.putInt("videoSize", videoSize);
                        IMCommitManager.commitEvent("Finish_Record", "Page_WangXin_VideoRecord", mClipManager.getDuration(), "size", Integer.toString(videoSize));
                        videoBundle.putCharSequence("videoPath", targetVideo);
                        videoBundle.putCharSequence("framePicPath", targetJpg);
                        // Upload id and target are copied unchanged from the launching intent.
                        videoBundle.putCharSequence("uploadID", getIntent().getStringExtra("uploadID"));
                        videoBundle.putCharSequence("uploadTarget", getIntent().getStringExtra("uploadTarget"));
                        videoBundle.putInt("situationType", mSituationType);
                        // A cancelled dialog skips the hand-off; the files already produced stay
                        // on disk.
                        if (!mOriginalOutputCancelled) {
                            if (mType == 1) {
                                if (Config.isDebug()) {
                                    Log.d(TAG + "@sv", "Nav.from(IMRecordVideoActivity.this) to IMPlayRecordVideoActivity; http://svideo.m.shop.example/av/imstpreview.html");
                                }
                                // Style type 1 navigates by URI with request code 101; other types
                                // start the chosen activity directly with the same code, which
                                // onActivityResult matches.
                                Nav.from(IMRecordVideoActivity.this).forResult(101).withExtras(videoBundle).toUri("http://svideo.m.shop.example/av/imstpreview.html");
                            } else {
                                if (mSituationType == 101) {
                                    if (Config.isDebug()) {
                                        Log.d(TAG + "@sv", "start.from(IMRecordVideoActivity.this) to IMPlayRecordVideoActivity");

                                    }
                                } else if (mSituationType == 102) {
                                    if (Config.isDebug()) {
                                        Log.d(TAG + "@sv", "start.from(IMRecordVideoActivity.this) to IMVideoFilterActivity");

                                    }
                                }
                                intent.putExtras(videoBundle);
                                startActivityForResult(intent, 101);
                                overridePendingTransition(R.anim.taorecorder_push_left_in, R.anim.taorecorder_push_left_out);
                            }
                            dismissProgressDialog();
                            // Confirm stays unclickable until onResume re-enables it, which blocks
                            // a second hand-off.
                            iv_ok.setClickable(false);
                            showIcon();
                        }
                    }
                });
            }

        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An OK result from the next screen is forwarded to this screen's caller and this screen
        // closes; a cancel carrying data only records that result and keeps the recorder open.
        if (101 == requestCode) {
            if (RESULT_OK == resultCode) {
                setResult(RESULT_OK, data);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                if (data != null) {
                    setResult(RESULT_CANCELED, data);
                    Bundle extras = data.getExtras();
                }
            }
        }
    }

    /**
     * Does nothing during a clip. With no clips it cancels and closes at once; otherwise it asks
     * before clearing the recorder's temp files and closing.
     */
    private void pressback() {
        if (this.isVideoRecording) {
            return;
        }

        if (this.mClipManager.isEmpty()) {
            setResult(RESULT_CANCELED, getIntent());
            finish();
        } else {
            if (mType == 0 || mType == 2) {
                AlertDialog.Builder builder = new WxAlertDialog.Builder(this);
                builder.setMessage(this.getResources().getString(R.string.imrecorder_dlg_record_quit_message)).setCancelable(false).setPositiveButton(R.string.taorecorder_dlg_record_quit_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        FileUtils.clearTempFiles(mTaoMediaRecorder.getFileDir());
                        finish();
                    }
                }).setNegativeButton(R.string.taorecorder_dlg_record_quit_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                final NewDialog newDialog = new NewDialog(this);
                newDialog.setLeftMsg(getString(R.string.taorecorder_dlg_record_quit_confirm));
                newDialog.setRightMsg(getString(R.string.taorecorder_dlg_record_quit_cancel));
                newDialog.setMsg(getString(R.string.imrecorder_dlg_record_quit_message));

                newDialog.setRightMsgListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        newDialog.dismiss();
                    }
                });

                newDialog.setLeftMsgListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        newDialog.dismiss();
                        FileUtils.clearTempFiles(mTaoMediaRecorder.getFileDir());
                        setResult(RESULT_CANCELED, getIntent());
                        finish();
                    }
                });
                newDialog.show();
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed so the confirmation flow in pressback runs instead of the
        // default finish.
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                pressback();

                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    private void requestAudioFocus() {
        mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void abandonAudioFocus() {
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(mAudioFocusListener);
        }
    }

    /**
     * Focus changes are received, but no case acts on recording.
     */
    private final AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
            }
        }
    };

    /**
     * Scales the preview view relative to the 480 px base so it fills the frame's width and height
     * ratios.
     */
    @Override
    public void onSizeChanged(View view, int width, int height, int oldW, int oldH) {
        final float scaleX = width / (float) TargetPreviewSize;
        final float scaleY = height / (float) TargetPreviewSize;
        if (scaleX == 0 || scaleY == 0) {
            return;
        }

        int canvasWidth;
        int canvasHeight;
        // rotation is fixed at 90, so the canvas is always 480 wide and 640 high.
        int rotation = 90;

        switch (rotation) {
            case 270:
            case 90:
                canvasWidth = TargetPreviewSize;
                canvasHeight = TargetPreviewSize * 4 / 3;
                break;

            default:
                canvasWidth = TargetPreviewSize * 4 / 3;
                canvasHeight = TargetPreviewSize;
        }

        // Example: a 1080 by 1920 frame gives scales 2.25 and 4.0, so the preview becomes 1080 by
        // 2560, anchored at the top left.
        final int previewWidth = (int) (canvasWidth * scaleX);
        final int previewHeight = (int) (canvasHeight * scaleY);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCameraPreview.getLayoutParams();
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = previewWidth;
        layoutParams.height = previewHeight;
        layoutParams.setMargins(0, 0, 0, 0);
        mCameraPreview.setLayoutParams(layoutParams);
    }

    /**
     * Hides navigation, light and rotate during a clip and dims delete and confirm; situation 102
     * also hides the countdown.
     */
    private void hideIcon() {
        this.iv_back.setVisibility(View.INVISIBLE);
        this.iv_light.setVisibility(View.INVISIBLE);
        this.iv_camerarotate.setVisibility(View.INVISIBLE);
        if (mSituationType == 102) {
            countDownMediator.hideCountDown();
        }
        this.btn_delete_last_clip.setAlpha(Alpha_Disable);
        this.iv_ok.setAlpha(Alpha_Disable);
    }

    /**
     * Restores controls after a clip; the light shows only for the back camera with flash, and
     * confirm is opaque only past the minimum.
     */
    private void showIcon() {
        iv_back.setVisibility(View.VISIBLE);
        iv_camerarotate.setVisibility(View.VISIBLE);
        btn_delete_last_clip.setAlpha(Alpha_Enable);
        if (mSituationType == 102) {
            countDownMediator.showCountDown();
        }
        if (mClipManager.isMinDurationReached()) {
            iv_ok.setAlpha(Alpha_Enable);
        } else {
            this.iv_ok.setAlpha(Alpha_Disable);
        }
        if (cameraPosition == DeviceUtils.getCameraFacingBack()) {
            if (mHasFlashLight) {
                iv_light.setVisibility(View.VISIBLE);
            }
            //切换为后摄像头
            iv_camerarotate.setImageResource(R.drawable.aliwx_sv_wx_camera_nor);
        } else {
            iv_light.setVisibility(View.INVISIBLE);
            //切换为前摄像头
            if (mType == 1) {
                iv_camerarotate.setImageResource(R.drawable.aliwx_sv_st_camera_pre);
            } else if (mType == 0 || mType == 2) {
                iv_camerarotate.setImageResource(R.drawable.aliwx_sv_wx_camera_pre);
            }
        }
    }

    /**
     * 重置视频录制状态并隐藏相关UI控件
     */
    private void resetRecorderState() {
        if (mSituationType == 102) {
            countDownMediator.resetRecorderState();
        }
        hideIcon();
        // Unchecking clears any pending delete selection, so the clip just started cannot be
        // removed by a leftover second click.
        this.btn_delete_last_clip.setChecked(false);
        this.btn_delete_last_clip.setEnabled(false);
        this.mClipManager.setLastClipSelected(false);
    }
}
