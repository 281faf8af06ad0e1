/*
 * Edits either the signed-in account's own display name or the remark name of one contact, chosen
 * by the starting action. init picks the mode, prefills the text box from the account or the
 * contact and caps its length. The title button then sends the trimmed text through the account
 * for an own name, or through the contact manager for a remark. A successful remark change is
 * announced on the default EventBus as a ModifyRemarkName event.
 */
package com.alibaba.mobileim.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.utility.NotificationUtils;

import de.greenrobot.event.EventBus;

/**
 * 设置名字，包括自己的name和备注name
 * 
 */
public class SettingNameActivity extends BaseActivity implements View.OnClickListener {

	public static final String EXTR_USER_ID = "extra_userid";
	/**
	 * Contact id read from the EXTR_USER_ID extra; set only in remark mode.
	 */
	String mExtraUserid;
	public static final String ACTION_SETTING_REMARK_NAME="action_setting_remark_name";
	private EditText nameContent;
	private View mCancelBtn;
	private String curUserName;
	private IContactManager mContactMgr;
	private IWxContact mContact;
	
	private IWangXinAccount mAccount;
	
	/**
	 * True when started with ACTION_SETTING_REMARK_NAME; init fixes it for the life of the screen.
	 */
	boolean mSettingRemarkName=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_name);
		init();
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		setBackListener();
		
		if (ACTION_SETTING_REMARK_NAME.equals(getMyAction())) {
			mSettingRemarkName=true;
			setTitle(R.string.setting_change_remark_name);
			// Remark mode requires the starting intent to carry extras.
			mExtraUserid = this.getIntent().getExtras().getString(EXTR_USER_ID);
		}else{
			setTitle(R.string.setting_change_name);
		}
		mAccount = WangXinApi.getInstance().getAccount();
		if (mAccount == null) {
			finish();
		} else {
			nameContent = (EditText) findViewById(R.id.modify_group_name);
			TextView backButton = (TextView)findViewById(R.id.title_button);
			backButton.setBackgroundDrawable(null);
			// The title button becomes the finish button and is handled in onClick.
			setButtonListener(this,getResources().getString(R.string.finish));
			if (mSettingRemarkName) {
				mContactMgr = mAccount.getContactManager();
				if(mContactMgr==null){
					finish();
					return;
				}
				mContact = mContactMgr.getContact(mExtraUserid);
				// An unknown contact leaves the box empty; the save path then closes the screen.
				if(mContact!=null){
					nameContent.setText(mContact.getShowName());
					nameContent.setSelection(nameContent.length());
				}
			}else{
				nameContent.setText(mAccount.getShowName());
				//将光标放在用户名的后面
				nameContent.setSelection(nameContent.length());
			}
			
			int maxLength = getResources().getInteger(R.integer.max_name_length);
			// Remark names are capped at 32 characters, own names at the max_name_length resource.
			if(mSettingRemarkName){
				maxLength = 32;
			}
			InputFilter[] filters = { new InputFilter.LengthFilter(maxLength) };
			nameContent.setFilters(filters);

			
			mCancelBtn = findViewById(R.id.modify_cancel);
			mCancelBtn.setOnClickListener(this);
		}
	}
	
	@Override
	public void setTitle(int id){
		TextView text=(TextView)this.findViewById(R.id.title_text);
		if(text!=null){
			text.setText(id);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_cancel:
			nameContent.setText("");
			break;
		case R.id.title_button: {
			// A remark on a contact that is itself the account is saved as the account's own name.
			// A null contact goes to doSettingRemarkName, which closes the screen.
			if (mSettingRemarkName && !(mContact instanceof IWangXinAccount)) {
				doSettingRemarkName();
			} else {
				// Own name: blank text after trimming, or no network, keeps the screen open with a
				// toast and sends nothing.
				curUserName = nameContent.getText().toString().trim();
				if (TextUtils.isEmpty(curUserName)) {
					NotificationUtils.showToast(getResources().getString(R.string.invalid_user_name),this);
					break;
				}
				if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
					NotificationUtils.showToast(R.string.net_null, this);
					break;
				}

				mAccount.setShowName(curUserName, new IWxCallback() {

					@Override
					public void onSuccess(Object... result) {
						NotificationUtils.showToast(getResources()
								.getString(R.string.save_success),
								SettingNameActivity.this);
						// The keyboard is hidden with the focused view's window token before
						// finishing.
						View view = getCurrentFocus();
						if (view != null) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									view.getWindowToken(),
									0);
						}
						finish();
					}

					@Override
					public void onProgress(int progress) {
					}

					@Override
					public void onError(int arg0, String arg1) {
						if (!TextUtils.isEmpty(arg1)) {
							NotificationUtils.showToast(arg1,
									SettingNameActivity.this);
						}
					}
				});
			}
			break;
		}
		}
	}
	
	private void doSettingRemarkName(){
		if (mContact == null) {
			finish();
			return;
		}
		curUserName=nameContent.getText().toString().trim();
		if(TextUtils.isEmpty(curUserName)){
			// A cleared remark falls back to AccountUtils.getShortUserID of the contact's lid. If
			// that is also empty, the screen closes and nothing is sent.
			curUserName=AccountUtils.getShortUserID(mContact.getLid());
			if(TextUtils.isEmpty(curUserName)){
				finish();
				return;
			}
		}else if(curUserName.equals(mContact.getShowName())){
			finish();
			return;
		}
		IWxCallback callback=new IWxCallback(){

			@Override
			public void onError(int arg0, String arg1) {
				// A failed remark change also closes the screen, unlike a failed own-name change.
				NotificationUtils.showToast(R.string.set_fail,SettingNameActivity.this);
				finish();
			}

			@Override
			public void onProgress(int arg0) {
			}

			@Override
			public void onSuccess(Object... arg0) {
				// Subscribers receive the remark that was sent, held in curUserName.
				EventBus.getDefault().post(new ModifyRemarkName(curUserName));
				finish();
			}
			
		};
		mContactMgr.chgContactRemark(mContact.getLid(), curUserName, callback);
	}
	
	/**
	 * Event posted after a remark change succeeds, carrying the new remark text.
	 */
	public static class ModifyRemarkName{
		public String remark;
		public ModifyRemarkName(String remark){
			this.remark = remark;
		}
	}
	
}
