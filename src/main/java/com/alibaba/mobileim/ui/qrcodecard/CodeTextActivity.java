/*
 * Builds its screen in code from the "content" extra. The screen is a scrolling column with the
 * text and a button below it. The text is selectable, with web addresses, email addresses and
 * phone numbers turned into links. The button puts the same text on the clipboard and shows a
 * short toast.
 */
package com.alibaba.mobileim.ui.qrcodecard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.ui.common.BaseActivity;

/**
 * Shows the text of a scanned code that stands for nothing else, with its links, and copies it.
 */
public class CodeTextActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Final so the click listener below can read it. A missing extra gives null, and the text
		// view then shows nothing.
		final String content = getIntent().getStringExtra("content");
		// 16 dp turned into pixels for this screen's density, e.g. 32 px at density 2.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		TextView text = new TextView(this);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		text.setTextIsSelectable(true);
		text.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
		text.setText(content);
		layout.addView(text);
		Button copy = new Button(this);
		copy.setText("复制");
		copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText(null, content));
				Toast.makeText(CodeTextActivity.this, "已复制", Toast.LENGTH_SHORT).show();
			}
		});
		layout.addView(copy);
		ScrollView scrollView = new ScrollView(this);
		// The column takes the full width but only its own height, so the scroll view scrolls when
		// the text is longer than the screen.
		scrollView.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(scrollView);
	}
}
