/*
 * Edits a display name in one of three modes chosen by the intent action: first-time naming during
 * registration, a remark name for the contact given by EXTR_USER_ID, or the user's own name
 * otherwise. Own-name edits go to the profile server as a query string through ApiClient with a
 * NameUpdateCallback. Remark-name edits go through ReconnectScheduler with a RemarkNameCallback,
 * and onSettingRemarkNameFinish applies a remark result to the cached contact and saves it. The
 * activity registers itself in ActivityRegistry on create, removes that entry on destroy only if
 * it still points at this instance, and registers the ScreenReceiver on resume.
 */
package com.alibaba.mobileim;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.mobileim.itfpack.MimscPacker.CntRspChgContact;
import com.alibaba.mobileim.model.MySelf;
import com.alibaba.mobileim.model.Userinfo;
import com.alibaba.mobileim.receiver.ScreenReceiver;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import unnamed.AccountFormatter;
import unnamed.AccountManager;
import unnamed.ActivityRegistry;
import unnamed.ApiClient;
import unnamed.AppConfig;
import unnamed.ContactList2;
import unnamed.NameUpdateCallback;
import unnamed.ReceiverUtil;
import unnamed.ReconnectScheduler;
import unnamed.RemarkNameCallback;
import unnamed.SessionManager;
import unnamed.NetworkUtil;
import unnamed.ToastUtil;

public class SettingNameActivity extends TBSActivity implements View.OnClickListener {
	/**
	 * In registration mode the back button is hidden and the system back key is ignored, so
	 * neither leaves this screen.
	 */
	public static final String ACTION_SETTING_NAME = "action_setting_name";
	/**
	 * In remark mode the contact id is read from EXTR_USER_ID, and that contact's name is edited
	 * instead of the user's own.
	 */
	public static final String ACTION_SETTING_REMARK_NAME = "action_setting_remark_name";
	public static final String EXTR_USER_ID="extra_userid";
	/**
	 * Trimmed text last submitted. onSettingRemarkNameFinish writes this value into the contact,
	 * so it has to stay unchanged between the request and the reply.
	 */
	public String curUserName;
	private EditText nameContent;
	public MySelf userinfo;
	/**
	 * Registered in onResume and unregistered in both onUserLeaveHint and onDestroy.
	 */
	private BroadcastReceiver mReceiver = new ScreenReceiver();

	String mExtraUserid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_name);
		ActivityRegistry.getInstance().register(getClass().getName(), this);
		init();
	}

	/**
	 * Set once in init from the intent action; it selects both where the field is prefilled from
	 * and which submit path onClick takes.
	 */
	boolean mSettingRemarkName = false;

	private void init() {
		Button backButton = (Button) findViewById(R.id.title_back);
		if (backButton != null) {
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(this);
		}

		String action = getIntent().getAction();
		if (ACTION_SETTING_NAME.equals(action)) {
			setTitle(R.string.register_setting_name);
			TextView name_info = (TextView) this.findViewById(R.id.name_info);
			name_info.setText(R.string.regiter_name_hint);
			if (backButton != null) {
				backButton.setVisibility(View.GONE);
			}
		} else if (ACTION_SETTING_REMARK_NAME.equals(action)) {
			mSettingRemarkName = true;
			setTitle(R.string.setting_change_remark_name);
			mExtraUserid = getIntent().getExtras().getString(EXTR_USER_ID);
		} else {
			setTitle(R.string.setting_change_name);
		}
		nameContent = (EditText) findViewById(R.id.name);
		setButtonListener(this, getResources().getString(R.string.finish));

		// In remark mode a missing contact list or map closes the screen at once. An unknown id
		// only leaves the field empty.
		if (mSettingRemarkName){
			ContactList2 contactList=SessionManager.getInstance().getContactList();
			
			if (contactList==null){
				finish();
				return;
			}
			Map<String,Userinfo> infoMap=contactList.getContactMap();
			if (infoMap==null){
				finish();
				return;
			}
			Userinfo info=infoMap.get(mExtraUserid);
			if (info!=null){
				nameContent.setText(info.getUserName());
				nameContent.setSelection(nameContent.length());
			}
		}else{

			userinfo = SessionManager.getInstance().getMySelf();
			if (userinfo != null) {
				nameContent.setText(userinfo.getUserName());
				nameContent.setSelection(nameContent.length());
			}
		}
		// Remark names get a fixed limit of 32 characters; the other modes use the max_name_length
		// resource.
		int length = getResources().getInteger(R.integer.max_name_length);
		if (mSettingRemarkName){
			length=32;
		}
		InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(
				length) };
		nameContent.setFilters(filters);

	}

	@Override
	public void setTitle(int resid) {
		TextView textView = (TextView) this.findViewById(R.id.title_text);
		if (textView != null) {
			textView.setText(resid);
		}
	}

	/**
	 * Shows title_button, labels it unless text is empty, and routes its clicks to listener; it
	 * expects the layout to contain title_button.
	 */
	private void setButtonListener(View.OnClickListener listener, String text) {
		Button button = (Button) this.findViewById(R.id.title_button);
		if (!TextUtils.isEmpty(text)) {
			button.setText(text);
		}
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(listener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_button:
			if (mSettingRemarkName){
				doSettingRemarkName();
			}
			else{
				// Own-name path. An empty trimmed name or no network shows a toast and keeps the
				// screen open for another try. If userinfo or its id is null, nothing is sent and
				// the screen stays open.
				curUserName = nameContent.getText().toString().trim();
				if (TextUtils.isEmpty(curUserName)) {
					ToastUtil.show(
							getResources().getString(R.string.invalid_user_name),
							this);
					return;
				}
				if (NetworkUtil.getNetworkType() == 0) {
					ToastUtil.show(R.string.net_null, this);
					return;
				}
				if (userinfo != null && userinfo.getUserId() != null) {
					String userId = userinfo.getUserId();
					String token = userinfo.getTokenForWeb();
					StringBuilder params = new StringBuilder();
					params.append("PUT=true");
					params.append("&userId=");
					try {
						params.append(URLEncoder.encode(userId, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					params.append("&token=");
					params.append(token);
					if (curUserName != null) {
						params.append("&name=");
						try {
							params.append(URLEncoder.encode(curUserName, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					String interfaceName = getResources().getString(
							R.string.update_profile_path);
					String api = ApiClient.getHost() + interfaceName;
					// The reply goes to NameUpdateCallback, given this activity; this method
					// neither closes the screen nor changes userinfo.
					ApiClient.getInstance().request(api + params.toString(),
							new NameUpdateCallback(this));
				}
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		String action = this.getIntent().getAction();
		if (action == null || !action.equals(ACTION_SETTING_NAME)) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		String action = this.getIntent().getAction();
		if (ACTION_SETTING_NAME.equals(action)) {
			if (outState != null) {
				outState.putString(ACTION_SETTING_NAME, ACTION_SETTING_NAME);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ReceiverUtil.unregister(this, mReceiver);
		String className = this.getClass().getName();
		ActivityRegistry registry = ActivityRegistry.getInstance();
		if (registry != null) {
			Log.d("debug", "BaseActivity onDestroy remove className :"
					+ className);
			// The entry is removed only when its hashCode matches this instance, so a newer
			// instance registered under the same class name stays in place.
			if (registry.get(className) != null
					&& registry.get(className).hashCode() == this.hashCode()) {
				registry.remove(className);
			}
		}
	}

	@Override
	public void onUserLeaveHint() {
		if (AppConfig.debug) {
			Log.d("setting", "onUserLeaveHint");
		}
		ReceiverUtil.unregister(this, mReceiver);
		super.onUserLeaveHint();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ReceiverUtil.register(this.getApplication(), mReceiver);
	}
	/**
	 * Validates before sending: a missing id, contact list or contact closes the screen with no
	 * request. An empty field falls back to AccountFormatter.formatUserName of the contact's id.
	 * Text equal to the current name closes the screen, since nothing would change.
	 */
	private void doSettingRemarkName(){
		if (TextUtils.isEmpty(mExtraUserid)){
			finish();
			return;
		}
		ContactList2 contactList=SessionManager.getInstance().getContactList();
		
		if (contactList==null){
			finish();
			return;
		}
		Map<String,Userinfo> infoMap=contactList.getContactMap();
		Userinfo info=null;
		if (infoMap!=null){
			info=infoMap.get(mExtraUserid);
		}
		if (info==null){
			finish();
			return;
		}
		curUserName = nameContent.getText().toString().trim();
		if(TextUtils.isEmpty(curUserName)){
			curUserName = AccountFormatter.formatUserName(info.getUserId());
			if (TextUtils.isEmpty(curUserName)){
				finish();
				return;
			}
		}
		else{
			if (curUserName.equals(info.getUserName())){
				finish();
				return;
			}
		}
		
		RemarkNameCallback callback=new RemarkNameCallback(this);
		// Remark names go through ReconnectScheduler instead of the web API, and the result is
		// handled by RemarkNameCallback.
		ReconnectScheduler.getInstance().updateRemarkName(callback, mExtraUserid, curUserName);
		
		
		
	}
	/**
	 * Applies a remark-name reply. On success with a contact, the reply's timestamp is stored on
	 * MySelf and the account is saved. Then the cached contact gets curUserName, its spell is
	 * regenerated, and contacts, accounts and cache are flushed. A failure or a null contact shows
	 * set_fail. The screen closes in every branch.
	 */
	public final void onSettingRemarkNameFinish(CntRspChgContact contact,boolean result){
		if (result&&contact!=null){
			MySelf mySelf = SessionManager.getInstance().getMySelf();
			
			if (mySelf != null) {
				TBS.Page.ctrlClicked("备注名", CT.Button, "成功修改备注名");
				mySelf.setWwTimeStamp(contact.getTimestamp());
				AccountManager.saveAccount(this, mySelf);
				ContactList2 contactList=SessionManager.getInstance().getContactList();
				if (contactList==null){
					finish();
					return;
				}
				Map<String,Userinfo> infoMap=contactList.getContactMap();
				if (infoMap==null)
				{
					finish();
					return;
				}
				Userinfo info=infoMap.get(mExtraUserid);
				if (info!=null){
					info.setUserName(curUserName);
					info.generateSpell();
					AccountManager.flushContacts();
					AccountManager.flushAccounts();
					AccountManager.flushCache();
				}
				
			}
			finish();
		}
		else{
			ToastUtil.show(R.string.set_fail, this);
			finish();
		}
			
	}


}
