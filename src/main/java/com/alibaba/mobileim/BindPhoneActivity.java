/*
 * First step of phone binding. The user enters a phone number and ticks the terms box, and the
 * title button sends a request with act=getcode for that number. A result with request code
 * confirmRequestCode and RESULT_OK closes this screen and passes RESULT_OK to its caller. TBS page
 * create, enter, leave and destroy calls run only in non-debug builds, controlled by needTBS.
 * getDialog builds message dialogs whose button listener is bound to this activity.
 */
package com.alibaba.mobileim;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.mobileim.model.MySelf;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import unnamed.ApiClient;
import unnamed.AppConfig;
import unnamed.AccountManager;
import unnamed.BindPhoneBackListener;
import unnamed.BindPhoneDialogListener;
import unnamed.GetCodeCallback;
import unnamed.MessengerAppHelper;
import unnamed.NetworkUtil;
import unnamed.SessionManager;
import unnamed.ToastUtil;

public class BindPhoneActivity extends Activity implements View.OnClickListener {

	public static final String ACTION_BIND_UPDATE_CONTACTS = "action_bind_update_contacts";
	/**
	 * Request code matched in onActivityResult; only a result returned under this code closes the
	 * screen.
	 */
	public static final int confirmRequestCode = 123;
	public static final String ACTION_BIND_PHONE = "action_bind_phone";
	public static final String ACTION_GET_PSW = "action_get_psw";
	public static final String ACTION_REGISTER = "action_register";
	public static final String ACTION_TB_REGISTER = "action_tb_register";
	
	public EditText phoneNumber;

	public Context context;
	public Handler handler = new Handler();
	private CheckBox checkTerms;
	/**
	 * True only in non-debug builds; guards the TBS page enter, leave and destroy calls in the
	 * lifecycle methods.
	 */
	private boolean needTBS = false; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!AppConfig.isDebug){
			needTBS= true;
			TBS.Page.create(this.getClass().getName(), "手机绑定");
		}
		setContentView(R.layout.bind_phone);
		init();
		// context is assigned after init returns, so code that runs during init cannot read this
		// field.
		context = this;
		if(!AppConfig.isDebug){
			MessengerAppHelper.initTbs(this);
		}
	}

	private void init() {
		if(NetworkUtil.getNetworkType() == 0){
			AccountManager.prepare(this.getApplicationContext());
		}
		phoneNumber = (EditText) findViewById(R.id.phoneNumber);

		Button button = (Button) findViewById(R.id.title_button);
		button.setOnClickListener(this);
		button.setVisibility(View.VISIBLE);
		button.setText(R.string.get_verify_code);
		ViewGroup.LayoutParams params = button.getLayoutParams();
		params.width = this.getResources().getDimensionPixelSize(R.dimen.title_btn_fifth_width);
		button.setLayoutParams(params);

		// Passing this activity as the listener sends clicks on the terms text to the R.id.terms
		// case of onClick.
		initTermInfo(View.VISIBLE, this);
		TextView titleText = (TextView) findViewById(R.id.title_text);
		if (titleText != null) {
			titleText.setText(R.string.bind_phone);
		}
		final Button backButton = (Button) findViewById(R.id.title_back);
		if (backButton != null) {
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new BindPhoneBackListener(this));
		}
	}

	private void initTermInfo(int visibilty, View.OnClickListener listener) {
		TextView termsToAgree = (TextView) findViewById(R.id.termsAgree);
		termsToAgree.setVisibility(visibilty);

		TextView terms = (TextView) findViewById(R.id.terms);
		SpannableStringBuilder s = new SpannableStringBuilder(terms.getText()
				.toString());
		//简单设置一个下划线
		s.setSpan(new UnderlineSpan(), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		terms.setText(s);
		terms.setVisibility(visibilty);
		terms.setOnClickListener(listener);

		checkTerms = (CheckBox) findViewById(R.id.termsCheck);
		checkTerms.setVisibility(visibilty);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_button:
			TBS.Page.ctrlClicked("手机绑定", CT.Button, "点获取验证码");
			phoneNumber.clearFocus();
			String str = phoneNumber.getText().toString();
			// Rejects input that is empty, differs from phone_num_length, contains a non-digit, or
			// that normalizePhone turns into an empty string; all four show the same toast. With a
			// configured length of 11, "1380013800" (10 digits) fails the length test.
			if (TextUtils.isEmpty(str)
					|| str.length() != getResources().getInteger(
							R.integer.phone_num_length)
					|| !TextUtils.isDigitsOnly(str)
					|| TextUtils.isEmpty(MessengerAppHelper.normalizePhone(str))) {
				ToastUtil.show(getResources().getString(R.string.phone_invalid), BindPhoneActivity.this);
				break;
			}

			// If the terms box is unchecked, the click does nothing: no toast is shown and no
			// request is sent.
			if (checkTerms.isChecked()) {
				StringBuilder buf = new StringBuilder();
				buf.append(ApiClient.getBaseUrl())
				.append(this.getResources().getString(R.string.bind_phone_path));
				// The query is base URL + path + act=getcode&PUT=true&phone_num=<number>; the
				// number needs no encoding because only digits pass the check above.
				buf.append("act=getcode").append("&PUT=true").append("&phone_num=")
						.append(str);
				MySelf mySelf = SessionManager.getInstance().getMySelf();
				// The trimmed user id, URL-encoded as UTF-8, and the token are added only when a
				// user with a non-empty id exists; otherwise the request goes without them. If
				// encoding fails, the request is dropped.
				if(mySelf != null && !TextUtils.isEmpty(mySelf.getUserId())){
					try {
						buf.append("&tbnick=" + URLEncoder.encode(mySelf.getUserId().trim(), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						break;
					}
					buf.append("&b_token=" + mySelf.getToken());
				}
				// GetCodeCallback receives this activity and handles the reply.
				ApiClient.getInstance().request(
						buf.toString(),
						new GetCodeCallback(this, null));

			}
			break;
		case R.id.terms:
			Intent intent = new Intent(this, TermsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(needTBS){
			TBS.Page.enter(this.getClass().getName());
			MessengerAppHelper.trackPageEnter(this);
			
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK under confirmRequestCode closes this screen; any other result is passed
        // to the superclass and the screen stays open.
        if (requestCode == confirmRequestCode && resultCode == Activity.RESULT_OK)
        {
            setResult(Activity.RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	

	/**
	 * A null message becomes empty text, so a dialog is always built; its confirm button's
	 * listener receives this activity.
	 */
	public final AlertDialog getDialog(String message) {
		if (message == null) {
			message = "";
		}

		AlertDialog dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon)
				.setTitle(R.string.bind_phone)
				.setMessage(message)
				.setPositiveButton(R.string.confirm, new BindPhoneDialogListener(this))
				.create();
		return dialog;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(needTBS){
			TBS.Page.leave(this.getClass().getName());
			
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(needTBS){
			TBS.Page.destroy(this.getClass().getName());
		}
	}
	
}
