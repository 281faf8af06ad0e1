/*
 * Lets the user edit an introduction passed in through the INTRODUCTION extra and saves it with
 * LsBuyerRest.editBuyProfile. onCreate keeps the starting text in mIntroduction. The back arrow,
 * the back key and the finish button each compare the field's current text against it. Unchanged
 * text closes the screen at once. Changed text either opens the discard dialog (when leaving) or
 * sends the save (when finishing), and a successful save returns the text to the caller with
 * RESULT_OK.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsBuyerRest;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.utility.NotificationUtils;

/**
 * 修改简介Activity
 */
public class LsModifyIntroductionActivity extends BaseActivity implements OnClickListener {

	/**
	 * Extra key used both for the text received in onCreate and for the text returned after a
	 * successful save.
	 */
	public static final String INTRODUCTION = "introduction";

	private EditText mEditText;
	/**
	 * Text the screen opened with; stays null when the intent has no INTRODUCTION extra, and then
	 * any field text compares as changed.
	 */
	private String mIntroduction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ls_modify_introduction);

		TextView mTitleBack = (TextView) findViewById(R.id.title_back);
		mTitleBack.setText("");
		mTitleBack.setOnClickListener(this);
		setTitle(getResources().getString(R.string.modify_introduction));

		TextView title_button = (TextView) findViewById(R.id.title_button);
		title_button.setVisibility(View.VISIBLE);
		title_button.setText(getResources().getString(R.string.finish));
		title_button.setOnClickListener(this);
		title_button.setBackgroundDrawable(null);
		int position = 0;
		mEditText = (EditText) findViewById(R.id.etv_modify_introduction);
		// A null extra value becomes an empty string, so the field shows nothing and later
		// comparisons are against "".
		if (getIntent() != null && getIntent().hasExtra(INTRODUCTION)) {
			mIntroduction = getIntent().getStringExtra(INTRODUCTION);
			if(mIntroduction == null)
				mIntroduction = "";
			
			// Cursor goes to the end of the text but no further than index 140: a 30-character
			// introduction puts it at 30, a 200-character one at 140, an empty one at 0.
			if (!TextUtils.isEmpty(mIntroduction)) {
					if (mIntroduction.length() > 140)
						position = 140;
					else
						position = mIntroduction.length();
			}
			mEditText.setText(mIntroduction);
			mEditText.setSelection(position);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:

			// The field text is trimmed before comparing, so added leading or trailing spaces
			// alone do not count as an edit here.
			if (!mEditText.getText().toString().trim().equals(mIntroduction)) {
				showConfirmDialog();
			} else {
				finish();
			}
			break;

		case R.id.title_button:

			// Compares the text as typed, while the value sent below is the trimmed text.
			if (!mEditText.getText().toString().equals(mIntroduction)) {
				// Only the introduction argument is filled; the other profile arguments are null
				// and -1L. The outcome arrives later through onUpdateUI.
				LsBuyerRest.editBuyProfile(null, null, null, mEditText.getText().toString().trim(), null, null, -1L, new OnAsyncMtopUICallback<String>() {

					// Only the reply "SUCCESS" closes the screen; any other reply shows a retry
					// toast and keeps the edit open.
					@Override
					public void onUpdateUI(String data) {
						// 保存成功后把新的introduction返回给前一Activity
						if (data.equals("SUCCESS")) {
							Intent intent = new Intent();
							intent.putExtra(INTRODUCTION, mEditText.getText().toString());
							setResult(Activity.RESULT_OK, intent);
							finish();
						} else {
							NotificationUtils.showToast("保存失败，请重试", LsModifyIntroductionActivity.this);
						}
					}
				});

			} else {
				finish();
			}
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Same trimmed comparison as the title back arrow, so both ways of leaving behave alike.
		if (!mEditText.getText().toString().trim().equals(mIntroduction)) {
			showConfirmDialog();
		} else {
			super.onBackPressed();
		}
	}

	private void showConfirmDialog() {

		AlertDialog.Builder builder = new WxAlertDialog.Builder(this);

		// Not cancelable, so only the two buttons close it: confirm finishes and drops the edit,
		// cancel just dismisses and keeps editing.
		builder.setTitle("\u786e\u5b9a\u9000\u51fa\u7f16\u8f91\uff1f").setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
				LsModifyIntroductionActivity.this.finish();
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
