/*
 * Shows one plugin message's content: a URL loaded in a WebView (type 0), an HTML string (type 1),
 * or plain text in a TextView (type 2). The activity is its own 20-second timeout Runnable and its
 * own progress-dialog cancel listener. A timeout or a cancel sets bError and calls doCleanup,
 * which hides the web view, shows the error view and dismisses the dialog.
 */
package com.alibaba.mobileim;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.PluginWebViewClient;

public class PluginThirdPageActivity extends BaseActivity implements
		DialogInterface.OnCancelListener, View.OnTouchListener, Runnable {

	static public final String EXR_PLUGINTITLE = "KEY_PLUGIN_TITLE";
	static public final String EXR_CONTENT_TYPE = "KEY_PLUGIN_TYPE";
	/** 消息内容 */
	public final static String EXR_PLUGINCONTENT = "KEY_PLUGIN_CONTENT";
	/** 超时时间 */
	private static final int TIME_OUT = 20000;
	/** 加载进度条 */
	private ProgressDialog progressDialog = null;

	private WebView pluginWebView;

	private RelativeLayout pluginTextArea;

	private TextView pluginTextView;

	private int contentType;
	/** 处理加载超时 */
	private Handler handler = null;

	public boolean bError = false;

	private View errorView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_thirdpage);
		init();
	}

	private void init() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			handler = new Handler(Looper.getMainLooper());
			// The timeout is scheduled before any loading starts. Only the text branch removes it
			// right away, because nothing loads there.
			handler.postDelayed(this, TIME_OUT);
			// errorView是链接打开错误时显示的view
			errorView = this.findViewById(R.id.list_empty_view);
			errorView.setVisibility(View.GONE);

			setBackListener();
			String title = bundle.getString(EXR_PLUGINTITLE);
			setTitle(title);
			pluginWebView = (WebView) findViewById(R.id.plugin_webview);
			// 设置WebView不要在系统的浏览器中打开，而是在当前页面中打开
			pluginWebView.setWebViewClient(new PluginWebViewClient(this, null));
			// 设置支持缩放
			pluginWebView.getSettings().setSupportZoom(true);
			pluginWebView.getSettings().setBuiltInZoomControls(true);
			contentType = bundle.getInt(EXR_CONTENT_TYPE);
			// contentType == 2 时表示text类型，不需要进度对话框
			if (contentType != 2) {
				showProgressDialog();
			}
			String urlContent = bundle.getString(EXR_PLUGINCONTENT);
			switch (contentType) {
			case 0:
				pluginWebView.loadUrl(urlContent);
				break;

			case 1:
				// A null base URL, with the string decoded as UTF-8 HTML.
				pluginWebView.loadDataWithBaseURL(null, urlContent, "text/html",
						"utf-8", null);
				break;

			case 2:
				// Text类型
				pluginTextArea = (RelativeLayout) findViewById(R.id.plugin_textarea);
				pluginTextView = (TextView) findViewById(R.id.plugin_textview);
				pluginWebView.setVisibility(View.GONE);
				pluginTextArea.setVisibility(View.VISIBLE);
				pluginTextView.setOnTouchListener(this);
				pluginTextView.setText(urlContent);
				handler.removeCallbacks(this);
				break;

			default:
				break;
			}
		}
	}

	private void showProgressDialog() {
		// The dialog is created once and is cancelable, so backing out of it reaches onCancel.
		// Touches outside it are ignored.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, null,
					(getResources().getString(R.string.plugin_loading)), true,
					true);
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
	 * Shows the error view only when hasError is true. It always dismisses the dialog and removes
	 * any pending timeout, and every step checks for null or showing state first.
	 */
	public final void doCleanup(boolean hasError) {
		if (hasError) {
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

	@Override
	public void onCancel(DialogInterface dialog) {
		bError = true;
		doCleanup(bError);
	}

	@Override
	public void run() {
		// 超时时间到了，执行清理工作
		bError = true;
		doCleanup(bError);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes a pending timeout so that run cannot fire after the activity is destroyed.
		doCleanup(bError);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Passes the touch to the TextView's own handling. If that handling throws
		// ActivityNotFoundException, the exception is dropped and the touch counts as consumed, as
		// it does for any other view.
		if (v.getId() == R.id.plugin_textview) {
			try {
				return ((TextView) v).onTouchEvent(event);
			} catch (ActivityNotFoundException e) {
			}
		}
		return true;
	}
}
