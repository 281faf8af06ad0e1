/*
 * Shows the license agreement text from the asset doc/license_agreement.txt in the terms layout,
 * under the license title, with the back handling that BaseActivity's setBackListener provides.
 */
package com.alibaba.mobileim.ui.login;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.ui.common.BaseActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Terms ui for display
 */
public class TermsActivity extends BaseActivity {

	/**
	 * TAG
	 */
	private static final String TAG = "TermsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms);
		String text = null;
		InputStream is = null;
		try {
			is = getAssets().open("doc/license_agreement.txt");
			if (null != is) {
				// available() is taken as the whole file size and the file is read with one read
				// call. The bytes are decoded with the platform default charset.
				byte[] data = new byte[is.available()];
				is.read(data);
				text = new String(data);

			}
		} catch (IOException e) {
			// On an IOException the text stays null, and the view is left showing no text.
			WxLog.w(TAG, e);
		} finally {
			// The stream is closed in finally whether or not the read succeeded; a failure to
			// close is only logged.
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
		setTitle(R.string.license);
		setBackListener();
	}

}
