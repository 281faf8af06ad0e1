/*
 * Shows a join screen for the tribe id passed in the intent. It reads the tribe's check mode from
 * the locally cached tribe and uses it to choose which hint, input field and join button are
 * visible. joinTribe validates the input for that mode, shows a progress dialog with the button
 * disabled, and sends the request. Its callbacks post back to the main thread: success opens the
 * tribe chat and closes this screen, and errors are handled by code.
 */
package com.alibaba.mobileim.ui.tribe;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.tribeinfo.TribeErrorToast;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.fundamental.widget.YScrollView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.gingko.presenter.contact.ITribe;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.common.EditComponent;
import com.alibaba.mobileim.ui.contact.TribeHeadLoadHelper;

public class JoinTribeActivity extends BaseActivity{
	
	private ProgressDialog mProgressView;
	/**
	 * Used when the tribe is not in the local cache. In that case only the forbidden text shows
	 * and no join button appears.
	 */
	private YWTribeCheckMode mTribeCheckMode = YWTribeCheckMode.NOBODY_JOIN;
	private TextView mJoinTribeButton;
	private EditComponent mVerifyInfoEditComponent;
	private long mTribeId;
	private RelativeLayout mTribeNotExistView;
	private YScrollView scrollView;
	private LinearLayout rootLayout;
	
	private TribeHeadLoadHelper mTribeHeadLoadHelper;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_tribe_activity);
		initView();
	}
	
	private void initView(){
		rootLayout = (LinearLayout) findViewById(R.id.join_tribe_root_view);
		scrollView = (YScrollView) findViewById(R.id.scroll_view);

		mTribeId = getIntent().getLongExtra("tribe_id", 0);
		setBackListener();
		setTitle(R.string.join_tribe_activity_title);
		
		mTribeNotExistView = (RelativeLayout) findViewById(R.id.tribe_not_exist_layout);
		// An id of 0, meaning the extra was absent or zero, shows only the not-exist layout. No
		// field or button is set up in this case, so mJoinTribeButton stays null.
		if(mTribeId == 0){//群不存在
			mTribeNotExistView.setVisibility(View.VISIBLE);
		}else{
			
			mTribeNotExistView.setVisibility(View.GONE);
			
			ImageView iv = (ImageView) findViewById(R.id.tribe_icon_iv);
			mTribeHeadLoadHelper = new TribeHeadLoadHelper(this);
			mTribeHeadLoadHelper.setHeadView(iv, mTribeId);
			
			// A null tribe leaves the name view at its layout default and keeps the default check
			// mode.
			ITribe tribe = WangXinApi.getInstance().getAccount().getTribeManager().getSingleTribe(mTribeId);
			if(tribe != null){
				((TextView)findViewById(R.id.tribe_name_tv)).setText(tribe.getTribeName());
			}
			
			
			((TextView)findViewById(R.id.tribeid_tv)).setText(getResources().getString(R.string.join_tribe_tribeid) + mTribeId);
			
			
		    TextView tribeVerificationTv = (TextView) findViewById(R.id.tribe_verification_info);
			mVerifyInfoEditComponent = (EditComponent) findViewById(R.id.join_tribe_pwd_edit_component);
			mJoinTribeButton = (TextView) findViewById(R.id.join_tribe_tv);
			mJoinTribeButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					joinTribe();
				}
			});
			
			if(tribe != null){
				mTribeCheckMode = YWTribeCheckMode.getEnumType(tribe.getCheckMode());
			}
			
			switch (mTribeCheckMode) {
			case NO_VERIFICATION:
				mJoinTribeButton.setVisibility(View.VISIBLE);
				break;
			case PWD_VERIFICATION:
				tribeVerificationTv.setText(R.string.join_tribe_pwd_verification);
				tribeVerificationTv.setVisibility(View.VISIBLE);	
				mVerifyInfoEditComponent.setHint(R.string.join_tribe_inputpwd);
				// Both input modes cap the input at 20 characters. The boolean passed to
				// setMaxLength differs between them.
				mVerifyInfoEditComponent.setMaxLength(20, false);				
				mVerifyInfoEditComponent.setVisibility(View.VISIBLE);
				mJoinTribeButton.setVisibility(View.VISIBLE);
				break;
			case ID_VERIFICATION:
				tribeVerificationTv.setText(R.string.join_tribe_id_verification);
				tribeVerificationTv.setVisibility(View.VISIBLE);	
				mVerifyInfoEditComponent.setHint(R.string.join_tribe_input_id_info);
				mVerifyInfoEditComponent.setMaxLength(20, true);			
				mVerifyInfoEditComponent.setVisibility(View.VISIBLE);
				mJoinTribeButton.setText(R.string.join_tribe_button_need_id_verification);
				mJoinTribeButton.setVisibility(View.VISIBLE);
				break;
			case NOBODY_JOIN:
				tribeVerificationTv.setText(R.string.join_tribe_forbidden);
				tribeVerificationTv.setVisibility(View.VISIBLE);
				break;
			}
			// When the window's root view is taller than this layout by more than the threshold,
			// the view scrolls to the bottom so the input and join button stay in view.
			rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
				@Override
				public void onGlobalLayout() {
					 int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
			         if (heightDiff > 150 * getResources().getDisplayMetrics().density) { // if more than 150 dp, its probably a keyboard...
			        	 if(scrollView!=null)
			        		 scrollView.fullScroll(View.FOCUS_DOWN);
			         }

				}
			});
		}
		
		
	}
	
	public void showProgress() {
		// The button is disabled while the dialog shows so that it cannot send a second join
		// request; cancelProgress enables it again.
		mJoinTribeButton.setEnabled(false);
		if (mProgressView == null) {
			mProgressView = new ProgressDialog(this);
			mProgressView.setMessage(getResources().getString(R.string.join_tribe_progress));
			mProgressView.setIndeterminate(true);
			mProgressView.setCancelable(true);
			mProgressView.setCanceledOnTouchOutside(false);
		}
		mProgressView.show();
	}

	public void cancelProgress() {
		mJoinTribeButton.setEnabled(true);
		if (mProgressView != null && mProgressView.isShowing()) {
			mProgressView.dismiss();
		}
	}
	
	private void joinTribe(){
		// The password stays empty for modes that have no input.
		String pwd = "";
		switch (mTribeCheckMode) {
		case NO_VERIFICATION:
			break;
		case PWD_VERIFICATION:
			pwd = mVerifyInfoEditComponent.getText();
			int pwdLen = pwd.length();
			if (pwdLen == 0) {
				Toast.makeText(this, "亲，请输入群验证密码", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only the length is checked here, inclusive of both ends: 5 characters are rejected,
			// 6 and 20 are accepted, 21 is rejected.
			if (pwdLen < 6 || pwdLen > 20) {
				Toast.makeText(this, "密码必须由6-20个英文字母或数字（0-9）组成，区分大小写", Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		case ID_VERIFICATION:
			// ID-verification text is sent as typed, with no length or empty check.
			pwd = mVerifyInfoEditComponent.getText();
			break;
		}
		showProgress();
		WangXinApi.getInstance().getAccount().getTribeManager().joinTribe(mTribeId, mTribeCheckMode, pwd, new IWxCallback(){
			@Override
			public void onSuccess(Object... arg0) {
				// Each callback posts to a new main-looper Handler, so the dialog and activity
				// calls run on the UI thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						cancelProgress();
						Intent intent = ChattingUtil.getTribeIntent(JoinTribeActivity.this, String.valueOf(mTribeId));
						startActivity(intent);
						finish();
					}
				});
			}

			@Override
			public void onError(final int code, String arg1) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						cancelProgress();
						// Code 11 shows a toast and closes the screen. Code 8 in password mode
						// shows a password-specific toast and keeps the screen open for another
						// try. Every other code goes to TribeErrorToast.
						if(code == 11){
							Toast.makeText(JoinTribeActivity.this, "加群请求已发送", Toast.LENGTH_SHORT).show();
							finish();
						}else if (code == 8 && mTribeCheckMode == YWTribeCheckMode.PWD_VERIFICATION) {
						    Toast.makeText(JoinTribeActivity.this, "亲，群验证密码错误，请重新输入",
						            Toast.LENGTH_SHORT).show();
                        }else{
							TribeErrorToast.show(JoinTribeActivity.this, "加入群", code);
						}
					}
				});
			}

			@Override
			public void onProgress(int arg0) {
			}
			
		});

	}
	

}
