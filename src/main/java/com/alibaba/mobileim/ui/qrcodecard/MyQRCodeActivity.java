/*
 * Shows the current account's QR business card (avatar, name, signature and QR image) and offers
 * to share or save it from the title-bar menu. getMyQRCode reuses a previously fetched image when
 * a link is stored for this login id and the avatar path has not changed since. Otherwise it shows
 * a progress dialog and asks the QR service for a link. QRCodeJson parses the reply, downloads the
 * image through AsyncLoadBigHeadTask, stores the link and avatar path in preferences, and displays
 * the image. mQrcode and mQRlink, filled by either path, decide whether the share and save menu
 * items do anything.
 */
package com.alibaba.mobileim.ui.qrcodecard;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.http.HttpGetWebTokenCallback;
import com.alibaba.mobileim.channel.http.HttpTokenManager;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.utility.imageload.ImageLoader;
import com.alibaba.mobileim.gingko.utility.imageload.ImageLoaderOption;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.common.imagehandler.AvatarImageHandler;
import com.alibaba.mobileim.ui.setting.avatar.AsyncLoadBigHeadTask;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyQRCodeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Passed as the appkey query parameter of the Weibo share URL.
	 */
	public static final String appKey = "WEIBO_APP_KEY";
	
	private final int Padding = 28;

	private ImageView qrcodeView;

	private View mMyInfoLayout;
	private ProgressDialog mProgressDialog;
	private Handler handler = new Handler();
	/**
	 * Non-null only once a QR image has been shown, and checked by both menu actions.
	 */
	private Bitmap mQrcode;
	/**
	 * Link to the QR image: the preference cache key, the file looked up locally, and the picture
	 * sent when sharing.
	 */
	private String mQRlink;
	private IWangXinAccount mWangXinAccount;
	private static final String TAG = "MyQRCodeActivity";
	/**
	 * Snapshot of the card layout, taken on the first save and reused by later saves.
	 */
	private Bitmap mMyInfoBitmap;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Page tracking is turned on only in non-debug builds.
		if (!IMChannel.DEBUG) {
			setNeedTBS(true);
			createPage("WangXin_MyTwoCode");
		}
		setContentView(R.layout.my_qrcode);
		init();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void init() {
		mWangXinAccount = WangXinApi.getInstance().getAccount();
		// Without an account nothing can be shown. The return stops the code below from
		// dereferencing null.
		if(mWangXinAccount == null){
			finish();
			return;
		}
		setBackListener();
		setTitle(R.string.qrcode_card);
		setButtonListener(this, getString(R.string.more));

		ImageView icon_img = (ImageView) findViewById(R.id.my_icon);
		TextView list_title = (TextView) findViewById(R.id.my_name);
		TextView tv_desc = (TextView) this.findViewById(R.id.my_desc);
		qrcodeView = (ImageView) findViewById(R.id.qrcode_image);
		mMyInfoLayout = findViewById(R.id.my_qrcode_layout);
		if (!TextUtils.isEmpty(mWangXinAccount.getAvatarPath())) {
			// A cached avatar bitmap is used directly. On a miss, the loader binds the view and
			// decodes through an AvatarImageHandler that shares the same cache.
			BitmapCache cache = BitmapCache.getInstance(4);
			Bitmap bm = cache.get(mWangXinAccount.getAvatarPath());
			if(bm != null){
				icon_img.setImageBitmap(bm);
			}else{
				ImageLoader imageLoader = new ImageLoader(mWangXinAccount.getWXContext());
				ImageLoaderOption option = new ImageLoaderOption.Builder()
				.setImageHandler(new AvatarImageHandler(cache, 0,0))
				.build();
				imageLoader.bind(icon_img, mWangXinAccount.getAvatarPath(), option);
			}
		} else {
			// With no avatar path, the bundled default head is cut into a circle with radius equal
			// to half its width, and the decoded source is recycled afterwards.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.head_default);
			icon_img.setImageBitmap(ImageUtils.getCircleBitmap(bitmap, bitmap.getWidth()/2));
			bitmap.recycle();
		}
		list_title.setText(mWangXinAccount.getShowName());
		if (!TextUtils.isEmpty(mWangXinAccount.getSignatures())) {
			tv_desc.setVisibility(View.VISIBLE);
			tv_desc.setText(mWangXinAccount.getSignatures());
		} else
			tv_desc.setVisibility(View.GONE);
		// Null means a network request is in flight, and QRCodeJson sets the image later.
		Bitmap bm = getMyQRCode();
		if(bm != null){
			mQrcode = bm;
			qrcodeView.setImageBitmap(mQrcode);
		}
	}
	
	private Bitmap cutQRBitmap(Bitmap bm,int padding){
		return bm;
    }
	/**
	 * 获取二维码图片
	 */
	private Bitmap getMyQRCode() {
		String qrHost = "http://10.235.175.39/gen?";
		// A domain value of 0 selects the HTTPS QR host. Any other value keeps the host assigned
		// on the line above.
		if(IMChannel.getDomain(this).getValue() == 0) qrHost = "https://qr.wangxin.taobao.com/gen?";
		Bitmap bm = null;
		// A LinkedHashMap keeps the parameters in the order they are inserted.
		Map<String, String> urlParams = new LinkedHashMap<String, String>();
		urlParams.put("uid", mWangXinAccount.getLid());
		urlParams.put("userId", mWangXinAccount.getLid());
		String ver = IMChannel.getIMVersion();
		urlParams.put("ver",ver);
		urlParams.put("wx_web_token",HttpTokenManager.getInstance().getWxWebToken(mWangXinAccount.getWXContext()));
		if(!TextUtils.isEmpty(mWangXinAccount.getAvatarPath()))
			urlParams.put("logo",mWangXinAccount.getAvatarPath());
		// Preference keys are suffixed with the login id, so each account keeps its own link. The
		// cache is used only if the stored icon path equals the current avatar path, so changing
		// the avatar forces a new request carrying the new logo.
		mQRlink = PrefsTools.getStringPrefs(this, "qrcode_link"+mWangXinAccount.getLid());
		String iconLink = PrefsTools.getStringPrefs(this, "qrcode_icon"+mWangXinAccount.getLid());
		if(!TextUtils.isEmpty(mQRlink) && TextUtils.equals(iconLink, mWangXinAccount.getAvatarPath())){
			bm = ImageUtils.getImageFromSD(mQRlink);
			bm = cutQRBitmap(bm, Padding);
		}
		if(bm != null)
			return bm;
		QRCodeJson json = new QRCodeJson();
		// Shown before the request and hidden by whichever QRCodeJson path finishes.
		showProgressDialog();
		if (mWangXinAccount.getLoginState() == WXType.WXLoginState.success) {
			HttpChannel.getInstance().asyncGetRequest(qrHost, urlParams,
					new HttpGetWebTokenCallback(mWangXinAccount.getWXContext(), qrHost,urlParams, json));
		} else {
			// When not logged in, no request is sent and error code 1 produces the "no network"
			// toast.
			json.onError(1, "");
		}

		return null;

	}

	/**
	 * Accepts only a single String value holding JSON with a non-empty "link". Any other reply, or
	 * a parse error, ends in onQRCodeLoadFailed.
	 */
	private class QRCodeJson implements IWxCallback {

		@Override
		public void onSuccess(Object... values) {
			if (values != null && values.length == 1
					&& values[0] instanceof String) {
				try {
					JSONObject jsonObject = new JSONObject((String) values[0]);
					if (jsonObject.has("link")) {
						final String link = jsonObject.getString("link");
						if(!TextUtils.isEmpty(link)){
							// Posted so that the download task is started and its result handled
							// on the main thread.
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									new AsyncLoadBigHeadTask(
											new AsyncLoadBigHeadTask.OnBigHeadLoadFinishedListener() {

												@Override
												public void onLoadFinished(
														Bitmap result) {
													// A result arriving after the activity started
													// finishing is dropped without touching views or
													// preferences.
													if (!isFinishing()) {
														hideProgressDialog();
														if (result != null) {
															Bitmap bm = cutQRBitmap(result, Padding);
															mQRlink = link;
															mQrcode = bm;
															// Storing the link together with the avatar path it
															// was made for lets the next visit take the cached
															// branch in getMyQRCode.
															PrefsTools.setStringPrefs(MyQRCodeActivity.this, "qrcode_link"+mWangXinAccount.getLid(), mQRlink);
															PrefsTools.setStringPrefs(MyQRCodeActivity.this, "qrcode_icon"+mWangXinAccount.getLid(), mWangXinAccount.getAvatarPath());
															qrcodeView.setImageBitmap(mQrcode);
														} else {
															Toast.makeText(
																	MyQRCodeActivity.this,
																	getString(R.string.net_not_work_well),
																	Toast.LENGTH_SHORT)
																	.show();
														}
													}
												}
											}).execute(link);
								}
							});
						} else {
							onQRCodeLoadFailed();
						}

					} else {
						onQRCodeLoadFailed();
					}
				} catch (JSONException e) {
					WxLog.w(TAG, e);
					onQRCodeLoadFailed();
				}
			}else{
				onQRCodeLoadFailed();
			}
		}

		@Override
		public void onProgress(int progress) {

		}

		@Override
		public void onError(int code, String info) {
			// 用户未登录
			if (code == 1) {
				// The toast is posted to the main thread because this callback may run on another
				// thread.
				if (!isFinishing()) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							hideProgressDialog();
							Toast.makeText(
									MyQRCodeActivity.this,
									getString(R.string.net_null),
									Toast.LENGTH_SHORT).show();
						}
					});

				}
			} else {
				onQRCodeLoadFailed();
			}
		}

	};

	private void showProgressDialog() {
		if(!isFinishing()){
			mProgressDialog = new ProgressDialog(MyQRCodeActivity.this);
			mProgressDialog.setMessage(getString(R.string.qrcode_getting));
			// Cancelling only closes the dialog. The request keeps running, and a late result is
			// still displayed.
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}
	}

	private void hideProgressDialog() {
		// The reference is kept after dismissal, and the next showProgressDialog replaces it.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private void onQRCodeLoadFailed() {
		// Posts to the handler so the dialog and toast are handled on the UI thread, whichever
		// thread reports the failure.
		if (!isFinishing())
			handler.post(new Runnable() {

				@Override
				public void run() {
					hideProgressDialog();
					Toast.makeText(MyQRCodeActivity.this,
						getString(R.string.net_not_work_well),
						Toast.LENGTH_SHORT).show();
				}
			});
	}

	/**
	 * 分享到微博
	 */
	private void shareToWeibo() {
		try {
			String title = getString(R.string.qrcode_crad_weibo_msg);

			String link = mQRlink;
			// The title and link are URL-encoded as UTF-8, which every Java platform supports, so
			// the catch never runs. The stored link is sent as the picture.
			String url = String
					.format("http://service.weibo.com/share/share.php?appkey=%1$s&title=%2$s&pic=%3$s&language=zh_cn",
							appKey, URLEncoder.encode(title, "UTF-8"), URLEncoder.encode(link, "UTF-8"));

			Intent intent = new Intent();
			// The share page opens inside the app's hybrid web activity rather than an external
			// browser.
			intent.setClass(MyQRCodeActivity.this, CustomHybridActivity.class);
			intent.putExtra("plugin_title", "分享到微博");
			intent.putExtra("URL", url);
			startActivity(intent);
		} catch (UnsupportedEncodingException e) {
		}

	}

	/**
	 * 保存图片到本地
	 */
	private void saveQRCode() {
		// The layout is captured once. Later saves reuse that bitmap even if the view has changed
		// since.
		if (mMyInfoBitmap == null)
			mMyInfoBitmap = ImageUtils.convertViewToBitmap(mMyInfoLayout);
		// The file name is the show name plus "QRcode.jpg"; for a show name "ab" it is
		// "abQRcode.jpg".
		if (ImageUtils.saveImageToAlbum(MyQRCodeActivity.this,
				Constants.SAVED_IMAGE_FOLDER,
				mWangXinAccount.getShowName() + "QRcode.jpg", mMyInfoBitmap)) {
			Toast.makeText(
					MyQRCodeActivity.this,
					getResources().getString(R.string.image_saved)
							+ Constants.SAVED_IMAGE_FOLDER, Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(MyQRCodeActivity.this,
					getResources().getString(R.string.image_save_fail),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		if (id == R.id.title_button) {
			TBS.Adv.ctrlClicked(
					"二维码名片页",
					CT.Button,
					"点右上"
					);
			// showDialog calls onCreateDialog for this id once and then reuses the dialog it
			// returns.
			showDialog(R.id.title_button);
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		String[] menuItems = { getString(R.string.qrcode_share),
				getString(R.string.qrcode_save) };
		WxAlertDialog.Builder builder = new WxAlertDialog.Builder(this);
		builder.setTitle(R.string.qrcode_card);
		builder.setItems(menuItems, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if (arg1 == 0) {/** 分享到微博 **/

					TBS.Adv.ctrlClicked(
							mPageName,
							CT.Button,
							"Share"
							);
					// Item 0 shares only when both the image and its link exist, and item 1 saves
					// only when the image exists. Otherwise the tap just closes the menu.
					if (mQrcode != null && !TextUtils.isEmpty(mQRlink)) {
						shareToWeibo();
					}
				} else if (arg1 == 1) {/** 保存到本地 **/

					TBS.Adv.ctrlClicked(
							mPageName,
							CT.Button,
							"Save"
							);
					if (mQrcode != null) {
						saveQRCode();
					}
				}
				// The menu closes after either choice, whether or not the action ran.
				arg0.dismiss();
			}
		}).setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.cancel();
					}
				});

		return builder.create();
	}
}
