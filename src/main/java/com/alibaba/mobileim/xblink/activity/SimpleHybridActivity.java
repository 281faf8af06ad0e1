/*
 * Minimal concrete hybrid screen: it shows the base class's view controller as its whole content
 * and loads the intent url with its post data, with no url filter.
 */
package com.alibaba.mobileim.xblink.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import com.alibaba.mobileim.xblink.filter.UrlFilter;
import com.alibaba.mobileim.xblink.filter.UrlFilterListener;
import com.alibaba.mobileim.xblink.filter.rule.URLInfo;

public class SimpleHybridActivity extends XBBaseHybridActivity implements UrlFilterListener {

    protected ViewGroup rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = mViewController;
        this.setContentView(rootView);
        mViewController.loadUrl(url, postData);
    }

    @Override
    protected void onDestroy() {
        // Children are removed before super.onDestroy destroys the controller.
        rootView.removeAllViews();
        super.onDestroy();
    }

    @Override
    protected UrlFilter createFilter() {
        return null;
    }

    @Override
    public void onUrlIntercept(URLInfo urlInfo, int type) {
    }

}
