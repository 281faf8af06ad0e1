/*
 * Hosts a hybrid web page inside a fragment. onCreate reads the URL, post data, app key and view
 * params from the arguments, builds the view controller and its web view, and registers the JS
 * objects, a local broadcast receiver and EventBus; onCreateView puts the controller into the
 * inflated layout, wires the menu and error view, then loads the page. A load may first run an
 * auto-login on a worker thread, racing a 3-second fallback load on the main thread. Local
 * broadcasts whose action matches the app key are passed to page script as a WindVane event.
 * EventBus events either reload this page or open a URL in a separate activity.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.eventbus.lightservice.LoadUrlEvent;
import com.alibaba.mobileim.eventbus.lightservice.ReLoadUrlEvent;
import com.alibaba.mobileim.fundamental.widget.slidingmenu.SlidingMenu;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.autologin.H5AutoLoginMgr;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.ui.windvane.CustomHybirdWebViewClient;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.alibaba.mobileim.ui.windvane.MenuModule;
import com.alibaba.mobileim.ui.windvane.WXPage;
import com.alibaba.mobileim.ui.windvane.WXPageAction;
import com.alibaba.mobileim.xblink.util.DigestUtils;
import com.alibaba.mobileim.xblink.util.WVUrlUtil;
import com.alibaba.mobileim.xblink.webview.HybridWebViewClient;
import com.alibaba.mobileim.xblink.webview.ParamsParcelable;
import com.alibaba.mobileim.xblink.webview.XBHybridViewController;
import com.alibaba.mobileim.xblink.webview.XBHybridWebView;
import com.alibaba.mobileim.xblink.webview.XBlinkUIModel;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import de.greenrobot.event.EventBus;

/**
 * Implements WebViewErrorListener so that webViewClient, which gets this fragment as its listener
 * in setWebview, can call onReceivedError.
 */
public class LightServiceMainWebviewFragment extends Fragment implements HybridWebViewClient.WebViewErrorListener {

    protected XBHybridViewController mViewController;

    protected CustomHybirdWebViewClient webViewClient;
    protected XBHybridWebView mWebView;
    protected String mUrl;
    /**
     * Sent with the URL on every load; it stays null unless the arguments carry DATA.
     */
    protected byte[] postData = null;
    protected WXPage mWXPage;
    protected WXPageAction mPageAction;
    private MenuModule menuModule;
    private IWangXinAccount mAccount;
    private H5AutoLoginMgr h5AutoLoginMgr;
    protected Handler mHandler;
    /**
     * Set false in onCreate and checked by the login worker in loadUrl before each post to the
     * main thread.
     */
    private boolean isDestroyed;
    /**
     * Reset to false at the start of each loadUrl and set true on the main thread when the
     * post-login load runs, so that the 3-second fallback load then skips itself.
     */
    private boolean isAutoLogin = false;
    protected boolean needLogin;// 是否需要强制登录
    protected boolean needShowNav;// 是否显示navgation bar
    private Bundle bundle;
    private ProgressBar progressbar;
    private View mContentView;
    /**
     * Key given to the web view and used to build the broadcast action; when the arguments lack
     * it, onCreate derives it from the URL.
     */
    private String appkey;
    public static final String EXTERNAL = "external";
    public static final String NEED_LOGIN = "needLogin";
    public static final String NEED_SHOW_NAV = "need_show_nav";
    public static final String NEED_SHOW_BACK = "need_show_back";
    public static final String FROM = "from";
    public static final String NEED_TRANS = "need_trans";
    public static final String TRANS_MSG = "trans_msg";
    private IMessage mMessage;
    private TextView mBackView; // 页面出现错误时，让左上方按钮变成back

    /**
     * Name under which mPageAction is exposed to page script.
     */
    private String JS_API_NAME = "WXPageAction";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments may be null; then params, postData, appkey and mUrl all stay null.
        bundle = getArguments();
        ParamsParcelable params;
        if (null != bundle) {
            params = (ParamsParcelable) bundle.getParcelable("PARAMS");
            this.postData = bundle.getByteArray("DATA");
            this.appkey = bundle.getString("APPKEY");
            this.mUrl = bundle.getString("URL");
        } else {
            params = null;
        }
        mMessage = bundle != null ? (IMessage) bundle.get(TRANS_MSG) : null;
        // The URL is normalized before the fallback key is derived, so the key and every later
        // load use the same form.
        mUrl = WXUtil.checkHttpUrl(mUrl);
        if (TextUtils.isEmpty(appkey)) {
            // Fallback key: MD5 hex of the URL after filterParam. Pages whose filtered URLs match
            // share a key and therefore a broadcast action.
            appkey = DigestUtils.md5ToHex(WVUrlUtil.filterParam(mUrl));
        }
        // Lets the worker thread in loadUrl post its load runnables back to the UI thread.
        mHandler = new Handler(Looper.getMainLooper());

        mViewController = new XBHybridViewController(getActivity());
        if (params == null) {
            params = new ParamsParcelable();
        }
        // Pull-to-refresh is turned on whether the params came from the arguments or were created
        // here.
        params.setSupportPullRefresh(true);
        mViewController.init(params);
        mViewController.setUrlFilter(null);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mViewController.setLayoutParams(param);

        mWebView = mViewController.getWebview();
        this.mWebView.setAppkey(appkey);
        this.mWebView.setCurrentUrl(mUrl);

        isDestroyed = false;

        this.mAccount = WangXinApi.getInstance().getAccount();
        if (mAccount != null) {
            h5AutoLoginMgr = mAccount.getH5AutoLoginMgr();
        }
        // Both JS objects are built on the activity's decor view and must exist before
        // registerJSObject exposes them.
        mPageAction = new WXPageAction(this.getActivity(), this.getActivity().getWindow().getDecorView());
        mWXPage = new WXPage(this.getActivity(), this.getActivity().getWindow().getDecorView());
        // The JS objects go in first, then settings and the client, then the nav bar flags;
        // controlWebview reads needLogin, which loadUrl uses later.
        registerJSObject();
        setWebview();
        controlWebview();
        // The receiver is registered only for a non-empty URL. Its action is WXCOMMUNICATIONPUSH
        // followed by appkey, or by the URL when the key is empty; h5PushReceiver rebuilds the
        // same string.
        if (!TextUtils.isEmpty(mUrl)) {
            IntentFilter mFilter = new IntentFilter();
            if (!TextUtils.isEmpty(appkey)) {
                mFilter.addAction("WXCOMMUNICATIONPUSH" + appkey);
            } else {
                mFilter.addAction("WXCOMMUNICATIONPUSH" + mUrl);
            }
            // 注册广播
            LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(h5PushReceiver, mFilter);
        }
        super.onCreate(savedInstanceState);
        // Registration enables the onEventMainThread handlers below until onDestroy unregisters
        // them.
        EventBus.getDefault().register(this);

        WxLog.d("TrafficStat", "LightServiceWebview onCreate:" + mUrl);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.custom_hybird, container, false);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContentView.findViewById(R.id.hybird_container).getLayoutParams();
        // Top margin is zeroed because controlTitleBar hides the title bar above the container.
        params.topMargin = 0;
        mContentView.findViewById(R.id.hybird_container).setLayoutParams(params);
        ((ViewGroup) mContentView.findViewById(R.id.hybird_container)).addView(mViewController);
        controlTitleBar();
        // The menu is bound to the title button, URL, web view and message, then handed to
        // mPageAction so page calls can reach it.
        menuModule = new MenuModule(this.getActivity(), mContentView.findViewById(R.id.title_button), mUrl, mWebView,
                mPageAction, mMessage);
        mPageAction.setMenuModule(menuModule);
        // The error view is installed before the first load so that an early failure has a page to
        // show.
        setErrorView(inflater);
        loadUrl();
        return mContentView;
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate; LocalBroadcastManager ignores a receiver that was
        // never registered, as happens for an empty URL.
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(h5PushReceiver);
        mViewController.destroy();
        // Nulled so that load runnables still pending from loadUrl, which check for null, skip
        // loading after destroy.
        mViewController = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void controlWebview() {
        // needLogin defaults to false and needShowNav to true, and the same defaults apply when
        // there is no bundle.
        needLogin = bundle != null && bundle.getBoolean(NEED_LOGIN, false);
        needShowNav = bundle == null || bundle.getBoolean(NEED_SHOW_NAV, true);
        if (!needShowNav) {
            mWebView.getWvUIModel().hideNaviBar();
        }

    }

    /**
     * Builds a javascript: URL that fires WXCommunication.onBroadcast with the escaped message as
     * a single-quoted string. A null message yields the text null, e.g.
     * fireEvent('WXCommunication.onBroadcast', 'null'). Exceptions from loadUrl are dropped.
     */
    public void onBroadcast(XBHybridWebView webview, String messages) {
        String format = "javascript:window.WindVane.fireEvent('%s', '%s');";
        String script = String.format(format, "WXCommunication.onBroadcast", escapeJsString(messages));
        if (webview != null) {
            try {
                webview.loadUrl(script);
            } catch (Exception e) {
            }
        }
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // The extra 16 chars leave room for a few six-char escapes before the builder grows.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '%' || c == '<' || c == '>'
                    || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The cast requires the host to be LightServiceMainNewActivity. While the fragment is
        // shown its content view is in the sliding menu's ignored views, and hiding it removes the
        // view again.
        if (getActivity() != null) {
            if (hidden) {
                SlidingMenu menu = ((LightServiceMainNewActivity) getActivity()).getmSlidingMenu();
                if (menu != null && mContentView != null) {
                    menu.removeIgnoredView(mContentView);
                }
            } else {
                SlidingMenu menu = ((LightServiceMainNewActivity) getActivity()).getmSlidingMenu();
                if (menu != null && mContentView != null) {
                    menu.addIgnoredView(mContentView);
                }
            }
        }
        super.onHiddenChanged(hidden);
    }

    private BroadcastReceiver h5PushReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                String data = intent.getStringExtra("data");
                // The action is rebuilt from the appkey field, the same key used at registration.
                // Only an intent whose action equals it reaches the page.
                String newActionKey = appkey;
                newActionKey = TextUtils.isEmpty(newActionKey) ? "WXCOMMUNICATIONPUSH" + mUrl
                        : "WXCOMMUNICATIONPUSH" + newActionKey;
                // Data from a matching intent reaches the page through onBroadcast; other actions
                // are ignored.
                if (mUrl != null && newActionKey.equals(action)) {
                    onBroadcast(mWebView, data);
                }
            }
        }

    };

    /**
     * Reloads through loadUrl, so the login check runs again.
     */
    public void onEventMainThread(ReLoadUrlEvent event) {
        loadUrl();
    }

/**
 * Opens the event URL in a new CustomHybridActivity with login forced and the nav bar hidden,
 * leaving this page as it is. A null event is ignored, and failures print only in debug builds.
 */
public void onEventMainThread(LoadUrlEvent event) {
    if (event != null) {
        try {
            String url = WXUtil.checkHttpUrl(event.url);
            Intent intent = new Intent(getActivity(), CustomHybridActivity.class);
            intent.putExtra("URL", url);
            intent.putExtra(NEED_LOGIN, true);
            intent.putExtra(NEED_SHOW_NAV, false);
            startActivity(intent);
        } catch (Exception e) {
            if (IMChannel.DEBUG) {
                e.printStackTrace();
            }
        }
    }
}

    /*
     * 负责WebView的初始化工作.
     */
    private void setWebview() {
        // Below API 18 only password saving is turned off; from API 18 up overview mode and wide
        // viewport are enabled instead.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mWebView.getSettings().setSavePassword(false);
        } else {
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
        }
        webViewClient = new CustomHybirdWebViewClient(getActivity());
        mWebView.setWebViewClient(webViewClient);

        // Horizontal bar from 0 to 100, 6 px high and pinned to the top, used as the web view's
        // loading indicator.
        progressbar = new ProgressBar(this.getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        progressbar.setMax(100);
        progressbar.setProgressDrawable(this.getResources().getDrawable(R.drawable.progress_bar_states));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 6);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        mWebView.getWvUIModel().setLoadingView(progressbar, layoutParams);

        //设置ua
        String userAgent = mViewController.getWebview().getSettings().getUserAgentString();
        // Appends a space and the channel's sub user agent to the default UA string.
        userAgent += " " + HttpChannel.getSubUserAgent();
        mViewController.getWebview().getSettings().setUserAgentString(userAgent);

        webViewClient.setmUrl(this.mUrl);
        webViewClient.setWebViewErrorListener(this);
    }

    private void registerJSObject() {
        this.mWebView.addJsObject(JS_API_NAME, mPageAction);
        this.mWebView.addJsObject("WXPage", mWXPage);
    }

    private void setErrorView(LayoutInflater inflater) {
        View errorView = inflater.inflate(R.layout.custom_hybird_error, null);
        mViewController.setErrorView(errorView);
        ((Button) errorView.findViewById(R.id.error_view_refresh_btn)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hiding the error page is posted to the main handler, while loadUrl runs directly
                // in the click callback.
                final XBlinkUIModel model = mWebView.getWvUIModel();
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        model.hideErrorPage();
                    }
                });
                loadUrl();
            }
        });
    }

    private void controlTitleBar() {
        mContentView.findViewById(R.id.title).setVisibility(View.GONE);
        mContentView.findViewById(R.id.title_shadow).setVisibility(View.GONE);
        mContentView.findViewById(R.id.webview_icon_back).setVisibility(View.GONE);
    }

    /**
     * When needLogin is set and a login manager exists, needLogin is replaced by the manager's
     * answer and kept for later reloads. Without login the page loads at once. With login a worker
     * posts a load 3 s later, calls wxAutoLogin(true), then posts a second load that sets
     * isAutoLogin. If login finishes within 3 s the delayed load sees the flag and skips; if it
     * takes longer the page loads twice. Worker exceptions are dropped.
     */
    protected void loadUrl() {
        isAutoLogin = false;
        if (needLogin && h5AutoLoginMgr != null) {
            needLogin = h5AutoLoginMgr.isWebviewShouldNeedLogin();
        }
        if (needLogin) {
            WXThreadPoolMgr sexecutor = WXThreadPoolMgr.getInstance();
            sexecutor.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (isDestroyed) {
                            return;
                        }
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (!isAutoLogin) {
                                    if (mViewController != null) {
                                        mViewController.loadUrl(mUrl, postData);
                                    }
                                }
                            }
                        }, 3000);
                        MtopServiceManager.getInstance().wxAutoLogin(true);

                        if (isDestroyed) {
                            return;
                        }
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                isAutoLogin = true;
                                if (mViewController != null)
                                    mViewController.loadUrl(mUrl, postData);
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            // Direct load; it needs mViewController, which is created in onCreate.
            mViewController.loadUrl(mUrl, postData);
        }
    }

    @Override
    public void onReceivedError() {
        // The back view is looked up once and cached, then restyled with black text and a back
        // drawable before the UI model shows its error page.
        if (mBackView == null) {
            mBackView = (TextView) mContentView.findViewById(R.id.webview_icon_back);
        }
        if (mBackView != null) {
            mBackView.setTextColor(getResources().getColor(R.color.black));
            mBackView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.common_back_btn_bg), null, null, null);
        }
        if(mWebView.getWvUIModel()!=null){
            mWebView.getWvUIModel().loadErrorPage();
        }
    }
}
