/*
 * Runs a click-style captcha screen: it fetches a challenge image and one or two target words from
 * the captcha SDK, shows them, and sends each tap on the image back to the SDK as coordinates
 * relative to the image. SDK work runs on background threads, and results return to the UI through
 * AsyncTask callbacks or the main-looper handler. The challenge fields and the session id are
 * shared between those threads. When the SDK reports a solved challenge, the returned check code
 * is verified over the socket channel. Success finishes with RESULT_OK, a rejected code reloads a
 * new challenge in "error" mode, and the cancel button finishes with RESULT_CANCELED.
 */
package com.alibaba.mobileim.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.AuthCodeRsp;
import com.alibaba.mobileim.channel.itf.mimsc.MiscRspGetRequest;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.common.AsyncLoadImageViewTask;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.taobao.omeo.CaptchaSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckCodeActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener{
	private static final String TAG = "CheckCodeActivity";
	/**
	 * sessionId
	 */
	public static final String EXTRA_SESSION_ID = "sessionId";
	/** 验证码类型 */
	private static final String CHECK_CODE_STYLE = "wangxin_click";
	/** 验证码业务 */
	private static final String CHECK_CODE_IDENTITY = "wangxin_click";
	/**
	 * Bound to the main looper so that SDK and socket callbacks running on worker threads can
	 * update views.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * tag1 and tag2 hold the target words, imgurl the challenge image; getCheckCode writes them
	 * off the UI thread before the post-execute step reads them.
	 */
	private String tag1 = null;
	private String tag2 = null;
	private String imgurl = null;
	private ImageView image;
	private ImageView failImage;
	private Button cancel;
	private Button change;
	private TextView checkCode1;
	private TextView checkCode2;
	private TextView checkCodeClick;
	private TextView checkCodeAnd;
	private TextView checkCodeComplete;
	private TextView checkCodeFail;
	private IWangXinAccount mAccount;
	private String sessionid;
	private Activity mActivity;
	/**
	 * Identifies the current challenge image and is sent back with every tap check.
	 */
	private String imgid;
	private CaptchaSDK capSDK;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_code);
		capSDK = CaptchaSDK.getInstance();
		// 非线上环境的域使用测试验证码环境
		if (IMChannel.getDomain(this).getValue() == 1 || IMChannel.getDomain(this).getValue() == 3 || IMChannel.getDomain(this).getValue() == 5) {
			// Domain values 1, 3 and 5 set the SDK to environment 1; any other domain sets
			// environment 0.
			capSDK.setEnvironment(1);
		}else {
			capSDK.setEnvironment(0);
		}
		mAccount = WangXinApi.getInstance().getAccount();
		// Without an account there is nothing to verify against, so the screen closes before init
		// would wire any views.
		if (mAccount == null) {
			finish();
		}else {
			// The detector must exist before init registers the touch listener, because onTouch
			// forwards every image event to it.
			mGestureDetector = new GestureDetector(CheckCodeActivity.this, new MyOnGestureListener());
			init();
		}
	}

	private void init() {
		failImage = (ImageView) findViewById(R.id.check_code_tip);
		checkCode1 = (TextView) findViewById(R.id.check_code_tag1);
		checkCode2 = (TextView) findViewById(R.id.check_code_tag2);
		checkCodeClick = (TextView) findViewById(R.id.check_code_click);
		checkCodeAnd = (TextView) findViewById(R.id.check_code_and);
		checkCodeComplete = (TextView) findViewById(R.id.check_code_complete);
		checkCodeFail = (TextView) findViewById(R.id.check_code_fail);
		cancel = (Button) findViewById(R.id.cancel_button);
		change = (Button) findViewById(R.id.change_button);
		image = (ImageView) findViewById(R.id.check_image);
		cancel.setOnClickListener(this);
		change.setOnClickListener(this);
		image.setOnTouchListener(this);
		// Starts with the failure hint and the "and" connector hidden; displayCheckCode shows the
		// connector only when a second word exists.
		failImage.setVisibility(View.GONE);
		checkCodeFail.setVisibility(View.GONE);
		checkCodeAnd.setVisibility(View.GONE);
		checkCodeClick.setVisibility(View.VISIBLE);
		checkCodeComplete.setVisibility(View.VISIBLE);
		
		mActivity = this;
		sessionid = getIntent().getStringExtra(EXTRA_SESSION_ID);
		// The first challenge is fetched in the background; the post-execute step shows it only
		// when both an image URL and a first word arrived, and otherwise shows the error state.
		new AsyncTask<Void, Void, Boolean>(){

			@Override
			protected Boolean doInBackground(Void... params) {
				return getCheckCode();
			}
			@Override
			protected void onPostExecute(Boolean result) {
				if (result != null && result) {
					if (imgurl != null && tag1 != null) {
						displayCheckCode(tag1, tag2, imgurl);
					}else {
						getCheckCodeError();
					}
				}else {
					getCheckCodeError();
				}
			}
			
			
		}.execute();
	}

	/**
	 * 获取验证码
	 * @return
	 */
	private boolean getCheckCode(){
		// Asks the SDK for a challenge and copies its fields into the shared state. It returns
		// true only when the response has imgurl, imgid and tag; a missing key or a JSONException
		// yields false.
		try {
			JSONObject json = capSDK.getCaptcha(sessionid, CHECK_CODE_STYLE,CHECK_CODE_IDENTITY, null);//获取验证码
			if (json != null && json.has("imgurl") && json.has("imgid")) {//如果包含图片链接和图形验证码ID
				imgurl = json.optString("imgurl");
				imgid = json.optString("imgid");
				if (json.has("tag")) {//如果包含SDK抠出来的验证码单词
					JSONArray tagArray = json.getJSONArray("tag");
					// One word clears tag2 so that a word from an earlier challenge is not shown,
					// e.g. tags ["A"] give tag1 "A", tag2 null.
					if(tagArray.length() == 1){//如果抠出来一个词
						tag1 = tagArray.optString(0);//第一个词
						tag2 = null;
						return true;
					}else if (tagArray.length() == 2) {//如果抠出来两个词
						tag1 = tagArray.optString(0);//第一个词
						tag2 = tagArray.optString(1);//第二个词
					}
					return true;
				}
			}
		} catch (JSONException e) {
			WxLog.w(TAG, e.getMessage());
		}
		return false;
	}
	/**
	 * 显示验证码
	 * @param tag1 验证码信息
	 * @param tag2
	 * @param imageUrl 验证码图片链接
	 */
	private void displayCheckCode(String tag1,String tag2,String imageUrl){
		checkCode1.setText("“"+tag1+"”");
		checkCode1.setVisibility(View.VISIBLE);
		if (tag2 != null) {
			checkCode2.setText("“"+tag2+"”");
			checkCode2.setVisibility(View.VISIBLE);
			checkCodeAnd.setVisibility(View.VISIBLE);
		}
		setImageView(image, imageUrl);
	}
	
	/**
	 * 获取验证码失败
	 */
	private void getCheckCodeError(){
        // Replaces the challenge with a failure image and hides every prompt except checkCode1,
        // which then carries the explanation text.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.emptystate_fail_image);
        image.setImageBitmap(bitmap);
        
		checkCodeClick.setVisibility(View.GONE);
		checkCodeAnd.setVisibility(View.GONE);
		checkCodeComplete.setVisibility(View.GONE);
		checkCode2.setVisibility(View.GONE);
		checkCodeFail.setVisibility(View.GONE);
		failImage.setVisibility(View.GONE);
		// The message tells a missing network apart from a failed fetch.
		if(WangXinApi.getInstance().getNetWorkState().isNetWorkNull()){//判断网络链接状态
			checkCode1.setText(getResources().getString(R.string.net_null));
		}else {
			checkCode1.setText(getResources().getString(R.string.checkcode_fail));
		}
		checkCode1.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 更换验证码图片
	 * param type : error: 因高级验证导致更换图片   change:因点击更换图片更换图片
	 */
	private void changeCheckImage(final String type){
		// Loads a fresh challenge in the background for the same session id. "error" means the
		// previous attempt failed: the failure hint is shown and the completion prompt hidden. Any
		// other type restores the normal prompts.
		new AsyncTask<Void, Void, Boolean>(){

			@Override
			protected Boolean doInBackground(Void... params) {
				if (getCheckCode()) {
					return true;
				}else {
					return false;
				}
			}
			@Override
			protected void onPostExecute(Boolean result) {
				if (result != null && result){
					if (type.equalsIgnoreCase("error")) {//高级验证导致更换
						failImage.setVisibility(View.VISIBLE);
						checkCodeFail.setVisibility(View.VISIBLE);
						
						checkCodeComplete.setVisibility(View.GONE);
					}else{
						failImage.setVisibility(View.GONE);
						checkCodeFail.setVisibility(View.GONE);
						
						checkCodeClick.setVisibility(View.VISIBLE);
						checkCodeComplete.setVisibility(View.VISIBLE);
					}
					// Both words are reset to black, because taps on the old challenge may have
					// greyed them.
					checkCode1.setText("“"+tag1+"”");
					checkCode1.setTextColor(getResources().getColor(R.color.black));
					if (tag2 != null) {
						checkCode2.setText("“"+tag2+"”");
						checkCode2.setTextColor(getResources().getColor(R.color.black));
						checkCode2.setVisibility(View.VISIBLE);
						checkCodeAnd.setVisibility(View.VISIBLE);
					}else {
						checkCode2.setVisibility(View.GONE);
						checkCodeAnd.setVisibility(View.GONE);
					}
					setImageView(image, imgurl);
				}else{
					getCheckCodeError();
				}
			}
			
			
		}.execute();
	}

	
	private void setImageView(ImageView imageView,String imagePath){
		// A cached bitmap is shown at once; on a miss, the async task loads the image into the
		// view and is given the cache.
		BitmapCache bitmapCache = BitmapCache.getInstance(2);
		Bitmap bitmap = bitmapCache.get(imagePath);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}else {
			AsyncLoadImageViewTask task = new AsyncLoadImageViewTask(bitmapCache, imageView, null);
			task.execute(new String[]{imagePath});
		}
	}


	/**
	 * Called from authCheck when the server issues a new session, so later fetches and tap checks
	 * use it.
	 */
	private void setSessionId(String session){
		sessionid = session;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Cancel reports RESULT_CANCELED to the caller; change reloads in "change" mode, which
		// clears any failure hint.
		if (id == R.id.cancel_button) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (id == R.id.change_button) {
			changeCheckImage("change");
		}
	}
	private GestureDetector mGestureDetector;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.check_image) {
			mGestureDetector.onTouchEvent(event);
		}
		// Returns true for every view so the touch sequence stays with this listener and the
		// detector keeps receiving the later events of a gesture.
		return true;
	}
	
	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(final MotionEvent e) {//图片点击事件
			// The SDK check runs on the shared thread pool; view changes it causes go through
			// mHandler.
			WXThreadPoolMgr.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					try {
						// Raw screen coordinates minus the image's screen origin give the tap
						// position inside the image, e.g. an origin (40, 300) and a raw tap (140,
						// 350) send (100, 50).
						int[] location = new int[2];
						image.getLocationOnScreen(location);
						int x = location[0];
						int y = location[1];
						
						JSONObject json = capSDK.checkCaptcha(sessionid, CHECK_CODE_STYLE, imgid, image.getWidth(), image.getHeight(), e.getRawX()-x, e.getRawY()-y, null);//向验证码SDK提交点击的图片位置
						if (null != json && json.has("message")) {
							String message = json.optString("message");//SDK返回点击结果
							WxLog.d("check2 captch", "captch result:"+message);
							
							// "SUCCESS." with a checkcode means every word has been found, so both
							// words turn grey and the code goes to server verification. With an
							// index instead, only the word at that index (0 or 1) turns grey and
							// the user keeps tapping.
							if (message.equalsIgnoreCase("SUCCESS.")) {//点击成功
								if (json.has("checkcode")) {//SDK提示验证成功
									mHandler.post(new Runnable() {
										
										@Override
										public void run() {
											checkCode1.setTextColor(getResources().getColor(R.color.second_grade_color));
											if (checkCode2 != null) {
												checkCode2.setTextColor(getResources().getColor(
														R.color.second_grade_color));
											}
										}
									});
									authCheck(sessionid, json.optString("checkcode"));
								}else if (json.has("index")) {//点击成功触发第二图片验证
									final int index = json.getInt("index");
									mHandler.post(new Runnable() {
										
										@Override
										public void run() {
											if (index == 0) {
												checkCode1.setTextColor(getResources().getColor(
														R.color.second_grade_color));
											}else if (index == 1) {
												checkCode2.setTextColor(getResources().getColor(
														R.color.second_grade_color));
											}
										}
									});
								}
							}
							// A wrong tap discards this challenge and loads a new one in "error"
							// mode.
							if (message.equalsIgnoreCase("ERROR.")) {//点击错误,更换图片
								changeCheckImage("error");
							}
						}else {
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									getCheckCodeError();
								}
							});
						}
						
					} catch (Exception ex) {
						changeCheckImage("error");
						WxLog.w(TAG, ex);
					}
				}
			});
			return super.onSingleTapUp(e);
		}
	}
	
	// 验证验证码
	private void authCheck(String sessionId, String checkCode) {
		
		// Handles the server's verdict on the check code: success closes the screen, a new session
		// id triggers a reload, and any other response falls through to onError.
		IWxCallback cb = new IWxCallback(){
			
			@Override
			public void onSuccess(Object... result) {
				// Only a single MiscRspGetRequest result is treated as a valid reply; anything
				// else reaches onError(0, "").
				if (result != null && result.length == 1 && result[0] instanceof MiscRspGetRequest) {
					MiscRspGetRequest rsp = (MiscRspGetRequest)result[0];
					if (rsp.getRetcode() == 0) {//验证成功
						if (IMChannel.DEBUG) {
							WxLog.d("test", "验证码验证成功");
						}
						mHandler.post(new Runnable() {
							public void run() {
									NotificationUtils.showToast(mActivity.getResources().getString(R.string.checkcode_success), mActivity);
									setResult(RESULT_OK);
									finish();
							}
						});
						return;
					}else { 
						// On a non-zero retcode the payload is unpacked as an AuthCodeRsp. An
						// unpack result of 0 with a session id replaces the session and reloads in
						// "error" mode.
						AuthCodeRsp res = new AuthCodeRsp();
						int i = res.unpackData(rsp.getResult());
						if (i == 0) {
							final String sessionId = res.getSessionId();//获得新的sessionid
							if (sessionId != null) {//更换验证码的sessionid
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										setSessionId(sessionId);
										changeCheckImage("error");
									}
								});
								return;
							}
						}
					}
				}
				onError(0, "");
			}
			
			@Override
			public void onProgress(int progress) {
				
			}
			
			// Without a network only a toast is shown and the current challenge stays; otherwise a
			// new challenge is loaded in "error" mode.
			@Override
			public void onError(int errCode, String desc) {//业务错误回调
				if(WangXinApi.getInstance().getNetWorkState().isNetWorkNull()){//判断网络链接状态
					NotificationUtils.showToast(mActivity.getResources().getString(R.string.net_null), mActivity);
				}else {
					mHandler.post(new Runnable() {
						public void run() {
								changeCheckImage("error");
						}
					});
				}
			}
		};
		// Sends the check code to the server for the given session, with 10 as the last argument,
		// and reports through cb.
		SocketChannel.getInstance().verifyCheckCode(mAccount.getWXContext(), cb, sessionId, checkCode, 10);
		
	}
}
