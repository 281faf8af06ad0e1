package com.alibaba.mobileim.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.util.AliActivityEx;
import com.alibaba.mobileim.util.UIHelper;

/**
 * Edits this account's signature; the new one goes to the server, which answers with the change.
 */
public class MyInfoChgSignActivity extends AliActivityEx implements View.OnClickListener {
	EditText signEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (restartPending) {
			return;
		}
		if (AppManager.aliwwInstance == null) {
			finish();
			return;
		}
		setContentView(R.layout.my_info_chg_sign);
		initTitleBar();
		titleText.setText(R.string.My_Info_Singnature_Text);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightButton.setText(R.string.CYes);
		rightButton.setOnClickListener(this);
		signEdit = (EditText) findViewById(R.id.sign_edit);
		signEdit.setText(AppManager.aliwwInstance.getmCurrentAccount().accountRemark);
		UIHelper.moveCursorToEnd(signEdit.getText());
	}

	@Override
	public void onClick(View v) {
		if (AppManager.aliwwInstance != null && AppManager.aliwwInstance.mAliwwServiceUtil != null) {
			AppManager.aliwwInstance.mAliwwServiceUtil.changeSignature(UIHelper.escapeXml(signEdit.getText().toString()));
		}
		finish();
	}
}
