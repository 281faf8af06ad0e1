/*
 * Exact friend search: the typed text has its spaces stripped and becomes the uids of a profile
 * lookup URL, together with the signed-in user's id and web token. The request goes through
 * ApiClient with a ContactInfoCallback bound to this activity, and startFriendInfo opens the
 * profile screen for a Userinfo. The progress dialog is built in init, and back first dismisses it
 * and raises isStop before it leaves the screen.
 */
package com.alibaba.mobileim;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.mobileim.model.MySelf;
import com.alibaba.mobileim.model.Userinfo;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import unnamed.ApiClient;
import unnamed.AppConfig;
import unnamed.ContactInfoCallback;
import unnamed.NetworkUtil;
import unnamed.SessionManager;
import unnamed.ToastUtil;

public class FriendAddActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText textView;
	private TextView searchButton;
	public ProgressDialog progressView;
	public android.app.AlertDialog dialog;
	/**
	 * Bound to the looper of the thread that constructs the activity.
	 */
	public Handler handler = new Handler();
	/**
	 * Volatile so that the flag raised on back is seen by code running on other threads.
	 */
	public volatile boolean isStop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!AppConfig.isDebug){
			setNeedTBS(true);
			createPage("精确查找");
		}
		
		setContentView(R.layout.friend_add);
		this.init();
	}

	private void init() {
		this.setTitle(R.string.search_friend);
		this.setBackListener();
		textView = (EditText) this.findViewById(R.id.search_key);
		textView.requestFocus();
		searchButton = (TextView) this.findViewById(R.id.title_button);
		searchButton.setText(R.string.search);
		searchButton.setOnClickListener(this);
		searchButton.setVisibility(View.VISIBLE);
		// Built here, once per activity, and not shown in init itself.
		progressView = new ProgressDialog(this);
		progressView.setMessage(getResources().getString(R.string.search_friend_processing));
		progressView.setIndeterminate(true);
		progressView.setCancelable(true);
		progressView.setCanceledOnTouchOutside(false);
		findViewById(R.id.find_contact).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_button:
			String searchString = textView.getText().toString();
			if (searchString != null) {
				// Removes every space, not only the ends, e.g. "ab c d" becomes "abcd".
				searchString = searchString.replace(" ", "");
				getContactInfo(searchString);
				TBS.Page.ctrlClicked(CT.Button, "点查找");
			}

			break;
            case R.id.find_contact:
                startActivity(new Intent(this, ContactsActivity.class));
                break;
		default:
			break;
		}
		// After any click, the keyboard is hidden from whichever view has focus.
		View local = getCurrentFocus();
		if (local != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(local.getWindowToken(), 0);
		}
	}

	private void getContactInfo(String userIds) {
		int netState = NetworkUtil.getNetworkType();
		// 0: no network connection
		if (netState == 0) {
			ToastUtil.show(R.string.net_null, this);
		} else {
			// Blank input returns silently, but only after the network check, so blank input while
			// offline still shows the no-network toast.
			if (userIds == null || userIds.trim().equals("")) {
				return;
			}
			MySelf mySelf = SessionManager.getInstance().getMySelf();
			// Without a signed-in user no request is made and nothing is shown.
			if (mySelf != null) {
				StringBuilder url = new StringBuilder();
				url.append(ApiClient.getBaseUrl());
				url.append(getResources().getString(R.string.get_tb_profiles_path));
				// The query takes the form base URL + path + userId=...&token=...&uids=<encoded
				// input>.
				url.append("userId=").append(mySelf.getUserId());
				url.append("&token=").append(mySelf.getTokenForWeb());
				url.append("&uids=");
				try {
					// Characters outside the URL-safe set in the input become %XX escapes; UTF-8
					// is a charset every Java runtime must support, so the catch is not expected
					// to run.
					url.append(URLEncoder.encode(userIds, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String serviceUrl = url.toString();
				ContactInfoCallback infoCallback = new ContactInfoCallback(this, null);
				ApiClient.getInstance().requestContactInfo(serviceUrl, infoCallback);
			}

		}
	}

    /**
     * Opens FriendInfoActivity in its search mode with the user's name, id and icon URL, using
     * request code 0.
     */
    public final void startFriendInfo(Userinfo userInfo){

        Intent intent = new Intent(this, FriendInfoActivity.class);
        intent.setAction("action_search");
        intent.putExtra("name", userInfo.getUserName());
        intent.putExtra("userId", userInfo.getUserId());
        intent.putExtra("iconpath", userInfo.getIconUrl());
        intent.putExtra("tbsinfo", "加为好友6");
        startActivityForResult(intent, 0);

    }

	@Override
	public void onBackPressed() {
		// While the search spinner is up, back only closes it and sets isStop; a second back
		// leaves the screen.
		if (progressView.isShowing()) {
			progressView.dismiss();
			isStop = true;
		} else
			super.onBackPressed();
	}

}
