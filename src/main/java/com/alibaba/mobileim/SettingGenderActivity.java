/*
 * Lets the signed-in user choose male, female or secret as their gender, and sends a changed
 * choice to the profile server. init loads the current gender from the session's MySelf into the
 * gender field and shows only the matching checkbox. onClick moves the mark, compares the tapped
 * value with that field and, only when they differ, calls updateGender. updateGender builds a
 * query string and hands it to ApiClient with a GenderUpdateCallback. The gender field holds the
 * last value loaded or sent, and it alone decides whether a tap triggers a request.
 */
package com.alibaba.mobileim;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.model.MySelf;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import unnamed.AppConfig;
import unnamed.ApiClient;
import unnamed.GenderUpdateCallback;
import unnamed.NetworkUtil;
import unnamed.SessionManager;
import unnamed.ToastUtil;

public class SettingGenderActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Each branch that sets these leaves exactly one of the three visible, and the visible one
	 * marks the current choice.
	 */
	private CheckBox male_check;
	private CheckBox female_check;
	private CheckBox secret_check;
	// 1: male, 0: female, anything else: secret
	public int gender = -1;
	public MySelf userinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!AppConfig.debug) {
			setNeedTBS(true);// 打开TBS统计
			createPage("性别设置");// 页面打开
		}
		setContentView(R.layout.setting_gender);
		init();
	}

	private void init() {
		setTitle(R.string.setting_change_gender);
		setBackListener();
		// userinfo is null when no session user is loaded; the screen then shows secret, and
		// updateGender closes the activity instead of sending.
		userinfo = SessionManager.getInstance().getMySelf();
		// male
		RelativeLayout male_layout = (RelativeLayout) this
				.findViewById(R.id.profile_gender_male);
		male_layout.setOnClickListener(this);
		RelativeLayout female_layout = (RelativeLayout) this
				.findViewById(R.id.profile_gender_female);
		female_layout.setOnClickListener(this);
		RelativeLayout secret_layout = (RelativeLayout) this
				.findViewById(R.id.profile_gender_secret);
		secret_layout.setOnClickListener(this);
		male_check = (CheckBox) this.findViewById(R.id.male_check);
		female_check = (CheckBox) this.findViewById(R.id.female_check);
		secret_check = (CheckBox) this.findViewById(R.id.secret_check);
		if (userinfo != null) {
			gender = userinfo.getGender();
			if (gender == 1) {
				// male
				male_check.setChecked(true);
				male_check.setVisibility(View.VISIBLE);
				female_check.setVisibility(View.GONE);
				secret_check.setVisibility(View.GONE);
			} else if (gender == 0) {
				// female
				male_check.setVisibility(View.GONE);
				female_check.setChecked(true);
				female_check.setVisibility(View.VISIBLE);
				secret_check.setVisibility(View.GONE);
			} else {
				// Secret
				male_check.setVisibility(View.GONE);
				female_check.setVisibility(View.GONE);
				secret_check.setChecked(true);
				secret_check.setVisibility(View.VISIBLE);
			}
		} else {
			// secret
			male_check.setVisibility(View.GONE);
			female_check.setVisibility(View.GONE);
			secret_check.setChecked(true);
			secret_check.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		// Holds the tapped choice in the same coding as gender, with secret as -1. A loaded gender
		// of, say, 2 is shown as secret, yet tapping secret still gives -1 != 2 and sends an
		// update.
		int currentSelYesOrNo = -1;
		switch (v.getId()) {
		case R.id.profile_gender_male:
			male_check.setChecked(true);
			male_check.setVisibility(View.VISIBLE);
			female_check.setVisibility(View.GONE);
			secret_check.setVisibility(View.GONE);
			currentSelYesOrNo = 1;
			break;
		case R.id.profile_gender_female:
			male_check.setVisibility(View.GONE);
			female_check.setChecked(true);
			female_check.setVisibility(View.VISIBLE);
			secret_check.setVisibility(View.GONE);
			currentSelYesOrNo = 0;
			break;
		case R.id.profile_gender_secret:
			male_check.setVisibility(View.GONE);
			female_check.setVisibility(View.GONE);
			secret_check.setChecked(true);
			secret_check.setVisibility(View.VISIBLE);
			currentSelYesOrNo = -1;
			break;
		}

		/**
		 * 判断是否和原来的一样，如果不同才去请求服务器修改
		 * */
		if (currentSelYesOrNo != gender) {
			// gender is set before the request goes out, so clicking the same option again sends
			// nothing even if that request fails; with no network updateGender puts it back.
			gender = currentSelYesOrNo;
			updateGender();
		}
	}

	private void updateGender() {
		// A network type of 0 shows the net_null toast and sends nothing, and puts back the held
		// gender that the caller has already changed, so tapping the same choice again sends it.
		if (NetworkUtil.getNetworkType() == 0) {
			ToastUtil.show(R.string.net_null, this);
			gender = userinfo != null ? userinfo.getGender() : -1;
			return;
		}
		if (userinfo != null) {
			String userId = userinfo.getUserId();
			String token = userinfo.getTokenForWeb();
			StringBuilder params = new StringBuilder();
			// Builds PUT=true, userId, token and gender as a query string that is appended
			// directly onto the API URL below.
			params.append("PUT=true");
			params.append("&userId=");
			try {
				// If UTF-8 encoding throws, nothing is appended after userId= and the request
				// still goes out.
				params.append(URLEncoder.encode(userId, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			params.append("&token=");
			params.append(token);
			// The server receives gender as text from the male and female string resources, not as
			// the 1/0 code; any other value sends a fixed literal label instead of a resource.
			if (gender == 1) {
				params.append("&gender=");
				params.append(getResources().getString(R.string.male));
			} else if (gender == 0) {
				params.append("&gender=");
				params.append(getResources().getString(R.string.female));
			} else {
				params.append("&gender=" + "保密");
			}
			String interfaceName = getResources().getString(
					R.string.update_profile_path);

			String api = ApiClient.getHost() + interfaceName;
			// Handling of the reply is left to GenderUpdateCallback, which gets this activity and
			// a null second argument.
			ApiClient.getInstance().request(api + params.toString(),
					new GenderUpdateCallback(this, null));
		} else {
			// With no session user there is no id or token to send, so the screen closes.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
