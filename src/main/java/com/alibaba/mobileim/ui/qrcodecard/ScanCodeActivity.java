/*
 * Runs a camera scan screen that decodes QR, product barcode and parcel codes, either from live
 * preview frames or from a gallery image, and routes each result. The camera opens on the first
 * surfaceCreated or, when hasSurface is already set, directly in onResume, and closes in onPause.
 * Preview frames go to a PreviewTask that decodes one frame at a time off the UI thread, and only
 * while no result, menu, progress or update dialog is showing. Decoded QR text is handled as a URL
 * (contact or tribe lookup on configured hosts, an in-app web page for listed hosts, otherwise a
 * result dialog), as an action if it starts with "wangwang", or as plain text. Barcodes go to a
 * search through AsyncGetBarTask, and parcel codes to a carrier list dialog. When the intent
 * carries SCAN_FOR_H5_FLAG, results and cancellation go back to the caller through setResult.
 */
package com.alibaba.mobileim.ui.qrcodecard;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.hardware.Camera.PreviewCallback;
import android.location.Location;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.order.BarcodeSearchItem;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.presenter.mtop.ScanCodeRest;
import com.alibaba.mobileim.gingko.presenter.mtop.datamodel.DBarCodeResult;
import com.alibaba.mobileim.gingko.presenter.mtop.datamodel.ExpressResult;
import com.alibaba.mobileim.gingko.presenter.mtop.datamodel.MailTraceWrapper;
import com.alibaba.mobileim.gingko.utility.CommonUtil;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.tribeinfo.ui.SearchTribeUtil;
import com.alibaba.mobileim.tribeinfo.ui.SearchTribeUtil.SearchTribeProgress;
import com.alibaba.mobileim.ui.common.lbs.LBSManager;
import com.alibaba.mobileim.ui.contact.presenter.PresenterUtil;
import com.alibaba.mobileim.ui.setting.SettingProfileActivity;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.alibaba.mobileim.ui.windvane.WXPageAction;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.ma.analyze.MaAnalyzer;
import com.taobao.ma.camera.CameraManager;
import com.taobao.ma.common.result.MaType;
import com.taobao.ma.common.result.MaResult;
import com.taobao.ma.parser.MaBarcodeParser;
import com.taobao.ma.parser.MaQrParser;
import com.taobao.ma.ui.ViewfinderView;
import com.taobao.qui.component.CoAlertDialog;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.net.URL;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Set;

import android.support.annotation.NonNull;

import org.json.JSONArray;

/**
 * Serves as its own camera preview callback, surface callback, click listener and tribe search
 * progress sink, so every callback runs against the fields declared below.
 */
public class ScanCodeActivity extends Activity implements
		PreviewCallback, SurfaceHolder.Callback, OnClickListener,SearchTribeProgress{
	
	private final String TAG = "ScanCodeActivity";

	/**
	 * Only one decode runs at a time: onPreviewFrame reads this task's begin flag and replaces the
	 * task only after the previous one has cleared it.
	 */
	private PreviewTask mPreviewTask;
	private Dialog mLoadingDialog;
	private ImageView mLoadingDialogDrawable;
	private Dialog mExpressCodeResultDialog;
	private Dialog mQrCodeResultDialog;
	private CameraManager cameraManager;
	private ImageButton mImageTorch;
	/**
	 * True once a surface is known to exist; onResume reads it to decide between opening the
	 * camera now and waiting for surfaceCreated. onPause and surfaceDestroyed clear it.
	 */
	private boolean hasSurface = false;
	private ViewfinderView finderView;
	/**
	 * Text shown and copied from the QR result dialog; the dialog's listeners read this field, so
	 * it must be set before the user taps.
	 */
	private String mQrCodeString;
	private TextView mScanBottomText;
	private TextView mTitleBack;
	private TextView mTitleButton;
	private TextView mTitleText;
	private CoAlertDialog mWxAlertDialog;
	private IWangXinAccount mAccount;
	private ProgressDialog mProgressDialog;
	/**
	 * Path prefixes checked right after the configured host in a scanned URL to choose a contact
	 * search or a tribe search.
	 */
	public final static String WANGXIN_SEARCH_USER = "/searchWxUser";
	public final static String WANGXIN_SEARCH_TRIBE = "/searchWxTribe";
	/**
	 * Bound to the main looper, so contact search callbacks that arrive on other threads can
	 * update dialogs on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set while a contact search is in flight, so a second scan of the same card does not start a
	 * duplicate search; every callback branch clears it.
	 */
	private boolean isSearchContact;
	private boolean isScanForH5;
	public final static String SCAN_FOR_H5_FLAG = "scanforh5";
	private SoundPool mSoundPool;
	private int mSoundPoolMusicId = 0;
	private static final int SELECT_PIC = 100;
	private CoAlertDialog updateDialog;
	private SurfaceView mSurfaceView;
	private boolean isScreenReceiverRegistered = false;
	/**
	 * Stored in a field because the dialog's click listener is built once and has to see the mode
	 * of the latest call.
	 */
	private boolean mQrCodeOnlyText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a camera the activity finishes at once, and none of the views, the camera
		// manager or the receiver are set up.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			NotificationUtils.showLongToast(getString(R.string.no_back_camera), getApplicationContext());
			super.finish();
		}else{
			isScanForH5 = getIntent().getBooleanExtra(SCAN_FOR_H5_FLAG, false);
			setContentView(R.layout.activity_scan_code);
			if(!IMChannel.DEBUG){
				TBS.Page.create(this.getClass().getName(), "WangXin_Sweep");
			}
			initTitle();

			mScanBottomText = (TextView) findViewById(R.id.scan_buttom_text);
			if(isScanForH5){
				mScanBottomText.setText(getString(R.string.barscan_preview_bar_text));
			}

			mImageTorch = (ImageButton) findViewById(R.id.imageButtonScanTorch);
			mImageTorch.setOnClickListener(this);
			finderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

			mSurfaceView = (SurfaceView) findViewById(R.id.surface_view);
			cameraManager = new CameraManager(this);

			// Created up front so that onPreviewFrame can read mPreviewTask.begin before the first
			// decode has started.
			mPreviewTask =new PreviewTask();
			mAccount = WangXinApi.getInstance().getAccount();
			initSoundPool();

			registerScreenReceiver();

		}
	}

	/**
	 * Screen-on sets hasSurface, so the next onResume opens the camera on the existing holder
	 * instead of waiting for surfaceCreated. The off and unlock actions are registered but change
	 * nothing.
	 */
	private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		private String action = null;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
				hasSurface = true;
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
				
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
				
			}
			
		}
	};
	
	private void registerScreenReceiver() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(mScreenReceiver, filter);
		// Recorded so onDestroy unregisters only a receiver that was really registered.
		isScreenReceiverRegistered = true;
	}

	public void stopPreview() {
		if (cameraManager != null)
			cameraManager.stopPreview();

	}

	public void startPreview() {
		if (cameraManager != null)
			cameraManager.startPreview();

	}

	@Override
	public void onResume() {
		super.onResume();

		// With no surface yet, the camera opens later in surfaceCreated, which this callback
		// registration triggers.
		if (hasSurface) {
			try {
				initCamera(mSurfaceView.getHolder());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// 重置callback，等待surfaceCreated()中初始化相机
			mSurfaceView.getHolder().addCallback(this);
			mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The preview callback is cleared before the driver closes, so no frame reaches
		// onPreviewFrame for a camera that is being released. Removing the surface callback and
		// resetting hasSurface makes the next onResume register again and wait for surfaceCreated.
		try {
			if (cameraManager != null && cameraManager.getCamera() != null) {
				cameraManager.getCamera().setPreviewCallback(null);

			}
			if (!hasSurface) {
			} else {
				mSurfaceView.getHolder().removeCallback(this);
				hasSurface = false;
			}
			closeCameraDriver();
		} catch (Exception e) {
			WxLog.e(TAG, e.getMessage(), e);
		}
	}

	private void initTitle() {
		mTitleText = (TextView)findViewById(R.id.title_text);
		mTitleBack = (TextView)findViewById(R.id.title_back);
		mTitleButton = (TextView)findViewById(R.id.title_button);
		mTitleText.setText(this.getString(R.string.add_by_sweep));
		mTitleBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In H5 mode the caller gets an explicit "cancel" result before the screen closes;
				// otherwise it simply finishes.
				if(isScanForH5){
					Intent intent = new Intent();
					intent.putExtra("info", "cancel");
					setResult(WXPageAction.TAKE_BAR_SCAN_RESULT, intent);
					finish();
				}else{
					ScanCodeActivity.this.finish();
				}
			}
		});
		// The "more" menu button is shown only outside H5 mode, so the gallery pick and the own QR
		// card are not offered to H5 callers.
		if(!isScanForH5){
			mTitleButton.setVisibility(View.VISIBLE);
			mTitleButton.setOnClickListener(this);
			mTitleButton.setText(getString(R.string.more));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press sets the cancel result for H5 callers; super
		// still handles the key, so back behaves as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && isScanForH5) {
			Intent intent = new Intent();
			intent.putExtra("info", "cancel");
			setResult(WXPageAction.TAKE_BAR_SCAN_RESULT, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a repeated surfaceCreated from opening the camera driver twice.
		if (!hasSurface) {
			hasSurface = true;
			try {
				// 如果SurfaceView已经渲染完毕，会回调surfaceCreated，在surfaceCreated中调用initCamera()
				initCamera(mSurfaceView.getHolder());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// A new decode starts only when no task is running and none of the five dialogs is
		// visible, so frames that arrive while a result is on screen are dropped. A new task
		// object is needed each time because an AsyncTask can be executed only once.
		if (!mPreviewTask.begin && (mQrCodeResultDialog == null || !mQrCodeResultDialog.isShowing() )
				&& (mExpressCodeResultDialog == null || !mExpressCodeResultDialog.isShowing()) 
				&& (mWxAlertDialog == null || !mWxAlertDialog.isShowing()) 
				&& (mProgressDialog == null || !mProgressDialog.isShowing()) 
				&& (updateDialog == null || !updateDialog.isShowing())){
			mPreviewTask = new PreviewTask();
			mPreviewTask.mData = data;
			mPreviewTask.mCamera = camera;
			mPreviewTask.execute();
		}
	}


	/**
	 * Opens the driver on the given holder, starts the preview, then registers this activity for
	 * frames; the frames are what drive PreviewTask.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) throws Exception {
		if (cameraManager != null) {
			cameraManager.openDriver(surfaceHolder);
			cameraManager.startPreview();
			cameraManager.requestPreviewFrame(this);
		}
	}

	/**
	 * Synchronized so that a closing pass cannot overlap another one on the same camera manager;
	 * it also detaches the surface callback.
	 */
	private synchronized void closeCameraDriver() {
		mSurfaceView.getHolder().removeCallback(this);
		if (cameraManager != null) {
			cameraManager.stopPreview();
			cameraManager.closeDriver();
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButtonScanTorch:
			try {
				// The button's selected state mirrors the torch: a tap flips both, and the torch
				// is not touched while the activity is finishing.
				if (mImageTorch.isSelected()) {
					mImageTorch.setSelected(false);
					if (cameraManager != null && !this.isFinishing())
						cameraManager.setTorch(false);
				} else {
					mImageTorch.setSelected(true);
					if (cameraManager != null && !this.isFinishing()) {
						cameraManager.setTorch(true);
					}
				}
			} catch (Exception e) {
				WxLog.w(TAG, "setTorch " + e);
			}
			break;
		case R.id.title_button:
			showMoreFunction();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Dismisses any visible QR or express result dialog first, because onPreviewFrame and the
	 * result dialogs skip work while the menu is showing.
	 */
	private void showMoreFunction() {

		if (mQrCodeResultDialog != null && mQrCodeResultDialog.isShowing()) {
			mQrCodeResultDialog.dismiss();
		}
		
		if(mExpressCodeResultDialog != null && mExpressCodeResultDialog.isShowing()){
			mExpressCodeResultDialog.dismiss();
		}
		
		// The menu dialog is built once and reused; its items are matched by label text, so the
		// two branches depend on the labels staying distinct.
		if (mWxAlertDialog == null) {
			final String[] items = new String[] {getString(R.string.scan_pic), getString(R.string.my_qrcode_card)}; 
			WxAlertDialog.Builder builder = new WxAlertDialog.Builder(ScanCodeActivity.this);
			builder.setTitle(getString(R.string.add_by_sweep))
			.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (TextUtils.equals(getString(R.string.scan_pic), items[which])) {
						TBS.Adv.ctrlClicked("WangXin_Sweep", CT.Button, "FromAlbum");

						try {
							// Picks an image from the media store; the result comes back in
							// onActivityResult under SELECT_PIC. If no activity can handle the
							// pick, a hint toast is shown.
							Intent innerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(innerIntent, SELECT_PIC);
						} catch (Exception e) {
							NotificationUtils.showToast(getString(R.string.can_not_open_album_hint));
						}

					}else if (TextUtils.equals(getString(R.string.my_qrcode_card), items[which])){
						TBS.Adv.ctrlClicked("WangXin_Sweep", CT.Button, "MyTwoCode");

						Intent innerIntent = new Intent();
						innerIntent.setClass(ScanCodeActivity.this, MyQRCodeActivity.class);
						startActivity(innerIntent);

					}else{
						dialog.dismiss();
					}

				}
			}).setNegativeButton(this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();  
				} 
			});
			mWxAlertDialog = builder.create();
		}
		mWxAlertDialog.show();
		TBS.Adv.ctrlClicked("WangXin_Sweep", CT.Button, "More");

	}

	/**
	 * Part of the tribe search progress contract: the progress dialog is created lazily and can be
	 * cancelled by the user, with an empty cancel listener, and is reused on later searches.
	 */
	@Override
	public void showProgress() {
		if(!this.isFinishing()){
			if(mProgressDialog == null){
				mProgressDialog = ProgressDialog.show(ScanCodeActivity.this, null, this.getString(R.string.barscan_local_scanning), true, true,
						new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
					}
				});
			}else{
				mProgressDialog.show();
			}
		}

	}
	@Override
	public void cancelProgress() {
		if(!this.isFinishing()){
			if(mProgressDialog != null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Centers a square of the viewfinder width plus 20% on each side inside the frame. Example: a
	 * 640x480 frame with VIEWFINDER_WIDTH 200 gives offsets 320 and 240, left 320-100-40=180, top
	 * 240-100-40=100 and clipLength 200+80=280.
	 */
	private Rect buildDefaultDecodeRegion(int width, int height) {
		int offsetX = width / 2;
		int offsetY = height / 2;
		WxLog.d(TAG,"offsetX="+offsetX);
		WxLog.d(TAG,"offsetY="+offsetY);

		int left = offsetX - finderView.VIEWFINDER_WIDTH / 2 - (int) (finderView.VIEWFINDER_WIDTH * 0.2);
		int top = offsetY - finderView.VIEWFINDER_WIDTH / 2 - (int) (finderView.VIEWFINDER_WIDTH * 0.2);
		int clipLength = finderView.VIEWFINDER_WIDTH + (int) (finderView.VIEWFINDER_WIDTH * 0.2 * 2);

		return new Rect(left, top, clipLength, clipLength);
	}
	
	
	/**
	 * 处理快递结果
	 * @param result
	 */
	private void handleExpressResult(final String result){
		// Empty text is ignored. Otherwise the loading dialog stays up until the carrier lookup
		// calls back, and the callback passes along the data even when it is null.
		if(!TextUtils.isEmpty(result)){
			
			showLoadingDialog();
			ScanCodeRest.getExpressInfoResult(result, new OnAsyncMtopUICallback<MailTraceWrapper>() {
				
				@Override
				public void onUpdateUI(MailTraceWrapper data) {
					hideLoadingDialog();
					// 弹出结果供用户确认，并可在这里对结果做适当修饰，例如截取部分字段信息显示。
					showExpressCodeResultDialog(result, data);
				}
			});
		}
	}
	
	public void showExpressCodeResultDialog(final String result, final MailTraceWrapper data){
		// Only one result dialog at a time: nothing is shown while a QR result, another express
		// result or the menu is visible, or while the activity is finishing.
		if(!this.isFinishing() && (mQrCodeResultDialog == null || !mQrCodeResultDialog.isShowing()) 
				&& (mExpressCodeResultDialog == null || !mExpressCodeResultDialog.isShowing())
				&& (mWxAlertDialog == null || !mWxAlertDialog.isShowing())){
			if(mExpressCodeResultDialog == null){
				View rook = LayoutInflater.from(ScanCodeActivity.this).inflate(R.layout.dialog_express, null);
				mExpressCodeResultDialog = new Dialog(ScanCodeActivity.this, R.style.TransparentDialog);
				mExpressCodeResultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mExpressCodeResultDialog.setContentView(rook);
				mExpressCodeResultDialog.show();
			}else{
				mExpressCodeResultDialog.show();	
			}

			TextView txt_unknowcode = (TextView) mExpressCodeResultDialog.findViewById(R.id.unknown_code);
			LinearLayout layout = (LinearLayout) mExpressCodeResultDialog.findViewById(R.id.express_container);
			txt_unknowcode.setText(result);

			// Child 0 of the container is kept and the rows from an earlier scan are removed from
			// the end. Example: with 4 children, indexes 3, 2 and 1 are removed.
			if( layout.getChildCount() > 1){
				for (int i = layout.getChildCount() - 1; i > 0; i--) {
					layout.removeViewAt(i);
				}
			}
			// With no traces the carrier list is hidden, and only the raw code text is shown.
			if(data != null && data.getTraces() != null && data.getTraces().size() > 0){

				TextView txt_title = (TextView) mExpressCodeResultDialog.findViewById(R.id.txt_express_title);
				ImageView img_express_dialog = (ImageView) mExpressCodeResultDialog.findViewById(R.id.img_express_dialog);
				TextView txt_selectinfo = (TextView) mExpressCodeResultDialog.findViewById(R.id.txt_express_select);

				img_express_dialog.setImageResource(R.drawable.express_icon);
				layout.setVisibility(View.VISIBLE);

				// One carrier gets the single-result title and no "please choose" hint; several
				// carriers get the multi-result title plus the hint.
				if (data.getTraces().size() == 1) {
					txt_title.setText(R.string.express_code_type1);
					txt_selectinfo.setVisibility(View.INVISIBLE);
				} else {
					txt_title.setText(R.string.express_code_type0);
					txt_selectinfo.setText(R.string.please_choise);
				}

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, 10);

				for (int i = 0; i < data.getTraces().size(); i++) {
					ExpressResult item = (ExpressResult) data.getTraces().get(i);

					FrameLayout container = (FrameLayout) View.inflate(ScanCodeActivity.this, R.layout.famelayout_express_item, null);
					ImageView img_taobao = (ImageView) container.findViewById(R.id.img_taobao);
					TextView txt_expressname = (TextView) container.findViewById(R.id.txt_expressname);
					txt_expressname.setText(item.companyName);

					if(item.isTaobaoExpress()){
						img_taobao.setVisibility(View.VISIBLE);
					}

					// Each row carries its ExpressResult as a tag; a tap opens the tracking screen
					// with the step info, company name and scanned number, then closes this
					// dialog.
					container.setTag(item);
					container.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							if (v.getTag() != null) {
								ExpressResult item = (ExpressResult) v.getTag();

								Intent intent = new Intent(ScanCodeActivity.this, ExpressActivity.class);
								intent.putExtra("section", item.stepInfo);
								intent.putExtra("company", item.companyName);
								intent.putExtra("expressno", result);

								startActivity(intent);
							}

							hideExpressCodeResultDialog();
						}
					});

					layout.addView(container,params);
				}
			}else{
				layout.setVisibility(View.GONE);
			}

		}
	}
	
	public void hideExpressCodeResultDialog() {
		if (mExpressCodeResultDialog != null
				&& mExpressCodeResultDialog.isShowing()) {
			mExpressCodeResultDialog.dismiss();
		}
	}
	
	/**
	 * The dialog is built lazily and reused; its frame animation starts only when the dialog
	 * actually goes from hidden to shown.
	 */
	public void showLoadingDialog() {
		if (this.mLoadingDialog == null) {
			View content = LayoutInflater.from(this).inflate(R.layout.loading_progress, null);
			mLoadingDialog = new Dialog(this,R.style.TransparentDialog);
			mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mLoadingDialog.setContentView(content);
		}
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
			mLoadingDialogDrawable = (ImageView)mLoadingDialog.findViewById(R.id.loadingImageView);
			((AnimationDrawable)mLoadingDialogDrawable.getDrawable()).start();
		}

	}

	public void hideLoadingDialog() {
		// The drawable reference is cleared after stopping, so repeated hide calls do not stop the
		// animation again.
		if(mLoadingDialogDrawable != null){
			((AnimationDrawable)mLoadingDialogDrawable.getDrawable()).stop();
			mLoadingDialogDrawable = null;
		}
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}
	
	private void handleBarResult(final String result, int type){
		// Without a network only a message is shown. Otherwise the location is passed as "lat,lng"
		// scaled by 1E7 as doubles, or "0,0" when no location is known. Example: latitude 30.25 is
		// appended as 3.025E8.
		if(WangXinApi.getInstance().getNetWorkState().isNetWorkNull()){
			showQrDialog(getString(R.string.net_null));
		}else{
			Location lbs_location = LBSManager.getInstance().getCurrentLocation();
			StringBuilder sb = new StringBuilder();
			if(lbs_location == null){
				sb.append(0).append(",").append(0);
			}else{
				sb.append(lbs_location.getLatitude() * 1E7).append(",").append(lbs_location.getLongitude() * 1E7);
			}

			new AsyncGetBarTask(result, sb.toString(), type).execute();
		}
	}
	 
	
	/**
	 * 处理扫描结果
	 * @param result
	 * @return
	 */
	private boolean handlerCodeResult(String result) {
		// Returns false when the content is handed to the result dialog or a web page and true in
		// the other cases, including no network and a tribe id that cannot be parsed; the callers
		// shown ignore the value.
		URL url = null;
		Uri uri = null;
		boolean isUrl = false;
		boolean isAction = false;

		// Any text that java.net.URL rejects, such as one without a known scheme, leaves isUrl
		// false and takes the action or plain text path.
		try {
			url = new URL(result);
			uri = Uri.parse(url.toURI().toString());
			isUrl = true;
		} catch (Exception e) {

		}
		
		String queryText = result;

		if (!isUrl) {// 不是链接时，可能是旺旺协议的动作
			if (queryText != null && queryText.startsWith("wangwang")) {
				try {
					stopPreview();
					// Preview stops before the action runs; if the action throws, isAction stays
					// false and the text falls through to the plain text dialog.
					ActionUtils.callSingleAction(this, queryText,mAccount.getWXContext());
					
					isAction = true;
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			
		}

		if (isUrl && uri != null) {// 对网址的处理不在解码线程上执行，因为后面有弹出一些对话框
			
				if(WangXinApi.getInstance().getNetWorkState().isNetWorkNull()){
					showQrDialog(getString(R.string.net_null));
				}else{
					 
					TBS.Ext.commitEvent(24208, 0, queryText);
					
					
					// Contact links are matched against a host stored in preferences and tribe
					// links against a fixed host; when the channel's domain value is 3 both become
					// the same fixed host.
					String host_6 = PrefsTools.getStringPrefs(ScanCodeActivity.this, "qrHost");
					String host_7 = "interface.im.example";
					if (IMChannel.getDomain(ScanCodeActivity.this).getValue() == 3) {
						host_6 = "interface.im.daily.example";
						host_7 = "interface.im.daily.example";
					}
					
					String host = uri.getHost();	
					String tmpUrl = uri.toString();
					if(!TextUtils.isEmpty(host_6) && (host_6.equals(host)||host_7.equals(host))){
						int indexHost = tmpUrl.indexOf(host_6);
						int len = host_6.length() + indexHost;
						if(tmpUrl.startsWith(WANGXIN_SEARCH_USER, len)){ //查找联系人
							// A missing id becomes empty, and the fixed prefix is added when
							// absent. Example: id "abc" is looked up as "cnhhupanabc".
							String decodedId = uri.getQueryParameter("id") == null ? "" : uri.getQueryParameter("id");
							String uid = decodedId;
							if(!uid.startsWith("cnhhupan")){
								uid = "cnhhupan"+uid;
							}
							
							// Scanning one's own card opens the profile settings instead of
							// running a search.
							if (mAccount.getLid() != null && mAccount.getLid().equals(uid)) {
								stopPreview();
								startActivity(new Intent(ScanCodeActivity.this, SettingProfileActivity.class));
							}else if(!TextUtils.isEmpty(decodedId) && !isSearchContact){
								isSearchContact = true;
								showLoadingDialog();
								mAccount.getContactManager().searchContact(uid, new IWxCallback() {
									
									@Override
									public void onSuccess(final Object... results) {
										// results[0] is taken as the Contact. Both branches post
										// to the main thread to clear the in-flight flag and hide
										// the loading dialog.
										if(results != null){
											final Contact contact = (Contact)results[0];
											mHandler.post(new Runnable() {
												
												@Override
												public void run() {
														isSearchContact = false;
														hideLoadingDialog();
														PresenterUtil.startFriendInfo(ScanCodeActivity.this, contact);
														TBS.Adv.ctrlClicked("扫一扫",CT.Button,"自动跳转名片");
												}
											});

										}else{
											mHandler.post(new Runnable() {
												
												@Override
												public void run() {
													isSearchContact = false;
													hideLoadingDialog();
												}
											});
										}

									}
									
									@Override
									public void onProgress(int progress) {
										
									}
									
									@Override
									public void onError(int code, String info) {
										mHandler.post(new Runnable() {
									
											@Override
											public void run() {
												
												isSearchContact = false;
												hideLoadingDialog();
												showQrDialog(ScanCodeActivity.this.getString(R.string.qr_ui_dialog_msg));
											}
										});
									}
								});
							}
						}else{
							int indexHost2 = tmpUrl.indexOf(host_7);
							int len2 = host_7.length() + indexHost2;
								if(tmpUrl.startsWith(WANGXIN_SEARCH_TRIBE, len2)){ //查找群
									long tribeId;
									try {
										// The id is URL-decoded and parsed as a long; a missing or
										// non-numeric id only logs and returns, leaving the
										// preview running.
										tribeId = Long.valueOf(URLDecoder.decode(uri.getQueryParameter("id")));
									} catch (Exception e) {
										WxLog.w(TAG, "invalid tribe id " + e);
										return true;
									}
									stopPreview();
									IYWTribeService tribeService = WangXinApi.getInstance().getIMKit().getTribeService();
									// Members may create tribes only when the account is flagged
									// as an employee and the matching preference is set; both are
									// needed.
									boolean canCreateTribeEveryOne =  WangXinApi.getInstance().getAccount().isAliEmployee() && PrefsTools.getBooleanPrefs(SysUtil.getApplication(), "AlirenCanAlwaysInviteMembersToTribe");
									// Passes this activity as the progress sink, so showProgress
									// and cancelProgress drive the progress dialog during the
									// lookup.
									SearchTribeUtil.searchTribe(ScanCodeActivity.this, this, tribeService, tribeId, WangXinApi.getInstance().getIMKit().getUserContext(), canCreateTribeEveryOne);
								} else {
									// A configured host with neither search path shows the update
									// prompt.
									showUpdateDialog();
							}
						}


					}else
					{
						if(!TextUtils.isEmpty(host)){
							// Hosts that pass the list check open in the in-app web page with
							// login required. Any other host goes to the result dialog, which asks
							// the server to classify the URL.
							if (isSafeUrl(host)){
								stopPreview();
								Intent newIntent = new Intent();
								newIntent.setClass(ScanCodeActivity.this, CustomHybridActivity.class);
								newIntent.putExtra("need_show_nav", true);
								newIntent.putExtra("needLogin", true);
								newIntent.putExtra("URL", url.toString());
								startActivity(newIntent);
								
							}else{
								showQrCodeResultDialog(url.toString(), false);
							}
						}
						return false;
					}
				}
		}else if(!isAction){
			// Text that is neither a URL nor a handled action is shown as plain text, with copy
			// only.
			showQrCodeResultDialog(queryText, true);
			return false;
		}
		
		return true;
	}
	
	public void showQrCodeResultDialog(final String result, final boolean onlyText) {
		// Nothing happens while another result dialog or the menu is showing; the preview keeps
		// dropping frames until that dialog closes.
		if ((mQrCodeResultDialog == null || !mQrCodeResultDialog.isShowing())
				&& (mExpressCodeResultDialog == null || !mExpressCodeResultDialog.isShowing())
				&& (mWxAlertDialog == null || !mWxAlertDialog.isShowing())) {
			mQrCodeOnlyText = onlyText;
			if (mQrCodeResultDialog == null) {
				View rook = LayoutInflater.from(ScanCodeActivity.this).inflate(R.layout.dialog_qr_url_result, null);
				// Built once with the first dialog, so it reads mQrCodeString and mQrCodeOnlyText
				// at tap time. In URL mode a tap opens the content without login; in both modes it
				// closes the dialog, but only when there is content.
				rook.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						if (!TextUtils.isEmpty(mQrCodeString)) {
							if (!mQrCodeOnlyText) {
								Intent newIntent = new Intent();
								newIntent.setClass(ScanCodeActivity.this, CustomHybridActivity.class);
								newIntent.putExtra("need_show_nav", true);
								newIntent.putExtra("needLogin", false);
								newIntent.putExtra("URL", mQrCodeString);
								startActivity(newIntent);
							}
							hideQrResultDialog();
						}
					}
				});
				mQrCodeResultDialog = new Dialog(ScanCodeActivity.this, R.style.TransparentDialog);
				mQrCodeResultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mQrCodeResultDialog.setContentView(rook);
				mQrCodeResultDialog.show();
			} else {
				mQrCodeResultDialog.show();
			}

			final ImageView qr_url_icon = (ImageView) mQrCodeResultDialog.findViewById(R.id.qr_url_icon);
			final ImageView qr_url_safe_status = (ImageView) mQrCodeResultDialog.findViewById(R.id.qr_url_icon_safe_status);
			final ImageView loadingImageView = (ImageView) mQrCodeResultDialog.findViewById(R.id.loadingImageView);
			ImageView imageViewQRUrlRight = (ImageView) mQrCodeResultDialog.findViewById(R.id.imageViewQRUrlRight);
			final TextView tv_url = (TextView) mQrCodeResultDialog.findViewById(R.id.dailog_qr_content);
			final TextView tv_url_status = (TextView) mQrCodeResultDialog.findViewById(R.id.dailog_qr_url_status);

			ImageButton qr_url_copy = (ImageButton) mQrCodeResultDialog.findViewById(R.id.qr_text_copy);
			qr_url_copy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(mQrCodeString)) {
						if (CommonUtil.copyTextToClipboard(ScanCodeActivity.this, mQrCodeString)) {
							NotificationUtils.showToast(R.string.copyed, ScanCodeActivity.this);
						} else {
							NotificationUtils.showToast(R.string.copyError, ScanCodeActivity.this);
						}
					}
				}
			});

			// URL mode shows a spinner until the server reply. The reply's content replaces
			// mQrCodeString, and its flags pick the black, white or unknown icon and label. A null
			// reply shows a retry toast and keeps the old text.
			if (!onlyText) {
				loadingImageView.setVisibility(ImageView.VISIBLE);
				((AnimationDrawable) loadingImageView.getDrawable()).start();

				ScanCodeRest.getScanCodeResult(result, new OnAsyncMtopUICallback<DBarCodeResult>() {
					@Override
					public void onUpdateUI(DBarCodeResult data) {
						loadingImageView.setVisibility(ImageView.GONE);
						((AnimationDrawable) loadingImageView.getDrawable()).stop();
						if (data != null) {
							mQrCodeString = data.getContent();
							if (!TextUtils.isEmpty(mQrCodeString)) {
								tv_url.setText(mQrCodeString);
							}

							if (data.isUrlBlack()) {
								tv_url_status.setText(getString(R.string.url_black));
								tv_url_status.setTextColor(Color.BLACK);
								qr_url_icon.setImageResource(R.drawable.url_black_icon);
								qr_url_safe_status.setVisibility(ImageView.INVISIBLE);
							} else {
								qr_url_icon.setImageResource(R.drawable.url_web_icon);
								qr_url_safe_status.setVisibility(ImageView.VISIBLE);
								tv_url_status.setTextColor(getResources().getColor(R.color.color_gray));
								if (data.isUrlWhite()) {
									tv_url_status.setText(getString(R.string.url_white));
									qr_url_safe_status.setImageResource(R.drawable.url_white);
								} else {
									tv_url_status.setText(getString(R.string.url_unknow));
									qr_url_safe_status.setImageResource(R.drawable.url_unknown);
								}
							}
						}else{
							NotificationUtils.showToast(getString(R.string.scan_code_retry_tip),ScanCodeActivity.this);
						}
					}
				});
			} else {
				// Text mode takes the scanned text as is and hides the status and arrow icons.
				mQrCodeString = result;
				if (!TextUtils.isEmpty(mQrCodeString)) {
					tv_url.setText(mQrCodeString);
					qr_url_safe_status.setVisibility(ImageView.INVISIBLE);
					imageViewQRUrlRight.setVisibility(ImageView.INVISIBLE);
				}
			}
		}
	}

	public void hideQrResultDialog() {
		if (mQrCodeResultDialog != null && mQrCodeResultDialog.isShowing()) {
			mQrCodeResultDialog.dismiss();
		}
	}

	/**
	 * A host matches a list entry when it is equal to it or ends with "." plus the entry. Example:
	 * "a.b.example" matches entry "b.example", but "xb.example" does not. The third list is
	 * compared as whole hosts, ignoring case.
	 */
	private boolean isSafeUrl(@NonNull String host){
		if(!TextUtils.isEmpty(host)){
			for(String whiteHost: getWhiteHostSet()){
				if(TextUtils.equals(host, whiteHost) || host.endsWith("." + whiteHost)){
					return true;
				}
			}

			for(String whiteHost: getDefaultSafeHosts()){
				if(TextUtils.equals(host, whiteHost) || host.endsWith("." + whiteHost)){
					return true;
				}
			}

			for( String whiteShort: getDefaultSafeShortUrl()){
				if(TextUtils.equals(whiteShort, host) || host.equalsIgnoreCase(whiteShort)){
					return true;
				}
			}
		}

		return false;
	}


	/**
	 * Rebuilt from preferences on every call. The stored value is a JSON array of host strings; if
	 * it cannot be parsed, the error is logged and the set keeps only the entries added before the
	 * failure.
	 */
	public Set<String> getWhiteHostSet(){
		Set<String> whiteHostSet = new HashSet<String>();
		String json = IMPrefsTools.getStringPrefs(this, "huoyan_white_list_key");
		try {
			JSONArray jsonArray = new JSONArray(json);
			for(int i=0; i<jsonArray.length(); i++){
				whiteHostSet.add(jsonArray.getString(i));
			}
		} catch (Exception e) {
			WxLog.e(TAG, e.getMessage(), e);
		}
		return whiteHostSet;
	}

	/**
	 * Fixed host entries used as the second list in isSafeUrl.
	 */
	public Set<String> getDefaultSafeHosts(){
		Set<String> whiteHostSet = new HashSet<String>();
		whiteHostSet.add("taobao.com");
		whiteHostSet.add("tmall.com");
		whiteHostSet.add("cyrarex.com");
		whiteHostSet.add("alipay.com");
		whiteHostSet.add("taobao.net");
		whiteHostSet.add("laiwang.com");
		whiteHostSet.add("mtl.example");

		return whiteHostSet;
	}

	/**
	 * Hosts that must match in full, not by suffix.
	 */
	private Set<String> getDefaultSafeShortUrl(){
		Set<String> tbShortUrl = new HashSet<String>();
		tbShortUrl.add("m.tb.cn");
		tbShortUrl.add("m.tb.cn");
		tbShortUrl.add("M.TB.CN");
		tbShortUrl.add("M.TB.CN");
		return tbShortUrl;
	}

	private void showUpdateDialog() {
		// A new dialog is built on every call and stored, so onPreviewFrame keeps skipping frames
		// while it is visible. Confirm opens a fixed web address in an external viewer.
		updateDialog = new WxAlertDialog.Builder(ScanCodeActivity.this)
		        .setIcon(R.drawable.icon)
		        .setTitle(getString(R.string.qr_notification_title)).setMessage(getString(R.string.qr_notification_msg))
		        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int id) {
				        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://app.example"));
				        ScanCodeActivity.this.startActivity(intent);
			        }
		        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
				        return;
			        }
		        }).create();
		if (!this.isFinishing()) {
			updateDialog.show();
		}
	}

	private void showQrDialog(String msg) {

		// A local dialog, so onPreviewFrame does not check it and scanning goes on behind it.
		CoAlertDialog wxAlertDialog = new WxAlertDialog.Builder(ScanCodeActivity.this).setIcon(R.drawable.icon)
				.setTitle(getString(R.string.qr_ui_dialog_title))
				.setMessage(msg).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				}).create();
		if (!this.isFinishing()) {
			wxAlertDialog.show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data ) {

		super.onActivityResult( requestCode, resultCode, data );

		// Reads the file path of the picked image from the media store DATA column. A null cursor,
		// an empty result or a null path throws and ends in the "no code" toast; finally closes
		// the cursor only if it is still open.
		if( requestCode == SELECT_PIC && resultCode == RESULT_OK && data != null){

			Cursor cursor = null;
			try{

				Uri tmpImgPath  = data.getData();
				String  filePathColumn[] = {MediaStore.Images.Media.DATA};
				cursor = getContentResolver().query( tmpImgPath, filePathColumn, null, null, null);
				cursor.moveToFirst();
				String localImg = cursor.getString( cursor.getColumnIndex( filePathColumn[0] ) );
				cursor.close();

				executeDecodeQrImageFromPath(localImg);

			}catch( Exception e ){
				WxLog.e(TAG, e.getMessage(), e);
				NotificationUtils.showLongToast(getString(R.string.no_qr_obtain), getApplicationContext());
			}finally{
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
	}

	private void executeDecodeQrImageFromPath( String imgPath ){


		// Decodes synchronously on the calling thread, here the UI thread from onActivityResult.
		// Routing matches onPostExecute, without the sound or analytics.
		final MaResult maResult = MaAnalyzer.decode(imgPath);
		if(maResult == null){
			NotificationUtils.showLongToast(getString(R.string.no_qr_obtain), getApplicationContext());
		}else{
			if (maResult.getType() == MaType.QR) {
				handlerCodeResult(maResult.getText());
			}else if (maResult.getType() == MaType.PRODUCT)
			{
				handleBarResult(maResult.getText(), MaType.PRODUCT.getDiscernType());

			}else if (maResult.getType() == MaType.EXPRESS)
			{
				handleExpressResult(maResult.getText());
			}else{
				// Any other type, for example MEDICINE, only produces a debug toast.
				if (IMChannel.DEBUG) {
					NotificationUtils.showToast(maResult.toString(), getApplicationContext());
				}
			}

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Result dialogs are closed when the screen leaves view, so they do not block decoding
		// when the user returns.
		if(mQrCodeResultDialog != null && mQrCodeResultDialog.isShowing()){
			mQrCodeResultDialog.dismiss();
		}
		if(mExpressCodeResultDialog != null && mExpressCodeResultDialog.isShowing()){
			mExpressCodeResultDialog.dismiss();
		}
	}

	private void initSoundPool() {
		try{
			// Up to 10 streams on the system audio stream; any failure leaves the pool null, which
			// turns playSound into a no-op.
			mSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
			mSoundPoolMusicId = mSoundPool.load(this, R.raw.scan_code_success, 1);
		}catch (Exception e) {
			mSoundPool = null;
		}

	}

	private void playSound() {
		// A zero id means no sound was loaded, so nothing is played.
		if(mSoundPool != null && mSoundPoolMusicId != 0){
			mSoundPool.play(mSoundPoolMusicId, 1, 1, 0, 0, 1);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mSoundPool != null){
			mSoundPool.release();
		}

		// 无相机时onCreate提前结束，接收器未注册
		if (isScreenReceiverRegistered) {
			unregisterReceiver(mScreenReceiver);
			isScreenReceiverRegistered = false;
		}
	}

	/**
	 * Decodes one preview frame. begin is set on the UI thread in onPreExecute and cleared in
	 * onPostExecute, which is what gates onPreviewFrame.
	 */
	private class PreviewTask extends AsyncTask<Void, Void, MaResult>{

		public boolean begin=false;
		public byte[] mData;
		public Camera mCamera;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			begin = true;
		};

		@Override
		protected MaResult doInBackground(Void... params) {

			MaResult maResult=null;

			// Sampled once; a finishing activity skips decoding, returns null and so resets begin.
			boolean isFinishing = ScanCodeActivity.this.isFinishing();

			try {

				if(!isFinishing){

					Camera.Size size = mCamera.getParameters().getPreviewSize();

					// H5 mode registers only the QR parser; otherwise the barcode parser is
					// registered as well. Registration is repeated for every frame.
					if(isScanForH5){
						MaAnalyzer.registerResultParser(new MaQrParser());
					}else{
						MaAnalyzer.registerResultParser(new MaQrParser());
						MaAnalyzer.registerResultParser(new MaBarcodeParser());
					}
					YuvImage image = new YuvImage(mData,mCamera.getParameters().getPreviewFormat(),
							size.width, size.height, null);
					buildDefaultDecodeRegion(image.getWidth(), image.getHeight());
					// Requests QR, product, express and medicine results from the NV21-style
					// preview buffer; any exception is logged and yields null.
					maResult = MaAnalyzer.decode(image,null,MaType.QR,MaType.PRODUCT,MaType.EXPRESS,MaType.MEDICINE);
				}
			} catch (Exception e) {
				WxLog.e(TAG, e.getMessage(), e);
			}

			return maResult;
		}


		@Override
		protected void onPostExecute(MaResult result) {
			super.onPostExecute(result);
			// Null means nothing was decoded, so clearing begin lets the next frame start a new
			// attempt.
			if (result == null) {
				//scan fail, can consume sometime to reset the previewTask
				begin = false;
			} else {
				if(result.getType() == MaType.QR){

					playSound();
					UTWrapper.controlClick("Page_WangXin_MyTwoCode_", "Page_WangXin_MyTwoCode_二维码总扫描量");

					handlerCodeResult(result.getText());
				}else if(result.getType() == MaType.PRODUCT)
				{
					playSound();
					TBS.Adv.ctrlClicked("WangXin_Sweep", CT.Button, "TwoCode");

					handleBarResult(result.getText(), MaType.PRODUCT.getDiscernType());
				}else if(result.getType() == MaType.EXPRESS)
				{
					playSound();
					TBS.Adv.ctrlClicked("WangXin_Sweep", CT.Button, "TrackCode");
					handleExpressResult(result.getText());
				}else{
					if (IMChannel.DEBUG) {
						NotificationUtils.showToast(result.toString(), getApplicationContext());
					}
				}

				// Cleared after routing; by then a result dialog or a started activity usually
				// blocks the next frames through the checks in onPreviewFrame.
				begin = false;

				return ;
			}
		};
	}
	
	/**
	 * Runs a barcode search in the background and opens the matching screen; the type is kept as a
	 * string for the service call and parsed back for the result extra.
	 */
	private class AsyncGetBarTask extends AsyncTask<Object, Void, Object> {

		String result;
		String location;
		String type;
		public AsyncGetBarTask(String result, String location, int type) {
			this.result = result;
			this.location = location;
			this.type = String.valueOf(type);
		}

		protected void onPreExecute() {
			// The loading dialog covers the whole network call and is hidden first in
			// onPostExecute.
			showLoadingDialog();
		}

		@Override
		protected Object doInBackground(Object... params) {
			Object obj = null;
			// H5 mode queries only by the code; the normal mode also sends the type and the
			// "lat,lng" location string.
			if(isScanForH5){
				obj = MtopServiceManager.getInstance().barcodeSearch2(this.result);
			}else{
				obj =  MtopServiceManager.getInstance().barcodeSearch(result, type, location);
			}
			return obj;
		}

		protected void onPostExecute(Object res) {
			hideLoadingDialog();
			if(res instanceof BarcodeSearchItem){
				BarcodeSearchItem definedItem = (BarcodeSearchItem) res;
				// An item counts as found only with a title, a keyword, a picture and at least one
				// of offline or online; if any of these is missing, the raw code goes to the text
				// screen.
				if(definedItem == null||TextUtils.isEmpty(definedItem.getTitle())||
						TextUtils.isEmpty(definedItem.getKeyword())||
						TextUtils.isEmpty(definedItem.getPic())||(TextUtils.isEmpty(definedItem.getOffline())&&TextUtils.isEmpty(definedItem.getOnline()))){
					Intent intent = new Intent(ScanCodeActivity.this,
							CodeTextActivity.class);
					intent.putExtra("content", result);
					startActivity(intent);
					
					TBS.Adv.ctrlClicked("扫描结果", CT.Button, "条形码扫描不出宝贝结果");
				
					return;
				}
				TBS.Adv.ctrlClicked("扫描结果",CT.Button,"条形码扫描出宝贝结果");
				Intent intent = new Intent(ScanCodeActivity.this,
						BarcodeResultActivity.class);
				intent.putExtra(BarcodeResultActivity.EXTRA_CONTENT, (BarcodeSearchItem)res);
				intent.putExtra(BarcodeResultActivity.EXTRA_SUBTYPE, Integer.valueOf(type));
				startActivity(intent);
			}else if (res instanceof String){
				Intent intent = new Intent();
				intent.putExtra(BarcodeResultActivity.EXTRA_CONTENT, (String)res);
				intent.putExtra(BarcodeResultActivity.BAR_CODE, result);
				setResult(WXPageAction.TAKE_BAR_SCAN_RESULT, intent);
				finish();
			}else{
				Intent intent = new Intent(ScanCodeActivity.this,
						CodeTextActivity.class);
				intent.putExtra("content", result);
				startActivity(intent);
				
				TBS.Adv.ctrlClicked("扫描结果", CT.Button, "条形码扫描不出宝贝结果");
			}
		}
		
	}

}
