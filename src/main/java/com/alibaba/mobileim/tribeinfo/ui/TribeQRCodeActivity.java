/*
 * Shows a tribe's QR code card, with the title and tip text chosen by the tribe_type intent extra,
 * and lets the user save the card to the album. At creation getTribeQRCode first tries the link
 * cached in preferences under "tribe_qrcode_link" plus the tribe id and decodes the image stored
 * locally for it; failing that it asks the server for a link, and QRCodeJson then downloads the
 * image, caches the link and displays the bitmap. The share action in the title bar stays disabled
 * until a bitmap is shown; tapping it lets a CustomShareTribeQrCodeAdvice handle sharing,
 * otherwise it opens the save dialog. The HTTP callbacks reach the UI through handler and skip UI
 * work once the activity is finishing.
 */
package com.alibaba.mobileim.tribeinfo.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.TribeBaseActivity;
import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.pointcuts.CustomShareTribeQrCodeAdvice;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.http.HttpGetWebTokenCallback;
import com.alibaba.mobileim.channel.http.HttpTokenManager;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.utility.YWTitleViewTool;
import com.alibaba.mobileim.widget.TribeHeadLoadHelper;
import com.alibaba.mobileim.ui.setting.avatar.AsyncLoadBigHeadTask;
import com.alibaba.sdk.android.tribe.R;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.taobao.qui.component.titlebar.CoTitleBar;
import com.taobao.qui.component.titlebar.TextAction;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeQRCodeActivity extends TribeBaseActivity {
	private static final String TAG = "TribeQRCodeActivity";
	/**
	 * Created on the main thread when the activity is constructed, so runnables posted from the
	 * HTTP callbacks touch views on that thread.
	 */
	private Handler handler = new Handler();
	private CoTitleBar coTitleBar;
	private UserContext mUserContext;
	private long mTribeId;
	private ImageView mQRCodeView;
	// 二维码的图片地址
	private String mQRlink;
	// 二维码图片的本地保存路径。
	private String mQRLocalPath;
	private Bitmap mQRCodeBitmap;
	/**
	 * Snapshot of the whole card view, made on the first save and reused by later saves.
	 */
	private Bitmap mTribeInfoBitmap;
	private ProgressBar mProgressBar;
	private View mTribeInfoView;

	TextAction textAction;
	private TribeHeadLoadHelper mTribeHeadLoadHelper;
	private Advice mAdvice;

	public static final String appKey = "YOUR_APP_KEY";
	private int tribeType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before init() because init picks the title and tip texts from it.
		tribeType=getIntent().getIntExtra("tribe_type", YWTribeType.CHATTING_TRIBE.type);
		setContentView(R.layout.aliwx_chatting_room_qrcode);
		setTitleTheme();
		init();
		// Assigned after init(), which is enough because mAdvice is read only inside the share
		// click listener, after the activity is created.
		mAdvice = AdviceObjectInitUtil.initAdvice(PointCutEnum.TRIBE_QRCODE_POINTCUT, this);
	}
	
	private void init() {
		Intent intent = getIntent();
		mUserContext = intent.getParcelableExtra("user_context");
		// Defaults to 0 when the intent carries no tribe id.
		mTribeId = intent.getLongExtra("tribe_id", 0);
		YWTitleViewTool.initSystemBarForActivity(null, this, mUserContext);	
		setBackListener();
		coTitleBar=(CoTitleBar) findViewById(R.id.cotitle);
		TextView tribeIdView = (TextView) findViewById(R.id.tribeid_tv);
		TextView descView=(TextView) findViewById(R.id.tribe_qrcode_desc);
		if(tribeType==YWTribeType.CHATTING_GROUP.type){
			coTitleBar.setTitle("讨论组二维码");
			descView.setText(getResources().getString(R.string.room_qrcode_tip));
		}else if(tribeType==YWTribeType.CHATTING_ENTERPRISE.type){
			coTitleBar.setTitle("群二维码");
			descView.setText(getResources().getString(R.string.enterprise_tribe_qrcode_tip));
			tribeIdView.setVisibility(View.VISIBLE);
			tribeIdView.setText(String.valueOf(mTribeId));
		}else{
			coTitleBar.setTitle(getString(R.string.tribe_qrcode_activity_title));
			descView.setText(getResources().getString(R.string.tribe_qrcode_tip));
			tribeIdView.setVisibility(View.VISIBLE);
			tribeIdView.setText(String.valueOf(mTribeId));
		}
		textAction=new TextAction(R.string.tribe_qrcode_share_button);
		coTitleBar.addRightAction(textAction);
		// Enabled once a QR bitmap exists, either from the local cache below or from the download
		// in QRCodeJson.
		textAction.setEnabled(false);
		textAction.setActionListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// onClickShare returning true means the advice handled sharing; when it returns
				// false, or no such advice is registered, the save dialog from onCreateDialog is
				// shown.
				if(!(mAdvice instanceof CustomShareTribeQrCodeAdvice) 
						|| !((CustomShareTribeQrCodeAdvice)mAdvice).onClickShare(mUserContext,mQRlink)){
					showDialog(R.id.title_button);
				}
			}
		});
		
		ImageView iconView = (ImageView) findViewById(R.id.tribe_icon_iv);
		mTribeHeadLoadHelper = new TribeHeadLoadHelper(TribeQRCodeActivity.this, mUserContext);
		mTribeHeadLoadHelper.setHeadView(iconView, mTribeId);
		YWTribe ywMessage = getIMKit().getTribeService().getTribe(mTribeId);
		if (ywMessage != null) {
			TextView nameView = (TextView) findViewById(R.id.tribe_name_tv);
			nameView.setText(ywMessage.getTribeName());
		}

		// Same view as tribeIdView above; for every tribe type this overwrites its text with the
		// label followed by the tribe id.
		TextView tribeIdView1 = (TextView) findViewById(R.id.tribeid_tv);
		tribeIdView1.setText(getResources().getString(R.string.tribe_qrcode_tribeid)+mTribeId);
		
		mProgressBar = (ProgressBar) findViewById(R.id.qrcode_progress);
		mQRCodeView = (ImageView) findViewById(R.id.qrcode_image);
		// A null result means the cache missed and a request was started or failed; the bitmap
		// then arrives through QRCodeJson.
		Bitmap bitmap = getTribeQRCode();
		if (bitmap != null) {
			mQRCodeBitmap = bitmap;
			mQRCodeView.setImageBitmap(mQRCodeBitmap);
			textAction.setEnabled(true);
		}

		// This layout is what saveQRCode renders into the saved image.
		mTribeInfoView = findViewById(R.id.tribe_qrcode_layout);
	}
	
	/**
	 * 二维码做缓存
	 *
	 */
	private Bitmap getTribeQRCode() {
		Bitmap bitmap = null;
		// The server link is cached per tribe, so each tribe keeps its own QR image.
		mQRlink = IMPrefsTools.getStringPrefs(this, "tribe_qrcode_link" + mTribeId);
		if (!TextUtils.isEmpty(mQRlink)) {
			// The local path is derived from the link; when the file is absent or cannot be
			// decoded the code falls through to a fresh request.
			String qrSimageSDPath = ImageUtils.getImageSDPath(mQRlink);
			bitmap = FileTools.decodeBitmap(qrSimageSDPath);
			if (bitmap != null) {
				mQRLocalPath = qrSimageSDPath;
				return bitmap;
			}
		}
			StringBuilder builder = null;
			// The server host follows the channel environment: online and pre each have their own,
			// and any other environment uses the daily host.
			if (IMChannel.getDomain(this) == WXType.WXEnvType.online) {
				builder = new StringBuilder(
						"https://qr.im.example/gentribe?");
			} else if (IMChannel.getDomain(this) == WXType.WXEnvType.pre) {
				builder = new StringBuilder(
						"https://pre.im.example/gentribe?");
			} else {
				builder = new StringBuilder(
						"http://daily.im.example/gentribe?");
			}

			String qrCodeUrl = builder.toString();
			// LinkedHashMap keeps the parameters in insertion order when the request is built.
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("userId", mUserContext.getLongUserId());
			params.put(
					"wx_web_token",
					HttpTokenManager.getInstance().getWxWebToken(
							getIMKit().getIMCore().getWxAccount().getWXContext()));
			params.put("ver", IMChannel.getIMVersion());
			params.put("tribeId", String.valueOf(mTribeId));
			// Every outcome in QRCodeJson hides this again unless the activity is already
			// finishing.
			mProgressBar.setVisibility(View.VISIBLE);
			QRCodeJson json = new QRCodeJson();
			// Without a successful login no request is sent; error code 1 makes onError show the
			// no-network toast.
			if (getIMKit().getIMCore().getLoginState() != YWLoginState.success) {
				json.onError(1, "");
			} else {
				HttpChannel.getInstance().asyncGetRequest(qrCodeUrl, params,
						new HttpGetWebTokenCallback(
								getIMKit().getIMCore().getWxAccount()
										.getWXContext(), qrCodeUrl, params, json));
			}
			return null;
	}
	
	
	private class QRCodeJson implements IWxCallback {
		@Override
		public void onSuccess(Object... results) {
			// The response body is expected as exactly one String argument; anything else is
			// treated as a network problem.
			if (results == null || results.length != 1 || !(results[0] instanceof String)) {
				if (!isFinishing()) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						mProgressBar.setVisibility(View.GONE);
						Toast.makeText(TribeQRCodeActivity.this, getString(R.string.net_not_work_well),
								Toast.LENGTH_SHORT).show();
					}
				});
			}
				return;
			}

			String result = (String) results[0];
			try {
				JSONObject object = new JSONObject(result);
				// Only a JSON object with a non-empty "link" leads to a download; any other body,
				// or a parse failure, falls through to onError(0) and the generic failure toast.
				if (object.has("link")) {
					final String link = object.getString("link");
					if(!TextUtils.isEmpty(link)){
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Downloads the image at the link; the task is started from the
								// posted runnable, so it begins on the main thread.
								new AsyncLoadBigHeadTask(
										new AsyncLoadBigHeadTask.OnBigHeadLoadFinishedListener() {
											@Override
											public void onLoadFinished(
													Bitmap value) {
											    if(isFinishing()){
								                    return;
								                }
												mProgressBar.setVisibility(View.GONE);
												// Only a successful download updates the state and
												// preferences, so the next visit finds the link
												// cached and reads the image from its local path.
												if (value != null) {
													mQRlink = link;
													mQRLocalPath = ImageUtils.getImageSDPath(mQRlink);
													mQRCodeBitmap = value;
													IMPrefsTools.setStringPrefs(TribeQRCodeActivity.this,"tribe_qrcode_link" + mTribeId,
																	mQRlink);
													mQRCodeView.setImageBitmap(mQRCodeBitmap);
													textAction.setEnabled(true);
												} else {
													Toast.makeText(TribeQRCodeActivity.this,
																	getString(R.string.net_not_work_well),
																	Toast.LENGTH_SHORT).show();
												}
											}
										}).execute(link);
							}

						});
						return;
					}
				}
			} catch (JSONException e) {
				WxLog.w(TAG, e);
			}
			onError(0, "");
		}

		@Override
		public void onError(final int code, String info) {
			// Code 1 means not logged in, from getTribeQRCode; every other code shows the generic
			// failure message.
			if (!isFinishing()) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						mProgressBar.setVisibility(View.GONE);
						if (code == 1) {
							Toast.makeText(TribeQRCodeActivity.this,
									getString(R.string.aliwx_net_null), Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(TribeQRCodeActivity.this,"生成二维码失败", Toast.LENGTH_SHORT)
							.show();
						}
					}
				});
			}
		}

		@Override
		public void onProgress(int progress) {
		}
	}

	private void saveQRCode() {
		if (mTribeInfoBitmap == null) {
			// Captured only once; later saves reuse this bitmap instead of re-rendering the view.
			mTribeInfoBitmap = ImageUtils.convertViewToBitmap(mTribeInfoView);
		}
		// The file name includes the tribe id, e.g. tribe 1001 saves "TribeQRcode1001.jpg" under
		// StorageConstant.getFilePath(), which the success toast also shows.
		if (ImageUtils.saveImageToAlbum(this, 
				StorageConstant.getFilePath(), "TribeQRcode" + mTribeId + ".jpg",
				mTribeInfoBitmap)) {
			Toast.makeText(
					this,
					getResources().getString(R.string.image_saved)
							+ StorageConstant.getFilePath(), Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.image_save_fail),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// The dialog has a single item, so index 0 is the save action.
		String[] arrays = {getString(R.string.tribe_qrcode_save)};
		WxAlertDialog.Builder builder = new WxAlertDialog.Builder(this);
		if(tribeType==YWTribeType.CHATTING_GROUP.type){
			builder.setTitle("讨论组二维码");
		}else if(tribeType==YWTribeType.CHATTING_ENTERPRISE.type){
			builder.setTitle("企业内部群二维码");
		}else{
			builder.setTitle(R.string.tribe_qrcode_card);
		}
		builder.setItems(arrays, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// Saving needs a displayed QR bitmap; without one the tap only dismisses the
					// dialog.
					if (mQRCodeBitmap != null) {
						saveQRCode();
					}
					break;
				}
				dialog.dismiss();
			}
		}).setNegativeButton(
				getResources().getString(R.string.aliwx_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		return builder.create();
	}
}
