/*
 * Hosts a hybrid web page in a tab-style screen with a title bar, a refresh button and a drop-down
 * menu. onCreate lays out the screen, configures the title bar from intent extras and creates a
 * MenuModule anchored to the title button. It gives that module to the page action and loads the
 * URL. It then registers a local broadcast receiver that reloads the page or sets the title;
 * onDestroy unregisters it. By default the back key is taken over and routed to onSwitchAppBack.
 */
package com.alibaba.mobileim.ui.windvane;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.xblink.filter.UrlFilter;
import com.alibaba.mobileim.xblink.filter.UrlFilterListener;
import com.alibaba.mobileim.xblink.filter.rule.URLInfo;
import com.alibaba.wxlib.util.ut.UTWrapper;

public class TabHybirdActivity extends WXBaseHybridActivity implements UrlFilterListener{
    private static final String TAG = "TabHybirdActivity";
    public static final String NEED_LOGIN = "needLogin";
    public static final String NEED_CATCH_BACK_KEY="need_catch_back_key";
    public static final String TITLE_CONTENT="title_content";
    private boolean needShowBack;
    private MenuModule menuModule;
	private TextView title;
    public static final String NEED_SHOW_BACK="need_show_back";
    public static final String NEED_MENU="need_menu";
    public static final String TAB_H5_REFRESH_ACTION="com.alibaba.mobileim.tabhybirdactivity.refresh";
    public static final String TAB_LOAD_URL_FAILURE="tab_load_url_failure";
	/**
	 * Defaults to true; onCreate overwrites it from the NEED_CATCH_BACK_KEY extra.
	 */
	private boolean needCatchBackKey=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setNeedTBS and createPage run only when IMChannel.DEBUG is false.
		if(!IMChannel.DEBUG){
	        setNeedTBS(true);
	    	createPage("WangXin_TabHybrid");
		}
		setContentView(R.layout.custom_hybird);
		needCatchBackKey = this.getIntent().getBooleanExtra(NEED_CATCH_BACK_KEY, true);
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.hybird_container);
        rl.addView(mViewController);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl.getLayoutParams();
        params.addRule(RelativeLayout.BELOW,-1);
        title = (TextView) findViewById(R.id.title_text);
		controlTitleBar();
		// Must follow setContentView so the title button can be found. No message is passed, so
		// sharing from this screen always builds a new message from a URL.
		menuModule = new MenuModule(this, findViewById(R.id.title_button), mUrl, webview,mPageAction,null);
		mPageAction.setMenuModule(menuModule);
		loadUrl();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(TAB_H5_REFRESH_ACTION);
		intentFilter.addAction(TAB_LOAD_URL_FAILURE);
		// Registered on the application-wide LocalBroadcastManager and unregistered in onDestroy,
		// so these two actions reach this screen for as long as it exists.
		LocalBroadcastManager.getInstance(IMChannel.getApplication()).registerReceiver(mReceiver, intentFilter);
		if(needLogin){
			//设置TBS事件
			UTWrapper.commitTBSEvent(65124, "Page_SSO_H5", 1, null, "0", null, null,IMChannel.isWxAppId());
		}
	}
    
    /**
     * Reads the NEED_SHOW_BACK extra (default true) and the TITLE_CONTENT extra. The refresh
     * button is shown whatever the extras say and reloads through loadUrl.
     */
    private void controlTitleBar(){
        needShowBack = this.getIntent().getBooleanExtra(NEED_SHOW_BACK, true);
        View back = findViewById(R.id.title_back);
        if(needShowBack){
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order matters: when isOpenVpage reports true, the page action's onBack
                    // handles it. Otherwise the screen finishes if needShowNav is set or the web
                    // view has no history. Only after both checks does the web view go back.
                    if(mPageAction.isOpenVpage()){
                        mPageAction.onBack(); 
                    }else if(needShowNav || !webview.canGoBack()){
						finish();
					}else{
                        webview.goBack();
                    }
                }
            });
        }else{
            // INVISIBLE keeps the back button's space in the title bar, unlike GONE.
            back.setVisibility(View.INVISIBLE);
        }
        
        WXNetworkImageView refresh = (WXNetworkImageView) findViewById(R.id.title_right_btn);
        refresh.setVisibility(View.VISIBLE);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	loadUrl();
            }
        });
        refresh.setEnable(true);
        refresh.setDefaultImageResId(R.drawable.icon_refresh_n);

        String titleContent = this.getIntent().getStringExtra(this.TITLE_CONTENT);
        // With the extra missing or empty, the title keeps its layout default.
        if(!TextUtils.isEmpty(titleContent)){
        	title.setText(titleContent);
        	title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refresh reloads the page. A load failure sets the title from the broadcast's title extra; a
     * missing extra clears the title text.
     */
    private BroadcastReceiver mReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null){
				String action=intent.getAction();
				if(TAB_H5_REFRESH_ACTION.equals(action)){
	            	loadUrl();
				}else if(TAB_LOAD_URL_FAILURE.equals(action)){
					String titleContent=intent.getStringExtra("title");
		        	title.setText(titleContent);
		        	
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(IMChannel.getApplication()).unregisterReceiver(mReceiver);
	}
	
	
	@Override
	protected UrlFilter createFilter() {
		return null;
	}

	@Override
	public void onUrlIntercept(URLInfo urlinfo, int filterId) {

	}
	
    /**
     * 创建UI菜单
     *
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The three items are added only when the NEED_MENU extra is true (default false). Each
    	// item id is its string resource id, and selection is left to the superclass.
    	boolean needMenu =this.getIntent().getBooleanExtra(this.NEED_MENU, false);
    	if(needMenu){
			menu.add(
                    Menu.NONE,
                    R.string.switch_account,
                    Menu.NONE,
                    R.string.switch_account).setIcon(R.drawable.menu_switch_account);
			menu.add(
                    Menu.NONE,
                    R.string.setting,
                    Menu.NONE,
                    R.string.setting).setIcon(R.drawable.menu_setting);
			menu.add(
                    Menu.NONE,
                    R.string.exit,
                    Menu.NONE,
                    R.string.exit).setIcon(R.drawable.menuexit);
    	}
    	
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 菜单项点击事件
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	return super.onOptionsItemSelected(item);
    }
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // With catching on, only the first back press (repeat count 0) is consumed. Held-key
		 // repeats and all other keys go to the superclass.
		 if (needCatchBackKey
				&&keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onSwitchAppBack();
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
}
