/*
 * Shows content passed in the intent extras either as a web page (a URL or an HTML string loaded
 * into a WebView) or as plain text in a TextView. Web content gets a cancelable progress dialog
 * and a 20-second timeout posted to a main-looper handler, with the activity itself as the
 * Runnable. Page finish, load error, dialog cancel and timeout all go through doCleanup. doCleanup
 * hides the dialog and removes the pending timeout, and on the failure paths it also swaps the
 * WebView for the error view. onDestroy runs the same cleanup with the current error flag.
 */
package com.alibaba.mobileim.ui.plugin;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.ui.common.BaseActivity;

/**
 * 插件第三层页面，即打开超链接的页面。 此页面主要加载WebView进行显示。
 * 
 */
public class PluginThirdPageActivity extends BaseActivity implements
		DialogInterface.OnCancelListener, View.OnTouchListener, Runnable {

	/** 将要显示的内容提供者发送过来的key：标题的key */
	public static final String EXR_PLUGINTITLE = "KEY_PLUGIN_TITLE";
	/** 将要显示的内容提供者发送过来的key：内容的key */
	public static final String EXR_PLUGINCONTENT = "KEY_PLUGIN_CONTENT";
	/** 将要显示的内容提供者发送过来的key：内容类型的key */
	public static final String EXR_CONTENT_TYPE = "KEY_PLUGIN_TYPE";

	/**
	 * Milliseconds: 20 * 1000 = 20000, so run() treats loading as failed after 20 seconds unless
	 * the callback is removed first.
	 */
	private static final int TIME_OUT = 20 * 1000;

	private WebView pluginWebView;
	private RelativeLayout pluginTextArea;
	private TextView pluginTextView;
	private ProgressDialog progressDialog = null;
	private Handler handler = null;

	/**
	 * Once set by cancel, timeout or a load error, later cleanup calls such as onPageFinished and
	 * onDestroy pass it on and keep the error view shown.
	 */
	private boolean bError = false;
	private View errorView = null;
	/**
	 * Bundle.getInt returns 0 for a missing key, so an intent without a type falls into the URL
	 * case.
	 */
	private int contentType;

	/** 超链接类型的内容。内容为链接，加载类型为PluginWebClient的网页 */
	private static final int CONTENT_TYPE_URL = 0;
	/** Html文本类型的内容。内容为html文本，加载类型为PluginWebClient的网页 */
	private static final int CONTENT_TYPE_HTML = 1;
	/** 普通文本类型的内容。内容为普通文本，不用加载网页 */
	private static final int CONTENT_TYPE_TEXT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_thirdpage);
		init();
	}

	/**
	 * With no extras nothing is set up and the fields stay null; the null checks in doCleanup
	 * cover that when onDestroy runs.
	 */
	private void init() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The timeout is posted before any loading starts; the text case removes it again
			// because text needs no loading.
			handler = new Handler(Looper.getMainLooper());// 让加载页面只执行20S。
			handler.postDelayed(this, TIME_OUT);

			errorView = findViewById(R.id.list_empty_view);
			errorView.setVisibility(View.GONE);

			setBackListener();// 设置返回
			setTitle(bundle.getString(EXR_PLUGINTITLE));

			pluginWebView = (WebView) findViewById(R.id.plugin_webview);
			// 在当前页面打开连接负责客户端
			pluginWebView.setWebViewClient(new PluginWebClient());
			// 设置支持放大缩小
			pluginWebView.getSettings().setSupportZoom(true);
			pluginWebView.getSettings().setBuiltInZoomControls(true);
			pluginWebView.getSettings().setSavePassword(false);

			contentType = bundle.getInt(EXR_CONTENT_TYPE);// 获取Url类型

			// Any type other than text shows the dialog, including unknown values. Those load
			// nothing, so the dialog stays until cancel or the timeout dismisses it.
			if (contentType != CONTENT_TYPE_TEXT) {
				showProgressDialog();
			}

			String content = bundle.getString(EXR_PLUGINCONTENT);
			switch (contentType) {
			case CONTENT_TYPE_URL:
				pluginWebView.loadUrl(content);
				break;
			case CONTENT_TYPE_HTML:
				pluginWebView.loadDataWithBaseURL(null, content, "text/html",
						"utf-8", null);
				break;
			case CONTENT_TYPE_TEXT:
				pluginTextArea = (RelativeLayout) this
						.findViewById(R.id.plugin_textarea);
				pluginTextView = (TextView) this
						.findViewById(R.id.plugin_textview);
				pluginWebView.setVisibility(View.GONE);
				pluginTextArea.setVisibility(View.VISIBLE);
				// Touches are routed through onTouch so the TextView's own handling runs inside a
				// try block.
				pluginTextView.setOnTouchListener(this);
				pluginTextView.setText(content);
				handler.removeCallbacks(this);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Creates the dialog once: indeterminate and cancelable by the back key, but not by touching
	 * outside. A cancel reaches onCancel and is handled as a failure.
	 */
	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, null, getResources()
					.getString(R.string.plugin_loading), true, true);
			progressDialog.setOnCancelListener(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}

		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * The parameter shadows the field. Hiding the dialog and removing the timeout run on every
	 * call, so a successful finish stops run() from firing later. Each step can safely repeat.
	 */
	private void doCleanup(boolean bError) {
		if (bError) {
			if (pluginWebView != null) {
				pluginWebView.setVisibility(View.GONE);
			}
			if (pluginWebView != null) {
				pluginWebView.setVisibility(View.GONE);
			}
			if (errorView != null) {
				errorView.setVisibility(View.VISIBLE);
			}
		}
		hideProgressDialog();
		if (handler != null) {
			handler.removeCallbacks(this);
		}
	}

	public void onCancel(DialogInterface dialog) {
		bError = true;
		doCleanup(bError);
	}

	/**
	 * Runs on the main looper after TIME_OUT unless doCleanup removed it earlier.
	 */
	public void run() {
		bError = true;
		doCleanup(bError);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		doCleanup(bError);
	}

	/**
	 * 在当前浏览器中完成网页加载，加载结束或出错时隐藏加载提示
	 * 
	 */
	private class PluginWebClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * 当网页加载完毕时，主要是显示已加载完成页面和隐藏加载等待页面。
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Passes the current flag, so a page that finishes after an error or a timeout keeps
			// the error view rather than reverting it.
			doCleanup(bError);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			bError = true;
			doCleanup(bError);
		}
	}

	/**
	 * Returns whatever the TextView's own handling returns. If that throws
	 * ActivityNotFoundException, or the view is not the text view, the event is reported as
	 * consumed.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.plugin_textview) {
			try {
				return ((TextView) v).onTouchEvent(event);
			} catch (ActivityNotFoundException e) {
			}
		}
		return true;
	}

}
