/*
 * Settings screen with one checkbox that turns associating input on or off for the current
 * account. The checkbox state is stored in default shared preferences under a key built from the
 * account's lid, so each account has its own setting, which is off by default. Every toggle also
 * reports an open or close click event tagged with the page name and seller nick passed in the
 * intent.
 */
package com.alibaba.mobileim.ui.chat;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.wxlib.util.ut.UTWrapper;

public class AssociatingInputSettingActivity extends Activity{
	private CheckBox inputSwitch;
	private TextView leftText;
	private boolean associatingInputEnable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_associating_input_setting);
		// Both extras are used only as labels for the analytics events and may be null if the
		// caller omits them.
		final String sellerNick = getIntent().getStringExtra("SellerNick");
		final String pageName = getIntent().getStringExtra("PageName");
		inputSwitch = (CheckBox)findViewById(R.id.input_config_switch);
		leftText = (TextView)findViewById(R.id.left_text);
		leftText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final SharedPreferences  sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Appending a fixed suffix to the lid keeps this flag apart from other per-account
		// preferences in the same default file.
		final String key = WangXinApi.getInstance().getAccount().getLid()+"_AssociatingInputSwitch";
		associatingInputEnable = sharedPreferences.getBoolean(key, false);
		inputSwitch.setChecked(associatingInputEnable);
		inputSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// apply() writes asynchronously, so a read right after the toggle still sees the
				// new value from the in-memory map. The saved value is the checkbox state after
				// the click.
				sharedPreferences.edit().putBoolean(key,inputSwitch.isChecked()).apply();
				if (inputSwitch.isChecked()) {
					UTWrapper.controlClick(pageName, "Page_Message_Button-Smartinput-SettingOpen", sellerNick, "");
				} else {
					UTWrapper.controlClick(pageName, "Page_Message_Button-Smartinput-SettingClose", sellerNick, "");
				}
			}
		});
    }
}
