/*
 * Hosts a hybrid web page inside a tab, with a title bar whose back button, refresh button and
 * title come from launch extras. onCreate reads options, onCreateView inflates the layout and
 * moves the web view container into it, and onStart loads the page and registers for local refresh
 * and load-failure broadcasts, which onStop unregisters. Loading, login and the JS bridge come
 * from WXBaseHybridFragment. Back handling either walks web history or switches back to the app.
 */
package com.alibaba.mobileim.xblink.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.ui.windvane.MenuModule;
import com.alibaba.mobileim.xblink.filter.UrlFilter;
import com.alibaba.mobileim.xblink.filter.UrlFilterListener;
import com.alibaba.mobileim.xblink.filter.rule.URLInfo;
import com.alibaba.wxlib.util.ut.UTWrapper;

/**
 * 支持tab切换的hybird
 * <p>
 *Intent extra 参数：
 *<li>"URL":界面url链接
 *<li>"title_content":界面标题
 *<li>"needLogin":是否需要登陆，默认为false
 *<li>"need_show_nav":是否需要显示nav导航栏，默认为true
 *<li>"need_show_back":是否需要显示返回键，默认为true
 *<li>"need_catch_back_key":是否需要捕获Back Key，默认为true
 *<li>"APPKEY":界面的identity，和onBroadcast接口一起使用
 * <p>
 * 广播：
 *<li>TAB_H5_REFRESH_ACTION 刷新H5广播"com.alibaba.mobileim.tabhybirdactivity.refresh"
 *<li>TAB_LOAD_URL_FAILURE  加载H5失败广播"tab_load_url_failure"
 */
public class TabHybridFragment extends WXBaseHybridFragment implements UrlFilterListener {

	public static final String NEED_LOGIN = "needLogin";

	public static final String NEED_MENU = "need_menu";

	//设置 title
	public static final String TITLE_CONTENT = "title_content";

	//是否需求捕获Back Key
	public static final String NEED_CATCH_BACK_KEY = "need_catch_back_key";


	public static final String TAB_H5_REFRESH_ACTION = "com.alibaba.mobileim.tabhybirdactivity.refresh";

	public static final String TAB_LOAD_URL_FAILURE = "tab_load_url_failure";

	private static final String TAG = "TabHybirdActivity";

	public static final String NEED_SHOW_BACK = "need_show_back";

    private TextView title;

    private View contentView;

    private MenuModule menuModule;

    private boolean needShowBack ;

    /**
     * Defaults to true and is overwritten from the NEED_CATCH_BACK_KEY extra in onCreate;
     * onBackPressed reads it.
     */
    private boolean needCatchBackKey = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Page statistics are turned on only in non-debug builds; with needTBS set, the inherited
		// onDestroy also destroys the TBS page.
		if (!IMChannel.DEBUG) {
			setNeedTBS(true);
			createPage("WangXin_TabHybrid");
		}

		needCatchBackKey = getBooleanExtra(NEED_CATCH_BACK_KEY, true);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.custom_hybird, container, false);
		initViews();

		return contentView;
	}

	private void initViews() {
		RelativeLayout container = (RelativeLayout) contentView.findViewById(R.id.hybird_container);

		// mViewController is built once in onCreate and outlives the view, so when onCreateView
		// runs again it still sits in the old layout; a view can have only one parent, so it is
		// detached before being added here.
		if (mViewController != null && mViewController.getParent() != null){
			if (mViewController.getParent() instanceof ViewGroup) {
				((ViewGroup) mViewController.getParent()).removeView(mViewController);
			}
		}

		container.addView(mViewController);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
		layoutParams.addRule(RelativeLayout.BELOW, -1);

		title = (TextView) contentView.findViewById(R.id.title_text);
		controlTitleBar();

		// The menu needs the web view and mPageAction, both set up in the parent's onCreate, and
		// the module is then handed back to mPageAction.
		menuModule = new MenuModule(getActivity(),
				contentView.findViewById(R.id.title_button),
				mUrl,
				webview,
				mPageAction,
				null);
		mPageAction.setMenuModule(menuModule);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The page is reloaded on every start, not just the first, and the receiver is registered
		// exactly for the span between onStart and onStop.
		loadUrl();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(TAB_H5_REFRESH_ACTION);
		intentFilter.addAction(TAB_LOAD_URL_FAILURE);

		LocalBroadcastManager.getInstance(IMChannel.getApplication()).registerReceiver(this.mReceiver, intentFilter);
		
		// loadUrl has just run and may have replaced needLogin with the login manager's answer, so
		// this event is committed only if login is still needed.
		if (needLogin) {
			UTWrapper.commitTBSEvent(65124, "Page_SSO_H5", 1.0, null, "0", null, null, IMChannel.isWxAppId());
		}
	}
	
	private void controlTitleBar(){

		needShowBack = getBooleanExtra(NEED_SHOW_BACK, true);
		View backView = contentView.findViewById(R.id.title_back);
		// With the back button shown, a tap first closes an open vpage; otherwise it walks web
		// history only when the nav bar is hidden, and does nothing when the nav bar is shown.
		if (needShowBack) {
			backView.setVisibility(View.VISIBLE);
			backView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPageAction.isOpenVpage()){
						mPageAction.onBack();
					}else if(!needShowNav){
						if(webview.canGoBack()) {
							webview.goBack();
						}
					}
				}
			});
		}
		else {
			backView.setVisibility(View.INVISIBLE);
		}


		WXNetworkImageView imageView = (WXNetworkImageView) contentView.findViewById(R.id.title_right_btn);
		imageView.setVisibility(View.VISIBLE);
		// The right title button always shows and reloads through loadUrl, which repeats the
		// auto-login path while needLogin is still set.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadUrl();
			}
		});
		imageView.setEnable(true);
		imageView.setDefaultImageResId(R.drawable.icon_refresh_n);

		final String wktitle = getStringExtra(TITLE_CONTENT);
		// The title is set only from a non-empty TITLE_CONTENT extra; otherwise the layout's own
		// text and visibility stay.
		if(!TextUtils.isEmpty(wktitle)) {
			title.setText(wktitle);
			title.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(IMChannel.getApplication()).unregisterReceiver(mReceiver);
	}

	@Override
	protected UrlFilter createFilter() {
		return null;
	}

	@Override
	public void onUrlIntercept(URLInfo uriStr, int type) {

	}

	@Override
	public boolean onBackPressed() {
		boolean result = false;
		// With needCatchBackKey false, web history is skipped and false lets the host handle back.
		// Otherwise the web page goes back first and consumes the key, and only at the start of
		// its history does the app switch back and consume the key.
		if (needCatchBackKey
				&& !super.onBackPressed()){
			//webview无法后退时切换回App
			onSwitchAppBack();
			result=true;
		}else{
			result=needCatchBackKey;
		}
		return result;
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				// A refresh broadcast reloads the page; a failure broadcast only replaces the
				// title text with its "title" extra.
				if (TAB_H5_REFRESH_ACTION.equals(action)) {
					loadUrl();
				} else if (TAB_LOAD_URL_FAILURE.equals(action)) {
					String wktitle = intent.getStringExtra("title");
					title.setText(wktitle);
				}
			}
		}
	};
}
