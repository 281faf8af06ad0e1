/*
 * An invisible activity that reads title, url and image_path extras into a ShareData and runs
 * Weibo SSO authorization. With a valid token, it stores the token, sends a text-plus-image
 * message through the Weibo share API, and finishes. The authorization result comes back through
 * onActivityResult into the SSO handler, which calls AuthListener. Share responses reach
 * onResponse through onNewIntent, or through onCreate when the activity is recreated, and
 * onResponse shows a toast for success or failure. onCreate creates both the SSO handler and the
 * share API before it returns.
 */
package com.alibaba.mobileim.gingko.sharesdk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.gingko.sharesdk.data.AccessTokenKeeper;
import com.alibaba.mobileim.gingko.sharesdk.data.ShareData;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

/**
 * 发送文字和图片的分享
 * 
 */
public class ShareToSinaWeiboActivity extends Activity implements
		IWeiboHandler.Response {

	/**
	 * Filled by setShareData in onCreate from the launching intent's extras.
	 */
	private ShareData mShareData;

	/** 微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI = null;

	public static final String REDIRECT_URL = "http://im.example";

	/**
	 * Permission list sent along with the SSO authorization request.
	 */
	public static final String SCOPE = "email, direct_messages_read, direct_messages_write,"
			+ "friendships_groups_read, friendships_groups_write, statuses_to_me_read,"
			+ "follow_app_official_microblog, " + "invitation_write";

	public static final int SHARE_CLIENT = 1;

	/**
	 * 用于 SSO 授权的应用信息
	 */
	private AuthInfo mAuthInfo;
	/** 授权得到的 access token */
	private Oauth2AccessToken mAccessToken;

	/** SSO 授权处理 */
	private SsoHandler mSsoHandler;

	private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window with no title and an invisible empty TextView keeps the activity from showing
		// anything while authorization and sharing run.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView textView = new TextView(this);
		textView.setVisibility(View.INVISIBLE);
		setContentView(textView);
		
		// The data is read before authorization starts, so it is ready when the listener calls
		// share.
		setShareData();

		// 创建微博实例
		mAuthInfo = new AuthInfo(this, APP_KEY, REDIRECT_URL, SCOPE);
		mSsoHandler = new SsoHandler(this, mAuthInfo);
		// SSO runs through the Weibo client and its result returns through onActivityResult, so
		// the handler is kept in a field for that callback.
		mSsoHandler.authorizeClientSso(new AuthListener());

		// 创建微博分享接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getApplicationContext(), APP_KEY);
		mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端

		// Activity 被重新创建时，接收微博客户端返回的数据
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}
	
	private void setShareData() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra leaves the matching field null. The url becomes the short URL, and
			// the image path is the file decoded later.
			String title = intent.getStringExtra("title");
			String url = intent.getStringExtra("url");
			String imagePath = intent
					.getStringExtra("image_path");
			// Only the text, short URL and image path are set; every other constructor argument is
			// null.
			mShareData = new ShareData(title, null, null, null, null, url, imagePath);
		}
	}

	/**
	 * A valid token is stored and then the share is sent. An invalid token or an exception shows
	 * a toast and finishes, and cancel only finishes.
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(getApplicationContext(),
						mAccessToken);
				Toast.makeText(getApplicationContext(), "授权成功",
						Toast.LENGTH_SHORT).show();
				// share finishes the activity itself, so this branch has no finish call.
				share();
			} else {
				String code = values.getString("code");
				Toast.makeText(getApplicationContext(), "分享失败",
						Toast.LENGTH_LONG).show();
				finish();
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_LONG)
					.show();
			finish();
		}

		@Override
		public void onCancel() {
			finish();
		}
	}

	public void share() {
		// 判断当前微博客户端版本是否支持第三方应用进行微博分享
		if (mWeiboShareAPI.isWeiboAppSupportAPI()
				&& mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351) {
			sendMultiMessage();
		}
		finish();
	}

	/**
	 * 处理微博客户端返回的数据。
	 * 
	 * @see {@link IWeiboShareAPI#handleWeiboResponse}
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		// errCode 0 shows a success toast and 2 shows a failure toast; any other code shows
		// nothing.
		switch (baseResp.errCode) {
		case 0:
			Toast.makeText(getApplicationContext(), "分享成功",
					Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT)
					.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 第三方应用发送文本和图片消息到微博，唤起微博分享界面
	 */
	private void sendMultiMessage() {

		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = getTextObj();
		weiboMessage.imageObject = getImageObj();

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用 transaction 唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(this, request);
	}

	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		// Uses the same joining rule as the Sina helper: text, a newline, then the short URL, with
		// null printed as the word null.
		textObject.text = mShareData.getText() + "\n"
				+ mShareData.getShortURL();
		return textObject;
	}

	/**
	 * 创建图片消息对象。
	 * 
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();

		String filePath = mShareData.getImgPath();
		// decodeFile returns null when the file cannot be decoded, and that null bitmap is passed
		// on unchanged.
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);

		imageObject.setImageObject(bitmap);
		return imageObject;
	}

	/**
	 * 创建多媒体（网页）消息对象。
	 * 
	 * @return 多媒体（网页）消息对象。
	 */
	private WebpageObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();

		// Each webpage object gets a fresh GUID. The title and description both repeat the share
		// text, and actionUrl carries the short URL.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = mShareData.getText();
		mediaObject.description = mShareData.getText();

		mediaObject.setThumbImage(new BitmapDrawable().getBitmap());
		mediaObject.actionUrl = mShareData.getShortURL();
		mediaObject.defaultText = "Webpage 默认文案";
		return mediaObject;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Weibo delivers the share result to this activity as a new intent, and this call passes
		// it on to onResponse.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调
		if (mSsoHandler != null) {
			// The SSO result must be forwarded here, or the SSO handler is never handed the
			// authorization result to pass to AuthListener.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
