/*
 * Shows a web-loaded verification image, takes a four-character code the user types, and retries
 * login with it. init wires the views and a WebViewClient that switches between a progress bar,
 * the image and a failure image as each load starts, errors and finishes. Touching the image
 * reloads it from the account's auth URL. The title button copies the code into the account's
 * login parameters and starts a login with this activity as the ILoginResult callback, showing a
 * progress dialog. Both callbacks post to the main-thread handler, which closes the dialog and
 * then either shows a failure dialog or finishes with RESULT_OK.
 */
package com.alibaba.mobileim.ui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.ILoginResult;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.login.YWPwdType;

public class VerifyCodeActivity extends Activity implements View.OnClickListener, ILoginResult{
	public static final String ACTION_LOGIN_PSW = "action_login_psw";
	public static final String EXTRA_URL = "verify_url";
	
	/**
	 * Account of the current session; if WangXinApi returns null here, reloading and verifying do
	 * nothing.
	 */
	private IWangXinAccount mAccount;
	private ProgressDialog mProgressDialog;
	private EditText codeText;
	private WebView codeView;
	
	private ProgressBar bar;
	
	private ImageView loadFail;
	
	/**
	 * Created with the activity on the main thread, so runnables posted from the login callbacks
	 * touch views on that thread.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_code);
		init();
	}
	
	private void init(){
		((TextView)findViewById(R.id.title_text)).setText(R.string.account_verify);
		View back = findViewById(R.id.title_back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		TextView verfiy = (TextView) findViewById(R.id.title_button);
		verfiy.setText(R.string.verify);
		verfiy.setOnClickListener(this);
		verfiy.setVisibility(View.VISIBLE);		
		codeText = (EditText) findViewById(R.id.verify_code_text);
		codeText.requestFocus();
		codeView = (WebView) findViewById(R.id.code_url);
		codeView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch fetches a fresh code. Returning false lets
				// the WebView still handle the touch.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					reloadUrl();
				}
				return false;
			}
		});
		// The first image comes from the URL the caller put under EXTRA_URL; later reloads use the
		// account's auth URL instead.
		String url = getIntent().getStringExtra(EXTRA_URL);
		loadFail = (ImageView) findViewById(R.id.load_fail);
		bar = (ProgressBar) findViewById(R.id.progressBar);
		codeView.loadUrl(url);
		
		codeView.setWebViewClient(new WebViewClient(){
			
			// Set by onReceivedError, cleared when a page starts and read when it finishes, so a
			// load with any error ends showing loadFail instead of the image.
			private boolean isError;

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				this.isError = true;
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				codeView.setVisibility(View.GONE);
				bar.setVisibility(View.VISIBLE);
				loadFail.setVisibility(View.GONE);
				isError = false;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				bar.setVisibility(View.GONE);
				if(this.isError){
					loadFail.setVisibility(View.VISIBLE);
					codeView.setVisibility(View.GONE);
				}else{
					loadFail.setVisibility(View.GONE);
					codeView.setVisibility(View.VISIBLE);
				}
				super.onPageFinished(view, url);
			}	
		});
		mAccount = WangXinApi.getInstance().getAccount();
	}
	
	public void reloadUrl(){
		if (mAccount != null) {
			final String url = mAccount.getLoginAuthUrl();
			codeView.loadUrl(url);			
		}
	}
	
	@Override
	public void onClick(View view) {
		int id =view.getId();
		if(id ==R.id.code_url)
			reloadUrl();
		else if(id ==R.id.title_back)
			finish();
		else if(id ==R.id.title_button){
        	String auth = codeText.getText().toString();
        	// The code must be exactly four characters: "12345" or an empty field shows the toast
        	// and no login is sent.
        	if(TextUtils.isEmpty(auth) || auth.length() != 4){
        		Toast toast = Toast.makeText(this, getResources().getString(R.string.LOGIN_FAIL_NULL_AUTH), Toast.LENGTH_SHORT);
        		toast.setGravity(Gravity.TOP, 0, 80);
        		toast.show();
        	}else{
    			if (mAccount != null) {
    				// The auth code, auth URL and auth password type go into the EgoAccount's
    				// login parameters, while the YWLoginParam built from the short user ID and
    				// stored password carries the auth type for the login call itself.
    				EgoAccount ego = mAccount.getWXContext();
    				ego.getLoginParam().setAuthCode(codeText.getText().toString());
    				ego.getLoginParam().setAuthUrl(ego.getAuthUrl());
    				ego.getLoginParam().setPwdType(WXType.WXPwdType.auth);
    				YWLoginParam param = YWLoginParam.createLoginParam(AccountUtils.getShortUserID(mAccount.getAccount()), mAccount.getPassword());
    				param.setPwdType(YWPwdType.auth);
    				// The 30*1000 (30000) is the timeout handed to login; the outcome arrives
    				// through onSuccess or onFailed.
    				mAccount.login(this, param, 30*1000);
    				getLoginingDlg().show();
    			}
        	}
		}
	}
	
    private ProgressDialog getLoginingDlg() {
		// A dialog still showing from an earlier tap is dismissed before a new one replaces it, so
		// repeated taps do not stack dialogs.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(R.string.logining));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back while the account is still logging in calls loginOut to abandon the
				// attempt; returning false lets the cancelable dialog close as usual.
				if(keyCode==KeyEvent.KEYCODE_BACK && mAccount.getWXContext().getLoginState()==WXType.WXLoginState.logining){
					mAccount.loginOut();
				}
				return false;
			}
		});
		return mProgressDialog;
	}
	
	private void hideLoginingDlg() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    public Object getSystemService(String name) {
		// Window and search services come from the activity; every other service is fetched from
		// the application context.
		if(Context.WINDOW_SERVICE.equals(name)||Context.SEARCH_SERVICE.equals(name))
			return super.getSystemService(name);
		else
			return getApplicationContext().getSystemService(name);
	}
	@Override
	public void onFailed(final int retCode, String info) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// Once the activity is finishing, no dialog is shown and the progress dialog is
				// left as is.
				if(!isFinishing()){
					hideLoginingDlg();
					LoginDialogHelper.getLoginFailDialog(VerifyCodeActivity.this, retCode).show();
				}
			}
		});
	}
	@Override
	public void onSuccess() {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				hideLoginingDlg();
				Intent intent = new Intent();
				// RESULT_OK with an empty intent tells the caller that login succeeded.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
