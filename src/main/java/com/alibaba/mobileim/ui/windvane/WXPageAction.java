package com.alibaba.mobileim.ui.windvane;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.mobileim.ui.qrcodecard.BarcodeResultActivity;
import com.alibaba.mobileim.ui.qrcodecard.ScanCodeActivity;
import com.alibaba.mobileim.xblink.jsbridge.WVCallJs;
import com.alibaba.mobileim.xblink.jsbridge.WVResult;
import com.alibaba.mobileim.xblink.jsbridge.XBlinkInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native object exposed to page script as "WXPageAction": scanning a code for the page, the page's
 * own title menu, and a page layer of its own that the back key closes.
 */
public class WXPageAction {

    /** Request code of the scan started for the page. */
    public static final int TAKE_BAR_SCAN = 0x3001;
    /** Result code with which the scan screen answers the page. */
    public static final int TAKE_BAR_SCAN_RESULT = 0x3002;

    private Activity mContext;
    private View mPageView;
    private MenuModule mMenuModule;
    private Object mScanCallback;
    private Object mMenuCallback;
    private Object mVpageCallback;
    private boolean mOpenVpage;

    public WXPageAction(Activity context, View pageView) {
        this.mContext = context;
        this.mPageView = pageView;
    }

    public void setMenuModule(MenuModule menuModule) {
        this.mMenuModule = menuModule;
    }

    private static void fail(Object callback, String code) {
        WVResult result = new WVResult();
        result.setResult(code);
        WVCallJs.callFailure(callback, result.toJsonString());
    }

    /**
     * scanCode(); answers {"content":..., "barcode":...}, or fails when the user cancels.
     */
    @XBlinkInterface
    public void scanCode(Object callback, String jsonObj) {
        mScanCallback = callback;
        Intent intent = new Intent(mContext, ScanCodeActivity.class);
        intent.putExtra(ScanCodeActivity.SCAN_FOR_H5_FLAG, true);
        mContext.startActivityForResult(intent, TAKE_BAR_SCAN);
    }

    public void callback(int requestCode, int resultCode, Intent data) {
        if (requestCode != TAKE_BAR_SCAN || mScanCallback == null) {
            return;
        }
        Object callback = mScanCallback;
        mScanCallback = null;
        if (resultCode != TAKE_BAR_SCAN_RESULT || data == null || "cancel".equals(data.getStringExtra("info"))) {
            fail(callback, "HY_FAILED");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("content", data.getStringExtra(BarcodeResultActivity.EXTRA_CONTENT));
            json.put("barcode", data.getStringExtra(BarcodeResultActivity.BAR_CODE));
            WVCallJs.callSuccess(callback, json.toString());
        } catch (JSONException e) {
            fail(callback, "HY_FAILED");
        }
    }

    /**
     * showMenu({"items":[{"title","icon","uttag"}], "showShare", "showExit", ...}); a tap on
     * one of the items answers with that item.
     */
    @XBlinkInterface
    public void showMenu(Object callback, String jsonObj) {
        MenuModuleParam param = new MenuModuleParam();
        try {
            param.parseParam(new JSONObject(jsonObj));
        } catch (Exception e) {
            fail(callback, "HY_PARAM_ERR");
            return;
        }
        if (mMenuModule == null) {
            fail(callback, "HY_FAILED");
            return;
        }
        mMenuCallback = callback;
        mMenuModule.showPopUpWindow(param);
    }

    /**
     * A custom item of the page's menu was tapped; tag is the item as JSON.
     */
    public void menuCallback(String tag) {
        if (mMenuCallback != null) {
            WVCallJs.callSuccess(mMenuCallback, tag);
            mMenuCallback = null;
        }
    }

    /**
     * openVpage(); the page has opened a layer of its own, which the back key closes: the
     * callback is answered then.
     */
    @XBlinkInterface
    public void openVpage(Object callback, String jsonObj) {
        mVpageCallback = callback;
        mOpenVpage = true;
    }

    @XBlinkInterface
    public void closeVpage(Object callback, String jsonObj) {
        mOpenVpage = false;
        mVpageCallback = null;
        WVResult result = new WVResult();
        result.setSuccess();
        WVCallJs.callSuccess(callback, result.toJsonString());
    }

    public boolean isOpenVpage() {
        return mOpenVpage;
    }

    /**
     * The back key was pressed while the page's layer is open.
     */
    public void onBack() {
        mOpenVpage = false;
        if (mVpageCallback != null) {
            WVResult result = new WVResult();
            result.setSuccess();
            WVCallJs.callSuccess(mVpageCallback, result.toJsonString());
            mVpageCallback = null;
        }
    }
}
