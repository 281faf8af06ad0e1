/*
 * Base activity for IM kit screens. It requires a UserContext, taken from the saved state or from
 * the launching intent, and closes itself when an ACTION_CLEAR_ACTIVITY local broadcast arrives.
 * When the channel supplies them, it swaps in the channel's Resources and ClassLoader. It routes
 * most system services through the application context and provides a shared progress dialog,
 * keyboard hiding and a title back button. The clear receiver is registered in onCreate only when
 * a context was found; onDestroy unregisters it and dismisses the dialog.
 */
package com.alibaba.mobileim.kit.common;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.utility.MemoryManager;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.prilalia.library.inf.PrilaLiaFactory;

import java.lang.reflect.Field;

public class IMBaseActivity extends TBSActivity {
    private static final String TAG = "IMBaseActivity";
    protected UserContext mUserContext;
    protected String mUrl;

    /**
     * ONSAVEINSTANCESTATE is written as true into every bundle produced by onSaveInstanceState.
     */
    public static final String THIRD_APP_BUNDLE = "third_app_bundle";
    public static final String ACTION_THIRD_APP = "action_thirdApp";
    public static final String ACTION_CLEAR_ACTIVITY = "action_clear_activity";
    public static final String ACTION_PARAM_FLAG = "action_param_flag";
    public static final String ONSAVEINSTANCESTATE = "onSaveInstanceState";

    /**
     * Filled once from the display of the first activity that asks, then shared by every instance
     * afterwards.
     */
    private static DisplayMetrics sDm;

    protected DisplayMetrics getDisplayMetrics() {
        if (sDm == null) {
            sDm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(sDm);
        }
        return sDm;
    }

    /**
     * 接收到ACTION_CLEAR_ACTIVITY广播后需要finish
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Any other action reaching this receiver is ignored.
            if (ACTION_CLEAR_ACTIVITY.equals(action)) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the intent, so a restored activity keeps the context
        // it saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            mUserContext = savedInstanceState.getParcelable("user_context");
            WxLog.d(TAG, "mUserContext = " + mUserContext);
        }
        if (mUserContext == null) {
            mUserContext = (UserContext) getIntent().getParcelableExtra("user_context");
        }

        // Without a user context the receiver is not registered: app id 8 simply finishes, and any
        // other app id throws with a message naming the required extra and the previous activity.
        if (mUserContext != null) {
            // 当每个activity被销毁的时候,都需要从广播中移除
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_CLEAR_ACTIVITY);
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, filter);
        } else {
            if(IMChannel.getAppId() != 8) {
                String preActivity = IMChannel.getPreActivity();
                throw new WXRuntimeException("mUserContext is null需要传参数，key:UserContext.EXTRA_USER_CONTEXT_KEY, value:mIMKit.getUserContext(), preActivity = " + preActivity);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // A debug-only hook, limited to app id 2, that registers this activity with the factory's
        // instance after each resume.
        if (IMChannel.DEBUG && IMChannel.getAppId() == 2) {
            PrilaLiaFactory.getPrilaLia().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WxLog.d(TAG, "onDestroy");
        // Dismisses any showing dialog before unregistering, so the dialog does not outlive the
        // window.
        baseDismissProgressDialogImpl();
        // 在onDestory中解注册
        LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(mReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        WxLog.d(TAG, "onSaveInstanceState");
        if (outState != null) {
            outState.putBoolean(ONSAVEINSTANCESTATE, true);
            outState.putParcelable("user_context", mUserContext);
        }
        super.onSaveInstanceState(outState);
    }

    protected void hideKeyBoard() {
        // Does nothing when no view has focus, because the window token comes from the focused
        // view.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 是否使用ApplicationContext来获取系统服务
     */
    public boolean shouldUseApplicationContext(){
        // Subclasses may override this to return true. With the default false, every service
        // except the layout inflater, window and search already comes from the application
        // context.
        return false;
    }

    @Override
    public Object getSystemService(String name) {
        // Window and search services always come from the activity, and so does the layout
        // inflater unless shouldUseApplicationContext is true; all other services come from the
        // application context, so the INPUT_METHOD_SERVICE used in hideKeyBoard resolves through
        // the application context.
        if (Context.WINDOW_SERVICE.equals(name)
                || Context.SEARCH_SERVICE.equals(name) ){
            return super.getSystemService(name);
        } else if(shouldUseApplicationContext()) {
            return this.getApplicationContext().getSystemService(name);
        } else if (!Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            return this.getApplicationContext().getSystemService(name);
        }else{
            return super.getSystemService(name);
        }
    }

    @Override
    public void finish() {
        WxLog.d(TAG, "IMBaseActivity finish");
        super.finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //添加内存管理机制
        MemoryManager.getInstance().memoryCheck();
    }

    @Override
    public void onBackPressed() {
        // If the superclass back handling throws, the exception is printed and the activity
        // finishes anyway.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * 这里替换context的Resources
     */
    @Override
    protected void attachBaseContext(Context base) {
        // The resources are replaced before super.attachBaseContext, so the context is already
        // patched when it is attached.
        replaceResources(base, YWChannel.getResources());
        super.attachBaseContext(base);
    }

    /**
     * 使用反射替换资源
     */
    protected void replaceResources(Context context, Resources resources) {
        // Null resources leave the context untouched. Otherwise the mResources field declared on
        // the context's own class is overwritten; if that exact class does not declare the field,
        // the failure is only logged and the original resources remain.
        if (resources != null) {
            try {
                Field field = context.getClass().getDeclaredField("mResources");
                field.setAccessible(true);
                field.set(context, resources);
            } catch (Exception e) {
                WxLog.e(TAG, "replaceResources failed e=" + e.getMessage());
            }
        }
    }

    /**
     * 优先使用YWChannel.getClassLoader来获取class
     */
    @Override
    public ClassLoader getClassLoader() {
        ClassLoader classloader = YWChannel.getClassLoader();
        // Falls back to the activity's own loader when the channel returns null.
        if (classloader == null) {
            classloader = super.getClassLoader();
        }
        return classloader;
    }

    public YWIMKit getIMKit() {
        // Needs mUserContext, which onCreate sets except in the app id 8 case, where the activity
        // finishes with it still null.
        return (YWIMKit) YWAPI.getIMKitInstance(mUserContext.getLongUserId());
    }

    /**
     * There is one dialog per activity, created lazily and reused; its message is fixed by the
     * resId passed on the first call.
     */
    private ProgressDialog dialog = null;

    /**
     * 显示一个默认的进度条
     */
    public void baseShowProgressDialog() {
        baseShowProgressDialog(0);
    }

    /**
     * 显示一个默认进度条的方法
     */
    protected void baseShowProgressDialog(int resId) {
        // A resId of 0 selects the default loading string, and the dialog is shown only while the
        // activity is not finishing and the dialog is not already showing.
        if (0 == resId) {
            resId = R.string.aliwx_loading;
        }
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage(getResources().getString(resId));
            dialog.setIndeterminate(true);
        }

        if (dialog != null && !isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 隐藏进度条,供外部调用的方法
     */
    public void baseDismissProgressDialog() {
        // The dialog is touched only on the main thread, so a call from another thread posts the
        // dismissal to the main looper.
        if(!Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    baseDismissProgressDialogImpl();
                }
            });
        } else {
            baseDismissProgressDialogImpl();
        }
    }

    private void baseDismissProgressDialogImpl() {
        // Does nothing when no dialog was created or it is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    protected void setBackListener() {
        // Acts only when the layout has a view with id title_back; clicking it hides the keyboard
        // first, so the keyboard does not stay up after the activity finishes.
        View backView = findViewById(R.id.title_back);
        if (backView != null) {
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyBoard();
                    finish();
                }
            });

        }
    }

    public static void setMyAction(Intent intent, String action) {
        // A null intent or an empty action leaves the intent unchanged.
        if (intent != null && !TextUtils.isEmpty(action)) {
            intent.putExtra(IMBaseActivity.ACTION_PARAM_FLAG, action);
        }
    }
}
