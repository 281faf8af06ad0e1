/*
 * Shows an empty message list under a title bar whose back arrow just closes the screen. The link
 * text below instead finishes with RESULT_OK, so the caller can tell that choice apart from a
 * plain back, which leaves the default cancelled result.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.alibaba.mobileim.R;

public class LsMsgListEmptyActivity extends Activity{
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ls_msg_empty);
		TextView title=(TextView)findViewById(R.id.title_text);
		TextView back=(TextView)findViewById(R.id.title_back);
		TextView button=(TextView)findViewById(R.id.title_button);
		title.setText("消息");
		back.setText("  ");
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		button.setVisibility(View.GONE);
		TextView text2=(TextView)findViewById(R.id.textView2);
		text2.setText("您还没有收到任何活动消息哦~");
		TextView text3=(TextView)findViewById(R.id.textView3);
		text3.setText("发现好玩的活动");
		text3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returning getIntent() hands any extras the caller supplied straight back in the
				// result.
				setResult(Activity.RESULT_OK, getIntent());
				finish();
			}
		});
	}
}
