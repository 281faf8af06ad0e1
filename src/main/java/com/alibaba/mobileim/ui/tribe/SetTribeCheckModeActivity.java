/*
 * Lets the user pick a tribe's join check mode from radio buttons, one for each YWTribeCheckMode.
 * A new choice goes to modify, through a password prompt when the password mode is picked, and
 * modify asks the tribe manager to change the mode. mCheckMode moves only when that succeeds;
 * every failed or abandoned change re-checks the button of mCheckMode. Leaving with back returns
 * mCheckMode as the result code.
 */
package com.alibaba.mobileim.ui.tribe;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeManager;
import com.alibaba.mobileim.tribeinfo.TribeErrorToast;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.utility.NotificationUtils;

/**
 * Chooses how others may join a tribe. The result code is the check mode in force on leaving.
 */
public class SetTribeCheckModeActivity extends BaseActivity {

	private long mTribeId;
	/**
	 * The mode in force; it starts from the intent (0 when the extra is absent) and only a
	 * successful modify changes it.
	 */
	private int mCheckMode;
	private ITribeManager mTribeManager;
	private RadioGroup mModes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mCheckMode = intent.getIntExtra("tribe_check_mode", 0);
		mTribeId = intent.getLongExtra("tribe_id", 0);
		mTribeManager = WangXinApi.getInstance().getAccount().getTribeManager();
		setTitle("群验证方式");
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		mModes = new RadioGroup(this);
		mModes.setPadding(padding, padding, padding, padding);
		for (YWTribeCheckMode mode : YWTribeCheckMode.values()) {
			RadioButton button = new RadioButton(this);
			// Button ids are the mode type plus one, so any code that checks or reads a button
			// shifts by one, as in mCheckMode + 1 and checkedId - 1.
			button.setId(mode.type + 1);
			button.setText(mode.description);
			mModes.addView(button);
		}
		mModes.check(mCheckMode + 1);
		mModes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int mode = checkedId - 1;
				// Re-checking the current mode's button after a failure calls this listener again
				// with mode equal to mCheckMode; returning here keeps that from sending another
				// request.
				if (mode == mCheckMode) {
					return;
				}
				if (mode == YWTribeCheckMode.PWD_VERIFICATION.type) {
					askPassword();
				} else {
					modify(mode, null);
				}
			}
		});
		setContentView(mModes);
	}

	private void askPassword() {
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new WxAlertDialog.Builder(this).setTitle(YWTribeCheckMode.PWD_VERIFICATION.description).setView(input)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String password = input.getText().toString();
						// An empty password is not sent, and the selection goes back to the mode
						// in force.
						if (TextUtils.isEmpty(password)) {
							mModes.check(mCheckMode + 1);
						} else {
							modify(YWTribeCheckMode.PWD_VERIFICATION.type, password);
						}
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mModes.check(mCheckMode + 1);
					}
				}).create().show();
	}

	private void modify(final int mode, String password) {
		// Without a network no request is made, and the selection is put back at once.
		if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
			NotificationUtils.showToast(R.string.net_null, this);
			mModes.check(mCheckMode + 1);
			return;
		}
		baseShowProgressDialog(R.string.operate_loading);
		mTribeManager.modifyTribeCheckMode(new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				// Both callbacks switch to the UI thread before they touch the progress dialog,
				// the radio group and mCheckMode.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						baseDismissProgressDialog();
						mCheckMode = mode;
						NotificationUtils.showToast("修改群验证方式成功", SetTribeCheckModeActivity.this);
					}
				});
			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onError(final int code, String info) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						baseDismissProgressDialog();
						// Puts the selection back to the mode that is still in force.
						mModes.check(mCheckMode + 1);
						TribeErrorToast.show(SetTribeCheckModeActivity.this, "设置群验证方式", code);
					}
				});
			}
		}, mTribeId, mode, password);
	}

	@Override
	public void onBackPressed() {
		// The result code carries the check mode itself, not RESULT_OK or RESULT_CANCELED.
		setResult(mCheckMode);
		finish();
	}
}
