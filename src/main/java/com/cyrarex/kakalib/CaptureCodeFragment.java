/*
 * Hosts a live camera preview for code scanning and sends preview frames to a
 * KakaLibScanController. On each resume it creates a new CameraManager. Once the fragment is
 * resumed and a preview surface exists, a background thread opens the camera and starts preview,
 * then zoom setup and overlay changes are posted back to the UI thread. Frames are requested only
 * while inScanning is true. Picking an album image stops frame requests and gives the file path to
 * the controller instead. setScanController must run before onCreate, which builds the dialog
 * helper with it. The seek bar, pinch and drag gestures all change camera zoom through the seek
 * bar's listener.
 */
package com.cyrarex.kakalib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.business.KakaLibPreviewController;
import com.cyrarex.kakalib.camera.CameraManager;
import com.cyrarex.kakalib.util.ImageTool;
import com.cyrarex.kakalib.util.KaKaLibConfig;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.ToastUtil;
import com.cyrarex.kakalib.util.UserTrackHelper;
import com.cyrarex.kakalib.util.dialoghelper.KakaLibCameraDialogHelper;
import com.cyrarex.kakalib.views.CameraLocateView;
import com.cyrarex.kakalib.views.KakaLibBarCodeScanView;

import java.io.File;
import java.io.IOException;

public class CaptureCodeFragment extends Fragment implements KakaLibPreviewController {

    /**
     * 相册选择回调
     */
    protected static final int REQUEST_CODE_GET_ALBUM = 1;

    private static final String TAG = "ScanFragment";
    private ViewGroup rootView;
    /**
     * Set true by surfaceCreated and false by surfaceDestroyed. resumed uses it to choose between
     * opening the camera at once and waiting for a new surface.
     */
    private boolean hasSurface;
    /**
     * While true, frame requests go to the scan controller. stopCameraFrame clears it and
     * restartPreviewMode sets it again.
     */
    private boolean inScanning;

    private View textViewTopTip;
    private View poweredby;

    private View buttonQRDecodeGetPhotoFromAlbum;

    private ImageButton imageButtonScanTorch;

    private SurfaceView previewView;
    /**
     * When false, the scan overlay stays invisible whatever visibility is requested, and
     * lockTargetArea does nothing.
     */
    private boolean needShowScanView = true;// 扫描框

    private KakaLibScanController scanController;

    private KakaLibBarCodeScanView barCodeScanView;

    private CameraManager cameraManager;

    private CameraLocateView imageViewLock;

    private KakaLibCameraDialogHelper viewHelper;

    private View seekbarComponent;

    private SeekBar zoomSeekBar;

    // 焦距
    private int maxZoom;
    /**
     * Lets the host turn off the zoom bar and preview zoom gestures. The show message and
     * ZoomTouchListener both check it.
     */
    private boolean needZoom = true;

    /**
     * Number of seek bar steps. setInitZoom lowers it to the camera's maximum zoom when that is
     * smaller: a maximum of 5 gives 5 steps of zoom 1.
     */
    private int maxZoomCount = 7;

    /**
     * Camera zoom per seek bar step: maxZoom divided by maxZoomCount, using integer division.
     */
    private int unitOfZoom;

    // 前置优先
    protected boolean frontPrecedence;

    /**
     * True between onResume and onPause. Camera opening is skipped while it is false, so a surface
     * callback or worker thread that arrives after pausing does not open the camera.
     */
    private boolean isResume;

    private SoundPool mSoundPool;

    /**
     * Layout that shows the picked album image over the preview. While it is non-null, onResume
     * does not show the open-camera dialog over the picture.
     */
    private View albumResultUI;


    private TextView kakalibTextViewBottomTip;

    /**
     * Camera zoom is applied only here. Touch gestures and setInitZoom move the seek bar, and this
     * listener passes the new progress to cameraManager.
     */
    private SeekBar.OnSeekBarChangeListener onZoomSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            KakaLibLog.Loge(TAG, "onStopTrackingTouch");
            // Hides the bar two seconds after the finger lifts. A new touch cancels this pending
            // hide.
            seekBarHandeler.sendEmptyMessageDelayed(WHAT_SEEKBAR_HIDE, ZOOMBAR_HIDE_DELY);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            KakaLibLog.Loge(TAG, "onStartTrackingTouch");
            seekBarHandeler.removeMessages(WHAT_SEEKBAR_HIDE);
            seekBarHandeler.sendEmptyMessage(WHAT_SEEKBAR_SHOW);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            KakaLibLog.Loge(TAG, "onProgressChanged");
            // The bar stays disabled until setInitZoom confirms zoom support, so progress changes
            // made before then never reach the camera.
            if (seekBar.isEnabled()) {
                // Step 7 must reach the real maximum even when maxZoom is not a multiple of
                // unitOfZoom. With maxZoom 30 and 7 steps, unitOfZoom is 4: progress 6 gives 24,
                // and progress 7, the last step, uses zoom 30.
                if (progress < maxZoomCount) {
                    cameraManager.changeZoom(progress * unitOfZoom);
                } else {
                    cameraManager.changeZoom(maxZoom);
                }
            }
        }
    };

    private SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            KakaLibLog.Logi(TAG, "------ WARNING *** surfaceCreated() ");
            if (holder == null) {
                KakaLibLog.Loge(TAG, "----- WARNING *** surfaceCreated() gave us a null surface!");
            }
            if (!hasSurface) {
                hasSurface = true;
            }
            // Runs on every surface creation, but initCameraAndStartPreview does nothing unless
            // the fragment is resumed.
            initCameraAndStartPreview(frontPrecedence);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Only the flag is cleared here; the camera itself is closed in onPause.
            hasSurface = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            KakaLibLog.Logi(TAG, "------ WARNING *** surfaceChanged() ");
        }
    };

    /**
     * Each button id is resolved by name on every click and compared with the clicked view's id,
     * so one listener serves the info, torch and album buttons.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();

            if (id == KakaLibResourceUtil.getIdByName(getActivity(), "imageButtonInfo",
                    R.id.pubplat_list_position)) {
                UserTrackHelper.onButtonClick("huoyansdk_main_help");
                viewHelper.showScanHelpDialog();
            } else if (id == KakaLibResourceUtil.getIdByName(getActivity(), "imageButtonScanTorch",
                    R.id.pubplat_item_position)) {
                torchButtonClick((ImageButton) view);
            } else if (id == KakaLibResourceUtil.getIdByName(getActivity(),
                    "buttonQRDecodeGetPhotoFromAlbum", R.id.selected_view)) {
                decodeQRFromAlbum();
            }
        }

    };

    // 显示隐藏zoombar
    private static final int WHAT_SEEKBAR_SHOW = 0;
    private static final int WHAT_SEEKBAR_HIDE = 1;

    private static final int ZOOMBAR_HIDE_DELY = 2000;

    /**
     * Bound to the looper of the thread that constructs the fragment. Show and hide go through
     * messages, so a delayed hide can be cancelled by removing WHAT_SEEKBAR_HIDE.
     */
    @SuppressLint("HandlerLeak")
    private Handler seekBarHandeler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SEEKBAR_SHOW:
                    // Showing respects needZoom, but hiding is unconditional, so the bar can
                    // always be put away.
                    if (seekbarComponent != null && needZoom) {
                        seekbarComponent.setVisibility(View.VISIBLE);
                    }
                    break;
                case WHAT_SEEKBAR_HIDE:
                    if (seekbarComponent != null) {
                        seekbarComponent.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    };

    private ChangeCameraFacingCallback changeCameraFacingCallback;

    /**
     * Asks for the zoom bar to flash briefly after the camera first opens. onPause clears it so
     * later resumes do not flash the bar again, and setInitZoom clears it when zoom is not
     * available.
     */
    private boolean needShowZoomAtFirst;

    public boolean isInScanning() {
        return inScanning;
    }

    public void setInScanning(boolean inScanning) {
        this.inScanning = inScanning;
    }

    public void setScanController(KakaLibScanController scanController) {
        this.scanController = scanController;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KaKaLibConfig.sdkGlobalInit(getActivity());
        // viewHelper is given the current scanController here, so setScanController has to be
        // called before this point.
        viewHelper = new KakaLibCameraDialogHelper(getActivity(), scanController);
        initSoundPool();
        frontPrecedence = KaKaLibConfig.useFrontCameraDefault;
        KakaLibLog.Logd(TAG, "frontPrecedence " + frontPrecedence);
        // 默认开启扫描
        setInScanning(true);
        needShowZoomAtFirst = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        KakaLibLog.Logi(TAG, "&&&&&&onCreateView");
        // The layout is found by name through KakaLibResourceUtil, with a compiled id as the
        // second argument. The root must be a ViewGroup because the preview SurfaceView and the
        // album layout are added to it later.
        rootView = (ViewGroup) inflater.inflate(
                KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_capture_fragment",
                        R.layout.__leak_canary_ref_top_row), container, false);
        KakaLibLog.Logi(TAG, "&&&&&&onCreateView inflate end");
        initViews(rootView);
        KakaLibLog.Logi(TAG, "&&&&&&onCreateView initViews end");
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
        KakaLibLog.Logi(TAG, "&&&&&&Resume");
        // The open-camera dialog is skipped while an album image is on screen, so it does not
        // cover the picked picture.
        if (albumResultUI == null) {
            KakaLibCameraDialogHelper.showOpenCameraDialog(getFragmentManager());
        }
        resumed();
        // The overlay stays hidden until startNewCameraFinish shows it after the camera has
        // opened.
        setInnerScanViewVisibility(View.INVISIBLE);
        // Resets the torch button to its off image and false tag, because the camera is reopened
        // on each resume.
        initScanTorch();
        KakaLibLog.Logi(TAG, "&&&&&&Resume end");

        setBottomTipTextView();// 设置扫描界面提示信息区域
    }

    @SuppressLint("NewApi")
    private void resumed() {
        KakaLibLog.Logi(TAG, "&&&&&&showOpenCameraDialog end,hasSurface" + hasSurface);
        // A new CameraManager is made on every resume, so a reference from getCameraManager taken
        // before a pause refers to the old one.
        cameraManager = new CameraManager(getActivity().getApplicationContext());
        if (hasSurface) { // The activity was paused but not stopped, so the
            // surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCameraAndStartPreview(frontPrecedence);
        } else { // Install the callback and wait for surfaceCreated() to init
            // the
            // camera.
            KakaLibLog.Logi(TAG, "------addCallback");

            // A new SurfaceView replaces any earlier one and is inserted at index 0, so it draws
            // beneath the overlays from the layout. Its surfaceCreated callback then opens the
            // camera.
            addSurfaceView();
            SurfaceHolder surfaceHolder = previewView.getHolder();
            surfaceHolder.addCallback(surfaceHolderCallback);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    private void addSurfaceView() {
        ViewGroup rootView = this.rootView;
        if (previewView != null)
            rootView.removeView(previewView);
        previewView = new SurfaceView(getActivity());
        previewView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.addView(previewView, 0);

    }

    /**
     * 设置扫描界面提示信息区域
     */
    private void setBottomTipTextView() {
        // Reads the optional "ExtraTipMsg" string from the host Activity's intent. A missing or
        // empty value hides the tip view.
        if (kakalibTextViewBottomTip != null) {
            // 默认不显示任何信息
            String tipMessage = null;
            if (getActivity() != null && getActivity().getIntent() != null) {
                tipMessage = getActivity().getIntent().getStringExtra("ExtraTipMsg");
            }

            if (TextUtils.isEmpty(tipMessage)) {
                kakalibTextViewBottomTip.setVisibility(View.GONE);
            } else {
                kakalibTextViewBottomTip.setVisibility(View.VISIBLE);
                kakalibTextViewBottomTip.setText(tipMessage);
            }
        }
    }

    @Override
    public void onPause() {
        isResume = false;

        KakaLibLog.Logi(TAG, "------onPause");
        // The overlay hide is posted to the UI thread before the camera is closed.
        dismissScanViewAnim();
        paused();

        KakaLibLog.Logi(TAG, "------onPause end");
        super.onPause();

        // Cancels any pending show and hides the zoom bar now. The first-open flash is not
        // repeated after this pause.
        seekBarHandeler.removeMessages(WHAT_SEEKBAR_SHOW);
        seekBarHandeler.sendEmptyMessage(WHAT_SEEKBAR_HIDE);
        needShowZoomAtFirst = false;
    }

    private void paused() {
        if (KaKaLibConfig.needInitAnim) {
            KakaLibCameraDialogHelper.showOpenCameraDialog(getFragmentManager());
        }

        // Runs under the same lock as the open in initCamera, so an open already in progress on
        // the worker thread finishes before this close. Because onPause has already cleared
        // isResume, a later open attempt is skipped.
        closeCameraDriver();

        KakaLibLog.Logi(TAG, "------cameraManager.closeDriver end");
        // Without a surface the callback is unregistered; resumed registers it again on a new
        // SurfaceView.
        if (!hasSurface) {
            previewView.getHolder().removeCallback(surfaceHolderCallback);
            hasSurface = false;
        }
    }

    @Override
    public void onStop() {
        KakaLibLog.Logi(TAG, "------onStop");
        // The opening dialog is removed without animation because the fragment is leaving the
        // screen.
        KakaLibCameraDialogHelper.dismissOpenCameraDialogWithOutAnim(getFragmentManager());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Released and nulled, so playSound does nothing afterwards.
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int request, int result, Intent intent) {
        // Runs before onResume when the user returns from the picker. decodeQRFromAlbum has
        // already cleared inScanning. With a readable path, the picture is shown and the path goes
        // to the controller for decoding while scanning stays off.
        if (request == REQUEST_CODE_GET_ALBUM) {
            if (result == Activity.RESULT_OK) {
                String imagePath = getImagePathFromActivityResultIntent(intent);

                if (!TextUtils.isEmpty(imagePath)) {
                    addUI4AlbumResult(imagePath);
                    scanController.performDecodeDecode(imagePath);
                    return;
                }
            }
            // A cancel, a failure or an empty path turns scanning back on. The camera reopened by
            // the coming resume then requests frames again.
            setInScanning(true);
        }
    }

    private void addUI4AlbumResult(String path) {
        if (rootView != null) {
            // Inflated without a parent and later given the root's layout params, so it covers the
            // preview area.
            albumResultUI = getActivity()
                    .getLayoutInflater()
                    .inflate(
                            KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_layout_result_of_album",
                                    R.layout.address_province), null);
            ImageView previewView = (ImageView) albumResultUI.findViewById(KakaLibResourceUtil.getIdByName(
                    getActivity(), "kakalibImageViewPhotoFromAlbum", R.id.function_introduction));
            KakaLibLog.Logd(TAG, "path" + path);
            Point point = KaKaLibUtils.getScreenSize(getActivity());
            // The thumbnail is limited to 1.3 times the screen size in each direction. When no
            // bitmap can be made, nothing is added.
            Bitmap bitmap = ImageTool.createThumbnail(new File(path), (int) (point.x * 1.3), (int) (point.y * 1.3),
                    true);
            if (bitmap != null) {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) previewView.getLayoutParams();
                // A narrow image, under a third of the screen width, gets half the screen width;
                // any other gets the full width. On a 1080-pixel screen, a 300-pixel bitmap (300 *
                // 3 = 900 < 1080) is shown 540 wide.
                linearParams.width = bitmap.getWidth() * 3 < point.x ? point.x / 2 : point.x;
                linearParams.height = linearParams.height;
                previewView.setLayoutParams(linearParams);
                previewView.setImageBitmap(bitmap);
                albumResultUI.setLayoutParams(rootView.getLayoutParams());
                // Added last, so it draws above the preview. restartPreviewModeAndRequestOneFrame
                // removes it.
                rootView.addView(albumResultUI);
            }
        }
    }

    private void initViews(View rootView) {

        buttonQRDecodeGetPhotoFromAlbum = rootView.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),
                "buttonQRDecodeGetPhotoFromAlbum", R.id.selected_view));

        int relId = KakaLibResourceUtil.getIdByName(getActivity(), "kakalibTextViewBottomTip", R.id.flip);
        // The bottom tip view is optional. A non-positive id leaves the field null, and
        // setBottomTipTextView then does nothing.
        if (relId > 0) {
            kakalibTextViewBottomTip = (TextView) rootView.findViewById(relId);
        }

        buttonQRDecodeGetPhotoFromAlbum.setOnClickListener(buttonClickListener);

        textViewTopTip = rootView.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "textViewTopTip",
                R.id.switcherLayout));
        poweredby = rootView.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "poweredby",
                R.id.template_item_action));

        barCodeScanView = (KakaLibBarCodeScanView) rootView.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),
                "barCodeScanView", R.id.goldtree_viewholderkey));
        imageViewLock = (CameraLocateView) rootView.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),
                "imageViewLock", R.id.left_content_layout));
        // Gives the lock view the scan box view it works with.
        imageViewLock.setBoxView(barCodeScanView);

        imageButtonScanTorch = (ImageButton) rootView.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),
                "imageButtonScanTorch", R.id.pubplat_item_position));
        initScanTorch();

        seekbarComponent = rootView.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "seekbarComponent",
                R.id.cards));
        zoomSeekBar = (SeekBar) rootView
                .findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "kakalib_seekbar", R.id.fade));
        // Stays disabled until setInitZoom finds that the camera supports zoom.
        zoomSeekBar.setEnabled(false);
        // Only shows the bar and schedules its hide. Returning false lets the SeekBar handle the
        // touch itself.
        zoomSeekBar.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        KakaLibLog.Loge(TAG, "onTouch ACTION_DOWN");
                        seekBarHandeler.removeMessages(WHAT_SEEKBAR_HIDE);
                        seekBarHandeler.sendEmptyMessage(WHAT_SEEKBAR_SHOW);
                        break;
                    case MotionEvent.ACTION_UP:
                        KakaLibLog.Loge(TAG, "onTouch ACTION_UP");
                        seekBarHandeler.sendEmptyMessageDelayed(WHAT_SEEKBAR_HIDE, ZOOMBAR_HIDE_DELY);
                        break;
                }
                return false;
            }
        });
        zoomSeekBar.setOnSeekBarChangeListener(onZoomSeekBarChangeListener);

        rootView.findViewById(
                KakaLibResourceUtil.getIdByName(getActivity(), "imageButtonInfo", R.id.pubplat_list_position))
                .setOnClickListener(buttonClickListener);
    }

    protected void initScanTorch() {
        // Without a camera flash the button is removed from the layout.
        boolean isFlashEnable = getActivity().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);
        if (!isFlashEnable) {
            imageButtonScanTorch.setVisibility(View.GONE);
        } else {
            // The tag holds the torch state as a Boolean, and torchButtonClick reads it as the
            // current setting. Starting at false matches the off image set next.
            imageButtonScanTorch.setTag(false);
            imageButtonScanTorch.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(),
                    "kakalib_scan_flashlight_normal", R.drawable.alimember_table_bottom_selector));
            imageButtonScanTorch.setOnClickListener(buttonClickListener);
        }
    }

    public void decodeQRFromAlbum() {
        // Frame requests stop before the picker opens, so no decoding runs while the user chooses.
        // If the picker cannot be started, the user gets a toast and scanning restarts.
        stopCameraFrame();
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_CODE_GET_ALBUM);
        } catch (Exception t) {
            ToastUtil.toastLongMsg(getActivity(), "获取图片失败");
            restartPreviewModeAndRequestOneFrame();
        }
    }

    public void torchButtonClick(final ImageButton button) {
        // The tag holds the current torch state, so the new state is its negation.
        final Boolean newTorchSetting = !(Boolean) button.getTag();
        // The button stays disabled while setTorch runs on a worker thread. Then the tag, image
        // and enabled state are updated together on the UI thread, unless the fragment has lost
        // its activity.
        button.setEnabled(false);
        new Thread(new Runnable() {
            public void run() {
                if (cameraManager != null) {
                    KakaLibLog.Logd("TAG", "start set flashLight");
                    if (cameraManager != null) {
                        cameraManager.setTorch(newTorchSetting);
                        KakaLibLog.Logd("TAG", "end set flashLight");
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                button.setTag(newTorchSetting);
                                if (newTorchSetting) {
                                    button.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(),
                                            "kakalib_scan_flashlight_effect",
                                            R.drawable.alimember_table_bottom_press));
                                } else {
                                    button.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(),
                                            "kakalib_scan_flashlight_normal",
                                            R.drawable.alimember_table_bottom_selector));
                                }
                                button.setEnabled(true);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * 初始化摄像头源启动预览
     * 
     * @param frontPrecedence
     *            是否前置摄像头优先
     */
    private void initCameraAndStartPreview(final boolean frontPrecedence) {
        KakaLibLog.Logd(TAG, "initCameraAndStartPreview frontPrecedence=" + frontPrecedence);
        // Does nothing unless the fragment is resumed. The camera is opened and preview started on
        // a new thread.
        if (isResume) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    boolean newCameraPreviewSuccess = false;
                    try {
                        initCamera(previewView.getHolder(), frontPrecedence);
                        // Any out-of-memory, runtime or IO failure counts as a failed start.
                        newCameraPreviewSuccess = invokeCameraPreviewMethod();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        newCameraPreviewSuccess = false;
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        newCameraPreviewSuccess = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        newCameraPreviewSuccess = false;
                    }
                    // Success dismisses the opening dialog and, if scanning is on, requests the
                    // first frame. Failure shows the error dialog. Both outcomes then go through
                    // startNewCameraFinish.
                    if (newCameraPreviewSuccess) {
                        viewHelper.dismissOpenCameraDialog();
                        if (inScanning) {
                            restartPreviewModeAndRequestOneFrame();
                        }
                    } else {
                        viewHelper.showOpenCameraErrorDialog();
                    }
                    startNewCameraFinish(newCameraPreviewSuccess);
                    KakaLibLog.Logd(TAG, "inScanning=" + inScanning);
                }
            }).start();

        }
    }

    /**
     * 
     * @param successed
     *            是否成功开启新相机
     */
    private void startNewCameraFinish(final boolean successed) {
        KakaLibLog.Logd(TAG, "startNewCameraFinish=" + successed);
        KakaLibLog.Logd(TAG, "startNewCameraFinish changeCameraFacingCallback=" + getChangeCameraFacingCallback());
        KakaLibLog.Logd(TAG, "startNewCameraFinish getActivity() != null =" + (getActivity() != null));
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // On success the overlay is shown, zoom is set up and the bar may flash for two seconds.
        // On failure the zoom bar is disabled.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (successed) {
                    setInnerScanViewVisibility(View.VISIBLE);

                    setInitZoom();

                    if (needShowZoomAtFirst) {
                        // Both pending messages are cleared first, so an earlier delayed hide
                        // cannot cut this show short.
                        seekBarHandeler.removeMessages(WHAT_SEEKBAR_HIDE);
                        seekBarHandeler.removeMessages(WHAT_SEEKBAR_SHOW);
                        seekBarHandeler.sendEmptyMessage(WHAT_SEEKBAR_SHOW);
                        seekBarHandeler.sendEmptyMessageDelayed(WHAT_SEEKBAR_HIDE, ZOOMBAR_HIDE_DELY);
                    }
                } else {
                    zoomSeekBar.setEnabled(false);
                }
            }
        });
        // The facing callback is notified in a second post to the UI thread, so it runs after the
        // UI updates queued above.
        if (getChangeCameraFacingCallback() != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    getChangeCameraFacingCallback().startNewCameraFinish(successed);
                }
            });
        }
    }

    public void setInitZoom() {
        // Runs on the UI thread after a successful open. Zoom is set up only when it is supported
        // and the maximum is above 1. In every other case, including an exception from the camera
        // parameters, the bar is disabled and the first-time flash is cancelled.
        try {
            if (cameraManager != null) {
                Camera camera = cameraManager.getCamera();
                if (camera != null) {
                    if (camera.getParameters().isZoomSupported() && zoomSeekBar != null) {
                        int maxMaxZoom;
                        maxMaxZoom = camera.getParameters().getMaxZoom();
                        if (maxMaxZoom > 1) {
                            // Set while the bar is still disabled, so the listener ignores it.
                            zoomSeekBar.setProgress(camera.getParameters().getZoom());
                            zoomSeekBar.setEnabled(true);
                            maxZoom = maxMaxZoom;
                            if (maxZoom < maxZoomCount) {
                                maxZoomCount = maxZoom;
                            }
                            // With maxZoom 30 and 7 steps, unitOfZoom is 30 / 7 = 4.
                            unitOfZoom = maxZoom / maxZoomCount;
                            zoomSeekBar.setMax(maxZoomCount);
                            // The starting step is 2 * maxZoomCount / 5 in integer arithmetic: 7
                            // steps give 14 / 5 = 2, so the zoom is 2 * 4 = 8. The bar is now
                            // enabled, so this setProgress can also reach the camera through the
                            // listener.
                            zoomSeekBar.setProgress(2 * maxZoomCount / 5);
                            cameraManager.changeZoom(2 * maxZoomCount / 5 * unitOfZoom);

                            // Drag and pinch zoom on the preview is attached only when zoom setup
                            // succeeds.
                            previewView.setOnTouchListener(new ZoomTouchListener());
                            return;
                        }
                    }
                }
            }

        } catch (Exception e) {
        }

        if (zoomSeekBar != null) {
            zoomSeekBar.setEnabled(false);
        }
        needShowZoomAtFirst = false;

    }

    /**
     * 旧的摄像头处理完毕
     * 
     * @param successed
     */
    private void closeOldCameraFinish(final boolean successed) {
        // Notifies the facing callback on the UI thread. Skipped when there is no callback or no
        // activity.
        if (changeCameraFacingCallback != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    changeCameraFacingCallback.closeOldCameraFinish(successed);

                }
            });
        }
    }

    /**
     * Initializes the camera.
     * 
     * @param surfaceHolder
     *            The surface object which the camera will draw preview frames into.
     * @throws IOException
     *             Indicates the camera driver failed to open.
     */
    private void initCamera(SurfaceHolder surfaceHolder, boolean useFrontCamera) throws OutOfMemoryError,
            RuntimeException, IOException {
        Log.w(TAG, "------initCamera() called");

        // A null holder is treated as an error. The caller's catch turns it into a failed start.
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager == null) {
            cameraManager = new CameraManager(getActivity());
        }
        // An already open camera is left as it is.
        if (cameraManager.isOpen()) {
            Log.w(TAG, "------initCamera() while already open -- late SurfaceView callback?");
        } else {

            // Opening takes the fragment lock and happens only while resumed, so it cannot
            // interleave with closeCameraDriver.
            synchronized (this) {
                if (isResume) {
                    cameraManager.openDriver(surfaceHolder, useFrontCamera);
                }
            }
        }
    }

    private void closeCameraDriver() {
        /** 释放相机资源 */
        synchronized (this) {
            if (cameraManager != null) {
                KakaLibLog.Logi(TAG, "--->?call stopCurrentMode");
                cameraManager.stopPreview();
                KakaLibLog.Logi(TAG, "--->?call stopPreview");
                cameraManager.closeDriver();
                KakaLibLog.Logi(TAG, "--->?call closeDriver");
            }
        }
    }

    /**
     * 开发者回调调用方一帧预览数据
     */
    private boolean requestOneFramePreviewCallback() {
        KakaLibLog.Logd(TAG, "requestOneFramePreviewCallback...inScanning=" + inScanning + ",cameraManager==null"
                + (cameraManager == null));
        // Requests a frame only when a camera manager exists and scanning is on. Each call first
        // points the camera at the current preview holder, then asks it for a frame for
        // scanController.
        if (cameraManager != null && inScanning) {
            try {
                cameraManager.updatePreviewDisplayHolder(previewView.getHolder());
                cameraManager.requestPreviewFrame(scanController);
                // Shows the overlay again if something hid it.
                if (barCodeScanView != null && barCodeScanView.getVisibility() != View.VISIBLE) {
                    startScanViewAnim();
                }
                // Returns false when there is no camera, scanning is off, or the request throws.
                return true;
            } catch (Exception t) {
                t.printStackTrace();
            }

        }
        return false;
    }

    private void stopReceptFramePreviewCallback() {
        // Clearing inScanning makes later frame requests return false until restartPreviewMode
        // sets it again.
        setInScanning(false);
        dismissScanViewAnim();
    }

    private void dismissScanViewAnim() {
        if (getActivity() != null) {
            // The change is posted to the UI thread, so this method can be called from any thread.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    setInnerScanViewVisibility(View.INVISIBLE);
                }
            });
        }
    }

    private void initSoundPool() {
        try {
            // Pool of up to 10 streams on the system stream. A failure while creating it or
            // loading the sound leaves it null, and sound is then skipped.
            mSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
            mSoundPool.load(getActivity(), KakaLibResourceUtil.getRawIdByName(getActivity(), "kakalib_scan", R.xml.account_preferences), 1);
        } catch (Exception e) {
            mSoundPool = null;
        }
    }

    private void playSound() {
        if (mSoundPool != null) {
            // Plays sound id 1 at full left and right volume, priority 0, with no loop and normal
            // rate.
            mSoundPool.play(1, 1, 1, 0, 0, 1);
        }
    }

    public void lockTargetArea(DecodeResult result) {
        KakaLibLog.Logd(TAG, "lockTargetArea start");
        // Skipped when width or height is zero or the scan view is turned off. cameraManager must
        // exist, since its preview size is read here.
        if (needShowScanView && result.width != 0 && result.height != 0) {
            // Builds a Rect from position and size: x 100, y 50, width 200, height 200 give left
            // 100, top 50, right 300, bottom 250. The lock view receives it along with the preview
            // size.
            Rect resultRect = new Rect();
            resultRect.left = result.x;
            resultRect.right = result.x + result.width;
            resultRect.top = result.y;
            resultRect.bottom = result.y + result.height;
            KakaLibLog.Logd(TAG, "lockTargetArea to rect " + resultRect);
            imageViewLock.setCameraResolution(cameraManager.getCameraPreviewSize());
            imageViewLock.setRects(resultRect);
            KakaLibLog.Logd(TAG, "lockTargetArea end");
        }

    }

    /**
     * get image path from data.
     * 
     * @param intent
     * @return image path
     */
    private String getImagePathFromActivityResultIntent(Intent intent) {
        String srcImagePath = null;
        try {
            // No intent or no data URI yields null.
            if (intent == null || intent.getData() == null) {
                srcImagePath = null;
            } else {
                // get image path
                Uri uri = intent.getData();
                // on some device, the path is file://*
                if ("file".equals(uri.getScheme())) {
                    srcImagePath = uri.getPath();
                } else {
                    // on others device have content://*
                    final String[] filePathCols = { MediaStore.MediaColumns.DATA };
                    Cursor c = getActivity().managedQuery(uri, filePathCols, null, null, null);
                    int columnIndex = c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                    c.moveToFirst();
                    srcImagePath = c.getString(columnIndex);
                }
                // check the image file exists
                File file = new File(srcImagePath);
                // The path is kept only if the file exists, and then as an absolute path.
                if (file == null || !file.exists()) {
                    srcImagePath = null;
                } else {
                    KakaLibLog.Logi(TAG, "pick image file exists:" + file.exists());
                    srcImagePath = file.getAbsolutePath();
                }
                KakaLibLog.Logi(TAG, "pick image:" + srcImagePath);
            }
        } catch (Exception e) {
            // Any exception is logged, and the path reached so far is returned. It is null when
            // the failure came before a path was read.
            KakaLibLog.Loge("TAG", "get image error:" + e.getLocalizedMessage());
        }
        return srcImagePath;
    }

    @Override
    public boolean invokeCameraPreviewMethod() {
        boolean result = false;
        // Returns true only when the camera is open and startPreviewRetry does not throw.
        if (cameraManager != null && cameraManager.isOpen()) {
            try {
                cameraManager.startPreviewRetry();
                result = true;
            } catch (Exception e) {
                KakaLibLog.Loge(TAG, e.getLocalizedMessage());
            }
        }

        return result;
    }

    @Override
    public boolean restartPreviewMode() {
        // Only turns scanning back on; it does not request a frame.
        setInScanning(true);
        return true;
    }

    public boolean restartPreviewModeAndRequestOneFrame() {
        // 去除相册解析图片显示UI
        Activity activity = getActivity();
        // Removes the album image layout on the UI thread, because this method is also called from
        // the camera-opening thread.
        if (albumResultUI != null && rootView != null && activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    rootView.removeView(albumResultUI);
                    albumResultUI = null;
                }
            });
        }

        // Once scanning is back on and the camera is open, the overlay is shown and a frame is
        // requested. The result is that of the request. It is false when the camera is not open.
        if (restartPreviewMode()) {
            KakaLibLog.Logd(TAG, "restartPreviewModeAndRequestOneFrame...");
            if (cameraManager != null && cameraManager.isOpen()) {
                startScanViewAnim();
                return requestOneFramePreviewCallback();
            }
        }
        return false;
    }

    private void startScanViewAnim() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                setInnerScanViewVisibility(View.VISIBLE);
                // The overlay is laid out again after becoming visible.
                barCodeScanView.requestLayout();
            }
        });
    }

    /**
     * 开发者通知请求摄像头抛出一帧预览数据
     */
    public boolean requestCameraFrame() {
        // The request's outcome is not passed on; this returns false either way.
        requestOneFramePreviewCallback();
        return false;
    }

    /**
     * 开发者通知停止摄像头抛出预览数据
     */
    public boolean stopCameraFrame() {
        // Stops scanning and hides the overlay. The return value is always false.
        stopReceptFramePreviewCallback();
        return false;
    }

    /**
     * 开发者通知播放二维码锁定动画工具方法
     * 
     * @param result
     */
    public boolean playLockAnim(DecodeResult result) {
        // Delegates to lockTargetArea and always returns false.
        lockTargetArea(result);
        return false;
    }

    public boolean playScanSuccessSound() {
        // Plays the loaded sound if the pool exists. The return value is always false.
        playSound();
        return false;
    }

    @Override
    public Point getPreviewSize() {
        // Null until the first resume has created a CameraManager.
        if (cameraManager == null) {
            KakaLibLog.Logd(TAG, "cameraManager == null");
            return null;
        } else {
            return cameraManager.getCameraPreviewSize();
        }
    }

    /**
     * 设置闪光灯按钮是否显示
     * 
     * @param visible
     */
    public void setTorchButtonShow(boolean visible) {
        if (imageButtonScanTorch != null) {
            // Shown only when requested and the device has a camera flash. Otherwise it is hidden
            // but keeps its layout space. Needs an attached activity.
            if (visible && getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                imageButtonScanTorch.setVisibility(View.VISIBLE);
            } else {
                imageButtonScanTorch.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 设置相册选择按钮显示
     * 
     * @param visible
     */
    public void setGetImageFromAlbumButtonVisibility(boolean visible) {
        if (buttonQRDecodeGetPhotoFromAlbum != null) {
            // INVISIBLE keeps the button's space in the layout.
            if (visible) {
                buttonQRDecodeGetPhotoFromAlbum.setVisibility(View.VISIBLE);
            } else {
                buttonQRDecodeGetPhotoFromAlbum.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 设置顶部提示按钮是否显示
     * 
     * @param visible
     */
    public void setTopTipViewVisibility(boolean visible) {
        if (textViewTopTip != null) {
            if (visible) {
                textViewTopTip.setVisibility(View.VISIBLE);
            } else {
                textViewTopTip.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * set Powered by visibility
     * 
     * @param visible
     */
    public void setPoweredbyViewVisibility(boolean visible) {
        if (poweredby != null) {
            if (visible) {
                poweredby.setVisibility(View.VISIBLE);
            } else {
                poweredby.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setZoomController(boolean needZoom) {
        // Stores the flag, then reapplies the bar's current visibility. Turning zoom off hides the
        // bar at once; turning it on leaves the bar as it is until the next show.
        this.needZoom = needZoom;

        if (seekbarComponent != null) {
            int visility = seekbarComponent.getVisibility();
            setInnerZoomControllerVisibility(visility);
        }
    }

    private boolean setInnerZoomControllerVisibility(int visility) {
        // Acts only after initViews has bound barCodeScanView, and returns whether it acted.
        if (barCodeScanView != null) {
            if (needZoom) {
                seekbarComponent.setVisibility(visility);
            } else {
                seekbarComponent.setVisibility(View.INVISIBLE);
            }
            return true;
        }
        return false;
    }

    private boolean setInnerScanViewVisibility(int visibility) {
        if (barCodeScanView != null) {
            // When the scan view is turned off, it is forced INVISIBLE whatever visibility was
            // requested.
            if (needShowScanView) {
                barCodeScanView.setVisibility(visibility);
            } else {
                barCodeScanView.setVisibility(View.INVISIBLE);
            }
            return true;
        }
        return false;
    }

    /**
     * 是否采用的是前置摄像头
     * 
     * @return true 前置， false 后置
     */
    public boolean isUseFrontCamera() {
        KakaLibLog.Logd(TAG, "isUseFrontCamera....");
        // Returns false until a camera manager exists.
        if (cameraManager != null) {
            return cameraManager.isUseFrontCamera();
        } else {
            KakaLibLog.Logd(TAG, "isUseFrontCamera cameraManager ==null");
            return false;
        }

    }

    /**
     * 设置是否显示扫描线，聚焦线
     */
    public boolean setScanViewVisibility(boolean visibility) {
        // Like setZoomController, stores the flag and reapplies the current visibility, so hiding
        // takes effect at once. Returns false before the views exist.
        needShowScanView = visibility;
        if (barCodeScanView == null) {
            return false;
        } else {
            return setInnerScanViewVisibility(barCodeScanView.getVisibility());
        }
    }

    /**
     * 切换前后摄像头
     * 
     * @param frontPrecedence
     */
    public void changeCameraFacing(boolean frontPrecedence) {
        // Closes the current camera and reports the close to the callback as successful. It then
        // stores the new facing and reopens through the resume path. Because the fragment stays
        // resumed, resumed either opens at once or waits for a new surface. The callback's
        // startNewCameraFinish follows once the new camera has started or failed.
        paused();
        closeOldCameraFinish(true);
        this.frontPrecedence = frontPrecedence;
        resumed();
    }

    public ChangeCameraFacingCallback getChangeCameraFacingCallback() {
        return changeCameraFacingCallback;
    }

    public void setChangeCameraFacingCallback(ChangeCameraFacingCallback changeCameraFacingCallback) {
        this.changeCameraFacingCallback = changeCameraFacingCallback;
    }

    /**
     * Both methods are called on the UI thread.
     */
    public interface ChangeCameraFacingCallback {
        public void closeOldCameraFinish(boolean successed);

        public void startNewCameraFinish(boolean successed);
    }

    /**
     * Turns touch gestures on the preview into seek bar steps. mode counts fingers: the first
     * touch sets 1 and each extra pointer adds one. Two or more fingers pinch, while one finger
     * drags vertically. Events are consumed only while zoom is enabled.
     */
    public class ZoomTouchListener implements View.OnTouchListener {
        private int mode = 0;
        float oldDist;
        float textSize = 0.0f;
        float oldY;
        /**
         * Pinch distance in pixels for one step. It is reset on each first touch to a seventh of
         * the screen width, e.g. 1080 / 7 = 154.
         */
        int unint = 50;// 放大倍数每次改变的缩放上下值，单位px

        public boolean onTouch(View v, MotionEvent e) {
            boolean result = false;
            if (needZoom && cameraManager != null && zoomSeekBar != null && zoomSeekBar.isEnabled()) {
                // Vertical drag distance for one step is three fifths of the bar height per step.
                // A 700-pixel bar with 7 steps gives 700 / 7 * 3 / 5 = 60 pixels.
                int touchUnint = zoomSeekBar.getMeasuredHeight() / maxZoomCount * 3 / 5;

                switch (e.getAction() & MotionEvent.ACTION_MASK) {

                // 一个手指按下时
                    case MotionEvent.ACTION_DOWN:
                        oldY = e.getY();
                        KakaLibLog.Loge(TAG, "onTouch ACTION_DOWN");
                        seekBarHandeler.removeMessages(WHAT_SEEKBAR_HIDE);
                        seekBarHandeler.sendEmptyMessage(WHAT_SEEKBAR_SHOW);
                        unint = KaKaLibUtils.getScreenSize(getActivity()).x / 7;

                        mode = 1;
                        break;
                    // 一个手指放开后
                    case MotionEvent.ACTION_UP:
                        KakaLibLog.Loge(TAG, "onTouch ACTION_UP");
                        seekBarHandeler.sendEmptyMessageDelayed(WHAT_SEEKBAR_HIDE, ZOOMBAR_HIDE_DELY);
                        mode = 0;
                        break;
                    // 双手指压下时
                    case MotionEvent.ACTION_POINTER_DOWN:
                        oldDist = spacing(e);
                        mode++;
                        break;
                    // 手指正在滑动时
                    case MotionEvent.ACTION_MOVE:
                        if (mode >= 2) {
                            float newDist = spacing(e);
                            // Zoom changes only after the fingers spread or squeeze by more than
                            // one unit, and the reference distance then resets. Spreading from 300
                            // to 500 with a unit of 154 calls zoom(200 / 154 ≈ 1.3).
                            if (newDist > oldDist + unint) {
                                zoom((newDist - oldDist) / unint);
                                oldDist = newDist;
                            }
                            if (newDist < oldDist - unint) {
                                zoom((newDist - oldDist) / unint);
                                oldDist = newDist;
                            }
                        } else {
                            float newY = e.getY();
                            // Moving up lowers y, so the sign is flipped. Moving up 120 pixels
                            // with a 60-pixel unit calls zoom(2).
                            if (Math.abs(newY - oldY) > touchUnint) {
                                zoom(-(newY - oldY) / touchUnint);
                                oldY = newY;
                            }
                        }
                        break;
                    // 双手指放开后
                    case MotionEvent.ACTION_POINTER_UP:
                        // Releasing one finger of a pinch drops back toward single-finger
                        // dragging.
                        mode--;
                        break;
                    default:
                        break;
                }
                result = true;
            }
            return result;
        }

        /**
         * 放大缩小
         * 
         * @param up
         *            进度变化量，正为放大，负为缩小
         */
        private void zoom(float up) {
            KakaLibLog.Logd(TAG, "zoom:" + up);
            // The fractional step is added to the progress and truncated toward zero: progress 2
            // plus 1.3 gives 3. The result is then clamped to the bar's range, and the seek bar
            // listener applies the camera zoom.
            int newProgress = (int) (zoomSeekBar.getProgress() + up);
            if (newProgress < 0) {
                newProgress = 0;
            }
            if (newProgress > zoomSeekBar.getMax()) {
                newProgress = zoomSeekBar.getMax();
            }
            KakaLibLog.Logd(TAG, "zoom newProgress" + newProgress);
            zoomSeekBar.setProgress(newProgress);
        }

        /**
         * 多点触控时，计算最先按下的两指距离
         * 
         * @param event
         */
        private float spacing(MotionEvent event) {
            // Uses only the first two pointers, whatever their ids.
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }

    }

    public View findViewByIdForExternal(int id) {
        // Returns null before onCreateView has inflated the root.
        return rootView != null ? rootView.findViewById(id) : null;
    }

    public CameraManager getCameraManager() {
        // Replaced on every resume, so the returned instance can become stale after a pause.
        return cameraManager;
    }

}
