/*
 * Lets the user pick one of six preset header backgrounds and stores the chosen index through
 * SettingPrefs. The BGRES table maps that stored index to a drawable. The static getCurrentBg lets
 * other code resolve the saved index to a resource without opening this screen. init marks the
 * stored choice, and a tap saves the new index, moves the mark and closes the screen.
 */
package com.alibaba.mobileim;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

import unnamed.SettingPrefs;

public class SettingHeadBgActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * An index into this array is the value stored in SettingPrefs. The layout rows default_bg0 to
	 * default_bg5 and the marks selected0 to selected5 follow the same order, so adding a
	 * background means extending all three.
	 */
	private static final int[] BGRES = new int[] { R.drawable.head_bg_0,
			R.drawable.head_bg_1, R.drawable.head_bg_2, R.drawable.head_bg_3,
			R.drawable.head_bg_4, R.drawable.head_bg_5 };

	private ImageView selected0;
	private ImageView selected1;
	private ImageView selected2;
	private ImageView selected3;
	private ImageView selected4;
	private ImageView selected5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_head_bg_select);
		init();
	}

	private void init() {
		setTitle(R.string.setting_head_bg);
		setBackListener(R.string.back);

		RelativeLayout defaultBg0 = (RelativeLayout) findViewById(R.id.default_bg0_layout);
		defaultBg0.setOnClickListener(this);

		RelativeLayout defaultBg1 = (RelativeLayout) findViewById(R.id.default_bg1_layout);
		defaultBg1.setOnClickListener(this);

		RelativeLayout defaultBg2 = (RelativeLayout) findViewById(R.id.default_bg2_layout);
		defaultBg2.setOnClickListener(this);

		RelativeLayout defaultBg3 = (RelativeLayout) findViewById(R.id.default_bg3_layout);
		defaultBg3.setOnClickListener(this);

		RelativeLayout defaultBg4 = (RelativeLayout) findViewById(R.id.default_bg4_layout);
		defaultBg4.setOnClickListener(this);

		RelativeLayout defaultBg5 = (RelativeLayout) findViewById(R.id.default_bg5_layout);
		defaultBg5.setOnClickListener(this);

		selected0 = (ImageView) findViewById(R.id.selected0);
		selected1 = (ImageView) findViewById(R.id.selected1);
		selected2 = (ImageView) findViewById(R.id.selected2);
		selected3 = (ImageView) findViewById(R.id.selected3);
		selected4 = (ImageView) findViewById(R.id.selected4);
		selected5 = (ImageView) findViewById(R.id.selected5);
		// A stored index outside 0 to 5, such as a negative one, leaves every mark hidden.
		showSelectedIcon(SettingPrefs.getHeadBgIndex(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.default_bg0_layout:
			SettingPrefs.setHeadBgIndex(this, 0);
			showSelectedIcon(0);
			break;
		case R.id.default_bg1_layout:
			SettingPrefs.setHeadBgIndex(this, 1);
			showSelectedIcon(1);
			break;
		case R.id.default_bg2_layout:
			SettingPrefs.setHeadBgIndex(this, 2);
			showSelectedIcon(2);
			break;
		case R.id.default_bg3_layout:
			SettingPrefs.setHeadBgIndex(this, 3);
			showSelectedIcon(3);
			break;
		case R.id.default_bg4_layout:
			SettingPrefs.setHeadBgIndex(this, 4);
			showSelectedIcon(4);
			break;
		case R.id.default_bg5_layout:
			SettingPrefs.setHeadBgIndex(this, 5);
			showSelectedIcon(5);
			break;
		// The six rows registered in init all have their own case, so this branch only runs for
		// any other view; it falls back to background 0.
		default:
			SettingPrefs.setHeadBgIndex(this, 0);
			showSelectedIcon(0);
			break;
		}
		// Every tap, including one on the row already selected, saves the index and closes the
		// screen.
		finish();
	}

	private void showSelectedIcon(int index) {
		// All six marks are hidden first, so at most one is visible after the switch.
		selected0.setVisibility(View.GONE);
		selected1.setVisibility(View.GONE);
		selected2.setVisibility(View.GONE);
		selected3.setVisibility(View.GONE);
		selected4.setVisibility(View.GONE);
		selected5.setVisibility(View.GONE);
		switch (index) {
		case 0:
			selected0.setVisibility(View.VISIBLE);
			break;
		case 1:
			selected1.setVisibility(View.VISIBLE);
			break;
		case 2:
			selected2.setVisibility(View.VISIBLE);
			break;
		case 3:
			selected3.setVisibility(View.VISIBLE);
			break;
		case 4:
			selected4.setVisibility(View.VISIBLE);
			break;
		case 5:
			selected5.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Resolves the stored index to a drawable id and repairs the stored value when needed. A
	 * negative index is replaced by a random index in 0 to 5 and saved, so the same background
	 * returns next time. An index of 6 or more is reset to 0 and saved. For example, a stored 9
	 * returns head_bg_0 and leaves 0 in the prefs.
	 */
	public static int getCurrentBg(Context context) {
		int bgId = SettingPrefs.getHeadBgIndex(context);
		if (bgId < 0) {
			bgId = new Random().nextInt(BGRES.length);
			SettingPrefs.setHeadBgIndex(context, bgId);
		}
		if (bgId >= BGRES.length || bgId < 0) {
			bgId = 0;
			SettingPrefs.setHeadBgIndex(context, bgId);
		}
		return BGRES[bgId];
	}
}
