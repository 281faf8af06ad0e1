/*
 * Collects a phone number, asks the account to send a verification code to it, and on success
 * hands the number to BindPhoneConfirmActivity, which checks the code. onCreate reads the intent
 * action to choose between the plain binding flow and the roaming password flow, and reads the
 * account's DisableBindPhone preference before init lays out the screen for that case. A tap on
 * the title button checks the input and the terms checkbox, then calls getBindPhoneCode. Its
 * callbacks post to the main thread, either to start the confirm screen for a result or to show an
 * error dialog. When the confirm screen returns RESULT_OK, this activity passes the result to its
 * own caller and finishes, and TBS page tracking runs from create to destroy only when
 * IMChannel.DEBUG is false.
 */
package com.alibaba.mobileim.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.login.TermsActivity;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.Util;
import com.taobao.qui.component.CoAlertDialog;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class BindPhoneActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "BindPhoneActivity";
	private EditText phoneNumber;
	private CheckBox checkTerms;
	private Context context;
	private IWangXinAccount account;
	private Handler handler = new Handler();
	public static final String ACTION_BIND_PHONE = "action_bind_phone";
	public static final String ACTION_BIND_UPDATE_CONTACTS = "action_bind_update_contacts";
	public static final String ACTION_REGISTER = "action_register";
	public static final String ACTION_TB_REGISTER = "action_tb_register";
	public static final String ACTION_GET_PSW = "action_get_psw";
	public static final String ACTION_DISABLE_BINDPHONE = "action_disable_bindphone";
	/**
	 * True when the account's common int preference DisableBindPhone equals 1; init consults it
	 * only in the roaming flow.
	 */
	private boolean mIsBindPhoneDisable;
	/**
	 * Request code for BindPhoneConfirmActivity; onActivityResult acts only on this code together
	 * with RESULT_OK.
	 */
	public final static int confirmRequestCode = 123;
	/**
	 * True when the launching intent's action is BindPhoneConfirmActivity.ACTION_ROAMING_PASSWORD,
	 * which selects the forgot-password layout and the roaming request suffix.
	 */
	private boolean mRoaming;
	/**
	 * Set once in onCreate and checked by every TBS page call, so create, enter, leave and destroy
	 * are either all made or all skipped.
	 */
	private boolean needTBS = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!IMChannel.DEBUG) {
			needTBS = true;
			TBS.Page.create(getClass().getName(), "手机绑定");
		}
		setContentView(R.layout.bind_phone);
		context = this;
		String action = getIntent().getAction();
		if (!TextUtils.isEmpty(action)) {
			// A null or empty action leaves mRoaming false, so the screen falls back to plain
			// binding.
			mRoaming = action.equals(BindPhoneConfirmActivity.ACTION_ROAMING_PASSWORD);
		}
		account = WangXinApi.getInstance().getAccount();
		// With no account the disable flag stays false, and in roaming init then shows the number
		// input form.
		if (account != null) {
			mIsBindPhoneDisable = (account.getInternalConfig()
					.getCommonIntPrefs(this, "DisableBindPhone") == 1) ? true : false;
		}
		init();
	}

	private void init() {
		phoneNumber = (EditText) findViewById(R.id.phoneNumber);
		TextView getCodeBtn = (TextView) findViewById(R.id.title_button);
		getCodeBtn.setOnClickListener(this);
		getCodeBtn.setVisibility(View.VISIBLE);
		getCodeBtn.setText(R.string.get_verify_code);
		ViewGroup.LayoutParams params = getCodeBtn.getLayoutParams();
		int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.title_btn_fifth_width);
		params.width = dimensionPixelSize;
		getCodeBtn.setLayoutParams(params);
		// Passing this activity as the listener routes taps on the terms text to onClick, which
		// opens TermsActivity.
		initTermInfo(View.VISIBLE, this);
		TextView titleTextView = (TextView) findViewById(R.id.title_text);
		if (titleTextView != null) {
			if (mRoaming) {
				titleTextView.setText(R.string.forgot_password);
			} else {
				titleTextView.setText(R.string.bind_phone);
			}
		}
		View titleBack = findViewById(R.id.title_back);
		if (titleBack != null) {
			titleBack.setVisibility(View.VISIBLE);
			titleBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BindPhoneActivity.this.finish();
				}
			});
		}

		// Roaming has three layouts: binding disabled, a phone already bound, or no bound phone.
		// Only the last keeps the number form and opens the keyboard.
		if (mRoaming) {

			if (mIsBindPhoneDisable) {
				findViewById(R.id.bind_phone_info_layout).setVisibility(View.INVISIBLE);
				TextView phoneTextView = (TextView) findViewById(R.id.binded_phone_info);
				phoneTextView.setText(context.getResources().getString(R.string.binded_phone_info2));
				// With binding disabled the get-code button is hidden, so no code can be requested
				// from this screen.
				getCodeBtn.setVisibility(View.INVISIBLE);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			} else if (account != null && !TextUtils.isEmpty(account.getPhone())) {
				// The bound number is shown in the info text and the get-code button stays.
				// onClick then skips input validation because the old phone is non-empty.
				findViewById(R.id.bind_phone_info_layout).setVisibility(View.INVISIBLE);
				TextView phoneTextView = (TextView) findViewById(R.id.binded_phone_info);
				phoneTextView.setText(String.format(context.getResources().getString(R.string.binded_phone_info),
						account.getPhone()));
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			} else {
				TextView bindPhoneInfo = (TextView) findViewById(R.id.basicinfo_1);
				bindPhoneInfo.setText(R.string.bind_phone_roaming_info);
				findViewById(R.id.basicinfo_2).setVisibility(View.INVISIBLE);
				findViewById(R.id.basicinfo_3).setVisibility(View.INVISIBLE);
				findViewById(R.id.basicinfohint).setVisibility(View.INVISIBLE);
				phoneNumber.requestFocus();
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		} else {
			phoneNumber.requestFocus();
			// 设置键盘自动弹出
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	private void initTermInfo(int visibility, android.view.View.OnClickListener termOnclicklistener) {
		TextView agree = (TextView) findViewById(R.id.termsAgree);
		agree.setVisibility(visibility);
		TextView terms = (TextView) findViewById(R.id.terms);
		SpannableStringBuilder strTerms = new SpannableStringBuilder(terms.getText().toString());
		strTerms.setSpan(new UnderlineSpan(), 0, strTerms.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		terms.setText(strTerms);
		terms.setVisibility(visibility);
		terms.setOnClickListener(termOnclicklistener);
		checkTerms = (CheckBox) findViewById(R.id.termsCheck);
		checkTerms.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.title_button) {
			TBS.Adv.ctrlClicked("手机绑定", CT.Button, "点获取验证码");

			phoneNumber.clearFocus();
			// Both the account and its lid must be present. If either is missing, the click is
			// logged and dropped without any message to the user.
			if (account == null) {
				WxLog.e(TAG, "onClick title_button account is null");
				return;
			}
			if (TextUtils.isEmpty(account.getLid())) {
				WxLog.e(TAG, "onClick title_button account id is null");
				return;
			}
			String oldPhone = "";
			if (account != null) {
				oldPhone = account.getPhone();
			}
			String newPhone = phoneNumber.getText().toString();
			// When roaming with an already bound phone, the input number is not required
			if (!mRoaming || (mRoaming && TextUtils.isEmpty(oldPhone))) {
				if (!isValidInput(newPhone)) {
					NotificationUtils.showToast(getResources().getString(R.string.phone_invalid),
							this);
					return;
				}
			}

			// An unchecked terms box ends the click silently, with no toast.
			if (!checkTerms.isChecked())
				return;

			if (mRoaming) {
				// Only the request string gets the &chat_roam=1 suffix; the number later passed to
				// the confirm screen is the raw field text.
				newPhone += "&chat_roam=1";
			}
			// Both outcomes post their UI work through handler, so the dialog and the next
			// activity are handled on the main thread whatever thread the callback runs on.
			account.getBindPhoneCode(newPhone, new IWxCallback() {

				@Override
				public void onSuccess(Object... result) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							Intent intent = getIntent();
							String action = null;
							if (intent != null) {
								action = getIntent().getAction();
							}
							final Intent confirmIntent = new Intent(
									BindPhoneActivity.this, BindPhoneConfirmActivity.class);
							confirmIntent.putExtra(BindPhoneConfirmActivity.NUMBER,
									phoneNumber.getText().toString());
							// Only the three known actions are forwarded. Any other action, such
							// as ACTION_REGISTER, leaves the confirm intent without one, so that
							// screen runs its non-roaming flow.
							if (ACTION_BIND_PHONE.equals(action)) {
								confirmIntent.setAction(BindPhoneConfirmActivity.ACTION_BIND_PHONE);
							} else if (ACTION_BIND_UPDATE_CONTACTS.equals(action)) {
								confirmIntent
										.setAction(BindPhoneConfirmActivity.ACTION_BIND_UPDATE_CONTACTS);
							} else if (BindPhoneConfirmActivity.ACTION_ROAMING_PASSWORD
									.equals(action)) {
								confirmIntent
										.setAction(BindPhoneConfirmActivity.ACTION_ROAMING_PASSWORD);
							}
							startActivityForResult(confirmIntent, confirmRequestCode);
						}
					});
				}

				@Override
				public void onProgress(final int progress) {
				}

				@Override
				public void onError(final int errorCode, final String message) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The error dialog's title matches the screen title for the current
							// flow.
							int resId = (mRoaming) ? R.string.forgot_password : R.string.bind_phone;
							CoAlertDialog alertDialog = getDialog(message, resId);
							if (alertDialog != null) {
								// An error that arrives after the activity has started finishing
								// is dropped rather than shown.
								if (!alertDialog.isShowing() && context != null && !isFinishing()) {
									alertDialog.show();
								}
							}
						}
					});
				}
			});
		} else if (viewId == R.id.terms) {
			Intent intent = new Intent(BindPhoneActivity.this, TermsActivity.class);
			startActivity(intent);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (needTBS) {
			TBS.Page.enter(this.getClass().getName());
		}
	}
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		// A cancelled confirm leaves this screen open so the user can request another code; only
		// an OK ends the flow here as well.
		if (requestCode == confirmRequestCode && resultCode == Activity.RESULT_OK) {
			// The confirm screen sets the ACTION_ROAMING_PASSWORD extra to true only in the
			// roaming flow. The whole intent is then passed on so the caller sees that flag.
			if (data != null && data.getBooleanExtra(BindPhoneConfirmActivity.ACTION_ROAMING_PASSWORD, false)) {
				setResult(RESULT_OK, data);
			} else {
				setResult(RESULT_OK);
			}
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds, but does not show, a one-button alert whose button only dismisses it; a null server
	 * message becomes an empty body.
	 */
	private CoAlertDialog getDialog(String message, int resId) {
		String showMessage = (message == null) ? "" : message;
		return new WxAlertDialog.Builder(this)
				.setIcon(R.drawable.icon)
				.setTitle(resId)
				.setMessage(showMessage)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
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

	private boolean isValidInput(String phoneNumber) {
		// Requires a non-empty, digits-only string of exactly phone_num_length characters for
		// which Util.getRightNum returns non-empty text. For example, if that integer were 11, a
		// ten-digit entry fails on length before getRightNum is called.
		int num_length = getResources().getInteger(R.integer.phone_num_length);
		if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == num_length
				&& TextUtils.isDigitsOnly(phoneNumber)
				&& !TextUtils.isEmpty(Util.getRightNum(phoneNumber))) {
			return true;
		}
		return false;
	}
}
