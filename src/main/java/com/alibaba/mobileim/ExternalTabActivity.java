/*
 * Shows an external web page in a WebView, with a loading overlay, a tap-to-retry failure text and
 * a 30-second timeout. The activity is itself the Runnable posted to a main-thread Handler: if run
 * fires before doCleanup removes it, the load counts as failed. doCleanup ends every load path,
 * hiding the overlay and cancelling the timeout, and on error it swaps the page for the failure
 * text. init is re-run from onCreate, the refresh menu item and a retry tap, and each run clears
 * cookies, restarts the timeout and reloads the URL.
 */
package com.alibaba.mobileim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.ExternalWebViewClient;
import unnamed.MessengerAppHelper;
import unnamed.NetworkUtil;
import unnamed.PluginManager;
import unnamed.ToastUtil;

public class ExternalTabActivity extends BaseActivity implements DialogInterface.OnCancelListener, 
			View.OnClickListener, Runnable{

    private WebView webView;
	
	/**
	 * Created once in init on the main looper, so run always executes on the UI thread.
	 */
	private Handler handler = null;
	/**
	 * Timeout in milliseconds: 30 * 1000 = 30000, i.e. 30 seconds.
	 */
	private static final int TIME_OUT = 30 * 1000;
	/**
	 * Set true by a timeout or cancel and reset to false on each init.
	 */
	public boolean bError = false;
	
	private RelativeLayout loadingLayout;
	private TextView loadFailTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.externaltab);
		this.init();
	}
	
	@Override
	protected void onDestroy() {
		if (this.handler != null) {
			// Drops a pending timeout so run cannot touch views after the activity is gone.
			this.handler.removeCallbacks(this);
		}
		super.onDestroy();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		// All WebView cookies are removed before each load, so each refresh starts without earlier
		// cookies.
		removeCookie(this);
		if (this.handler == null) {
			this.handler = new Handler(Looper.getMainLooper());
		}
		// Removing before posting keeps a single pending timeout, so a refresh or retry restarts
		// the 30 seconds instead of adding a second timer.
		this.handler.removeCallbacks(this);
		this.handler.postDelayed(this, TIME_OUT);
		
		this.bError = false;
		this.loadingLayout = (RelativeLayout) this.findViewById(R.id.loading_layout);
		this.loadFailTextView = (TextView) this.findViewById(R.id.loadfail_text);
		this.loadFailTextView.setOnClickListener(this);
		this.loadFailTextView.setVisibility(View.GONE);
		this.loadingLayout.setVisibility(View.GONE);
		this.webView = (WebView) this.findViewById(R.id.content_webview);
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.setWebViewClient(new ExternalWebViewClient(this, null));
		this.webView.setVerticalScrollBarEnabled(false);
		this.webView.setVisibility(View.VISIBLE);
		webView.clearView();
		String externalUrl = PluginManager.getInstance().getExternalUrl(this);
		String url = MessengerAppHelper.buildUrl(externalUrl);
		webView.loadUrl(url.toString());
		// The overlay stays visible until doCleanup hides it.
		this.showProgressDialog();
	}

	@Override
	public void onBackPressed() {
		// Back first walks the page's own history and leaves the activity only when there is none.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu item ids are the string resource ids themselves, which is what
		// onOptionsItemSelected switches on.
		menu.add(0, R.string.external_tab_refresh, 0, R.string.external_tab_refresh)
				.setIcon(R.drawable.menu_refresh);
		menu.add(0, R.string.switch_account, 0, R.string.switch_account)
				.setIcon(R.drawable.menu_switch_account);
		menu.add(0, R.string.setting, 0, R.string.setting).setIcon(
				R.drawable.menu_setting);
		menu.add(0, R.string.exit, 0, R.string.exit).setIcon(
				R.drawable.menuexit);
		return super.onCreateOptionsMenu(menu);

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item != null) {
			switch (item.getItemId()) {
			case R.string.exit:
				break;
			case R.string.switch_account:
				break;
			case R.string.setting:
				break;
	        case R.string.external_tab_refresh:
	            // Refresh reruns the whole init, including cookie removal and the timeout restart,
	            // and returns true to consume the selection.
	            this.init();
	            return true;
			default:
				break;
			}
		}

		return super.onOptionsItemSelected(item);
	}
	
	private void showProgressDialog() {
		this.loadFailTextView.setVisibility(View.GONE);
		this.loadingLayout.setVisibility(View.VISIBLE);
	}

	private void hideProgressDialog() {
		this.loadingLayout.setVisibility(View.GONE);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.bError = true;
		doCleanup(bError);
	}
	
	@Override
	public void run() {
		this.bError = true;
		doCleanup(bError);
	}
	
	/**
	 * With isError false only the overlay and the timeout are cleared; with true the page is
	 * hidden and the retry text shown as well.
	 */
	public final void doCleanup(boolean isError) {
		if (isError) {
			if (this.webView != null) {
                this.webView.setVisibility(View.GONE);
			}

            if (this.webView != null) {
                this.webView.setVisibility(View.GONE);
            }

            this.loadFailTextView.setVisibility(View.VISIBLE);
		}
		this.hideProgressDialog();
		if (this.handler != null) {
			this.handler.removeCallbacks(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		//重试
		int netState = NetworkUtil.getNetworkType();
		// 0: no network connection
		if (netState == 0) {
			ToastUtil.show(R.string.net_null, this);
		} else {
			// A retry with a network present runs the full init again, hiding the failure text
			// through showProgressDialog.
			init();
		}
	}
	
	private void removeCookie(Context context) {
		// createInstance must precede CookieSyncManager.getInstance, and sync pushes the cookie
		// removal to storage.
		CookieSyncManager.createInstance(context);
		CookieManager.getInstance().removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

}
