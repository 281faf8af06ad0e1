/*
 * Second step of phone binding. The phone number arrives in the NUMBER extra and the user types
 * the received code. The title button sends a check request and the reCode button sends a new
 * getcode request. Both requests add the encoded user id and the token when a user with an id
 * exists, and CheckCodeCallback or ResendCodeCallback handles the reply. Any RESULT_OK in
 * onActivityResult closes the screen with RESULT_OK. TBS page calls run only in non-debug builds.
 */
package com.alibaba.mobileim;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import unnamed.CheckCodeCallback;
import unnamed.ConfirmBackListener;
import unnamed.ConfirmDialogListener;
import unnamed.MessengerAppHelper;
import unnamed.NetworkUtil;
import unnamed.ResendCodeCallback;
import unnamed.SessionManager;
import unnamed.ToastUtil;

public class BindPhoneConfirmActivity extends Activity implements View.OnClickListener {

	public static final String ACTION_BIND_UPDATE_CONTACTS = "action_bind_update_contacts";
	public static final String NUMBER = "number";
	public static final String ACTION_BIND_PHONE = "action_bind_phone";
	public String number;
	public EditText code;
	/**
	 * Snapshot of the input taken when the verify button is tapped; checkCode validates and sends
	 * this copy, not the live field.
	 */
	private String codeString;
	private Button reCode;
	public Context context;
	public Handler handler = new Handler();
	private boolean needTBS = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!AppConfig.isDebug){
			needTBS = true;
			TBS.Page.create(this.getClass().getName(), "手机绑定确认");
		}
		setContentView(R.layout.bind_phone_confirm);
		init();
		context = this;
		if(!AppConfig.isDebug){
			MessengerAppHelper.initTbs(this);
		}
	}

	private void init() {
		if(NetworkUtil.getNetworkType() == 0){
			AccountManager.prepare(this.getApplicationContext());
		}
		// If the extra is missing, this is null and StringBuilder appends the text null as
		// phone_num in both requests.
		number = getIntent().getStringExtra(NUMBER);
		code = (EditText) findViewById(R.id.code);
		reCode = (Button) findViewById(R.id.reCode);
		reCode.setOnClickListener(this);
		Button button = (Button) findViewById(R.id.title_button);
		button.setText(R.string.verify);
		button.setOnClickListener(this);
		button.setVisibility(View.VISIBLE);

		TextView titleText = (TextView) findViewById(R.id.title_text);
		if (titleText != null) {
			titleText.setText(R.string.bind_phone);
		}
		final Button backButton = (Button) findViewById(R.id.title_back);
		if (backButton != null) {
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new ConfirmBackListener(this));
		}
	}

	private void checkCode() {
		// The code must be non-empty, exactly max_phone_code_length characters long and all
		// digits, or only a toast is shown. With a length of 6, "12a456" fails the digit test.
		if (TextUtils.isEmpty(codeString)
				|| codeString.length() != getResources().getInteger(
						R.integer.max_phone_code_length)
						|| !TextUtils.isDigitsOnly(codeString)) {
			ToastUtil.show(getResources().getString(R.string.code_error), context);
			return;
		}
		StringBuilder buf = new StringBuilder();
		// act=check selects verification, and PUT=TRUE comes first in this query; codeString is
		// appended unencoded because it passed the digits-only check.
		buf.append(ApiClient.getBaseUrl())
		.append(
				context.getResources().getString(R.string.bind_phone_path))
				.append("PUT=TRUE").append("&act=check").// 参数
				append("&phone_num=").append(number).// 参数
				append("&check_code=").append(codeString);// 参数
		MySelf mySelf = SessionManager.getInstance().getMySelf();
		if(mySelf != null && !TextUtils.isEmpty(mySelf.getUserId())){
			try {
				buf.append("&tbnick=" + URLEncoder.encode(mySelf.getUserId().trim(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// If encoding fails, the check request is dropped without any message to the user.
				return;
			}
			buf.append("&b_token=" + mySelf.getToken());
		}

		ApiClient.getInstance().request(
				buf.toString(),
				new CheckCodeCallback(this, null));
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		// Unlike the first step, RESULT_OK under any request code closes this screen and passes
		// RESULT_OK back.
		if (resultCode == Activity.RESULT_OK)
        {
            setResult(Activity.RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reCode:
			TBS.Page.ctrlClicked(CT.Button, "点重获验证码");
			// Alpha 100 out of 255 dims the resend button when it is tapped.
			reCode.getBackground().setAlpha(100);
			StringBuilder buf = new StringBuilder();
			buf.append(ApiClient.getBaseUrl())
			.append(
					this.getResources().getString(R.string.bind_phone_path));
			// Same getcode query as the first step, using the number passed in rather than new
			// input.
			buf.append("act=getcode").append("&PUT=true").append("&phone_num=")
			.append(number);
			MySelf mySelf = SessionManager.getInstance().getMySelf();
			if(mySelf != null && !TextUtils.isEmpty(mySelf.getUserId())){
				try {
					buf.append("&tbnick=" + URLEncoder.encode(mySelf.getUserId().trim(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					break;
				}
				buf.append("&b_token=" + mySelf.getToken());
			}
			ApiClient.getInstance().request(
					buf.toString(),
					new ResendCodeCallback(this, null));
			break;
			case R.id.title_button:
				TBS.Page.ctrlClicked(CT.Button, "点验证按钮");
				// The text is read before checkCode runs, so validation and the request use the
				// same value.
				codeString = code.getText().toString();
				checkCode();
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

	/**
	 * Same null handling as the first step's dialog, but the button uses ConfirmDialogListener.
	 */
	public final AlertDialog getDialog(String message) {
		if (message == null) {
			message = "";
		}

		AlertDialog dialog = new AlertDialog.Builder(this)
		.setIcon(R.drawable.icon).setTitle(R.string.bind_phone).setMessage(
				message).setPositiveButton(R.string.confirm,
						new ConfirmDialogListener(this)).create();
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
