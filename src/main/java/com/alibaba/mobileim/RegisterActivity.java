/*
 * Registration screen that registers through a preset SMS, gated by a terms checkbox, with
 * optional TBS page tracking. When tracking is enabled, onCreate creates a TBS page named after
 * the class and sets needTBS, and the resume, pause and destroy callbacks then report enter, leave
 * and destroy for that same page name. Clicking register while the box is checked opens an SMS
 * composer prefilled with the recipient and body from resources; clicking the terms text opens
 * TermsAgreeActivity. Unchecking the box disables the register button.
 */
package com.alibaba.mobileim;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.MessengerAppHelper;
import unnamed.NetworkUtil;

public class RegisterActivity extends Activity implements OnClickListener,
		OnCheckedChangeListener {
	private Button quickRegister;
	private CheckBox termCheck;
	/**
	 * Set once in onCreate; the lifecycle callbacks test this flag rather than rereading
	 * AppConfig.
	 */
	private boolean needTBS =  false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (!AppConfig.TBS_DISABLED){
		    needTBS =  true;
		    // The page is created before the layout is set; the class name is the key later used
		    // by enter, leave and destroy.
		    TBS.Page.create(getClass().getName(),  "注册");
		}
		
		setContentView(R.layout.register);
		init();
		
		if (!AppConfig.TBS_DISABLED){
		    MessengerAppHelper.trackCreate(this);
		}
	}

	private void init() {
		if (NetworkUtil.getNetworkType() == 0) {
			AccountManager.initAccountManager(getApplicationContext());
		}
		setTopTitle(R.string.quick_register);
		setBackListener();
		termCheck = (CheckBox) findViewById(R.id.termsCheck);
		// The layout starts the box checked, so setChecked(true) fires no onCheckedChanged before
		// quickRegister is found.
		termCheck.setOnCheckedChangeListener(this);
		termCheck.setChecked(true);
		quickRegister = (Button) findViewById(R.id.quick_register);
		quickRegister.setOnClickListener(this);

		TextView terms = (TextView) findViewById(R.id.terms);
		// Rebuilt from the plain string, so any styling on the terms text is replaced by one
		// underline spanning its full length.
		SpannableStringBuilder sp = new SpannableStringBuilder(terms.getText()
				.toString());
		// 给整段条款文字加下划线
		sp.setSpan(new UnderlineSpan(), 0, sp.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		terms.setText(sp);
		terms.setOnClickListener(this);
	}

	/**
	 * 设置标题
	 * 
	 * @param resid
	 *            标题字符串对应ID
	 */
	private void setTopTitle(int resid) {
		TextView titleText = (TextView) findViewById(R.id.title_text);
		if (titleText != null) {
			titleText.setText(resid);
		}
	}

	/**
	 * 设置返回事件监听
	 */
	private void setBackListener() {
		Button backBtn = (Button) findViewById(R.id.title_back);
		if (backBtn != null) {
			backBtn.setVisibility(View.VISIBLE);
			backBtn.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.terms:
			startActivity(new Intent(RegisterActivity.this,
					TermsAgreeActivity.class));
			break;
		case R.id.quick_register:
			// The checkbox state is checked again here, so a click that arrives while the box is
			// unchecked does nothing.
			if (termCheck != null && termCheck.isChecked()) {
				TBS.Page.ctrlClicked("注册", CT.Button, "点一键注册");
				try {
					// The smsto: URI carries the recipient from resources, and the sms_body extra
					// prefills the message text.
					Uri uri = Uri.parse("smsto:"
							+ getResources().getString(R.string.register_msg_reciever));
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					intent.putExtra(
							"sms_body",
							getResources().getString(
									R.string.register_msg_content));
					// If no app can handle ACTION_SENDTO, the ActivityNotFoundException is
					// swallowed and the click has no visible effect.
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			}
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The button's enabled state follows the checkbox exactly.
		if (isChecked) {
			quickRegister.setEnabled(true);
		} else {
			quickRegister.setEnabled(false);
		}

	}
	
    @Override
    protected void onResume() {
        super.onResume();
        if (needTBS) {
            TBS.Page.enter(getClass().getName());
            MessengerAppHelper.trackResume(this);
        }
    }
    
    @Override
    protected void onPause ()
    {
        super.onPause();
        if (needTBS) {
            TBS.Page.leave(getClass().getName());
        }
    }
    
    @Override
    protected void onDestroy ()
    {
        super.onDestroy();
        if (needTBS) {
            TBS.Page.destroy(getClass().getName());
        }
    }

}
