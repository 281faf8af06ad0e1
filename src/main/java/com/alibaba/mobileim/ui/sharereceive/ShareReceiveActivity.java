/*
 * Routes an incoming share by login state. When logged in, the same Intent, extras intact, goes to
 * the main tab screen; otherwise it goes to the splash screen and is cached in ShareLocalCache for
 * later use. The activity finishes itself in both branches.
 */
package com.alibaba.mobileim.ui.sharereceive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.mobileim.SplashActivity;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.tab.MainTabActivity;

/**
 * 接收分享: 已登录时转到主界面，否则转到启动页并缓存该Intent
 */
public class ShareReceiveActivity extends Activity{
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        // Counts as logged in only when the account and its context exist and the state is neither
        // logout nor idle.
        if(null!=account&&null!=account.getWXContext()&&account.getWXContext().getLoginState()!=WXType.WXLoginState.logout&&account.getWXContext().getLoginState()!=WXType.WXLoginState.idle){
			intent.setClass(this, MainTabActivity.class);
			// setFlags replaces any flags the sender had set on the Intent.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
        }else{
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(this, SplashActivity.class);
			startActivity(intent);
			// The cached object is this same Intent, already pointed at the splash screen with
			// NEW_TASK.
			ShareLocalCache.getInstance().setIntent(intent);
        }
		finish();
    }

}
