/*
 * Lets the user edit the province and city of the current account, both filled from the account
 * when the screen opens. Saving trims both fields, needs at least one of them, and passes them to
 * the account's setAddress. The screen closes on success; on failure it shows a toast and stays
 * open for another try.
 */
package com.alibaba.mobileim.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.utility.NotificationUtils;

/**
 * Sets the region of the account's profile: province and city.
 */
public class SettingAddressActivity extends BaseActivity {

	private IWangXinAccount mAccount;
	private EditText mProvince;
	private EditText mCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAccount = WangXinApi.getInstance().getAccount();
		// Without an account there is nothing to edit, so the screen closes. The return keeps the
		// layout code below from reading the null account.
		if (mAccount == null) {
			finish();
			return;
		}
		setTitle("地区");
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		mProvince = new EditText(this);
		mProvince.setHint("省份");
		mProvince.setSingleLine();
		mProvince.setText(mAccount.getProvince());
		layout.addView(mProvince);
		mCity = new EditText(this);
		mCity.setHint("城市");
		mCity.setSingleLine();
		mCity.setText(mAccount.getCity());
		layout.addView(mCity);
		Button save = new Button(this);
		save.setText("保存");
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		layout.addView(save);
		setContentView(layout);
	}

	private void save() {
		String province = mProvince.getText().toString().trim();
		String city = mCity.getText().toString().trim();
		// Only both fields empty is refused; one empty field is sent as an empty string.
		if (TextUtils.isEmpty(province) && TextUtils.isEmpty(city)) {
			NotificationUtils.showToast("请填写地区", this);
			return;
		}
		mAccount.setAddress(province, city, new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				// Both callbacks post their work to the UI thread before touching the activity.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onError(int code, final String info) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						NotificationUtils.showToast("设置地区失败", SettingAddressActivity.this);
					}
				});
			}
		});
	}
}
