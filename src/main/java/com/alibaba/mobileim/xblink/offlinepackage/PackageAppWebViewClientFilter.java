/*
 * A web view filter that serves resource requests from an installed offline package before falling
 * back to the parent filter's handling.
 */
package com.alibaba.mobileim.xblink.offlinepackage;

import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.alibaba.mobileim.xblink.config.GlobalConfig;
import com.alibaba.mobileim.xblink.webview.HybridWebViewClientFilter;
import com.alibaba.mobileim.xblink.webview.XBHybridWebView;

public class PackageAppWebViewClientFilter extends HybridWebViewClientFilter {
    @Override
    public boolean shouldOverrideUrlLoading(XBHybridWebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(XBHybridWebView view, String url) {
        // Only views with a non-empty appkey are served from a package, and only while the global
        // cache switch is on. A null result from the runtime counts as a miss, and the request
        // then goes to the parent.
        if(!TextUtils.isEmpty(view.getAppkey()) && GlobalConfig.GLOBAL_ENABLE_CACHE) {
            WebResourceResponse rstWebResourceResponse = XBPackageRuntime.getResourceResponse(view.getAppkey(), url);
            if(rstWebResourceResponse != null) {
                return rstWebResourceResponse;
            }
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public int getPriority() {
        return 1;
    }

}
