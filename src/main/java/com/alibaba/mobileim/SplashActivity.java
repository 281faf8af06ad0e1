/*
 * Splash screen that decides where the app goes next. onCreate first drops a relaunch that brings
 * an existing task to front without extras. It then splits on login state: a logged-in account
 * goes through onLoginedStart to the guide or main tab screen, while other users get the splash
 * layout and init, which passes intent extras to AppInitPresenter. Either path may first show a
 * policy dialog, posted two seconds later through mHandler; its agree button runs the chosen
 * continuation and clears the policy flag. The activity finishes on stop, ignores back presses,
 * and cancels pending posts and the dialog on destroy.
 */
package com.alibaba.mobileim;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.common.TBSActivity;
import com.alibaba.mobileim.ui.login.GuideActivity;
import com.alibaba.mobileim.ui.login.GuideConstants;
import com.alibaba.mobileim.ui.login.presenter.AppInitPresenter;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.Util;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class SplashActivity extends TBSActivity {

	/**
	 * Built by initPolicyDialog and shown later by showPolicyDialog; while it is still showing,
	 * initPolicyDialog returns early without rebuilding it.
	 */
	private Dialog policyDialog;

	/**
	 * 上一次尝试显示开屏图片的时间
	 */
	public static final String LAST_TRY_TO_SHOW_BANNER_SPLASH_TIME = "lastTryToShowBannerSplashTime";
    /**
     * 上一次判定应显示开屏图片的时间
     */
    public static final String BANNER_SPLASH_TIME = "bannerSplashTime";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// brought to front without extras
		if((getIntent().getFlags()&0x00400000 )!=0 && getIntent().getExtras()==null){
			finish();
			return;
		}
		// Resets the shared start time only when it is more than 30 seconds old. For example, a
		// value 45000 ms in the past is replaced, while one 10000 ms old is kept.
		if(System.currentTimeMillis() - Util.sWxStartTime>30*1000){
			Util.sWxStartTime = System.currentTimeMillis();
		}
		// createPage is called only when IMChannel.DEBUG is false.
		if (!IMChannel.DEBUG) {
			createPage("SplashActivity");
		}
		
		final IWangXinAccount account = WangXinApi.getInstance().getAccount();
        // Logged-in path: no layout is set, and the activity hands over to the next screen and
        // finishes, either at once or after the user agrees in the policy dialog.
        if (account != null && account.getLoginState() == WXType.WXLoginState.success) {
        	// The dialog is offered only when the saved policy flag is set and a network is
        	// available. If building or scheduling it throws, startup goes on immediately as if no
        	// dialog were needed.
        	if (PrefsTools.getPolicyFlag(this) && !YWChannel.getInstance().getNetWorkState().isNetWorkNull()) {
				try {
					initPolicyDialog(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onLoginedStart();
							finish();
						}
					});
					showPolicyDialog();
				} catch (Exception e) {
					e.printStackTrace();
					onLoginedStart();
					finish();
				}
			} else {
				onLoginedStart();
				finish();
			}
		} else {
			// Inflation is retried once after a three-second sleep on the calling thread; an
			// exception from the second attempt is not caught here and leaves onCreate.
			try {
				setContentView(R.layout.splash);
			} catch (Throwable e1) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 加载失败时等待后重新加载一次
				setContentView(R.layout.splash);
				TBS.Adv.ctrlClicked("loadres", CT.Check, "再次setContentView成功 -> SplashActivity.");
			}
            
            // Same policy gate as the logged-in path, but agreeing here only runs init and does
            // not finish the activity.
            if (PrefsTools.getPolicyFlag(this) && !YWChannel.getInstance().getNetWorkState().isNetWorkNull()) {
            	try {
            		initPolicyDialog(new View.OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						init();
    					}
    				});
    				showPolicyDialog();
            	} catch (Exception e) {
            		e.printStackTrace();
            		init();
            	}
    		} else {
    			init();
    		}
		}
	}

	/**
	 * Shows the guide once per guide version. A stored version below 440, with
	 * GuideConstants.showGuide set, opens GuideActivity and stores 440. For example, stored 0
	 * leads to the guide, and the next launch with 440 goes to MainTabActivity in a new task with
	 * the stack above it cleared.
	 */
	private void onLoginedStart() {
		Intent intent = new Intent();
		// 检测是否要显示导航页面
		if (PrefsTools.getGuideVersion(this) < 440 && GuideConstants.showGuide) {
			intent.setClass(SplashActivity.this, GuideActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			PrefsTools.setGuideVersion(getApplicationContext(), 440);
		} else {
			intent.setClass(SplashActivity.this, MainTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// A push click that arrives at an existing instance is only recorded in a static
			// MainTabActivity flag, not handled here.
			boolean isClickHwPush = intent.getBooleanExtra("push_msg_click", false);
			if (isClickHwPush) {
				MainTabActivity.sIsClickHwPush = true;
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Because onStop always calls finish, the splash does not survive being covered by another
		// screen.
		finish();
	}
	
	/**
	 * Builds the parameters for AppInitPresenter: a SHARE action is marked with isShare, and all
	 * intent extras are copied. If reading the intent throws, the error is printed and init
	 * proceeds with whatever was collected.
	 */
	private void init() {
        AppInitPresenter appInitPresenter = new AppInitPresenter(this);
        Bundle params = new Bundle();
        try {
            if(getIntent() != null) {
                if("com.alibaba.mobileim.SHARE".equals(getIntent().getAction())) {
                    params.putBoolean("isShare", true);
                }
                WxLog.d("SplashActivity", "getIntent().getExtras():"+getIntent().getExtras());
                if(getIntent().getExtras() != null) {
                    params.putAll(getIntent().getExtras());
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        appInitPresenter.initVersionApp(params);
	}

	/**
	 * The empty override swallows the back key, so the user cannot leave the splash with it.
	 */
	@Override
	public void onBackPressed() {

	}

	@SuppressWarnings("unused")
	private void addShortcut() {
		ComponentName comp = new ComponentName(getPackageName(), getPackageName() + "." + "SplashActivity");
		Intent compIntent = new Intent(Intent.ACTION_MAIN);
		compIntent.setComponent(comp);
		compIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		Intent uninstallShortCutIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		uninstallShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
		uninstallShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, compIntent);
		sendBroadcast(uninstallShortCutIntent);

		Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
		addShortcutIntent.putExtra("duplicate", false);
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, compIntent);
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.icon));
		sendBroadcast(addShortcutIntent);
	}
	
	/**
	 * 记录splash页显示时间
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Records when the splash became visible in a static field on MessengerApplication.
		MessengerApplication.splashShowTime = System.currentTimeMillis();
	}

	/**
	 * Sizes the dialog to 80% of display width and 70% of height; for example, a 1080 by 1920
	 * display gives 864 by 1344. The dialog cannot be cancelled by touch or back, so only its two
	 * buttons close it.
	 */
	private void initPolicyDialog(final View.OnClickListener onClickListener) {

		if(policyDialog != null && policyDialog.isShowing()) {
			return;
		}

		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();

		policyDialog = new Dialog(this,
				com.alibaba.mobileim.R.style.AlertDialog);

		View view = LayoutInflater.from(this).inflate(
				R.layout.dilalog_policy_view, null);
		WebView webView = (WebView) view.findViewById(R.id.webview);
		webView.loadUrl("http://terms.alicdn.com/legal-agreement/terms/suit_bu1_taobao/suit_bu1_taobao201708161612_75732.html");
		TextView confirmBtn = (TextView) view.findViewById(R.id.alert_positivebutton);
		
		confirmBtn.setText(getString(R.string.policy_agree));
		TextView cancelBtn = (TextView) view.findViewById(R.id.alert_negativebutton);
		cancelBtn.setText(getString(R.string.policy_disagree));
		
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The continuation runs first, then the flag is cleared so the dialog is not
				// offered on later launches, then the dialog closes.
				onClickListener.onClick(v);
				PrefsTools.setPolicyFlag(SplashActivity.this, false);
				policyDialog.dismiss();
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Declining closes the dialog and the activity without running the
					// continuation.
					policyDialog.dismiss();
					finish();
				}
			});


		policyDialog.setContentView(view);

		policyDialog.setCanceledOnTouchOutside(false);
		policyDialog.setCancelable(false);

		WindowManager.LayoutParams attributes = policyDialog.getWindow().getAttributes();
		attributes.width = (int) (width * 0.8);
		attributes.height = (int) (height * 0.7);

		attributes.gravity = Gravity.CENTER;
		policyDialog.onWindowAttributesChanged(attributes);
	}

	/**
	 * Holds the delayed dialog post so onDestroy can cancel it.
	 */
	private Handler mHandler = new Handler();
	
	private void showPolicyDialog() {
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Rechecks state after the two-second delay, since by then the activity may be
				// finishing or the dialog may already be showing.
				if (!isFinishing() && policyDialog != null && !policyDialog.isShowing()) {
					policyDialog.show();
				}
			}
		}, 2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHandler != null) {
			// Passing null removes every pending callback and message, which cancels a dialog post
			// that has not fired yet.
			mHandler.removeCallbacksAndMessages(null);
		}
		if (policyDialog != null) {
			policyDialog.dismiss();
		}
	}
}
