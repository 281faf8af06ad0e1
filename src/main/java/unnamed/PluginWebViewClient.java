/*
 * Web client for the plugin detail page: links load in the same WebView, the optional loading view
 * shows while a page loads, and the activity's doCleanup runs when loading finishes or fails, with
 * the activity's bError flag carrying the error state between the two callbacks.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.mobileim.PluginThirdPageActivity;

/**
 * 插件详情页的网页在本页打开，加载完或出错时收起进度
 */
public class PluginWebViewClient extends WebViewClient {

    private final PluginThirdPageActivity mActivity;

    private final View mLoadingView;

    /**
     * @param loadingView 加载时显示的控件，可为null
     */
    public PluginWebViewClient(PluginThirdPageActivity activity, View loadingView) {
        mActivity = activity;
        mLoadingView = loadingView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        // Returning true tells the WebView the load was handled here.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
        // This class only ever sets bError to true, so after one error every later finish passes
        // true.
        mActivity.doCleanup(mActivity.bError);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        mActivity.bError = true;
        mActivity.doCleanup(true);
    }
}
