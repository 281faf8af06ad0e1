/*
 * Reads the license agreement text asset and shows it in a TextView, with the license title and a
 * back button.
 */
package com.alibaba.mobileim;

import android.os.Bundle;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * 用户协议
 */
public class TermsActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms);
		InputStream inputStream = null;
		String content = null;
		try {
			inputStream = getAssets().open("doc/license_agreement.txt");
			if (inputStream != null) {
				// The buffer is sized by available() and filled by one read(), and the bytes are
				// decoded with the platform default charset. If the asset cannot be opened,
				// content stays null and the text view shows nothing.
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
		setTitle(R.string.license);
		setBackListener();
	}
	
	
}
