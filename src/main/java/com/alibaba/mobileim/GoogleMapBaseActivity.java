/*
 * Base for map screens: it checks the session on create and resume, keeps each live activity in
 * ActivityRegistry under its class name, and fills the shared title bar. onCreate logs out and
 * finishes when there is no session, or when the activity is recreated from saved state, detected
 * by the flag that onSaveInstanceState writes. onRestart refreshes the account and registers
 * again; onDestroy unregisters only the instance still registered.
 */
package com.alibaba.mobileim;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.mobileim.model.MySelf;
import com.google.android.maps.MapActivity;

import unnamed.AccountManager;
import unnamed.AccountRefresher;
import unnamed.ActivityRegistry;
import unnamed.BackClickListener2;
import unnamed.SessionManager;

/**
 * 应用程序地图Activity 
 *
 */
public abstract class GoogleMapBaseActivity extends MapActivity {
	public static final String ACTIVITYNAME = "activityName";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String className = this.getClass().getName();
		
		// Without a session the service is restarted, then the activity finishes and logs out;
		// registration below still happens.
		if (!SessionManager.isLoggedIn()) {
			SessionManager.getInstance().restartService();
			Log.d("debug", "baseActivity oncreate pushService null");
			finish();
			AccountManager.logout(this);
		} else if (savedInstanceState != null){
			// The flag marks any recreation after state was saved; such an activity logs out and
			// finishes instead of restoring.
			if (savedInstanceState.getBoolean("onSaveInstanceState", false)) {
				AccountManager.logout(this);
				finish();
			}
		}
		Log.d("debug", "BaseActivity oncreate put className :" + className);
		// Keyed by class name, so a newer instance of the same class replaces the older entry.
		ActivityRegistry.getInstance().register(className, this);
	}
	
	public void setTitle(String title)
	{
		// No-op when the layout has no title_text view.
		TextView tvTitle = (TextView) findViewById(R.id.title_text);
		if(tvTitle!=null)
		{
			tvTitle.setText(title);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		MySelf myself = SessionManager.getInstance().getMySelf();
		// Refreshes only with a stored user id and token in login state 4.
		if (myself != null && !TextUtils.isEmpty(myself.getUserId()) && !TextUtils.isEmpty(myself.getToken()) && myself.getLoginState() == 4) {
			AccountRefresher refresher = new AccountRefresher(getApplication());
			refresher.refresh();
		}
		String className = this.getClass().getName();
		Log.d("debug", "BaseActivity onRestart put className :" + className);
		ActivityRegistry.getInstance().register(className, this);
	}
	

	@Override
	public void setTitle(int titleId)
	{
		TextView tvTitle = (TextView) findViewById(R.id.title_text);
		if(tvTitle!=null)
		{
			tvTitle.setText(titleId);
		}
	}
    
    /**
     * 设置头部按钮的监听器及相应文本（特定文本）
     * @param listener
     */
    protected void setButtonListener(View.OnClickListener listener, String buttonText)
    {
    	Button button = (Button) findViewById(R.id.title_button);
    	// Empty or null text keeps the button's current label.
    	if (!TextUtils.isEmpty(buttonText)) {
			button.setText(buttonText);
		}
    	button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);
    }
    
    /**
     * 设置头部按钮的监听器及相应文本（背景）
     * @param listener
     */
    protected void setButtonListener(View.OnClickListener listener, int buttonBgId)
    {
    	Button button = (Button) findViewById(R.id.title_button);
    	button.setBackgroundResource(buttonBgId);
    	button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);
    }
    
    protected void setBackListener() {
    	Button backBtn = (Button) findViewById(R.id.title_back);
		if (backBtn != null) {
			backBtn.setVisibility(View.VISIBLE);
			backBtn.setOnClickListener(new BackClickListener2(this));
		}
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	String className = this.getClass().getName();
    	ActivityRegistry activityRegistry = ActivityRegistry.getInstance();
    	if (activityRegistry != null)
		{
    		Log.d("debug", "BaseActivity onDestroy remove className :" + className);
    		// Unregisters only when the entry's hash code matches this instance, so destroying an
    		// older instance does not drop a newer one of the same class.
    		if(activityRegistry.get(className)!= null && activityRegistry.get(className).hashCode() == this.hashCode())
    		{
    			activityRegistry.unregister(className);
    		}
		}
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	Log.d("kop", "onSaveInstanceState");

    	if (outState != null) {
    		// Read back by onCreate to detect recreation.
    		outState.putBoolean("onSaveInstanceState", true);
    	}
    	super.onSaveInstanceState(outState);
    }
    
    /**
     * Empty hook for subclasses.
     */
    public void invalidate(Object... param) {
    	
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	MySelf self = SessionManager.getInstance().getMySelf();
    	// Login states 5 and 6 send the user to LoginActivity; NEW_TASK is needed because the
    	// start goes through the application context, and CLEAR_TOP removes activities above an
    	// existing LoginActivity.
    	if (self != null && (self.getLoginState() == 5 || self.getLoginState() == 6)) {
    		Intent intent = new Intent(SessionManager.getContext(), com.alibaba.mobileim.LoginActivity.class);
    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    		SessionManager.getContext().startActivity(intent);
    		finish();
    	}
    }

    public void onBackPressed() {
    	super.onBackPressed();

    }

    public void hideKeyBoard() {
		// Does nothing when no view has focus.
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
    
    /**
	 * 是否是绘制道路判断
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
    
}
