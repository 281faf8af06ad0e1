/*
 * Shows the same license asset as TermsActivity, but extends plain Activity. It therefore sets the
 * title and back button itself, skipping either one if the layout lacks its view. Every resume is
 * reported to MessengerAppHelper.
 */
package com.alibaba.mobileim;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import unnamed.MessengerAppHelper;
import unnamed.BackClickListener;

/**
 * 用户协议
 */
public class TermsAgreeActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms);
		InputStream inputStream = null;
		String content = null;
		try {
			inputStream = getAssets().open("doc/license_agreement.txt");
			if (inputStream != null) {
				// This is the same single read as in TermsActivity: the buffer size comes from
				// available() and decoding uses the default charset.
				byte[] bytes = new byte[inputStream.available()];
				inputStream.read(bytes);
				content = new String(bytes);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		TextView contentTxt =(TextView) findViewById(R.id.text);
		contentTxt.setText(content);
		
		TextView titleText = (TextView)findViewById(R.id.title_text);
		if(titleText != null){
			titleText.setText(R.string.terms);
		}
		setBackListener();
	}

	private void setBackListener(){
		Button bt = (Button)findViewById(R.id.title_back);
		if(bt != null){
			bt.setVisibility(View.VISIBLE);
			// BackClickListener is given this activity, the one the button belongs to.
			bt.setOnClickListener(new BackClickListener(this));
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, with no needTBS flag as in TBSActivity.
		MessengerAppHelper.onActivityResumed(this);
	}
	

}
