/*
 * Hosts one Weex page in a fragment. onCreate reads the URL and title extras, resolves the URL to
 * render, and finishes at once when none is left. Otherwise it fills the title bar and attaches a
 * WeexPageFragment to root_layout. Activity results are passed on to that fragment, and setTitle
 * lets callers replace the title later.
 */
package com.alibaba.mobileim.weex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.aliweex.bundle.WeexPageFragment;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.kit.common.TBSActivity;
import com.taobao.weex.WXSDKInstance;

/**
 * Weex容器
 */

public class WeexContainerActivity extends TBSActivity {

    /**
     * Intent extra keys read in onCreate.
     */
    public static final String WEEX_TITLE = "WeexTitle";
    public static final String WEEX_URL = "WeexUrl";

    private TextView mTitleTv;
    private WeexPageFragment mWeexPageFragment;

    private static final String TAG = "WeexContainerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weex_container_root_layout);
        mTitleTv = (TextView) findViewById(R.id.title_text);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        String url = getRenderUrl(intent.getStringExtra(WEEX_URL));
        // Finishing and returning here means no fragment is created, so mWeexPageFragment stays
        // null.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        String title = intent.getStringExtra(WEEX_TITLE);
        if (!TextUtils.isEmpty(title)) {
            mTitleTv.setText(title);
        } else {
            // A missing or empty title leaves the bar blank.
            mTitleTv.setText("");
        }
        initContainer(url);
    }

    private void initContainer(String renderUrl) {
        // The resolved URL is passed in both URL arguments, and the page is attached to the
        // root_layout container.
        mWeexPageFragment = (WeexPageFragment) WeexPageFragment.newInstanceWithUrl(this, WeexPageFragment.class, renderUrl, renderUrl, R.id.root_layout);
        mWeexPageFragment.setRenderListener(new WeexPageFragment.WXRenderListenerAdapter() {
            @Override
            public void onViewCreated(WXSDKInstance instance, View view) {
                super.onViewCreated(instance, view);
            }

            @Override
            public void onException(WXSDKInstance instance, boolean isDegradeToH5, String errCode, String msg) {
                // Logs whether the SDK reports a fall back to H5, then leaves handling to the
                // adapter's default.
                WxLog.d(TAG, "shouldDegrade: " + isDegradeToH5 + " " + errCode + " " + msg);
                super.onException(instance, isDegradeToH5, errCode, msg);
            }
        });
    }

    /**
     * 优先使用_wx_tpl参数中的地址
     */
    private String getRenderUrl(String originalUrl) {
        // Null or empty input is returned unchanged, so onCreate still sees it as empty and
        // finishes.
        if (TextUtils.isEmpty(originalUrl)) {
            return originalUrl;
        }
        Uri uri = Uri.parse(originalUrl);
        String tplUrl = uri.getQueryParameter("_wx_tpl"); // 1. 是否包含_wx_tpl参数
        String weexEnable = uri.getQueryParameter("wh_weex");// 2. 是否为weex
        String url = originalUrl;
        // A non-empty _wx_tpl query value replaces the whole URL; e.g. "page.html?_wx_tpl=x.js"
        // renders "x.js". Any other URL is returned as it is.
        if (!TextUtils.isEmpty(tplUrl)) {
            url = tplUrl;
        } else {
            if (Boolean.parseBoolean(weexEnable)) {
            }
        }
        return url;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null when onCreate finished early for lack of a URL, hence the check.
        if (mWeexPageFragment != null) {
            mWeexPageFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Its parameter is String, so calls passing a String pick this overload over Activity's
     * setTitle(CharSequence). A null or empty title keeps the current text.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            mTitleTv.setText(title);
        }
    }
}
