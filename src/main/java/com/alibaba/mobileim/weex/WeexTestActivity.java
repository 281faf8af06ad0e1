/*
 * Shows a chooser of labelled sample pages on creation and renders the chosen one in a
 * WeexPageFragment. The label and address arrays are parallel, so the dialog's item index picks
 * both the label shown and the address used. Each pick resolves the address through getRenderUrl,
 * creates a fresh fragment in root_layout and stores it in mWeexPageFragment.
 */
package com.alibaba.mobileim.weex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.aliweex.bundle.WeexPageFragment;
import com.alibaba.mobileim.R;
import com.taobao.weex.WXSDKInstance;

public class WeexTestActivity extends FragmentActivity {

    /**
     * Dialog labels; entry i names the page at urls[i], so both arrays must keep the same length
     * and order.
     */
    String[] urlHint = {
            "举证",
            "手淘无线店铺子业务",
            "手机淘宝评价",
            "每日好店",
            "手淘问答相关项目",
            "评价客户端",
            "优惠券领券页weex",
            "ifashion",
            "天猫海外",
            "必买清单",
            "淘宝汇吃",
            "淘宝达人",
            "爱逛街"
    };

    /**
     * Thirteen addresses matching urlHint one to one. It can use static fields declared further
     * down because static fields are initialized before any instance field.
     */
    String[] urls = {PAGE_URL0,
            PAGE_URL,
            PAGE_URL1,
            PAGE_URL2,
            PAGE_URL3,
            PAGE_URL4,
            PAGE_URL5,
            PAGE_URL6,
            PAGE_URL7,
            PAGE_URL8,
            PAGE_URL9,
            PAGE_URL10,
            PAGE_URL11};

    /**
     * Only this entry has a query string, which carries a _wx_tpl parameter, so getRenderUrl
     * renders that parameter's value instead of the page address.
     */
    private static final String PAGE_URL0 = "https://h5.m.taobao.com/wx/weexapp/tbevidence.html?page=http://h5.m.taobao.com/js/wx/weexapp/tbevidence.js&_wx_tpl=http://h5.m.taobao.com/js/wx/weexapp/tbevidence.js";// 手机淘宝举证
    /**
     * This and the following addresses have no query string, so they reach the fragment unchanged.
     */
    private static final String PAGE_URL = "https://h5.m.taobao.com/app/extshop/shopbrief/main.js";// 店
    private static final String PAGE_URL1 = "https://h5.m.taobao.com/app/comment/word.js";// 评价
    private static final String PAGE_URL2 = "https://h5.m.taobao.com/app/findgoodshop/www/js/p_index_index.js";// 每日好店
    private static final String PAGE_URL3 = "https://h5.m.taobao.com/app/wenda/app.weex.js";
    private static final String PAGE_URL4 = "https://h5.m.taobao.com/app/rateclient/app.weex.js";
    private static final String PAGE_URL5 = "https://h5.m.taobao.com/app/coudetail/www/js/detail.js";
    private static final String PAGE_URL6 = "https://h5.m.taobao.com/app/wxifashion/www/js/p_jian_index.js";
    private static final String PAGE_URL7 = "https://pages.tmall.com/wow/import/act/index";
    private static final String PAGE_URL8 = "https://h5.m.taobao.com/app/qingdan/www/js/p_detail_index.js"; //必买清单
    private static final String PAGE_URL9 = "https://h5.m.taobao.com/app/chi/www/js/p_group_buy_detail_index.js";// 淘宝汇吃
    private static final String PAGE_URL10 = "https://h5.m.taobao.com/app/daren/www/js/p_bigman_index.js";// 淘宝达人
    private static final String PAGE_URL11 = "https://h5.m.taobao.com/app/guangweb/www/js/p_detail_index.js";// 爱逛街


    /**
     * Replaced by every pick made in the dialog.
     */
    private WeexPageFragment mWeexPageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weex_root_layout);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The dialog can be cancelled; dismissing it without a choice leaves the layout with no
        // page.
        builder.setCancelable(true).setItems(urlHint, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row and serves as the same index into urls.
                String url = getRenderUrl(urls[which]);
                // The resolved address is passed in both URL arguments of the fragment factory.
                mWeexPageFragment = (WeexPageFragment) WeexPageFragment.newInstanceWithUrl(WeexTestActivity.this, WeexPageFragment.class, url, url, R.id.root_layout);
                mWeexPageFragment.setRenderListener(new WeexPageFragment.WXRenderListenerAdapter() {
                    @Override
                    public void onViewCreated(WXSDKInstance instance, View view) {
                        super.onViewCreated(instance, view);
                    }

                    @Override
                    public void onException(WXSDKInstance instance, boolean isDegradeToH5, String errCode, String msg) {
                        // Errors are left to the adapter's default handling without logging.
                        super.onException(instance, isDegradeToH5, errCode, msg);
                    }
                });
            }
        });
        builder.create().show();
    }

    /**
     * 优先使用_wx_tpl参数中的地址
     */
    private String getRenderUrl(String originalUrl) {
        // Prefers a non-empty _wx_tpl query value and otherwise returns the input. Unlike the
        // container's copy there is no empty check, and every address in urls is non-empty.
        Uri uri = Uri.parse(originalUrl);
        String tplUrl = uri.getQueryParameter("_wx_tpl"); // 1. 是否包含_wx_tpl参数
        String weexEnable = uri.getQueryParameter("wh_weex");// 2. 是否为weex
        String url = originalUrl;
        if (!TextUtils.isEmpty(tplUrl)) {
            url = tplUrl;
        } else {
            if (Boolean.parseBoolean(weexEnable)) {
            }
        }
        return url;
    }

}
