package com.alibaba.mobileim.ui.windvane;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.gingko.sharesdk.data.ShareSyncData;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.mobileim.xblink.filter.UrlFilter;
import com.alibaba.mobileim.xblink.filter.UrlFilterListener;
import com.alibaba.mobileim.xblink.filter.rule.URLInfo;
import com.alibaba.mobileim.xblink.jsbridge.wxapi.WXApp;

/**
 * 在{@link WXBaseHybridActivity}上扩展功能，比如带有标题栏，右上角的menu
 */
public class CustomHybridActivity extends WXBaseHybridActivity implements
		UrlFilterListener {
	private static final String TAG = "CustomHybridActivity";
	public static final String TITLE = "title";
	public static final String FROM = "from";
	public static final String NEED_TRANS = "need_trans";
	public static final String FROM_TAOBAO_ITEM = "fromTaobaoItem";
	public static final String TRANS_MSG = "trans_msg";
	public static final String NEED_SHOW_BACK = "need_show_back";
	/**
	 * 过滤后finish
	 */
	public static final String FINISH_AFTER_FILTER = "finish_after_filter";
	public static final String PLUGIN_TITLE = "plugin_title";
	/** 打开界面并，清除对应插件（比如：聊天卡片）的角标 */
	public static final String CLEAR_ALL_UNREAD_PLUGIN = "clearunreadplugin";
	private boolean needTrans=false;
	private IMessage mMessage;
	private String from;
	private boolean hideTitle;
	private boolean needShowBack;
	private TextView rightTitleBtn;
	private String pluginTitle="";
	private MenuModule menuModule;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!IMChannel.DEBUG){
		setNeedTBS(true);
		createPage("CustomHybird");
		}
		redirectTabPage();
		setContentView(R.layout.custom_hybird);
		ViewGroup wvContainer=(ViewGroup)findViewById(R.id.hybird_container);
		wvContainer.addView(mViewController);
		if(TextUtils.isEmpty(url)){
			url=getIntent().getDataString();
			mUrl=getIntent().getDataString();
		}
		long unreadRelatedPlugin=getIntent().getLongExtra(CLEAR_ALL_UNREAD_PLUGIN, 0);
		if(unreadRelatedPlugin>0){
			cleanRelatedPluginUnread(unreadRelatedPlugin);
		}
		controlTitleBar();
		menuModule=new MenuModule(this, findViewById(R.id.title_button), mUrl, webview, mPageAction, mMessage);
		mPageAction.setMenuModule(menuModule);
		if(getIntent().hasExtra(FINISH_AFTER_FILTER)&&getIntent().getBooleanExtra(FINISH_AFTER_FILTER, false)){
			webViewClient.setFinishAfterFilter(true);
		} else {
			webViewClient.setFinishAfterFilter(false);
		}
		if(!UrlOverrideHelper.getInstance().isUrlFilteredAndFinish(CustomHybridActivity.this, url)){
			loadUrl();
			IntentFilter filter = new IntentFilter();
			filter.addAction("action_clear_activity");
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, filter);
			WxLog.d("TrafficStat","CustomHybridActivity onCreate:"+mUrl);
		}
	}
	private void controlTitleBar() {
		hideTitle=getIntent().getBooleanExtra("hideTitle", false);
		needShowBack=getIntent().getBooleanExtra(NEED_SHOW_BACK, true);
		View btnBack = findViewById(R.id.title_back);
		if(needShowBack){
			btnBack.setVisibility(View.VISIBLE);
		} else {
			btnBack.setVisibility(View.INVISIBLE);
		}
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("url", mUrl);
				setResult(WXApp.CREATE_NEW_PAGE_RESULT,intent);
				if(mPageAction.isOpenVpage()){
					mPageAction.onBack();
				}else if(isCanGoBack()){
					webview.goBack(); 
				}else{
					finish();
				}
				
			}
		});
		if(hideTitle){
			findViewById(R.id.title).setVisibility(View.GONE);
			findViewById(R.id.title_shadow).setVisibility(View.GONE);
			View iconBack=findViewById(R.id.webview_icon_back);
			iconBack.setVisibility(View.VISIBLE);
			iconBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("url", mUrl);
					setResult(WXApp.CREATE_NEW_PAGE_RESULT,intent);
					if(mPageAction.isOpenVpage()){
						mPageAction.onBack();
					}else if(isCanGoBack()){
						webview.goBack(); 
					}else{
						finish();
					}					}
			});
			return;
		}
		pluginTitle=getIntent().getStringExtra(PLUGIN_TITLE);
		TextView title = (TextView) findViewById(R.id.title_text);
		webViewClient.setTitle(title);
		int resId = getPluginTitle();
		if (resId != 0) {
			title.setText(resId);
			title.setVisibility(View.VISIBLE);
		}else{
			title.setText(pluginTitle);
			title.setVisibility(View.VISIBLE);
		}
		if(!TextUtils.isEmpty(getIntent().getStringExtra(TITLE))){
			title.setText(getIntent().getStringExtra(TITLE));
		}
		
		mUrl=getIntent().getStringExtra("URL");
	    mMessage= (IMessage)getIntent().getExtras().get(TRANS_MSG);
		from=getIntent().getStringExtra(FROM);
		needTrans=getIntent().getBooleanExtra(NEED_TRANS, false);
		rightTitleBtn = (TextView) findViewById(R.id.title_button);
		if(FROM_TAOBAO_ITEM.equals(from)||needTrans){
			rightTitleBtn.setVisibility(View.VISIBLE);
			rightTitleBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					menuModule.showPopUpWindow();
				}
			});
		}
	}
	/**
	 * 如果打开的是首页/默认首页，直接拉起首页
	 */
	private void redirectTabPage() {
		String mainPageUrl=Util.getNewTabUrl();
		String defaultPageUrl=Util.getDefaultTabUrl();
		if( (!TextUtils.isEmpty(mainPageUrl)&&mainPageUrl.equals(url) )
				||(!TextUtils.isEmpty(defaultPageUrl)&&defaultPageUrl.equals(url))){
		  Intent tabIntent=new Intent();
		  tabIntent.setClass(CustomHybridActivity.this, MainTabActivity.class);
		  tabIntent.setAction("selectdeseTab");
		  startActivity(tabIntent);
		  finish();
		}
	}
	private int getPluginTitle() {
		String url=getIntent().getStringExtra("URL");
		if(!TextUtils.isEmpty(url)){
			if(url.indexOf("wx/tjb.htm")>0){
				return R.string.tjb;
			}
			if(url.indexOf("wx/ggk.htm")>0){
				return R.string.ggk;
			}
		}
		return 0;
	}
	@Override
	public void onUrlIntercept(URLInfo urlInfo, int viewHashCode) {

	}
	
	@Override
	protected UrlFilter createFilter() {
		
		return null;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			Intent intent=new Intent();
			intent.putExtra("url", mUrl);
			setResult(WXApp.CREATE_NEW_PAGE_RESULT,intent);
			if(mPageAction.isOpenVpage()){
				mPageAction.onBack();
				return true;
			} else if(isCanGoBack()){
				webview.goBack(); 
				return true;
			}
			
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * @return  上一页是淘宝系页面时可以后退
	 */
	private boolean isCanGoBack(){
		if(!needShowNav){
			if(webview.canGoBack()){
				WebBackForwardList list=webview.copyBackForwardList();
				if(list.getCurrentIndex()>0){
					String historyUrl= list.getItemAtIndex(list.getCurrentIndex()-1).getUrl();
					if(historyUrl.contains("login.m.taobao.com")||historyUrl.contains("taobao.com")||historyUrl.contains("taobao.net")
							||historyUrl.contains("hitao.com")||historyUrl.contains("cyrarex.com")||historyUrl.contains("tmall.com")){
						return true;
					}
				}
				}
		 }	
		 return false;
		}
	/**
	 * 清除相关插件的未读数
	 */
	private void cleanRelatedPluginUnread(long pluginUnreadCount) {
		if(pluginUnreadCount>0){
			IWangXinAccount acount = WangXinApi.getInstance().getAccount();
	        if(acount!=null) {
	        	IConversationManager convManager = acount.getConversationManager();
	            if(convManager!=null) {
	            	convManager.clearAllRelatedPluginUnread(pluginUnreadCount);
	            }
	        }
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
	}
	
	private class ShareWXNetworkImageViewLoadListener implements
			WXNetworkImageView.WXNetworkImageViewLoadListener {
		
		private ShareSyncData mShareSyncData;		
		private int totalNum=0;
		private int currentNum=0;
		
		public ShareWXNetworkImageViewLoadListener(int num,ShareSyncData  mShareSyncData){
			this.totalNum=num;
			this.mShareSyncData=mShareSyncData;
		}
		
		@Override
		public void loadImageSuc(String url, Bitmap bitmap) {
			WxLog.d("test", "ShareWXNetworkImageViewLoadListener suc:" + url);
			if (mShareSyncData != null) {
				synchronized (mShareSyncData.getLockObject()) {
					currentNum++;
					if (currentNum == totalNum) {
						WxLog.d("test", "ShareWXNetworkImageViewLoadListener finish");
						if (mShareSyncData != null) {
							mShareSyncData.setImageLoaded(true);
							mShareSyncData.getLockObject().notify();
						}

					}
				}
			}
		}
		
		@Override
		public void loadImageFail(String url) {
			WxLog.d("test", "ShareWXNetworkImageViewLoadListener fail:" + url);
		}
	}
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action_clear_activity".equals(intent.getAction())) {
				finish();
			}
		}
	};
}
