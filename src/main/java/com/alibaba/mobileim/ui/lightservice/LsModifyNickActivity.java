/*
 * Edits a nickname passed in the NICK extra and saves it through LsBuyerRest.editBuyProfile.
 * originNick holds the starting value. The back arrow, back key and finish button compare the
 * field against it to choose between closing, asking to discard, or saving. Before saving, the
 * finish button rejects blank nicknames and ones CommonUtil.isStringValid refuses, showing a toast
 * instead. After a successful save, the new nick is returned to the caller with RESULT_OK and
 * posted on the default EventBus as an EditProfileEvent.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.eventbus.lightservice.EditProfileEvent;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsBuyerRest;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.utility.NotificationUtils;

import de.greenrobot.event.EventBus;

/**
 * 修改昵称Activity
 */
public class LsModifyNickActivity extends BaseActivity implements TextWatcher, OnClickListener {

	private EditText mEditText;
	/**
	 * Extra key for both the incoming nick and the one returned on success.
	 */
	public static final String NICK = "nick";

	/**
	 * Null until onCreate finds the NICK extra; without that extra any field text, even empty,
	 * differs from it and leads to the discard dialog.
	 */
	private String originNick = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ls_modify_nick);
		TextView mTitleBack = (TextView) findViewById(R.id.title_back);
		mTitleBack.setText("");
		mTitleBack.setOnClickListener(this);
		setTitle(getResources().getString(R.string.modify_nick));

		TextView title_button = (TextView) findViewById(R.id.title_button);
		title_button.setText(getResources().getString(R.string.finish));
		title_button.setVisibility(View.VISIBLE);
		title_button.setOnClickListener(this);
		title_button.setBackgroundDrawable(null);
		int position = 0;
		mEditText = (EditText) findViewById(R.id.etv_modify_nick);
		if (getIntent() != null && getIntent().hasExtra(NICK)) {
			originNick = getIntent().getStringExtra(NICK);
			// A null extra value is turned into "", so the field starts empty.
			if(originNick == null)
				originNick = "";
			mEditText.setText(originNick);
			// Cursor is capped at index 12: "abc" puts it at 3, a 20-character nick at 12, and an
			// empty nick keeps position 0.
			if (!TextUtils.isEmpty(originNick))
				if (originNick.length() > 12)
					position = 12;
				else
					position = originNick.length();

			mEditText.setSelection(position);
		}
		// Attached after the initial setText, so filling in the starting nick does not reach the
		// listener; all three callbacks are empty.
		mEditText.addTextChangedListener(this);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			// Compared untrimmed, so typing only a space counts as a change and brings up the
			// dialog.
			if (!mEditText.getText().toString().equals(originNick)) {
				showConfirmDialog();
			} else {
				finish();
			}
			break;

		case R.id.title_button:
			// Checks run in order: blank after trimming, then the character check, then whether
			// anything changed; only the last branch sends a request.
			if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {
				NotificationUtils.showToast("昵称不能为空哦", this);
			} else if(!CommonUtil.isStringValid(mEditText.getText().toString())){
				NotificationUtils.showToast("昵称中不能包含特殊字符哦", this);
			} else if (!mEditText.getText().toString().equals(originNick)) {
				// Only the nick argument is set, and it is trimmed; the remaining arguments are
				// null and -1L.
				LsBuyerRest.editBuyProfile(null, null, null, null, mEditText.getText().toString().trim(), null, -1L, new OnAsyncMtopUICallback<String>() {

					// Any reply other than "SUCCESS" shows a retry toast and leaves the screen
					// open.
					@Override
					public void onUpdateUI(String data) {
						// 保存成功后把新的nick返回给前一Activity，并广播修改事件
						if (data.equals("SUCCESS")) {
							Intent intent = new Intent();
							intent.putExtra(NICK, mEditText.getText().toString());
							setResult(Activity.RESULT_OK, intent);
							finish();
							// Posted after finish() has been called; the event carries the
							// untrimmed field text and null as its second value.
							EventBus.getDefault().post(new EditProfileEvent(mEditText.getText().toString(), null));
						} else {
							NotificationUtils.showToast("保存失败，请重试", LsModifyNickActivity.this);
						}
					}
				});

			} else {
				finish();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Same untrimmed comparison as the title back arrow.
		if (!mEditText.getText().toString().equals(originNick)) {
			showConfirmDialog();
		} else {
			super.onBackPressed();
		}
	}

	private void showConfirmDialog() {

		AlertDialog.Builder builder = new WxAlertDialog.Builder(this);

		// Not cancelable, so only the buttons close it: confirm finishes and drops the edit,
		// cancel only dismisses.
		builder.setTitle("\u786e\u5b9a\u9000\u51fa\u7f16\u8f91\uff1f").setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
				LsModifyNickActivity.this.finish();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		builder.create().show();

	}

}
