/*
 * Hosts the enlarged chat text screen. It reads the text from the launching Intent and passes it
 * under the same ENHANCED_CHATTING_TEXT key to an EnlargeChattingTextFragment placed in
 * R.id.container, which does the display.
 */
package com.alibaba.mobileim.kit.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.sdk.android.R;

public class EnlargeChattingTextActivity extends FragmentActivity{
	private static final String TAG = "EnlargeChattingTextActivity";

	private EnlargeChattingTextFragment mFragment;
	private String mEnhancedChattingText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aliwx_enlarge_enhanced_text_activity);
		initContent();
		createFragment();
		WxLog.i(TAG, "onCreate");
	}
	
	private void initContent() {
		Intent intent = getIntent();
		if(intent != null){
			// Stays null when there is no intent or no extra, and the fragment then shows nothing.
			mEnhancedChattingText = intent.getStringExtra(EnlargeChattingTextFragment.ENHANCED_CHATTING_TEXT);
		}
	}
	private void createFragment() {
		mFragment = new EnlargeChattingTextFragment();
		Bundle bundle = new Bundle();
		bundle.putString(EnlargeChattingTextFragment.ENHANCED_CHATTING_TEXT, mEnhancedChattingText);
		mFragment.setArguments(bundle);
		// replace runs on every onCreate, including recreation, so a fresh fragment is built from
		// the current intent each time.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment).commit();
	}

}
