/*
 * Adds itself to an activity through newInstanceWithUrl, which stores the url in the fragment's
 * arguments. When its view is created it shows that url in a JavaScript-enabled WebView instead of
 * rendering Weex. A listener set with setRenderListener first hears onException with the degrade
 * flag set, then onViewCreated with the WebView. Page titles go to the page-info adapter when
 * AliWeex has one.
 */
package com.alibaba.aliweex.bundle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.aliweex.AliWeex;
import com.alibaba.aliweex.adapter.IPageInfoModuleAdapter;
import com.taobao.weex.WXSDKInstance;

/**
 * Shows one Weex page. This build has no Weex render engine, so every page is degraded to H5: the
 * listener hears of it through onException, and the page's url is shown in a WebView whose title
 * goes to the page-info adapter.
 */
public class WeexPageFragment extends Fragment {

    public static final String FRAGMENT_TAG = "weex_page";
    public static final String ERR_NO_RENDER_ENGINE = "weex_render_engine_absent";

    private static final String ARG_URL = "arg_url";
    private static final String ARG_RENDER_URL = "arg_render_url";

    private WXRenderListenerAdapter mRenderListener;
    private WXSDKInstance mInstance;
    private WebView mWebView;

    public static Fragment newInstanceWithUrl(FragmentActivity activity, Class<? extends WeexPageFragment> clazz,
                                              String url, String renderUrl, int containerViewId) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_RENDER_URL, renderUrl);
        // Fragment.instantiate builds the class by reflection, so a subclass needs a public
        // no-argument constructor.
        Fragment fragment = Fragment.instantiate(activity, clazz.getName(), args);
        activity.getSupportFragmentManager().beginTransaction()
                .add(containerViewId, fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        return fragment;
    }

    public void setRenderListener(WXRenderListenerAdapter listener) {
        mRenderListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new WXSDKInstance is made for each view created; it is only handed to the listener
        // callbacks.
        mInstance = new WXSDKInstance(getActivity());
        mWebView = new WebView(getActivity());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                IPageInfoModuleAdapter adapter = AliWeex.getInstance().getPageInfoModuleAdapter();
                if (adapter != null) {
                    adapter.setTitle(getActivity(), title);
                }
            }
        });
        // With no arguments or no url the WebView is returned blank, yet both callbacks still run.
        String url = getArguments() == null ? null : getArguments().getString(ARG_URL);
        if (mRenderListener != null) {
            mRenderListener.onException(mInstance, true, ERR_NO_RENDER_ENGINE, "no Weex render engine, shown as H5");
        }
        if (url != null) {
            mWebView.loadUrl(url);
        }
        if (mRenderListener != null) {
            mRenderListener.onViewCreated(mInstance, mWebView);
        }
        return mWebView;
    }

    @Override
    public void onDestroyView() {
        // destroy releases the WebView, and setting the field to null makes a repeated call skip
        // it.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }

    /**
     * Hears how rendering of the page went; override what is needed.
     */
    public static class WXRenderListenerAdapter {

        /**
         * Both callbacks do nothing by default.
         */
        public void onViewCreated(WXSDKInstance instance, View view) {
        }

        public void onException(WXSDKInstance instance, boolean isDegradeToH5, String errCode, String msg) {
        }
    }
}
