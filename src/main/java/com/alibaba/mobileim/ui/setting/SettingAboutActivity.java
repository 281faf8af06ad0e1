package com.alibaba.mobileim.ui.setting;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.assisttool.AssistToolManager;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.service.InetIO;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.config.ConfigManager;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.system.manager.CheckNewVersion;
import com.alibaba.mobileim.ui.system.manager.UpdateManagerEx;
import com.alibaba.mobileim.ui.testTool.FloatBallService;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.wxlib.util.ApplicationBuildInfo;
import com.alibaba.wxlib.util.SysUtil;
import com.taobao.qui.component.menuitem.CoMenuNavView;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class SettingAboutActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private final static String TAG = "SettingAboutActivity";
    /**
     * Counts logo taps and is never reset, so each threshold (2, 5, 8, 10) fires at most once per
     * activity instance.
     */
    private int mClickCount;
    private int logoLongClickCount;
    /**
     * Reaching 4 shows a toast with the database key prefix; reaching 5 on a debuggable build
     * offers to copy the database.
     */
    private int copyRightCount;//版权计数
    private CoMenuNavView function;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page tracking is only enabled outside debug mode.
        if(!IMChannel.DEBUG) {
            setNeedTBS(true);
            createPage("WangXin_AboutWx");
        }
        setContentView(R.layout.setting_about);
        
        init();
    }
    
    private void init() {
        setTitle(R.string.setting_about_yiliao);
        findViewById(R.id.wx_logo).setOnClickListener(this);
        findViewById(R.id.wx_logo).setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if(IMChannel.DEBUG) {
                    // deliberate crash after repeated long clicks in debug mode
                    if(logoLongClickCount++ > 5) {
                       String temp = null;
                       temp.length();
                    }
                }
                // Returning false leaves the long press unconsumed, so releasing the press still
                // delivers a click and each long press also counts as a logo tap.
                return false;
            }
        });
        setBackListener();
        TextView wxVersionTextView = (TextView) findViewById(R.id.wx_version);
        // The IM version is cut at "_ANDROID", e.g. "3.1.0_ANDROID_X" shows as "v3.1.0"; a
        // non-empty app version name below replaces it.
        String versionString = IMChannel.getIMVersion();
        if(versionString!=null && versionString.contains("_ANDROID")) {
            versionString = versionString.substring(0, versionString.indexOf("_ANDROID"));
        }
        wxVersionTextView.setText("v" + versionString);
        String versionName = ApplicationBuildInfo.getAppVersionName();
        if (!TextUtils.isEmpty(versionName)) {
        	wxVersionTextView.setText("v" + versionName);
        }
        
        CoMenuNavView checkVersionForm = (CoMenuNavView)this.findViewById(R.id.setting_version_check_layout);
        View homePageForm = findViewById(R.id.setting_home_page);
        // The touch listener only passes events to the view's own handler, which keeps the press
        // and click behaviour and catches ActivityNotFoundException from the resulting click.
        homePageForm.setOnTouchListener(this);
        homePageForm.setOnClickListener(this);
        findViewById(R.id.version_right).setOnClickListener(this);
        findViewById(R.id.setting_license).setOnClickListener(this);
        findViewById(R.id.privacy_policy).setOnClickListener(this);
        function = (CoMenuNavView) findViewById(R.id.setting_function_introduction);
        function.setOnClickListener(this);
        
        // The update entry gets its "update now" text and click listener only when an update is
        // flagged and the current version compares lower than the stored latest one; otherwise
        // tapping it does nothing.
        if((CheckNewVersion.getInstance().isHasNewVersion() || UpdateManagerEx.getInstance().checkUpdate(this))
                && compareVersion(ApplicationBuildInfo.getAppVersionName(),
                PrefsTools.getStringPrefs(SettingAboutActivity.this, "app_latest_ver")) < 0){
            checkVersionForm.setRightText(getResources().getString(R.string.update_now));
            checkVersionForm.setOnClickListener(this);
        }
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event){
        int id = v.getId();
        if(id == R.id.setting_home_page){
            try{
                return v.onTouchEvent(event);
            }catch (ActivityNotFoundException e){
                WxLog.w(TAG, e);
            }
        }
        return true;
    }
    
    @Override
    protected void onResume() {
    	// Preference 0 (never set) shows the red dot; the feature click stores 1, so the dot is
    	// gone the next time the screen resumes.
    	if (PrefsTools.getIntPrefs(this, "dese_setting_about_function") == 0) {
			function.setRightImageDrawable(getResources().getDrawable(R.drawable.red_pointer));
		}else {
			function.needShowRightImage(false);
		}
        super.onResume();
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
        // Releases the update manager singleton that init may have created through checkUpdate.
        UpdateManagerEx.destroy();
	}

	@Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.version_right) {
            copyRightCount++;
            if(copyRightCount == 4) {
                NotificationUtils.showToast("fuck:)" + Util.getDBKeyPrefix(), IMChannel.getApplication(), Toast.LENGTH_LONG);
            }
            // Both conditions must hold at the same tap: exactly the fifth tap, on a build whose
            // ApplicationInfo has the debuggable flag.
            if(copyRightCount == 5 && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                new WxAlertDialog.Builder(this).setMessage("确定复制DB到sdcard?")
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Util.copyDataBaseToSdcard(IMChannel.getApplication(), "allaccounts");
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create().show();
            }
        }
        else if (id == R.id.setting_home_page) {
            // Records the click, then opens the home page URL from resources in any app that
            // handles ACTION_VIEW; if none exists, the exception is only logged.
            TBS.Adv.ctrlClicked("WangXin_AboutWx", CT.Button, "WebSite");
            try{
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getResources().getString(R.string.wx_homepage)));
                startActivity(intent);
            }catch (ActivityNotFoundException e){
                WxLog.w(TAG, e);
            }
        }
        else if (id == R.id.wx_logo) {
            // Thresholds: tap 2 in debug logs display and memory figures, tap 5 shows build info,
            // tap 8 switches to debug mode, and tap 10 can open the assist tool.
            mClickCount++;
            if(IMChannel.DEBUG) {
                if(mClickCount == 2) {
                    DisplayMetrics dm = this.getResources().getDisplayMetrics();
                    final float density = dm.density;
                    final int DPI = dm.densityDpi;
                    
                    WxLog.d("SettingAboutActivity  DisplayMetrics", "xdpi=" + dm.xdpi +  "; ydpi=" + dm.ydpi);
                    WxLog.d("SettingAboutActivity  DisplayMetrics", "density=" + density +  "; densityDPI=" + DPI);
                    
                    String densityString = "屏幕密度:" + density + "  densityDpi:"+ DPI + " 宽:" + dm.widthPixels + " 高:" + dm.heightPixels;
                    NotificationUtils.showToast(densityString, this, Toast.LENGTH_LONG);
                    
                    ActivityManager am = (ActivityManager) IMChannel.getApplication()
                            .getSystemService(Context.ACTIVITY_SERVICE);
                    // Stays 0 when no ActivityManager is returned.
                    int memClassInt = 0;
                    if(am != null) {
                        memClassInt = am.getMemoryClass();
                    }
                    
                    WxLog.d(TAG, "memClassInt:" + memClassInt + " " + am.getLargeMemoryClass());
                }
            }
            
           if(mClickCount == 5) {
               TextView wx_buildtime = (TextView)findViewById(R.id.wx_buildtime);
               // The text always starts with a literal, so it is never empty; only a missing view
               // skips the display.
               String buildTimeValue =  "2019/04/24-19:21:24 " + SysUtil.sTTID;
               String tidAndSignNameStr = buildTimeValue +"\n" + SysUtil.sSignature;
               if(wx_buildtime != null && !TextUtils.isEmpty(tidAndSignNameStr)) {
                   wx_buildtime.setText(tidAndSignNameStr);
                   wx_buildtime.setGravity(Gravity.CENTER);
                   wx_buildtime.setVisibility(View.VISIBLE);
               }
               if(IMChannel.DEBUG){
               //开启评测bug浮球
               Intent floatBallIntent = new Intent(this, FloatBallService.class);
               startService(floatBallIntent);}
           }
            // Turns on debug-level logging, the network layer's debug flag, the debug flag and
            // statistics debug mode. Since this sets DEBUG, tap 10 passes its DEBUG check even on
            // a release start.
            if (mClickCount == 8) {
                WxLog.initLogLevel(Log.DEBUG);
                InetIO.nsetDebugFlag(true);
                IMChannel.DEBUG = true;
                IMChannel.DEBUG = true;
                NotificationUtils.showToast("change to debug", this, Toast.LENGTH_LONG);
                TBS.turnDebug();  //turn to debug mode
            }
            // Tap 10 also needs an employee account and the "enable_diagnose" config under
            // "im.common" to equal exactly "1".
            if(mClickCount == 10 && IMChannel.DEBUG && WangXinApi.getInstance().getAccount().isAliEmployee()
                    && "1".equals(ConfigManager.getConfig(WangXinApi.getInstance().getAccount().getAccount(), "im.common", "enable_diagnose"))) {
                IMNotificationUtils.getInstance().showToast(this, "无影手修炼完成");
                AssistToolManager.getInstance(WangXinApi.getInstance().getAccount().getLid()).openBackDoor();
                // Stores the unlock under a key made from "AssistTool_" plus the account.
                PrefsTools.setBooleanPrefs(this, "AssistTool_" + WangXinApi.getInstance().getAccount().getAccount(), true);
            }
        }// end else if (id == R.id.wx_logo) {
        else if (id == R.id.setting_license) {
            TBS.Adv.ctrlClicked("WangXin_AboutWx", CT.Button, "Agreement");
            Intent licenseIntent = new Intent(SettingAboutActivity.this, CustomHybridActivity.class);
            licenseIntent.putExtra("URL", "http://terms.example/legal-agreement/license.html");
            licenseIntent.putExtra("title", getString(R.string.license));
            // The license and privacy pages pass need_trans false, while the feature introduction
            // passes true.
            licenseIntent.putExtra("need_trans", false);
            startActivity(licenseIntent);
        }
        else if (id == R.id.setting_version_check_layout) {
            // Reachable only when init attached this listener after finding a newer version.
            TBS.Adv.ctrlClicked("WangXin_AboutWx", CT.Button, "Up");
        	UpdateManagerEx.getInstance().updateClient(this, false);
        }
		else if (id == R.id.setting_function_introduction) {
			// Set before launching, so the red dot is hidden when the user returns.
			PrefsTools.setIntPrefs(this, "dese_setting_about_function", 1);
			Intent functionIntent = new Intent(SettingAboutActivity.this, CustomHybridActivity.class);
			functionIntent.putExtra("URL", "https://market.example/markets/function-introduction");
			functionIntent.putExtra("title", getString(R.string.function_introduction));
			functionIntent.putExtra("need_trans", true);
			startActivity(functionIntent);
		}
		else if (id == R.id.privacy_policy) {
			Intent privacyIntent = new Intent(SettingAboutActivity.this, CustomHybridActivity.class);
			privacyIntent.putExtra("URL", "http://terms.example/legal-agreement/privacy.html");
			privacyIntent.putExtra("title", getString(R.string.privacy));
			privacyIntent.putExtra("need_trans", false);
			startActivity(privacyIntent);
		}
    }

    private void showTestToast(){
        String testAhtestUpdateString = "new apk 333333";
        Toast.makeText(this, testAhtestUpdateString , Toast.LENGTH_LONG).show();
    }

    private static int compareVersion(String current, String latest) {
        if (current == null || latest == null) {
            return 0;
        }
        String[] a = current.split("[^0-9]+");
        String[] b = latest.split("[^0-9]+");
        int n = Math.max(a.length, b.length);
        for (int i = 0; i < n; i++) {
            // A leading non-digit such as "v5.1" splits to "", "5", "1", and the empty first piece
            // is read as 0 by this length check.
            long x = (i < a.length && a[i].length() > 0) ? Long.parseLong(a[i]) : 0;
            long y = (i < b.length && b[i].length() > 0) ? Long.parseLong(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }
}
