/*
 * Builds a scrolling column from three intent extras. The "company" is both the title and the
 * first, largest line. The "expressno" line is added only when present. The "section" text, or a
 * fixed notice when it is empty, comes last.
 */
package com.alibaba.mobileim.ui.qrcodecard;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.mobileim.ui.common.BaseActivity;

/**
 * Shows the trace of a scanned express mail number: the company, the number and the steps.
 */
public class ExpressActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 16 dp of padding turned into pixels for the screen's density.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(padding, padding, padding, padding);
		String company = getIntent().getStringExtra("company");
		setTitle(company);
		addText(content, company, 18);
		String expressNo = getIntent().getStringExtra("expressno");
		if (!TextUtils.isEmpty(expressNo)) {
			addText(content, "运单号：" + expressNo, 15);
		}
		String section = getIntent().getStringExtra("section");
		addText(content, TextUtils.isEmpty(section) ? "暂无物流信息" : section, 14);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(scrollView);
	}

	/**
	 * Adds one selectable line. Its vertical padding is half the text size taken as raw pixels,
	 * not scaled, so 18 sp text gets 9 px above and below.
	 */
	private void addText(LinearLayout parent, String text, int sizeSp) {
		TextView view = new TextView(this);
		view.setText(text);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
		view.setTextIsSelectable(true);
		view.setPadding(0, sizeSp / 2, 0, sizeSp / 2);
		parent.addView(view);
	}
}
