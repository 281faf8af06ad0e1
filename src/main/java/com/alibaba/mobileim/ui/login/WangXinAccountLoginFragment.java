/*
 * Account login screen hosted by the login SDK. It binds the SDK base fragment's widgets to this
 * app's layout and adds show and clear controls for the password. It records when the page is
 * first shown and when the login button is released. On creation it looks up the last saved
 * account. On resume, if the static kick-off code is nonzero, it logs that account out and, after
 * a short delay, shows a dialog with the stored or default reason. The code is reset before the
 * dialog appears, and bShowRemark blocks further dialogs until the user confirms.
 */
package com.alibaba.mobileim.ui.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ali.user.mobile.login.LoginType;
import com.ali.user.mobile.ui.custom.fragment.BaseAccountFragment;
import com.ali.user.mobile.ui.widget.AUTitleBar;
import com.ali.user.mobile.ui.widget.ScalePageTransformer;
import com.alibaba.mobileim.MessengerApplication;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.InputMethodRelativeLayout;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.loginmember.biz.api.LoginCaller;
import com.alibaba.mobileim.gingko.loginmember.data.taobao.TaobaoLoginFragment;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.chat.PushNotificationHandler;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.PrefsTools;
import com.taobao.qui.component.CoAlertDialog;

public class WangXinAccountLoginFragment extends BaseAccountFragment implements InputMethodRelativeLayout.OnSizeChangedListener {

	private InputMethodRelativeLayout mInputMethodRelativeLayout;
	private ScrollView mViewContainers;
	/**
	 * Any nonzero value makes the next onResume log the saved account out and show the kick-off
	 * dialog; it is reset to 0 there, and remark holds the message, with empty meaning the default
	 * text.
	 */
	public static int code;

	public static String remark;
	private boolean mActivityIsVisible;
	/**
	 * Set when the kick-off dialog is shown and cleared only by its confirm button, so onResume
	 * does not start another dialog while one is up.
	 */
	private boolean bShowRemark;

	LinearLayout checkcodeLayout;
	private RelativeLayout pageContainer;

	private ImageView showPwdView;// 点击是否显示密码
	private ImageView clearPwdView;// 清除密码框
	private View loginCopyRight;
	
	private Handler handler;

	private static final String TAG = "WangXinAccountLoginFragment";

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base fragment may build its own view; the app layout is inflated only when it
		// returns null.
		View view = super.onCreateView(inflater, container, savedInstanceState);

		LoginCaller.instance().prepare();

		if (view == null) {
			view = inflater.inflate(R.layout.fragment_history_login, container, false);
		}

		mInputMethodRelativeLayout = (InputMethodRelativeLayout) view.findViewById(R.id.input_method_ryt);
		mInputMethodRelativeLayout.setOnSizeChangedListener(this);
		mViewContainers = (ScrollView) view.findViewById(R.id.viewContainers);
		mTitleBar = (AUTitleBar) view.findViewById(R.id.custom_titlebar);
		mUserName = (TextView) view.findViewById(R.id.userLoginName);
		mFindPwdTextView = (TextView) view.findViewById(R.id.loginFindPwd);
		mLoginButton = (Button) view.findViewById(R.id.loginButton);
		mLoginButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// Only the release is timed, and returning false lets the button's normal
					// click handling still run.
					MessengerApplication.loginClickTime = System.currentTimeMillis();
					WxLog.d(TAG, "LoginButton click! ");
					break;
				case MotionEvent.ACTION_DOWN:
					break;
				default:
					break;
				}
				return false;
			}
		});
		mPassWordEditText = (EditText) view.findViewById(R.id.userPasswordInput);

		pageContainer = (RelativeLayout) view.findViewById(R.id.page_container);
		pageContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches on the surrounding container are forwarded to the pager, so the guide
				// pages can be swiped from outside the pager's own bounds.
				return mViewPager.onTouchEvent(event);
			}
		});

		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		mViewPager.setPageTransformer(true, new ScalePageTransformer());
		mUserName = (TextView) view.findViewById(R.id.userLoginName);
		mDotsLayout = (LinearLayout) view.findViewById(R.id.guide_dots);
		checkcodeLayout = (LinearLayout) view.findViewById(R.id.custom_checkcode_layout);
		mCheckCodeInput = (EditText) view.findViewById(R.id.custom_checkcode);
		mCheckCodeImage = (ImageView) view.findViewById(R.id.custom_checkCodeImg);
		mCheckCodeRefresh = view.findViewById(R.id.custome_checkCodeRefresh);
		mFindPwdTextView = (TextView) view.findViewById(R.id.loginFindPwd);
		mSwitchTextView = (TextView) view.findViewById(R.id.switchLogin);

		showPwdView = (ImageView) view.findViewById(R.id.showPwd);
		clearPwdView = (ImageView) view.findViewById(R.id.clearPwd);
		loginCopyRight = view.findViewById(R.id.login_copyright);
		showPwdView.setOnClickListener(this);
		clearPwdView.setOnClickListener(this);
		
		mPassWordEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text shows the clear icon; once the field is empty the icon hides and
				// the field returns to masked mode, so a new password always starts hidden.
				if (s.toString().length() > 0) {
					clearPwdView.setVisibility(View.VISIBLE);
				}
				if (s.toString().length() == 0) {
					clearPwdView.setVisibility(View.INVISIBLE);
					setPwdState();
				}

				
			}
		});

		// Called only after every widget above is assigned.
		afterViews();
		String account = PrefsTools.getStringPrefs(getActivity(), "account");
		// A saved account that fails the P2P check is passed through addCnhHupanPrefix before
		// lookup; with an empty pref, mWangXinAccount stays null and onResume shows no dialog.
		if (!TextUtils.isEmpty(account) && !AccountUtils.isSupportP2PImAccount(account))
			account = AccountUtils.addCnhHupanPrefix(account);
		if (!TextUtils.isEmpty(account)) {
			mWangXinAccount = WangXinApi.getInstance().getAccount(account);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		recordShowTime();
		mActivityIsVisible = true;
		// The dialog is attempted only when none is already showing and an account was found at
		// creation; code is cleared before showing, so later resumes do not repeat it.
		if (!bShowRemark && mWangXinAccount != null) {
			WxLog.d("xqtest", "" + mWangXinAccount.getWXContext());
			if (mWangXinAccount != null) {
				if (code != 0) {
					code = 0;
					WxLog.d("xqtest", "" + mWangXinAccount.getWXContext());
					// Type 0 selects the kick_off default text when the remark is empty.
					showDisconnectDialog(mWangXinAccount.getWXContext(), (byte) 0, remark);
				}
			}
		}
	}

	private boolean isFirst = true;

	/**
	 * Stores the time only on the first resume of this fragment instance.
	 */
	private void recordShowTime() {
		if (isFirst) {
			MessengerApplication.loginShowTime = System.currentTimeMillis();
			isFirst = false;
		}
	}

	/**
	 * 当前activity不可见
	 */
	@Override
	public void onPause() {
		super.onPause();
		mActivityIsVisible = false;
	}

	/**
	 * 需要重新调整layout中间的位置
	 */
	@Override
	public void onInputMethodChanged(boolean isShow) {
		if (isShow) {
			loginCopyRight.setVisibility(View.GONE);
			mViewContainers.smoothScrollBy(0, 600);
		} else {
			loginCopyRight.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onPage(String s, String s1, String s2) {

	}

	@Override
	public LoginType getLoginType() {
		return LoginType.TAOBAO_ACCOUNT;
	}

	private boolean showPwd = true;
	private IWangXinAccount mWangXinAccount;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showPwd:
			// A true showPwd means the text is currently masked, so a click reveals it; either way
			// the cursor is put back at the end of the text.
			if (showPwd) {
				setPlainTextState();
				mPassWordEditText.setSelection(mPassWordEditText.getText().length());
			} else {
				setPwdState();
				mPassWordEditText.setSelection(mPassWordEditText.getText().length());
			}
			break;
		case R.id.title_bar_back_button:
			closeActivity();
			break;
		case R.id.loginButton:
			clickLogin();
			break;
		case R.id.clearPwd:
			mPassWordEditText.setText("");
			break;
		case R.id.switchLogin:
			getUserAccountPage();
			// Leaving for the other login page also clears the kick-off code on
			// TaobaoLoginFragment.
			TaobaoLoginFragment.code = 0;
			break;
		case R.id.loginFindPwd:
			findPassword();
			break;
		default:
			break;
		}

	}

	/**
	 * Logs the account out of the socket channel, frees the bitmap cache and cancels push
	 * notifications at once. It then stores the type and remark in fields for the runnable and
	 * posts the runnable 300 ms later on the main looper. The handler is created once and reused.
	 */
	private void showDisconnectDialog(EgoAccount account, byte type, String strRemarks) {
		if(!getActivity().isFinishing()){
	        SocketChannel.getInstance().logout(account);
	        BitmapCache.recycleCache();
	        PushNotificationHandler.getInstance().cancelNotification();
	        this.type = type;
	        this.strRemarks = strRemarks;
	        if (handler == null){
	            handler = new Handler(Looper.getMainLooper());
	        }
	        handler.postDelayed(showDisconnectDialog,300);
	    }
	}

	private byte type;
	private String strRemarks;

	/**
	 * Runs after the delay, so it checks the activity again. The local strRemarks copies the
	 * field; if it is empty, it becomes kick_off for type 0 and kick_off_by_sys otherwise.
	 */
	private Runnable showDisconnectDialog = new Runnable() {
		@Override
		public void run() {
			WxLog.d(TAG, " run showDisconnectDialog");
			Activity activity = getActivity();
			String strRemarks = WangXinAccountLoginFragment.this.strRemarks;
			if (activity != null && !activity.isFinishing()) {
				if (TextUtils.isEmpty(strRemarks)) {
					if (type == 0) {
						strRemarks = activity.getResources().getString(R.string.kick_off);
					} else
						strRemarks = activity.getResources().getString(R.string.kick_off_by_sys);
				}
				final CoAlertDialog disConnectedDialog = new WxAlertDialog.Builder(activity)
	            .setIcon(R.drawable.icon)
	            .setTitle(R.string.kick_off_title)
	            .setMessage(strRemarks)
	            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
	                @Override
	                public void onClick(DialogInterface arg0, int arg1) {
	                	bShowRemark = false;

	                }
	            })
	            .setOnKeyListener(new DialogInterface.OnKeyListener(){
	                @Override
	                public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
	                    // Back is consumed and outside touches do not cancel, so the confirm
	                    // button is the only way to close the dialog, and it is what clears
	                    // bShowRemark.
	                    if (keyCode == KeyEvent.KEYCODE_BACK)
	                    {
	                        return true;
	                    }else
	                        return false;
	                }})
	            .create();
	            disConnectedDialog.setCanceledOnTouchOutside(false);
	            // Shown only while this fragment is visible and between onResume and onPause;
	            // otherwise the dialog is dropped and is not retried, because code was already
	            // reset.
	            if (!disConnectedDialog.isShowing() && isVisible() && mActivityIsVisible){
	            	//此处加了一层限制。只要应用程序在前台才会show dialog。
	            	bShowRemark = true;
	                WxLog.d(TAG, " run showDisconnectDialog disConnectedDialog.show()");
	                disConnectedDialog.show();
	            }
			}else{
				WxLog.d(TAG, " run showDisconnectDialog but activity is finishing");
			}
		}
	};

	/**
	 * Masked mode: setting showPwd to true makes the next eye click reveal the text.
	 */
	private void setPwdState() {
		showPwd = true;
		showPwdView.setImageResource(R.drawable.icon_show_pwd);
		mPassWordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

	}

	/**
	 * Plain-text mode: the eye icon switches to hide, and the next click masks the text again.
	 */
	private void setPlainTextState() {
		showPwd = false;
		showPwdView.setImageResource(R.drawable.icon_hide_pwd);
		mPassWordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

	}

}
