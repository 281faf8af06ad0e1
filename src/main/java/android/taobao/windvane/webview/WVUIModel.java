/*
 * Lays a loading spinner and a full-size error page over a HybridWebView. Each is built on first
 * use and added at the view's top-left corner, and afterwards is only shown or hidden. It also
 * keeps a bare navigation bar state number that nothing here acts on.
 */
package android.taobao.windvane.webview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The views a hybrid web view shows over its page: a spinner while a page loads and an error page
 * when loading fails (a tap reloads). The navigation bar state is 1 while loading, 0 otherwise.
 */
@SuppressWarnings("deprecation")
public class WVUIModel {

	private final Context context;
	private final HybridWebView webView;
	private ProgressBar loadingView;
	private TextView errorView;
	private int naviBarState;

	public WVUIModel(Context context, HybridWebView webView) {
		this.context = context;
		this.webView = webView;
	}

	public void showLoadingView() {
		// Built and added once; later calls only make it visible again.
		if (loadingView == null) {
			loadingView = new ProgressBar(context);
			webView.addView(loadingView, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0));
		}
		loadingView.setVisibility(View.VISIBLE);
	}

	public void hideLoadingView() {
		// Does nothing if the spinner was never built.
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	public void switchNaviBar(int state) {
		naviBarState = state;
	}

	public void resetNaviBar() {
		naviBarState = 0;
	}

	public int getNaviBarState() {
		return naviBarState;
	}

	public void loadErrorPage() {
		if (errorView == null) {
			errorView = new TextView(context);
			errorView.setText("网络不给力，请稍后重试");
			errorView.setGravity(Gravity.CENTER);
			errorView.setBackgroundColor(Color.WHITE);
			errorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The error page is hidden before reloading, so a reload that fails again must
					// call loadErrorPage to bring it back.
					hideErrorPage();
					webView.reload();
				}
			});
			// MATCH_PARENT covers the whole page, so the failed content is hidden and every tap
			// reaches the reload listener.
			webView.addView(errorView, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,
					AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0));
		}
		errorView.setVisibility(View.VISIBLE);
	}

	public void hideErrorPage() {
		if (errorView != null) {
			errorView.setVisibility(View.GONE);
		}
	}
}
