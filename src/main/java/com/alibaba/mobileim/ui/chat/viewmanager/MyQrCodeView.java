/*
 * Shows the signed-in account's card with avatar, name, signature and a QR code image. initView
 * fills the card from mView, then getMyQRCode either returns a QR bitmap saved for the current
 * avatar or shows a progress dialog and requests a new QR link over HTTP. The QRCodeJson callback
 * reacts on the main thread through mUIHandler: a returned link is loaded as a bitmap and shown.
 * The link and avatar path are then saved in preferences, which lets a later initView skip the
 * request. Failures hide the dialog and show a toast.
 */
package com.alibaba.mobileim.ui.chat.viewmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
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
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.utility.imageload.ImageLoader;
import com.alibaba.mobileim.gingko.utility.imageload.ImageLoaderOption;
import com.alibaba.mobileim.ui.common.imagehandler.AvatarImageHandler;
import com.alibaba.mobileim.ui.setting.avatar.AsyncLoadBigHeadTask;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyQrCodeView {
	private final static String TAG = "MyQrCodeView";
	private Activity mActivity;
	private View mView;
	private ImageView mQrCodeView;
	private Bitmap mQrCodeBitmap;
	private String mQrLink;
	private IWangXinAccount mWangXinAccount;
	private ProgressDialog mProgressDialog;
	private Handler mUIHandler;

	public MyQrCodeView(Activity activity, View view) {
		// Bound to the main looper so results from the HTTP layer can post UI work.
		mUIHandler = new Handler(Looper.getMainLooper());
		mActivity = activity;
		mView = view;
		mWangXinAccount = WangXinApi.getInstance().getAccount();
		// Records one display of the QR page each time this view is created.
		UTWrapper.controlClick("Page_WangXin_MyTwoCode_", "Page_WangXin_MyTwoCode_二维码总展现量");
	}

	public void initView() {
		ImageView icon = (ImageView) mView.findViewById(R.id.my_icon);
		TextView name = (TextView) mView.findViewById(R.id.my_name);
		TextView desc = (TextView) mView.findViewById(R.id.my_desc);
		mQrCodeView = (ImageView) mView.findViewById(R.id.qrcode_image);

		// Cached avatar first; otherwise ImageLoader binds it into icon asynchronously with an
		// avatar handler over the same cache.
		if (!TextUtils.isEmpty(mWangXinAccount.getAvatarPath())) {
			BitmapCache bitmapCache = BitmapCache.getInstance(4);
			Bitmap bitmapHead = bitmapCache.get(mWangXinAccount.getAvatarPath());
			if (bitmapHead != null) {
				icon.setImageBitmap(bitmapHead);
			} else {
				ImageLoader imageLoader = new ImageLoader(mWangXinAccount.getWXContext());
				ImageLoaderOption option = new ImageLoaderOption.Builder().setImageHandler(new AvatarImageHandler(bitmapCache, 0, 0)).build();
				imageLoader.bind(icon, mWangXinAccount.getAvatarPath(), option);
			}
		} else {
			// Without an avatar path the default head is cut to a circle of radius half its width,
			// and the source is recycled right after getCircleBitmap returns.
			Bitmap head = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.head_default);
			icon.setImageBitmap(ImageUtils.getCircleBitmap(head, head.getWidth() / 2));
			head.recycle();
		}
		name.setText(mWangXinAccount.getShowName());
		String signatures = mWangXinAccount.getSignatures();
		desc.setText(TextUtils.isEmpty(signatures) ? mActivity.getResources().getString(R.string.default_people_desc) : signatures);

		// Null means a request is in flight, and the image arrives later through QRCodeJson.
		Bitmap qrBitmap = getMyQRCode();
		if (qrBitmap != null) {
			mQrCodeBitmap = qrBitmap;
			mQrCodeView.setImageBitmap(mQrCodeBitmap);
		}
	}

	/**
	 * Returns the cached QR code if it is still valid, otherwise requests a new one asynchronously and returns null.
	 */
	private Bitmap getMyQRCode() {
		String baseUrl = "https://203.0.113.39/gen?";
		// Domain value 0 selects the other base URL.
		if (IMChannel.getDomain(mActivity).getValue() == 0) {
			baseUrl = "https://qr.wangxin.example/gen?";
		}
		// LinkedHashMap keeps the request parameters in insertion order.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("uid", mWangXinAccount.getLid());
		map.put("userId", mWangXinAccount.getLid());
		map.put("ver", IMChannel.getIMVersion());
		String token = HttpTokenManager.getInstance().getWxWebToken(mWangXinAccount.getWXContext());
		map.put("wx_web_token", token);
		if (!TextUtils.isEmpty(mWangXinAccount.getAvatarPath())) {
			map.put("logo", mWangXinAccount.getAvatarPath());
		}
		// Preference keys include the account id, so each account keeps its own link and the
		// avatar path it was made for.
		mQrLink = PrefsTools.getStringPrefs(mActivity, "qrcode_link" + mWangXinAccount.getLid());
		String acc = PrefsTools.getStringPrefs(mActivity, "qrcode_icon" + mWangXinAccount.getLid());
		// Reuse needs a saved link, an unchanged avatar path and a readable image for that link;
		// any other case falls through to a fresh request.
		if (!TextUtils.isEmpty(mQrLink) && TextUtils.equals(acc, mWangXinAccount.getAvatarPath())) {
			Bitmap iconBitmap = ImageUtils.getImageFromSD(mQrLink);
			if (iconBitmap != null) {
				return iconBitmap;
			}
		}
		
		// Shown before the login check, so both branches end up hiding it inside QRCodeJson.
		showProgressDialog();
		String url = baseUrl;
		Bitmap qrBitmap = null;
		QRCodeJson QRcodeJson = new QRCodeJson();
		// When not logged in, error 1 is raised directly, which leads to the no-network toast.
		if (mWangXinAccount.getLoginState() != WXType.WXLoginState.success) {
			QRcodeJson.onError(1, "");
		} else {
			HttpChannel.getInstance().asyncGetRequest(url, map, new HttpGetWebTokenCallback(mWangXinAccount.getWXContext(), url, map, QRcodeJson));
		}
		// Always null on this path; the new bitmap is set by the callback.
		return qrBitmap;
	}


	private void showProgressDialog() {
		// Skipped for a finishing activity, leaving mProgressDialog unchanged; hideProgressDialog
		// accepts null.
		if (!mActivity.isFinishing()) {
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage(mActivity.getString(R.string.qrcode_getting));
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}
	}

	private void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Receives the QR request result; every UI step is posted to mUIHandler and skipped or cut
	 * short for a finishing activity.
	 */
	private class QRCodeJson implements IWxCallback {

		@Override
		public void onError(int errId, String errMsg) {
			// Only error id 1 hides the dialog and shows the toast; other ids leave the dialog as
			// it is.
			if (errId == 1 && !mActivity.isFinishing()) {
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						hideProgressDialog();
						Toast.makeText(mActivity, mActivity.getString(R.string.net_null), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

		@Override
		public void onProgress(int count) {

		}

		@Override
		public void onSuccess(Object... result) {
			// Expects exactly one String holding a JSON object with a non-empty "link"; anything
			// else, including a JSONException, reaches the failure toast below.
			if (result != null && result.length == 1 && result[0] instanceof String) {
				try {
					JSONObject jsonObject = new JSONObject((String) result[0]);
					if (jsonObject.has("link")) {
						final String link = jsonObject.getString("link");
						if (!TextUtils.isEmpty(link)) {
							mUIHandler.post(new Runnable() {
								@Override
								public void run() {
									// AsyncLoadBigHeadTask is started on the main thread and loads
									// the bitmap for the returned link.
									new AsyncLoadBigHeadTask(new AsyncLoadBigHeadTask.OnBigHeadLoadFinishedListener() {
										@Override
										public void onLoadFinished(Bitmap result) {
											if (mActivity.isFinishing()) {
												return;
											}
											hideProgressDialog();
											if (result != null) {
												mQrLink = link;
												mQrCodeBitmap = result;
												// Saving the link and avatar path together lets the
												// check in getMyQRCode match on the next visit.
												PrefsTools.setStringPrefs(mActivity, "qrcode_link" + mWangXinAccount.getLid(), mQrLink);
												PrefsTools.setStringPrefs(mActivity, "qrcode_icon" + mWangXinAccount.getLid(), mWangXinAccount.getAvatarPath());
												mQrCodeView.setImageBitmap(mQrCodeBitmap);
											} else {
												Toast.makeText(mActivity, mActivity.getString(R.string.net_not_work_well), Toast.LENGTH_SHORT).show();
											}
										}
									}).execute(link);
								}
							});
							// Skips the failure toast once the load has been handed off.
							return;
						}
					}
				} catch (JSONException e) {
					WxLog.w(TAG, e);
				}
			}
			if (!mActivity.isFinishing()) {
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						hideProgressDialog();
						Toast.makeText(mActivity, mActivity.getString(R.string.net_not_work_well), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

}
