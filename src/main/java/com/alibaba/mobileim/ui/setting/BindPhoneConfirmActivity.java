/*
 * Second step of phone binding: it takes the number from the NUMBER extra, lets the user type the
 * received code, and verifies it through checkBindPhoneCode on the current account. The intent
 * action, copied from BindPhoneActivity, sets mRoaming, which adds the &chat_roam=1 suffix to
 * every request and changes the title and info text. A reCode tap asks for a new code with
 * getBindPhoneCode. Account callbacks post their UI work through handler. When the code is
 * verified, the activity finishes with RESULT_OK, and in roaming it also returns the
 * ACTION_ROAMING_PASSWORD extra set to true, which BindPhoneActivity forwards to its own caller.
 */
package com.alibaba.mobileim.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.taobao.qui.component.CoAlertDialog;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class BindPhoneConfirmActivity extends Activity implements View.OnClickListener {
	private EditText code;
	private Button reCode;
	private Context context;
	/**
	 * Copy of the code text, read from the field when the verify button is tapped; checkCode works
	 * on this copy.
	 */
	private String codeString;
	public final static String NUMBER = "number";

	public final static String ACTION_BIND_PHONE = "action_bind_phone";
	public final static String ACTION_BIND_UPDATE_CONTACTS = "action_bind_update_contacts";
	/**
	 * Also used as the boolean extra key in the result intent of the roaming flow.
	 */
	public final static String ACTION_ROAMING_PASSWORD = "action_roaming_password";
	private String number;

	/**
	 * Fetched once when the activity is constructed. If null, verification does nothing and a
	 * resend only logs.
	 */
	private IWangXinAccount mAccount = WangXinApi.getInstance().getAccount();
	private Handler handler = new Handler();
	private boolean mRoaming;
	private boolean needTBS = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!IMChannel.DEBUG) {
			needTBS = true;
			TBS.Page.create(getClass().getName(), "手机绑定确认");
		}
		String action = getIntent().getAction();
		if (!TextUtils.isEmpty(action)) {
			mRoaming = action.equals(BindPhoneConfirmActivity.ACTION_ROAMING_PASSWORD);
		}
		setContentView(R.layout.bind_phone_confirm);
		init();
		// Set after init; only click handlers and callbacks read it, and they run later.
		context = this;
	}

	private void init() {

		// The raw number from the first screen, without any roaming suffix.
		number = getIntent().getStringExtra(NUMBER);
		code = (EditText) findViewById(R.id.code);
		reCode = (Button) findViewById(R.id.reCode);
		reCode.setOnClickListener(this);
		TextView button = (TextView) findViewById(R.id.title_button);
		button.setText(R.string.verify);
		button.setOnClickListener(this);
		button.setVisibility(View.VISIBLE);
		TextView titleTextView = (TextView) findViewById(R.id.title_text);
		if (titleTextView != null) {
			titleTextView.setText(mRoaming ? R.string.forgot_password : R.string.bind_phone);
		}
		// The bind_phone_info view stays visible only in the roaming flow.
		if (!mRoaming) {
			findViewById(R.id.bind_phone_info).setVisibility(View.INVISIBLE);
		}
		View titleBack = findViewById(R.id.title_back);
		if (titleBack != null) {
			titleBack.setVisibility(View.VISIBLE);
			titleBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BindPhoneConfirmActivity.this.finish();
				}
			});
		}
	}

	private void checkCode() {
		// The code must be non-empty, all digits and exactly max_phone_code_length characters
		// long. Anything else shows code_error and sends no request.
		if (TextUtils.isEmpty(codeString)
				|| codeString.length() != getResources().getInteger(R.integer.max_phone_code_length)
				|| !TextUtils.isDigitsOnly(codeString)) {
			NotificationUtils.showToast(getResources().getString(R.string.code_error),
					context);
			return;
		}
		// With no account the verify tap is ignored without any message.
		if (mAccount != null) {
			String phoneString = number;
			if (mRoaming)
				phoneString += "&chat_roam=1";
			mAccount.checkBindPhoneCode(phoneString, codeString, new IWxCallback() {

				@Override
				public void onSuccess(Object... result) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The field is cleared only when getNetWorkState().isNetWorkNull() is
							// false.
							if (!(WangXinApi.getInstance().getNetWorkState().isNetWorkNull())
									&& code != null) {
								code.setText("");
							}
							NotificationUtils.showToast(getResources().getString(R.string.bind_phone_success),
									BindPhoneConfirmActivity.this);

							// Both flows finish here with OK, and the roaming flow also returns the
							// ACTION_ROAMING_PASSWORD flag as true.
							if (mRoaming) {
								setResult(RESULT_OK, new Intent().putExtra(ACTION_ROAMING_PASSWORD, true));
							} else {
								setResult(RESULT_OK);
							}
							BindPhoneConfirmActivity.this.finish();
						}
					});
				}

				@Override
				public void onProgress(int progress) {
				}

				@Override
				public void onError(final int errorCode, final String message) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (!(WangXinApi.getInstance().getNetWorkState().isNetWorkNull())
									&& code != null) {
								code.setText("");
							}
							// The dialog keeps the bind_phone title in both flows, and the screen
							// stays open so the user can enter the code again.
							CoAlertDialog alertDialog = getDialog(message);
							if (alertDialog != null) {
								if (!alertDialog.isShowing() && context != null && !isFinishing()) {
									alertDialog.show();
								}
							}
						}
					});
				}
			});
		}

	}
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		// RESULT_OK for any request code finishes this screen with a plain OK, without the roaming
		// extra.
		if (resultCode == Activity.RESULT_OK) {
			setResult(RESULT_OK);
			finish();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.reCode) {
			TBS.Adv.ctrlClicked(CT.Button, "点重获验证码");
			// A resend repeats the first screen's request, including the roaming suffix, and on
			// success only shows a toast; the typed code is kept.
			String phoneString = number;
			if (mRoaming)
				phoneString += "&chat_roam=1";
			if (mAccount != null) {
				mAccount.getBindPhoneCode(phoneString, new IWxCallback() {

					@Override
					public void onSuccess(Object... result) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								NotificationUtils.showToast(getResources().getString(R.string.register_code_resend),
										context);
							}
						});
					}

					@Override
					public void onProgress(int progress) {
					}

					@Override
					public void onError(int errorCode, final String message) {

						handler.post(new Runnable() {
							@Override
							public void run() {
								CoAlertDialog alertDialog = getDialog(message);
								if (alertDialog != null) {
									if (!alertDialog.isShowing() && context != null && !isFinishing()) {
										alertDialog.show();
									}
								}
							}
						});
					}
				});
			} else {
				WxLog.e(BindPhoneConfirmActivity.class.getSimpleName(), "mAccount is null");
			}
		} else if (viewId == R.id.title_button) {
			TBS.Adv.ctrlClicked(CT.Button, "点验证按钮");
			codeString = code.getText().toString();
			checkCode();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (needTBS) {
			TBS.Page.enter(this.getClass().getName());
		}
	}

	/**
	 * Same one-button alert as the first screen, but always titled bind_phone; a null message
	 * becomes an empty body.
	 */
	private CoAlertDialog getDialog(String message) {
		String showMessage = (message == null) ? "" : message;
		return new WxAlertDialog.Builder(this)
				.setIcon(R.drawable.icon)
				.setTitle(R.string.bind_phone)
				.setMessage(showMessage)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (needTBS) {
			TBS.Page.leave(this.getClass().getName());
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (needTBS) {
			TBS.Page.destroy(this.getClass().getName());
		}
	}
}
