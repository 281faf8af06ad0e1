/*
 * Base activity that other screens extend. onCreate handles a stored logout flag, a UI service
 * that is not ready, and recreation after saved state, then registers a local receiver that
 * finishes the activity on a kickoff or clear broadcast. onResume compares the current account id
 * with the one captured in onCreate, so an account switch restarts the main tab. The receiver is
 * registered in every onCreate and unregistered in onDestroy. The class also provides helpers for
 * the title bar, a single progress dialog, passing an action through an extra, and checking
 * whether the app is in the foreground.
 */
package com.alibaba.mobileim.ui.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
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
import com.alibaba.wxlib.util.SysUtil;
import com.taobao.login4android.Login;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;
import com.prilalia.library.inf.PrilaLiaFactory;

import java.util.List;

/**
 * description BaseActivity是activity的基类
 */
@SuppressLint("Registered")
public class BaseActivity extends TBSActivity {
    /**
     * Sending this action locally finishes every live BaseActivity, since each one registers
     * mReceiver for it.
     */
    public static final String ACTION_CLEAR_ACTIVITY = "action_clear_activity";

    /**
     * 接收第三方的入参
     */
    public static final String ACTION_THIRD_APP = "action_thirdApp";

    /**
     * Extra key that carries an action when the intent itself has none; written by setMyAction and
     * read by getMyAction2.
     */
    public static final String ACTION_PARAM_FLAG = "action_param_flag";
    /**
     * Flag written by onSaveInstanceState. When onCreate finds it in a restored bundle, the
     * activity restarts the main tab instead of rebuilding itself.
     */
    public static final String ONSAVEINSTANCESTATE = "onSaveInstanceState";
    public static final String THIRD_APP_BUNDLE = "third_app_bundle";
    private static final String TAG = "BaseActivity";
    /**
     * Account captured in onCreate; onResume compares its lid with the current account's lid to
     * detect a switch.
     */
    private IWangXinAccount mAccount;
    private Context mContext;
    protected String mUrl;

    protected DisplayMetrics getDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mAccount = WangXinApi.getInstance().getAccount();
        // ScreenReceiver is initialised once, lazily, by the first activity created while an
        // account exists.
        if(mAccount != null && !ScreenReceiver.getInstance().isInit()){ //如果ScreenReceiver没有初始化，就做一次初始化，做成懒加载
            ScreenReceiver.getInstance().init(this.getApplicationContext(), mAccount, WangXinApi.getInstance().getNetWorkState());
        }

        // A stored logout flag takes precedence over every other check: the user is logged out and
        // this activity finishes.
        if (PrefsTools.getBooleanPrefs(this, "hasLoginOut")) {
            Login.logout(this);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            finish();
        } else {
            // Starts the waiting screen without finishing this activity, so the user can come back
            // to it.
            if (!WangXinApi.ifWXUIAllowRun()) {  // 返回false表示uiService未就绪，跳转等待页面
                WxLog.d(TAG, "baseActivity oncreate pushService null");
                launchWaitingActivity(this);
            } else if (savedInstanceState != null && savedInstanceState.getBoolean(ONSAVEINSTANCESTATE, false)) {
                launchFirstActivity(this);
                finish();
            }
        }

        // Registered in every branch, even after finish(), so the unregister in onDestroy always
        // has a matching registration.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alibaba.mobileim.kickoff");
        filter.addAction(ACTION_CLEAR_ACTIVITY);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, filter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @SuppressWarnings("deprecation")
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Both actions have the same effect: this activity finishes.
            if ("com.alibaba.mobileim.kickoff".equals(intent.getAction())) {
                finish();
            } else if (ACTION_CLEAR_ACTIVITY.equals(intent.getAction())) {
                finish();
            }
        }
    };

    public String getMyAction() {
        return getMyAction2(getIntent());
    }

    /**
     * Never returns null. The intent's own action wins; otherwise the ACTION_PARAM_FLAG extra is
     * used; otherwise "". For example, an intent with no action and the extra "x" gives "x".
     */
    public static String getMyAction2(Intent intent) {
        if (intent == null)
            return "";
        if (!TextUtils.isEmpty(intent.getAction()))
            return intent.getAction();
        else {
            if (intent.getExtras() == null)
                return "";
            String action = intent.getExtras().getString(ACTION_PARAM_FLAG);
            return action != null ? action : "";
        }
    }

    public static void setMyAction(Intent intent, String action) {
        // Null intents and empty actions are ignored, so the extra is never set to an empty
        // string.
        if (intent == null || TextUtils.isEmpty(action))
            return;
        intent.putExtra(ACTION_PARAM_FLAG, action);
    }


    /**
     * 杀掉所有的UI，重新启动主页面
     */
    protected void launchFirstActivity(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, MainTabActivity.class);
            // CLEAR_TOP closes every activity above an existing MainTabActivity in the task
            // instead of stacking a new copy on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }

    /**
     * 启动等待页面
     */
    protected void launchWaitingActivity(Activity activity) {
        WxLog.d("launchWaitingActivity", "launchWaitingActivity");
        Intent intent = new Intent(activity, WaitServiceBindedActivity.class);
        activity.startActivity(intent);
        // Turns off the transition animation, so the switch to the waiting screen is not animated.
        overridePendingTransition(0, 0);

    }

    /**
     * 当旺信账号发生变化，关闭当前的所有页面，并重新启动
     */
    @Override
    protected void onResume() {
        super.onResume();

        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        if (account != null) {
            //如果切换帐户,没kill进程的话,service存在,所以发现lid为空时.需要退出重新登录
            if(account.getLid() == null){
                Login.logout(this);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                return ;
            }

            // Restarts only when the lids differ and the account's WX context is ready. In that
            // case the new lid is saved to preferences before the main tab is relaunched. If the
            // context is null, the method falls through to callOnResume.
            if (mAccount != null && account != null && account.getLid() != null && !account.getLid().equals(mAccount.getLid())) {
                if (account.getWXContext() != null) {
                    PrefsTools.setStringPrefs(this, "account", account.getLid());
                    finish();
                    launchFirstActivity(this);
                    return;
                }

            }
        }
        //调用屏幕切换相关的自处理方法(如电量显示自动更新等)
        //调用触发机在切换时调用其他所有类的方法 自处理
        ScreenReceiver.getInstance().callOnResume(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Registration happens only in debug builds, on every post-resume.
        if (IMChannel.DEBUG)
            PrilaLiaFactory.getPrilaLia().register(this);
    }

    private Handler mHandler = new Handler();

    @Override
    public void onUserLeaveHint() {
        // Posting defers the ScreenReceiver callback until after the system's onUserLeaveHint call
        // returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ScreenReceiver.getInstance().callOnUserLeaveHint(BaseActivity.this);
            }
        });
        super.onUserLeaveHint();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        WxLog.d(TAG, "onDestroy");
        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // dismissed first.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        WxLog.d(TAG, "onSaveInstanceState");
        if (outState != null) {
            // Read back by onCreate when the activity is recreated from this bundle.
            outState.putBoolean(ONSAVEINSTANCESTATE, true);
        }
        super.onSaveInstanceState(outState);
    }

    protected void setBackListener() {
        // Missing title_back views are skipped. A click hides the keyboard before finishing.
        View view = findViewById(R.id.title_back);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyBoard();
                    finish();
                }
            });
        }
    }

    protected void setBackListener(int resid) {
        // Requires title_back, when present, to be a TextView, because of the cast.
        TextView view = (TextView) findViewById(R.id.title_back);
        if (view != null) {
            view.setText(getResources().getString(resid));
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyBoard();
                    finish();
                }
            });
        }
    }

    protected void setButtonListener(View.OnClickListener listener, String text) {
        // No null check: the layout must contain title_button, and it must be a TextView. An empty
        // text keeps the current label.
        TextView view = (TextView) findViewById(R.id.title_button);
        if (!TextUtils.isEmpty(text))
            view.setText(text);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(listener);
    }
    protected void setBackToListTop(final AbsListView aListView, int buttonId) {
        View view = findViewById(buttonId);

        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void onClick(View v) {
                    // Does nothing without a list or adapter; otherwise it logs the click and
                    // jumps to position 0.
                    if (aListView == null || aListView.getAdapter() == null)
                        return;
                    TBS.Adv.ctrlClicked(mPageName, CT.Button, "ClicktopbarTotop");
                    if (aListView != null && aListView.getAdapter() != null) {
                        aListView.setSelection(0);
                    }
                }
            });
        }
    }


    public void setTitle(String title) {
        TextView view = (TextView) findViewById(R.id.title_text);

        if (view != null) {
            view.setText(title);
        }
    }

    protected void hideKeyBoard() {
        final View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Needs a focused view for the window token; with no focus the keyboard is left as it
            // is.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void setTitle(int id) {
        TextView view = (TextView) findViewById(R.id.title_text);
        if (view != null) {
            view.setText(id);
        }
    }

    /**
     * 是否使用当前context取创建view，otherwise,使用使用ApplicationContext，破坏了context的启动模式。
     * 目前为了保持某些activity场景和系统行为的一致性，该开关暂时不打开
     *
     * @return
     */
    public boolean shouldUseApplicationContext() {
        return false;
    }

    @Override
    public Object getSystemService(String name) {
        // Window and search services, and the layout inflater while shouldUseApplicationContext()
        // is false, come from the activity. Every other service, for example the clipboard, comes
        // from the application context.
        if (!Context.WINDOW_SERVICE.equals(name) && !Context.SEARCH_SERVICE.equals(name)) {
            if (!shouldUseApplicationContext() && Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
                return super.getSystemService(name);
            } else {
                return getApplicationContext().getSystemService(name);
            }
        } else {
            return super.getSystemService(name);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Runs a memory check each time any activity stops.
        MemoryManager.getInstance().memoryCheck();
    }

    @Override
    public void onBackPressed() {
        // An exception thrown by the default back handling is logged and recorded as an event, and
        // the activity is finished instead.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            TBS.Ext.commitEvent(24227, "onBackPressed", mPageName, "Exception");
            WxLog.w(TAG, e);
            finish();
        }
    }

    public void onSwitchAppBack() {
        Intent intent = new Intent();
        intent.setAction("action_app_switch_back");
        // Sent through LocalBroadcastManager, so only receivers in this process can get it.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public void showGuidePage(View view, final String key) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                // The preference key is the account lid plus key, so each account sees each guide
                // once. This requires mAccount to be non-null, both here and below.
                PrefsTools.setBooleanPrefs(mContext, mAccount.getLid() + key, true);
            }
        });
        if (PrefsTools.getBooleanPrefs(this, mAccount.getLid() + key)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * APP是否在前台运行
     *
     * @return
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        // A null process list is treated as not being in the foreground.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // dialog 方法
    private ProgressDialog dialog = null;

    public void baseShowProgressDialog() {
        baseShowProgressDialog(0);
    }

    protected void baseShowProgressDialog(int messageId) {
        // A messageId of 0 selects R.string.loading. The dialog is built only once, so later calls
        // keep the message from the first call.
        if (messageId == 0)
            messageId = R.string.loading;
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage(getResources().getString(messageId));
            dialog.setIndeterminate(true);
        }

        // The dialog is not shown while the activity is finishing, nor when it is already visible.
        if (dialog != null && !isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void baseDismissProgressDialog() {
        // Calls from other threads are posted to the main looper, because the dialog must be
        // dismissed on the main thread.
        if (!Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    baseDismissProgressDialogImpl();
                }
            });
        } else{
            baseDismissProgressDialogImpl();
        }
    }

    private void baseDismissProgressDialogImpl() {
        // Asserts through SysUtil that this runs on the main thread.
        SysUtil.checkIsMainThread();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
