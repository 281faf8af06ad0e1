/*
 * Runs a camera scan screen built on the Kaka scanning library. onCreate checks for a camera and a
 * logged-in account, then init sets up the title bar and initScancontroller registers decode flows
 * with a KakaLibScanController. Live-preview results reach BarCodeResultProcesser and album
 * results reach QRCodeResultProcesser. Barcodes go to handleBarResult, which runs
 * BarcodeSearchTask through MtopServiceManager; QR strings go to handlerCodeResult, or to the
 * library's default handling when it declines them. The scanforh5 extra switches to a barcode-only
 * mode that returns results or a cancel to the caller with WXPageAction.TAKE_BAR_SCAN_RESULT.
 */
package com.alibaba.mobileim.ui.qrcodecard;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.WxContact;
import com.alibaba.mobileim.gingko.model.order.BarcodeSearchItem;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.ui.contact.presenter.PresenterUtil;
import com.alibaba.mobileim.ui.setting.SettingProfileActivity;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.alibaba.mobileim.ui.windvane.WXPageAction;
import com.alibaba.mobileim.utility.PrefsTools;
import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.CaptureCodeFragment;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.business.KakaLibImageWrapper;
import com.cyrarex.kakalib.business.decodeflow.KakaLibAbsDecodeFlow;
import com.cyrarex.kakalib.business.decodeflow.KakaLibDecodeFlowBuilder;
import com.cyrarex.kakalib.business.decodeflow.KakaLibQRCodeFromAlbumDecodeFlow;
import com.cyrarex.kakalib.business.resultprocesser.KakaLibDecodeResultAccessMtopProcesser;
import com.cyrarex.kakalib.util.KaKaLibConfig;
import com.cyrarex.kakalib.util.dialoghelper.KakaLibBarCodeDialogHelper;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

public class BarScanActivity extends FragmentActivity implements View.OnClickListener{
	/**
	 * Intent extra key read once in onCreate; when the extra is true the activity runs in H5 mode.
	 */
	public static  String SCAN_FOR_H5_FLAOG = "scanforh5";
	/**
	 * Assigned in onCreate before init runs, and read by init, initScancontroller, onClick,
	 * onKeyDown and BarcodeSearchTask.
	 */
	private boolean isScanForH5;

	private static final int OUTTIME = 60000;
	private IWangXinAccount mAccount;// 当前登录的账号
	private TextView mTitleView;
	private ProgressDialog mProgressDialog;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final int SHARE_FROM_ALBUM = 21;
	private static final String ALBUM_FLOW_MODE = "album_mode";
	private static final String SCAN_FLOW_MODE = "scan_mode";
	
	private TextView mSelectAlbum;
	
	private TextView mScanBottomTip;
	private View mBackBtn;

	private KakaLibScanController mKakaLibScanController;
	
	public static String TAG = BarScanActivity.class.getSimpleName();
	
	private CaptureCodeFragment captureCodeFragment;
	private Handler mHandler = new Handler();
	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Page tracking is skipped in debug builds.
		if (!IMChannel.DEBUG) {
			TBS.Page.create(this.getClass().getName(), "WangXin_Sweep");
		}
		
		isScanForH5 = getIntent().getBooleanExtra(SCAN_FOR_H5_FLAOG, false);
		//判断设备是否有后置摄像头
		if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
			Toast.makeText(getApplicationContext(), getString(R.string.no_back_camera), Toast.LENGTH_LONG).show();
			// Finishing before setContentView means init never runs, so no views or scan
			// controller exist for this instance.
			super.finish();
			return;
		}
		// A null account also ends the activity; handlerCodeResult later calls mAccount.getLid and
		// getContactManager without checking for null.
		mAccount = WangXinApi.getInstance().getAccount();
		if (mAccount == null) {
			finish();
			return;
		}
		setContentView(R.layout.code_scanning);
		init();
	}
	
	private void init() {
		mTitleView = (TextView) findViewById(R.id.title_text);
		mTitleView.setText(R.string.add_by_sweep);
		
		mScanBottomTip = (TextView) findViewById(R.id.scan_buttom_text);
		// In H5 mode only the bottom tip text changes, and the title button is never looked up or
		// given a listener, so the album and my-card menu can't be opened.
		if(isScanForH5){
			mScanBottomTip.setText(getResources().getString(R.string.barscan_preview_bar_text));
		}else{
			mSelectAlbum = (TextView) findViewById(R.id.title_button);
			mSelectAlbum.setEnabled(true);
			mSelectAlbum.setOnClickListener(this);
			mSelectAlbum.setVisibility(View.VISIBLE);
		}
		mBackBtn = findViewById(R.id.title_back);
		mBackBtn.setOnClickListener(this);
		initScancontroller();
	}
	
	/**
	 * 主要用以初始化扫码模块相关的内容
	 */
	private void initScancontroller(){
		// A single CustomHybridActivity intent with needLogin set is stored in the library's
		// static config, so it applies process-wide and not only to this screen.
		ArrayList<Intent> customOpenBrowserIntents = new ArrayList<Intent>();
		Intent intent = new Intent(this, CustomHybridActivity.class);
		intent.putExtra("needLogin", true);
		customOpenBrowserIntents.add(intent);
		KaKaLibConfig.customOpenBrowserIntents = customOpenBrowserIntents;
		//关闭扫码SDK的初始化动画
		KaKaLibConfig.needInitAnim = false;
		//关闭扫码SDK中使用的UserTrack
		KaKaLibConfig.needUserTrack = false;
		// The config flags are assigned before sdkGlobalInit so they are in place when it runs.
		KaKaLibConfig.sdkGlobalInit(BarScanActivity.this);
		// The fragment comes from the code_scanning layout, so setContentView must already have
		// run; its own album button is hidden because album decoding is offered through the
		// title-bar menu.
		captureCodeFragment = (CaptureCodeFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragmentScan);
		captureCodeFragment.setPoweredbyViewVisibility(false);
		captureCodeFragment.setTopTipViewVisibility(false);
		captureCodeFragment.setGetImageFromAlbumButtonVisibility(false);
		captureCodeFragment.setTorchButtonShow(true);//置于扫码工具类KaKaLibConfig.sdkGlobalInit(this)之后
		mKakaLibScanController = new KakaLibScanController(
                captureCodeFragment, this);
		BarCodeResultProcesser barCodeProcesser = new BarCodeResultProcesser(mKakaLibScanController, this);
		// The chosen preview flow is both registered as the result processer and set as the
		// current preview flow; H5 mode builds a barcode-only flow, otherwise QR and bar codes are
		// both decoded.
		if (isScanForH5) {
			// H5调用时只识别条形码
			KakaLibAbsDecodeFlow qBarcodeScanFlow = KakaLibDecodeFlowBuilder
	                .buildBarCodeDecodeFlow(mKakaLibScanController, barCodeProcesser);
			mKakaLibScanController.registerDecodeResultProcesser(qBarcodeScanFlow);
			mKakaLibScanController.setCurrentPreviewDecodeFlow(qBarcodeScanFlow);
		}else{
			KakaLibAbsDecodeFlow qScanFlow = KakaLibDecodeFlowBuilder
	                .buildDecodeQRAndBarCodeFlow(mKakaLibScanController, barCodeProcesser);
			mKakaLibScanController.registerDecodeResultProcesser(qScanFlow);
			mKakaLibScanController.setCurrentPreviewDecodeFlow(qScanFlow);
		}
		// The album flow gets its own QRCodeResultProcesser and the ALBUM_FLOW_MODE name, and is
		// stored on the controller apart from the preview flow.
		KakaLibQRCodeFromAlbumDecodeFlow albumFlow =KakaLibDecodeFlowBuilder.buildQRCodeFromAlbumDecodeFlow(mKakaLibScanController, new QRCodeResultProcesser(mKakaLibScanController, this));
		albumFlow.setFlowName(ALBUM_FLOW_MODE);
		mKakaLibScanController.setmAlbumDecodeFlow(albumFlow);
		// The controller is attached to the fragment only after every flow has been set on it.
		captureCodeFragment.setScanController(mKakaLibScanController);
		
	}
	
	/**
	 * Creates one cancelable, indeterminate progress dialog on first use and reshows the same
	 * instance later; nothing is shown once the activity is finishing.
	 */
	private void showDialog(){
		if(isFinishing()){
			return;
		}
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, null, getString(R.string.barscan_local_scanning),
					true, true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
		} else {
			mProgressDialog.show();
		}
	}
	
	/**
	 * Hides the shared progress dialog only if it exists and is showing; while finishing it
	 * returns without touching it.
	 */
	private void dismissDialog(){
		if(isFinishing()){
			return;
		}
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// In H5 mode the back button reports "cancel" under the extra "info" before finishing, so
		// the caller can tell the user gave up.
		switch (v.getId()) {
		case R.id.title_back:
			if(isScanForH5){
				Intent intent = new Intent();
				intent.putExtra("info", "cancel");
				setResult(WXPageAction.TAKE_BAR_SCAN_RESULT, intent);
				finish();
			}else{
				finish();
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
	 * 处理从相册图片中解析出的二维码结果
	 */
	private class  QRCodeResultProcesser extends KakaLibDecodeResultAccessMtopProcesser{
		private KakaLibBarCodeDialogHelper dialogHelper;
        public QRCodeResultProcesser(KakaLibScanController kakaLibScanController,
                FragmentActivity activity) {
            super(kakaLibScanController, activity);
            dialogHelper = new KakaLibBarCodeDialogHelper(activity,
                    kakaLibScanController);
        }
        
        @Override
        protected void handleQRCodeDecodeResult(DecodeResult result) {
        	if(!handlerCodeResult(result.strCode)){
        		super.handleQRCodeDecodeResult(result);
        	}
           
        }
        
        @Override
        public boolean decodeFailed(Throwable exception) {
            if (dialogHelper != null) {
                dialogHelper.showNoQRCodeFoundDialog();
                return true;
            }
            return false;
        }
	}
	
	
	/**
	 * Handles live-preview results from whichever flow initScancontroller registered.
	 */
	public class BarCodeResultProcesser extends KakaLibDecodeResultAccessMtopProcesser {

		public BarCodeResultProcesser(
				KakaLibScanController kakaLibScanController,
				FragmentActivity activity) {
			super(kakaLibScanController, activity);
		}
		
		@Override
		public <T> boolean handleDecodeResult(T decodeResult,
                KakaLibImageWrapper wrapper) {
			// An empty decoded string restarts preview and requests one more frame, so scanning
			// continues. Type 0 goes to handleBarResult with its subType, type 2 to the
			// superclass's handleExpressResult, and type 1 to handlerCodeResult with the
			// superclass's QR handling as a fallback. Any other type is ignored, and true is
			// returned in every case.
			DecodeResult mDecodeResult = (DecodeResult) decodeResult;
            String strResult = mDecodeResult.strCode;
            if (TextUtils.isEmpty(strResult)) {
                mKakaLibScanController.restartPreviewModeAndRequestOneFrame();
            } else {
            	if(mDecodeResult.type == 0){
            		// 当前识别模式为条码
            		TBS.Adv.ctrlClicked("WangXin_Sweep", CT.Button, "Barcode");
            		handleBarResult(strResult,mDecodeResult.subType);
            	}else if(mDecodeResult.type == 2){
            		// 物流单号
            		TBS.Adv.ctrlClicked("WangXin_Sweep", CT.Button, "TrackCode");
            		super.handleExpressResult(mDecodeResult);
            	}else if(mDecodeResult.type == 1){
            		// 二维码
            		TBS.Adv.ctrlClicked("WangXin_Sweep", CT.Button, "TwoCode");
            		if(!handlerCodeResult(strResult)){
            			super.handleQRCodeDecodeResult(mDecodeResult);
            		}
            	}
            	
            }
            return true;
        }
		
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with a repeat count of 0, in H5 mode sets the cancel result;
		// the key event is still passed to super afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 &&isScanForH5){
			Intent intent = new Intent();
			intent.putExtra("info", "cancel");
			setResult(WXPageAction.TAKE_BAR_SCAN_RESULT, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 调出更多功能：从相册解析图片，查看自己的二维码名片
	 */
	private void showMoreFunction() {
		// Clicks are matched by comparing the chosen label with the string resources, not by
		// position, so reordering the items keeps each action with its label.
		final String[] items = new String[] {
				getString(R.string.scan_pic),
				getString(R.string.my_qrcode_card) };
		WxAlertDialog.Builder builder = new WxAlertDialog.Builder(this);
		builder.setTitle(getString(R.string.add_by_sweep));
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (TextUtils.equals(getString(R.string.scan_pic), items[which])) { // 从图片库获取图片
					TBS.Adv.ctrlClicked("WangXin_Sweep", CT.Button, "FromAlbum");
					// Starts the fragment's album decode; this menu is reachable only outside H5
					// mode.
					captureCodeFragment.decodeQRFromAlbum();

				} else if (TextUtils.equals(getString(R.string.my_qrcode_card),
						items[which])) { // 启动自己的二维码界面
					TBS.Adv.ctrlClicked("WangXin_Sweep", CT.Button, "MyTwoCode");
					
					Intent intent = new Intent();
					intent.setClass(BarScanActivity.this,
							MyQRCodeActivity.class);
					startActivity(intent);
				}else{
					dialog.dismiss();
				}
			}
		});
		builder.setNegativeButton(
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,
							int i) {
						dialogInterface.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
		// The "More" click is logged after the dialog is shown.
		TBS.Adv.ctrlClicked("WangXin_Sweep", CT.Button, "More");
	}

	/**
	 * Plain message dialog whose confirm button only closes it; it is created in every case but
	 * shown only while the activity is not finishing.
	 */
	private void showQrDialog(String message) {
	AlertDialog dialog = new WxAlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(getString(R.string.qr_ui_dialog_title))
	.setMessage(message).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

			            @Override
			
			            public void onClick(DialogInterface dialog, int which) {
			            
			                }

			            }).create();
		if(!isFinishing()){
			dialog.show();
		}
	}

	/**
	 * Prompt used for QR links on the configured host that are not handled as user searches;
	 * confirm opens a fixed web page through ACTION_VIEW, and cancel only closes the dialog.
	 */
	private void myShowDialog() {
		AlertDialog dialog = new WxAlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(getString(R.string.qr_notification_title))
		.setMessage(getString(R.string.qr_notification_msg)).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

		            @Override
		
		            public void onClick(DialogInterface dialog, int which) {
		            	Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://app-home.example"));
		            	startActivity(intent);
		            }

		            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				            @Override
				
				            public void onClick(DialogInterface dialog, int which) {
				            }
		
				            }).create();
		if(!isFinishing()){
			dialog.show();
		}
	}

	
	private void handleBarResult(String result,int subType){
		// Without a network a message is shown and no search starts.
		if(WangXinApi.getInstance().getNetWorkState().isNetWorkNull()){
			showQrDialog(getString(R.string.net_null));
		}else{
			/*
			 * 获取当前地理位置
			 */
			Location location = com.alibaba.mobileim.ui.common.lbs.LBSManager.getInstance().getCurrentLocation();
			// Latitude and longitude are each multiplied by 1E7 and joined with a comma; for
			// example 30.5 and 120.25 give "3.05E8,1.2025E9" in Java's double format, and a null
			// location gives "0,0".
			StringBuilder locationBuffer = new StringBuilder();
			if(location == null){
				locationBuffer.append(0).append(",").append(0);
			}else{
				locationBuffer.append(location.getLatitude() * 1E7).append(",").append(location.getLongitude() * 1E7);
			}
			new BarcodeSearchTask(result,locationBuffer.toString(),subType).execute();
		}
	}

	/**
	 * Returns true when this method has consumed the scanned string, and false to let the caller's
	 * default QR handling run.
	 */
	private boolean handlerCodeResult(String result) {
		Uri uri = null;
		// The string must parse as a java.net.URL and convert to a URI; any string that fails
		// either step goes to the catch block.
		try {
			URL url = new URL(result);
			uri = Uri.parse(url.toURI().toString());
		} catch (Exception e) {// Not a valid url
			// Strings starting with "wangwang" are sent synchronously to ActionProxy as a URI
			// action, and count as handled only if callAction does not throw; everything else
			// returns false.
			if(result != null && result.startsWith("wangwang")){
				try{
					com.alibaba.mobileim.gingko.plugin.action.ActionParam uriAction = new com.alibaba.mobileim.gingko.plugin.action.ActionParam();
					uriAction.setAsync(false);
					uriAction.setContext(this);
					uriAction.setUri(result);
					com.alibaba.mobileim.gingko.plugin.action.ActionProxy.getInstance().callAction(uriAction, null);
					return true;
				}catch (Throwable exception1) {
					exception1.printStackTrace();
				}
			}
			return false;
		}
		if (uri == null)
			return false;
		// A valid URL with no network is reported as handled after the message, so default
		// handling is skipped.
		if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
			showQrDialog(getString(R.string.net_null));
			return true;
		}
		TBS.Ext.commitEvent(24208, 0, result);
		//进行二维码解析
		//H5页面自定制协议 搜索好友
		String shopHost = PrefsTools.getStringPrefs(this, "qrHost");
		final int env = IMChannel.getDomain(this).getValue();
		if (env == 1) {
			shopHost = "daily-env.example";
		}
		String host = uri.getHost();
		String urlString = uri.toString();
		/**
		 * 搜索用户的二维码路径为： /searchWxUser?id=...
		 */
		if (!TextUtils.isEmpty(shopHost) && shopHost.equals(host)) {
			int pathStart = urlString.indexOf(shopHost) + shopHost.length();
			if(urlString.startsWith(WANGXIN_SEARCH_USER, pathStart)){
				String userid = uri.getQueryParameter("id");
				// A missing id becomes empty, and the "cnhhupan" prefix is added unless it is
				// already there, so an id with or without the prefix maps to the same account.
				if (userid == null) {
					userid = "";
				}
				String cntaccount;
		        if(!userid.startsWith("cnhhupan")){
		        	cntaccount = "cnhhupan" + userid;
		        }else{
		        	cntaccount = userid;
		        }
		        String currentaccount = mAccount.getLid();
		     // 如果是查看自己的二维码名片,则跳转到个人设置界面
		        if(currentaccount != null && currentaccount.equals(cntaccount)){
		        	startActivity(new Intent(BarScanActivity.this,SettingProfileActivity.class));
		        	return true;
		        }
		        if(!TextUtils.isEmpty(userid)){
		        	showDialog();
		        	// Callback results are posted through mHandler, which was created with the
		        	// activity, so dismissing the dialog and navigating run on the activity's
		        	// thread; the first success argument is taken as the found WxContact.
		        	mAccount.getContactManager().searchContact(cntaccount, new IWxCallback() {
						public void onSuccess(Object... arg0) {
							if (arg0 == null) {
								return;
							}
							final WxContact contact = (WxContact) arg0[0];
							mHandler.post(new Runnable() {
								public void run() {
									dismissDialog();
									PresenterUtil.startFriendInfo(BarScanActivity.this, contact);
									TBS.Adv.ctrlClicked("扫一扫", CT.Button, "自动跳转名片");
								}
							});
						}
						public void onProgress(int arg0) {
						}
						public void onError(int arg0, String arg1) {
							mHandler.post(new Runnable() {
								public void run() {
									dismissDialog();
									showQrDialog(getString(R.string.qr_ui_dialog_msg));
								}
							});
						}
					});
		        	return true;
		        }
			}
			// Any URL on the accepted host that is not a user search with a non-empty id ends here
			// and counts as handled.
			myShowDialog();
			return true;//表明是外部链接
		}

		return false;
	}
	
	@Override
	public void onBackPressed() {
		// An IllegalStateException from the back handling is logged and reported as event 24227
		// instead of crashing.
		try {
			super.onBackPressed();
		} catch (IllegalStateException e) {
			WxLog.w(TAG, e);
			TBS.Ext.commitEvent(24227, "Fragment", "BarScanActivity onBackPressed exception");
		}
	}

	/**
	 * The subType is kept as a string for the search request and turned back into an Integer for
	 * the result intent.
	 */
	private class BarcodeSearchTask extends AsyncTask<Object,Void,Object>{
		String content;
		String location;
		String subType;
		public BarcodeSearchTask(String content,String location,int subType){
			this.content = content;
			this.location = location;
			this.subType = String.valueOf(subType);
		}

		@Override
		protected void onPreExecute() {
			showDialog();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// H5 mode calls barcodeSearch2 with only the code; otherwise barcodeSearch also sends
			// the subType and the location string.
			return isScanForH5 ? MtopServiceManager.getInstance().barcodeSearch2(content) : MtopServiceManager.getInstance().barcodeSearch(content,subType,location); 
		}

		@Override
		protected void onPostExecute(Object result) {
			// The dialog is dismissed first for every result type; a result that is neither a
			// BarcodeSearchItem nor a String leads to nothing more.
			dismissDialog();
			if(result instanceof BarcodeSearchItem){
				BarcodeSearchItem item = (BarcodeSearchItem) result;
				boolean isSucess;
				if(item != null){
					String title = item.getTitle();
					String pict = item.getPic();
					String keyword = item.getKeyword();
					String offlineUrl = item.getOffline();
					String nickName = item.getOnline();
					// An item counts as found only when title, keyword and pic are all non-empty
					// and at least one of offline and online is non-empty; otherwise the raw code
					// is shown in CodeTextActivity.
					isSucess = !(TextUtils.isEmpty(title) ||TextUtils.isEmpty(keyword) ||TextUtils.isEmpty(pict)
							||(TextUtils.isEmpty(offlineUrl) &&TextUtils.isEmpty(nickName)));
				}else{
					isSucess = false;
				}
				if(isSucess){
					TBS.Adv.ctrlClicked("扫描结果", CT.Button, "条形码扫描出宝贝结果");
					Intent intent = new Intent(BarScanActivity.this,BarcodeResultActivity.class);
					intent.putExtra(BarcodeResultActivity.EXTRA_CONTENT, item);
					intent.putExtra(BarcodeResultActivity.EXTRA_SUBTYPE,Integer.valueOf(subType));
					BarScanActivity.this.startActivity(intent);
				}else{
					Intent intent = new Intent(BarScanActivity.this,CodeTextActivity.class);
					intent.putExtra("content", content);
					BarScanActivity.this.startActivity(intent);
					TBS.Adv.ctrlClicked("扫描结果", CT.Button, "条形码扫描不出宝贝结果");
				}
			}else if(result instanceof String){
				// A String result is returned to the H5 caller along with the scanned code, and
				// the activity finishes.
				String name = (String )result;
				Intent intent = new Intent();
				intent.putExtra(BarcodeResultActivity.EXTRA_CONTENT, name);
				intent.putExtra(BarcodeResultActivity.BAR_CODE, content);
				setResult(WXPageAction.TAKE_BAR_SCAN_RESULT, intent);
				finish();
			}
		}
		
	}

	public static final int MSG_OUT_TIME = 4;
    /**
     * Path prefix that handlerCodeResult checks right after the host to recognise a user-search QR
     * code.
     */
    public static final String WANGXIN_SEARCH_USER = "/searchWxUser";

}
