/*
 * Account management screen that lists saved accounts as stacked rows and switches to the one
 * tapped. initAccountArea adds one 47dp row per account, each placed by a top margin of its index
 * times the row height, then an "add account" row beneath them; each row's tag holds its MySelf.
 * onClick reads that tag and either sends an account without a user id or token to the login
 * screen, or clears the session, makes the tapped account current, disconnects and starts its
 * login with AccountLoginCallback. logout starts LoginActivity between beginAccountSwitch and
 * endAccountSwitch, then finishes.
 */
package com.alibaba.mobileim;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.alibaba.mobileim.model.MySelf;

import java.util.List;

import unnamed.AccountLoginCallback;
import unnamed.AccountManager;
import unnamed.ActivityRegistry;
import unnamed.AddAccountClickListener;
import unnamed.BitmapUtils;
import unnamed.ConnectionManager2;
import unnamed.SessionManager;
import unnamed.SettingPrefs;

/**
 * 账号管理界面
 */
public class SettingAccountManageActivity extends BaseActivity implements  OnClickListener { 

	/**
	 * 当前选定的账号
	 */
	public MySelf self;
	
	/**
	 * 所有的账号列表
	 */
	private List selfs;
	
	/**
	 * Only read in this class: while true, row clicks are ignored, and volatile makes writes from
	 * other threads visible.
	 */
	public volatile boolean isLogin;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_account_manage);
		init();
	}

	private void init() {
		setTitle(R.string.setting_account_manage);
		setBackListener();
		//获取当前选定账号信息
		self = SessionManager.getInstance().getSelf();
		//获取当前的所有账号信息
		selfs = AccountManager.getAccounts(this);
		//初始化界面
		initAccountArea(selfs);
	}

	/**
	 * 初始化账号列表区域
	 * @param accounts
	 */
	private void initAccountArea(List accounts) {
		// A null or empty list adds no rows at all, not even the "add account" row.
		if (accounts != null && accounts.size() > 0) {
			//账号个数
			int len = accounts.size();
			RelativeLayout accountLayout = (RelativeLayout) findViewById(R.id.setting_account_layout);
			//将所有的账号显示出来
			for (int i = 0; i < len; i++) {
				MySelf user = (MySelf) accounts.get(i);
				addAccountToView(accountLayout, i, user);
			}
			//最后多加一项"添加账号"
			View tempView = View.inflate(this, R.layout.setting_account_add, null);
			RelativeLayout addAccountLayout = (RelativeLayout) tempView.findViewById(R.id.setting_add_account_layout);
			addAccountLayout.setOnClickListener(new AddAccountClickListener(this));
			addAccountLayout.setBackgroundResource(R.drawable.setting_list_bottom_bg);
			
			// 47dp converted with system display metrics; at density 2.0 this is 94px, so with 3
			// accounts the add row's top margin is 282px.
			int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 47, 
					Resources.getSystem().getDisplayMetrics());
			LayoutParams layoutParams = new LayoutParams(-1, height);
			// Rows are positioned by top margin inside the RelativeLayout, so this margin of len
			// rows puts the add row just below the last account.
			layoutParams.setMargins(0, len * height, 0, 0);
			addAccountLayout.setLayoutParams(layoutParams);
			
			accountLayout.addView(tempView);
		}
	}

	/**
	 * 
	 * @param layout 外部的RelativeLayout
	 * @param pos 项目位置
	 * @param user 项目对应的数据
	 */
	private void addAccountToView(RelativeLayout layout, int pos, MySelf user) {
		//加载层次布局文件
		View tempView = View.inflate(this, R.layout.setting_account_item, null);
		RelativeLayout itemLayout = (RelativeLayout) tempView.findViewById(R.id.item_layout);
		ImageView itemHead = (ImageView) tempView.findViewById(R.id.item_head);
		//账号上，显示当前选定的图标，方便用户区分
		ImageView itemStatus = (ImageView) tempView.findViewById(R.id.item_status); 
		TextView itemName = (TextView) tempView.findViewById(R.id.item_name);
		itemName.setText(user.getAccount());//给控件赋值
		Bitmap userHead = BitmapUtils.loadBitmap(user.getIconUrl());
		if (userHead != null) {
			itemHead.setImageBitmap(userHead);
		} 
		// The status icon stays visible only on the row whose user id matches the current account;
		// TextUtils.equals also treats two null ids as equal.
		if (!TextUtils.equals(user.getUserId(), self.getUserId())) {
			itemStatus.setVisibility(View.GONE);
		} 
		//背景处理
		itemLayout.setBackgroundResource(pos == 0 ? R.drawable.setting_list_top_bg : R.drawable.setting_list_mid_bg);
		//间距处理
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 47, 
				Resources.getSystem().getDisplayMetrics());
		LayoutParams layoutParams = new LayoutParams(-1, height);
		layoutParams.setMargins(0, pos * height, 0, 0);
		itemLayout.setLayoutParams(layoutParams);
		
		layout.addView(tempView);
		// The tag is what onClick reads to know which account the row stands for.
		itemLayout.setTag(user);// item点击时，会对应的账号信息
		itemLayout.setOnClickListener(this);
	}
	
	
	/**
	 * 登出到登陆界面
	 * @param action
	 */
	public final void logout(String action) {
		AccountManager.beginAccountSwitch(getApplicationContext());
		Intent intent = new Intent(SettingAccountManageActivity.this, LoginActivity.class);
		intent.setAction(action);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		AccountManager.endAccountSwitch(getApplicationContext());
		finish();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			if (view.getTag() == null) {
				return;
			}
			if (isLogin) return;
			MySelf srcSelf = (MySelf) view.getTag();
			// An account without a stored user id or token cannot log in directly, so it is saved,
			// recorded as the last account, and handed to the login screen.
			if (TextUtils.isEmpty(srcSelf.getUserId()) || TextUtils.isEmpty(srcSelf.getToken())) {
				AccountManager.saveAccount(this, srcSelf);
				SettingPrefs.setLastAccount(this, srcSelf.getAccount());
				logout(null);
				return;
			}
			if (self != null) {
				// Tapping the account that is already current does nothing.
				if (srcSelf.getUserId().equals(self.getUserId())) {
					return;
				}
			}
			// The session is cleared and the new account set before disconnecting and logging in,
			// so the login runs against the tapped account.
			AccountManager.beginAccountSwitch(getApplicationContext());
			ActivityRegistry.remove(getClass().getName());
			//清空当前Session会话
			SessionManager.getInstance().clearSession();
			SessionManager.getInstance().setCurrentAccount(srcSelf);
			ConnectionManager2.getInstance().disconnect();
			srcSelf.login(this, new AccountLoginCallback(this, this, srcSelf), 
					1);
			break;
		}
	}
}
