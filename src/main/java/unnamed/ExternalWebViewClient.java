/*
 * Page-load hooks for an external tab. Each start clears the activity's error flag, and an error
 * sets it and ends loading at once. Finishing ends loading with the flag's current value, then
 * runs the optional callback.
 */
package unnamed;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.mobileim.ExternalTabActivity;

/**
 * 外部页签的页面加载：加载完或出错时结束加载状态，完成后再运行onLoaded（可为null）
 */
public class ExternalWebViewClient extends WebViewClient {

    private final ExternalTabActivity mActivity;
    private final Runnable mOnLoaded;

    public ExternalWebViewClient(ExternalTabActivity activity, Runnable onLoaded) {
        mActivity = activity;
        mOnLoaded = onLoaded;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mActivity.bError = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // If an error came during this load, bError is still true here, so cleanup sees the
        // failure even on finish.
        mActivity.doCleanup(mActivity.bError);
        // The callback is checked because the constructor accepts null.
        if (mOnLoaded != null) {
            mOnLoaded.run();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        mActivity.bError = true;
        mActivity.doCleanup(true);
    }
}
