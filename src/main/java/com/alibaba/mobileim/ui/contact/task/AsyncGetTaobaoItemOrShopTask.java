/*
 * Resolves a link in the background into either item details or shop info and reports it to a
 * listener. doInBackground tries the item matcher first, fetches the matched URL over HTTP and
 * parses the body as JSON. Failing a match, it tries the shop matcher and loads shop info for the
 * seller id. The result code then tells onPostExecute which field to read.
 */
package com.alibaba.mobileim.ui.contact.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.order.ShopInfo;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.ui.chat.task.TaobaoItemUrlMatch;
import com.alibaba.mobileim.ui.chat.task.TaobaoShopUrlMatch;
import com.alibaba.wxlib.util.https.CreateHttpOrHtppsUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncGetTaobaoItemOrShopTask extends AsyncTask<String, Void, Integer> {
    private static final String  TAG = "AsyncGetTaobaoItemOrShopTask";
    /**
     * Result codes returned by doInBackground; they are boxed Integers, so onPostExecute compares
     * them with equals.
     */
    private static final Integer IS_TAOBAO_ITEM_URL = 1;
    private static final Integer IS_TAOBAO_SHOP_URL = 2;
    private static final Integer NO_RESULT = 0;
    private GetTaobaoItemOrShopListener mCallBack;
    /**
     * The matchers are static and shared by every task instance; each run re-initializes the one
     * it uses before matching.
     */
    public static final TaobaoItemUrlMatch mMatcher = new TaobaoItemUrlMatch();
    public static final TaobaoShopUrlMatch mShopMatcher = new TaobaoShopUrlMatch();

    private JSONObject taobaoItemJson;
    private ShopInfo shopInfo;
    private String mUrl;

    public AsyncGetTaobaoItemOrShopTask(GetTaobaoItemOrShopListener callback){
        mCallBack =callback;
    }

    @Override
    protected Integer doInBackground(String... param) {
        mMatcher.init();
        // Exactly one URL is expected; no argument or several arguments yield NO_RESULT without
        // touching the network.
        if(param==null||param.length!=1){
            return NO_RESULT;
        }
        mUrl =param[0];
        String couponUrl=mMatcher.matchItemUrl(mUrl);
        // An empty match means the link is not an item link, so the shop matcher gets a try. A
        // found seller id reports a shop result even if getWapShopInfo returns null, and
        // onPostExecute then skips it.
        if(TextUtils.isEmpty(couponUrl)){
            mShopMatcher.init();
            String sellerId=mShopMatcher.getShopSellerIDFromUrl(mUrl);
            if(!TextUtils.isEmpty(sellerId)){
                shopInfo= MtopServiceManager.getInstance().getWapShopInfo(sellerId, null, null, "false");
                return IS_TAOBAO_SHOP_URL;
            }else{
                return NO_RESULT;
            }
        }
        // httpRequest returns null on an exception and an empty string on a non-200 status. The
        // empty string fails JSON parsing, so both cases end as NO_RESULT.
        String response=httpRequest(couponUrl);
        if (response!=null) {
            try {
                taobaoItemJson = new JSONObject(response);
                return IS_TAOBAO_ITEM_URL;
            } catch (JSONException e) {

            }
        }
        return NO_RESULT;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Runs on the UI thread. A null or NO_RESULT code returns without calling the listener, so
        // callers get no failure notice.
        if (result == null || NO_RESULT.equals(result)) {
            return;
        }
        if(IS_TAOBAO_ITEM_URL.equals(result)&&taobaoItemJson!=null){
            // optString yields an empty string for any missing key, so absent fields reach the
            // listener as empty strings rather than null.
            String itemPic = taobaoItemJson.optString("picUrl");
            String itemName = taobaoItemJson.optString("name");
            String itemPrice = taobaoItemJson.optString("priceAsString");
            String itemSales = taobaoItemJson.optString("pricingAsString");
            String itemPost = taobaoItemJson.optString("postFeeAsString");
            if (mCallBack!=null&&mCallBack!=null) {
                mCallBack.onGetTaobaoItemResult(itemPic, itemName, itemPrice, itemSales, itemPost);
            }
        }else if(IS_TAOBAO_SHOP_URL.equals(result)&&shopInfo!=null){
            if (mCallBack!=null&&mCallBack!=null) {
                mCallBack.onGetTaobaoShopResult(shopInfo);
            }
        }
    }

    /**
     * Fetches a URL with a 5-second connect timeout and returns the body read as GBK text. Line
     * breaks are dropped, because readLine strips them and the lines are appended directly.
     */
    private static String httpRequest(String requestUrl) {
        StringBuilder buffer = new StringBuilder();
        BufferedReader bufferedReader = null;
        InputStream inputStream = null;
        HttpURLConnection httpUrlConn = null;
        try {
            URL url = new URL(requestUrl);
            httpUrlConn = CreateHttpOrHtppsUtil.create(url);
            httpUrlConn.setConnectTimeout(5000);
            int statusCode = httpUrlConn.getResponseCode();
            if (HttpURLConnection.HTTP_OK != statusCode) {
                return "";
            }
            inputStream = httpUrlConn.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"GBK"));
            String str = null;
            while ((str = bufferedReader.readLine()) != null) {
                buffer.append(str);
            }
        } catch (Exception e) {
            WxLog.w(TAG, e);
            return null;
        } finally {
            // Cleanup runs on every exit path, including the early returns. Each close is guarded
            // separately so one failure does not skip the others.
            if (httpUrlConn!=null) {
                try {
                    httpUrlConn.disconnect();
                } catch (Exception e) {
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    WxLog.w(TAG, e);
                }
            }

            if (bufferedReader!=null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    WxLog.w(TAG, e);
                }
            }

        }
        return buffer.toString();
    }
}
