/*
 * Base activity that keeps screens tied to the signed-in account. On creation it records the
 * current account and initialises the shared ScreenReceiver once. It may then log out, go to a
 * waiting screen or restart the main tab instead of showing itself. On resume it finishes when the
 * account has lost its lid or changed. It also finishes on a local kick-off broadcast, sends most
 * system-service lookups to the application context, and gives subclasses helpers for the title
 * bar, back button, keyboard and guide overlays.
 */
package com.alibaba.mobileim.ui.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.alibaba.mobileim.ui.tab.WaitServiceBindedActivity;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.MemoryManager;
import com.taobao.login4android.Login;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;
import com.prilalia.library.inf.PrilaLiaFactory;

/**
 * 所有activity的基类
 */
@SuppressLint("Registered")
public class BaseFragmentActivity extends TBSFragmentActivity {

	private static final String TAG = "BaseActivity";
	/**
	 * Key written into the saved-state bundle by onSaveInstanceState and read back in onCreate to
	 * detect that the system is recreating this activity.
	 */
	public static final String ONSAVEINSTANCESTATE = "onSaveInstanceState";
	
	/**
	 * Extra key that carries an action name when the intent itself has no action; setMyAction
	 * writes it and getMyAction2 reads it.
	 */
	public static final String ACTION_PARAM_FLAG = "action_param_flag";
	public static final String ACTION_THIRD_APP = "action_thirdApp";

	public static final String THIRD_APP_BUNDLE = "third_app_bundle";

	/**
	 * Account seen at onCreate; onResume compares its lid with the current account's lid to detect
	 * that a different user has logged in.
	 */
	protected IWangXinAccount mAccount;
	private Context mContext;
	/**
	 * Main-looper handler used to defer the onUserLeaveHint notification.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Finishes this activity on the local kick-off action. It is registered in onCreate and
	 * unregistered in onDestroy, and only sees broadcasts sent through LocalBroadcastManager in
	 * this process.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.alibaba.mobileim.kickoff".equals(intent.getAction())) {
				finish();
			}
		}
	};

	/**
	 * Fills a new DisplayMetrics from the default display on each call, so callers get their own
	 * instance.
	 */
	protected DisplayMetrics getDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// 记录当前account信息，用于onResume时判断是否是同一个帐号登陆app
		mAccount = WangXinApi.getInstance().getAccount();
        // ScreenReceiver is a shared singleton, so it is initialised only once, and only when an
        // account exists.
        if (mAccount != null && !ScreenReceiver.getInstance().isInit()) {
            ScreenReceiver.getInstance().init(getApplicationContext(),mAccount,WangXinApi.getInstance().getNetWorkState());
        }
		
		// Three exclusive outcomes: a stored logout flag logs out and finishes. If the UI may not
		// run yet, the waiting screen opens. Otherwise, if the system is recreating this activity
		// from saved state, the main tab is restarted and this instance is finished.
		if(PrefsTools.getBooleanPrefs(this, "hasLoginOut")){
			Login.logout(this);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			finish();
		}else if (!WangXinApi.ifWXUIAllowRun()) {
			WxLog.d("BaseActivity", "baseActivity oncreate pushService null");
			launchWaitingActivity(this);
		}else {
			WxLog.d("BaseActivity", "onCreate: finish");
			if (savedInstanceState != null && savedInstanceState.getBoolean(ONSAVEINSTANCESTATE, false)) {
				WxLog.d("BaseActivity", "onCreate: finish truely");
				launchFirstActivity(this);
				finish();
			}
		}

		// The receiver is registered in every branch, even when finishing, so the unregister in
		// onDestroy always has a matching registration.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.alibaba.mobileim.kickoff");
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver,intentFilter);
	}

	public String getMyAction(){
		return getMyAction2(getIntent());
	}

	/**
	 * Returns the intent's own action when it is non-empty, otherwise the ACTION_PARAM_FLAG extra,
	 * and never null. For example, an intent with no action and the extra set to "chat" yields
	 * "chat". A null intent, or one without extras or without the flag, yields "".
	 */
	public static String getMyAction2(Intent intent){
		if (intent==null) {
			return "";
		}else if(!TextUtils.isEmpty(intent.getAction())){
			return intent.getAction();
		}else{
			Bundle bund=intent.getExtras();
			if(bund==null){
				return "";
			}else{
				String name=bund.getString(ACTION_PARAM_FLAG);
				return name==null ? "" :name;
			}
		}
	}

	/**
	 * Null intents and empty actions are ignored, so an existing flag is never overwritten with an
	 * empty value.
	 */
	public static  void setMyAction(Intent intent,String action){
		if (intent != null && !TextUtils.isEmpty(action)) {
			intent.putExtra(ACTION_PARAM_FLAG,action);
		}
	}
	
	protected void launchFirstActivity(Activity activity) {
		if (activity != null) {
			final Intent intent = new Intent(activity, MainTabActivity.class);
			// CLEAR_TOP removes any activities above an existing MainTabActivity in the task
			// instead of stacking a new one on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}

	}

	protected void launchWaitingActivity(Activity activity) {
		WxLog.d("launchWaitingActivity", "launchWaitingActivity");
		final Intent intent = new Intent(activity,
				WaitServiceBindedActivity.class);
		activity.startActivity(intent);
		// Turns off the transition animation for this activity, not for the one passed in; this
		// activity is not finished here.
		overridePendingTransition(0, 0);
	}

	protected void onResume() {
		super.onResume();
		
		// Reads the account afresh and compares it with the one captured in onCreate; if mAccount
		// was null at creation, the change check is skipped.
		IWangXinAccount account = WangXinApi.getInstance().getAccount();
		if (account != null) {
			// An account without a lid logs out and finishes. The early return skips the
			// ScreenReceiver resume call for a finishing activity.
			if (account.getLid() == null) {
				Login.logout(this);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				WxLog.d(TAG, "onResume: account getLid == null");
				finish();
				return;
			}
			// A different lid means another user signed in. The new lid is stored under "account",
			// this screen is finished and the main tab is restarted.
			if (mAccount != null
					&& !account.getLid().equals(mAccount.getLid())) {
				PrefsTools.setStringPrefs(this, "account", account.getLid());
				finish();
				WxLog.d(TAG,
						"onResume: account getLid not equals with before");
				launchFirstActivity(this);
				return;
			}
		}
		ScreenReceiver.getInstance().callOnResume(this);
	}

	// 设置debug模式，可以用ViewCheater看到界面的UI层布局
	protected void onPostResume() {
		super.onPostResume();
		if (IMChannel.DEBUG) {
			PrilaLiaFactory.getPrilaLia().register(this);
		}
	}

	@Override
	public void onUserLeaveHint() {
		// Posted to the main looper, so ScreenReceiver is notified only after this callback,
		// including super.onUserLeaveHint, has returned.
		mHandler.post(new Runnable() {
            @Override
            public void run() {
                ScreenReceiver.getInstance().callOnUserLeaveHint(BaseFragmentActivity.this);
            }
        });
		super.onUserLeaveHint();
	}

	protected void onDestroy() {
		super.onDestroy();
		WxLog.d(TAG, "onDestroy");
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		WxLog.d(TAG, "onSaveInstanceState");
		if (outState != null) {
			// The flag is put before calling super so it lands in the bundle that onCreate later
			// checks.
			outState.putBoolean(ONSAVEINSTANCESTATE, true);
		}
		super.onSaveInstanceState(outState);
	}

	protected void setBackListener() {
		View backBtn = findViewById(R.id.title_back);
		if (backBtn != null) {
			backBtn.setVisibility(View.VISIBLE);
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hides the keyboard of the focused view before leaving the screen.
					hideKeyBoard();
					finish();
				}
			});
		}
	}

	/**
	 * Same as setBackListener, but also sets the label from the given string resource; here
	 * title_back is cast to a TextView.
	 */
	protected void setBackListener(int strid) {
		TextView backBtn = (TextView) findViewById(R.id.title_back);
		if (backBtn != null) {
			backBtn.setText(getResources().getString(strid));
			backBtn.setVisibility(View.VISIBLE);
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideKeyBoard();
					finish();
				}
			});
		}
	}
	
	/**
	 * Shows title_button with the given listener; null or empty text keeps the button's current
	 * label.
	 */
	protected void setButtonListener(View.OnClickListener l,String text) {
		TextView btn = (TextView) findViewById(R.id.title_button);
		if(!TextUtils.isEmpty(text)){
			btn.setText(text);
		}

		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(l);
		
	}

	/**
	 * tipsid is the id of the clickable view. A click logs a statistics event and jumps the list
	 * to position 0, and does nothing while the list has no adapter.
	 */
	protected void setBackToListTop(final AbsListView aListView, final int tipsid) {
		View backtoTop = findViewById(tipsid);
		if (backtoTop != null) {
			backtoTop.setOnClickListener(new View.OnClickListener() {
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				@Override
				public void onClick(View v) {
					if (aListView != null && aListView.getAdapter() != null) { 
						TBS.Adv.ctrlClicked(mPageName,CT.Button,"ClicktopbarTotop");
						
						if (aListView != null && aListView.getAdapter() != null) {
							aListView.setSelection(0);
						}
					}					
				}
			});
		}
	}

	public void setTitle(String strTitle) {
		TextView title = (TextView) findViewById(R.id.title_text);
		if (title != null) {
			title.setText(strTitle);
		}
	}
	protected void hideKeyBoard() {
		// The window token comes from the focused view, so nothing happens when no view has focus.
		View focusedView = getCurrentFocus();
		if (focusedView != null)
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
	}

	public void setTitle(int strId) {
		TextView title = (TextView) findViewById(R.id.title_text);
		if (title != null) {
			title.setText(strId);
		}
	}
	
	/**
	 * 返回true时，layout_inflater也从application context获取
	 */
	public boolean shouldUseApplicationContext(){
		return false;
	}
	
	@Override
	public Object getSystemService(String name) {
		// Window and search services always come from the activity. The layout inflater also does,
		// unless shouldUseApplicationContext returns true. Every other service, for example
		// INPUT_METHOD_SERVICE in hideKeyBoard, comes from the application context.
		if (Context.WINDOW_SERVICE.equals(name)||Context.SEARCH_SERVICE.equals(name)) {
			return  super.getSystemService(name);
		}else{
			if (!shouldUseApplicationContext()&&Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
			    return  super.getSystemService(name);
			}else{
				return getApplicationContext().getSystemService(name);	
			}
		}
	}

	protected void onStop() {
		super.onStop();
        // Runs the shared memory check each time an activity of this type stops.
        MemoryManager.getInstance().memoryCheck();
	}

	public void onBackPressed() {
		// An exception from the default back handling is logged, and the activity is finished
		// instead.
		try {
			super.onBackPressed();
		}catch (Exception e){
			WxLog.w(TAG,e);
			finish();
		}
	}


	/**
	 * The preference key is the account lid followed by key, so each account sees the guide until
	 * it taps it once; this uses the mAccount captured in onCreate.
	 */
	public void showGuidePage(View view, final String key) {
		view.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			v.setVisibility(View.GONE);
			PrefsTools.setBooleanPrefs(mContext, mAccount.getLid() + key, true);
			}
		});
		if (PrefsTools.getBooleanPrefs(this, mAccount.getLid() + key)) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}


	/**
	 * Sends action_app_switch_back through LocalBroadcastManager using mContext, which is set in
	 * onCreate.
	 */
	public void onSwitchAppBack() {
		Intent intent = new Intent();
		intent.setAction("action_app_switch_back");
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}
}
