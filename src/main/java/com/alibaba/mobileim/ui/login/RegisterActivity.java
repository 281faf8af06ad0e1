/*
 * Quick-registration screen. The register button works only while the terms checkbox is ticked; it
 * then opens an SMS composer addressed to a number, with a message body, both taken from string
 * resources. The terms link opens TermsAgreeActivity. TBS page tracking (create, enter, leave,
 * destroy) runs only when IMChannel.DEBUG is false, and button clicks are tracked through TBS in
 * either case.
 */
package com.alibaba.mobileim.ui.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.Util;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

/**
 * @ClassName:com.alibaba.mobileim.ui.login.RegisterActivity
 * @Description: 快速注册登陆页面
 */
public class RegisterActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	private CheckBox termCheck;
	private Button quickRegister;
	/**
	 * Set once in onCreate, so that the enter, leave and destroy calls made later match whether
	 * the page was created in TBS.
	 */
	private boolean needTBS = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!IMChannel.DEBUG){
			needTBS = true;
	        TBS.Page.create(getClass().getName(), "WangXin_Regiser");
		}
		setContentView(R.layout.register);
		init();
	}
	private void init(){
		setTopTitle(R.string.quick_register);
		setBackListener();
		termCheck = (CheckBox) findViewById(R.id.termsCheck);
		termCheck.setOnCheckedChangeListener(this);
		// The box starts ticked. From then on, onCheckedChanged keeps the register button's
		// enabled state in step with it.
		termCheck.setChecked(true);
		quickRegister = (Button) findViewById(R.id.quick_register);
		quickRegister.setOnClickListener(this);
		TextView viewIn = (TextView) findViewById(R.id.terms);
		SpannableStringBuilder builder = new SpannableStringBuilder(viewIn.getText().toString());
		// Underlines the whole terms text, from index 0 to its length, so it reads as a link; the
		// same view is then made clickable.
		builder.setSpan(new UnderlineSpan(), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewIn.setText(builder);
		viewIn.setOnClickListener(this);
	}
	
	private void setTopTitle(int resId){
		TextView topTitle = (TextView) findViewById(R.id.title_text);
		if(topTitle != null){
			topTitle.setText(resId);
		}
	}

	/**
	 * 设置返回按钮的监听事件
	 */
	private void setBackListener(){
		View backView = findViewById(R.id.title_back);
		if(backView != null){
			backView.setVisibility(View.VISIBLE);
			backView.setOnClickListener(this);
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.quick_register){
			// Clicks are ignored while the box is unticked. The button is also disabled in that
			// state.
			if(termCheck !=null && termCheck.isChecked()){
		        TBS.Adv.ctrlClicked("WangXin_Regiser", CT.Button, "Register");
				// A device that fails the SIM check gets a toast, and no SMS screen is opened.
				if(!Util.checkSimCard(this)){
					NotificationUtils.showToast(R.string.register_no_simcard, RegisterActivity.this);
				} else {
					try{
						// An ACTION_SENDTO intent with a smsto: URI opens a message composer, and
						// the sms_body extra pre-fills the text. If no app can handle it, the
						// exception is swallowed and nothing happens.
						Uri uri = Uri.parse("smsto:" + getResources().getString(R.string.register_msg_reciever));
						Intent itSend = new Intent(Intent.ACTION_SENDTO, uri);
						itSend.putExtra("sms_body", getResources().getString(R.string.register_msg_content));
						startActivity(itSend);
					}catch(ActivityNotFoundException e){
						//do nothing
					}
				}
			}
		} else if(id == R.id.terms){
	        TBS.Adv.ctrlClicked("WangXin_Regiser", CT.Button, "Clause");
			startActivity(new Intent(this, TermsAgreeActivity.class));
		} else if(id == R.id.title_back){
			finish();
		}
		
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Logged on every change of the box, both ticking and unticking.
        TBS.Adv.ctrlClicked("WangXin_Regiser", CT.Button, "Acordar");
		if(isChecked){
			quickRegister.setEnabled(true);
		} else {
			quickRegister.setEnabled(false);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(needTBS){
	        TBS.Page.enter(getClass().getName());
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(needTBS){
    	    TBS.Page.leave(getClass().getName());
		}
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
		if(needTBS){
            TBS.Page.destroy(getClass().getName());
		}
    }
}
