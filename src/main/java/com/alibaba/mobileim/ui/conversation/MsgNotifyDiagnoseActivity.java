/*
 * Shows a notification check screen with one result item saying notifications may be blocked, and
 * switches to a "safe" state once SysUtil reports that notifications are enabled. onCreate builds
 * the title bar and adds the result item to the container. onResume re-runs the check each time
 * the screen returns to the foreground, for example after the user comes back from system
 * settings. Tapping the action either tries an AppOpsManager change through reflection on API 18
 * and 19, or opens this app's system details page on other versions. Once notifications are
 * confirmed on, the result list is hidden and XPush is enabled.
 */
package com.alibaba.mobileim.ui.conversation;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.tcms.XPushManager;
import com.alibaba.wxlib.util.SysUtil;

import java.lang.reflect.Method;

/**
 * updateResult and enableNotification change these views after setup. resultContainer and
 * textAction are only assigned in initDiagnoseResultView, so onCreate must finish before onResume
 * uses them.
 */
public class MsgNotifyDiagnoseActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imageTag;
    private TextView textTips;
    private TextView textTipsDesc;
    private LinearLayout resultContainer;
    private TextView textAction;

    public static Intent getIntent(Context context) {
        return new Intent(context, MsgNotifyDiagnoseActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_notify_diagnose);
        initTitle();
        initViews();
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText("消息检测");
        TextView back = (TextView) findViewById(R.id.title_back);
        back.setOnClickListener(this);
    }

    private void initViews() {
        imageTag = (ImageView) findViewById(R.id.img_tag);
        textTips = (TextView) findViewById(R.id.txt_tips);
        textTipsDesc = (TextView) findViewById(R.id.txt_tips_desc);
        // Fixed at one, matching the single result item added below.
        int diagnoseCount = 1;
        //检测到问题的条目
        textTips.setText(getString(R.string.diagnose_tips_text, diagnoseCount));

        //添加诊断结果
        View item1 = LayoutInflater.from(this).inflate(R.layout.item_diagnose_result, null);
        initDiagnoseResultView(item1);
    }

    private void initDiagnoseResultView(View item) {
        resultContainer = (LinearLayout) findViewById(R.id.result_container);
        resultContainer.addView(item);
        TextView title = (TextView) item.findViewById(R.id.txt_title);
        textAction = (TextView) item.findViewById(R.id.txt_action);
        TextView desc = (TextView) item.findViewById(R.id.txt_desc);
        title.setText("疑似通知被禁");
        // Only API 18 and 19 get the "enable now" label. onClick uses the same window to call
        // enableNotification; other versions go to settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            textAction.setText("立刻开启");
        } else {
            textAction.setText("去设置");
        }
        textAction.setOnClickListener(this);
        desc.setText("您的手机自身或者第三方管理软件的原因，导致消息无提示音或收不到提醒");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checking again on every resume lets the screen turn "safe" after the user returns from
        // the settings page.
        updateResult();
    }

    private void updateResult() {
        // Only a positive check changes the UI. While notifications stay disabled, the warning
        // item and the tips text set in initViews remain as they are.
        if (SysUtil.isNotificationEnabled()) {
            resultContainer.setVisibility(View.GONE);
            imageTag.setImageResource(R.drawable.shield_2x);
            textTips.setText("安全，消息提醒没有异常");
            textTipsDesc.setVisibility(View.INVISIBLE);
            // XPush is turned on only after notifications are confirmed enabled.
            XPushManager.getInstance().enableXPush();
        }
    }

    // 通过反射调用AppOpsManager.setMode尝试开启通知权限
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void enableNotification() {
        AppOpsManager mAppOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        try {
            // The app's uid and package name identify this app to setMode.
            ApplicationInfo appInfo = getApplicationInfo();
            Class appOpsCls = mAppOps.getClass();
            Class[] setModeTypes = new Class[]{int.class, int.class, String.class, int.class};
            Method setModeMethod = appOpsCls.getDeclaredMethod("setMode", setModeTypes);
            setModeMethod.setAccessible(true);
            int constPKGNM = 11;
            Object[] invocationArgs = new Object[]{constPKGNM, appInfo.uid, getPackageName(), 0};
            setModeMethod.invoke(mAppOps, invocationArgs);
        } catch (Exception e) {
        }
        // Any exception from the reflective call is swallowed, so success is judged only by
        // checking SysUtil.isNotificationEnabled again here.
        if (!SysUtil.isNotificationEnabled()) {
            Toast.makeText(this, "亲，自动开启失败了，手动设置吧!", Toast.LENGTH_SHORT).show();
            textAction.setText("去设置");
            // Replacing the listener makes later taps go straight to the settings page instead of
            // retrying the reflective call.
            textAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWxSettings();
                }
            });
        } else {
            updateResult();
        }
    }

    private void openWxSettings() {
        String pkg = getPackageName();
        // Opens the system details page for this package through a package: URI, where the user
        // can turn notifications on by hand.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", pkg, null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.txt_action) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                enableNotification();
            } else {
                openWxSettings();
            }
        } else if (id == R.id.title_back) {
            finish();
        }
    }
}
