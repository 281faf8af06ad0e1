/*
 * Shows the same license asset as TermsActivity, but as a plain Activity that sets its own title
 * text and wires its own back button.
 */
package com.alibaba.mobileim.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.WxLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * @Description: 服务条款的显示类
 */
public class TermsAgreeActivity extends Activity {
    /**
     * TAG
     */
    private static final String TAG = "TermsAgreeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms);
        String text = null;
		InputStream is = null;
		try {
			is = getAssets().open("doc/license_agreement.txt");
			if (null != is) {
				// The buffer is sized from available() and filled by a single read, and the bytes
				// are decoded with the platform default charset.
				byte[] data = new byte[is.available()];
				is.read(data);
				text = new String(data);

			}
		} catch (IOException e) {
			// If the asset cannot be opened or read, the text stays null and the view shows
			// nothing.
			WxLog.w(TAG, e);
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (IOException e1) {
					WxLog.w(TAG, e1);
				}
			}
		}
		TextView textView = (TextView) findViewById(R.id.text);
		textView.setText(text);
		TextView titleTextView = ((TextView)findViewById(R.id.title_text));
		// The title view is looked up and null-checked, so a layout without a title bar does not
		// crash here.
		if(titleTextView!=null){
			titleTextView.setText(R.string.terms);
		}
		setBackListener();
    }
    
    /**
     * 设置返回按钮的监听事件
     */
    private void setBackListener(){
    	// The back button is shown and given a listener that finishes this activity only when the
    	// layout contains it.
    	View backView = findViewById(R.id.title_back);
    	if(backView != null){
    		backView.setVisibility(View.VISIBLE);
    		backView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
    	}
    }
    
 

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
