/*
 * Fetches product details for one goods id on a background thread and publishes the result.
 * doInBackground builds an item page URL from the id, passes it through the shared matcher,
 * fetches and parses the JSON reply in queryGoodsDetail, and saves a successful result through the
 * goods manager. onPostExecute then runs on the main thread, caches a non-null result in the
 * caller's map under the same id, and notifies the listener with the result or null.
 */
package com.alibaba.mobileim.ui.chat.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.goods.GoodsDetailInfo;
import com.alibaba.mobileim.gingko.presenter.trade.IGoodManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询宝贝信息的异步任务
 */
public class AsyncLoadTaobaoGoodsFocusTask extends
        AsyncTask<String, Void, GoodsDetailInfo> {

    private static final String TAG = "AsyncLoadTaobaoGoodsFocusTask";

    /**
     * Set in doInBackground and read again in onPostExecute as the map key, so it holds the id of
     * this task's single request.
     */
    private String mGoodsId;

    private IGoodManager mGoodManager;

    /**
     * Map supplied by the caller; this task only adds entries to it, and only on success.
     */
    private Map<String, GoodsDetailInfo> goodsFocusMap;
    private OnGoodsRefreshListener refreshListener;

    /**
     * Static, so one matcher is shared by every instance of this task; each doInBackground calls
     * init on it before matching.
     */
    public static final TaobaoItemUrlMatch mMatcher = new TaobaoItemUrlMatch();

    public AsyncLoadTaobaoGoodsFocusTask(Map<String, GoodsDetailInfo> map,
            IGoodManager goodManager, OnGoodsRefreshListener refreshListener) {
        goodsFocusMap = map;
        this.refreshListener = refreshListener;
        mGoodManager = goodManager;
    }

    /**
     * params[0] 为需要查询的宝贝ID，必须设置
     */
    @Override
    protected GoodsDetailInfo doInBackground(String... params) {
        mMatcher.init();
        GoodsDetailInfo info = null;
        // Exactly one argument is accepted; zero or several leave info null, so nothing is saved
        // or cached and the listener receives null.
        if (params != null && params.length == 1) {
            mGoodsId = params[0];
            String goodsUrl = "https://item.taobao.com/item.htm?id="
                    + mGoodsId;
            // The matcher's output, not the raw URL built above, is what gets requested.
            info = queryGoodsDetail(mMatcher
                    .matchItemUrl(goodsUrl));
            if (info != null) {
                // Parsing sets no id, so the requested id is stamped onto the info before it is
                // persisted.
                info.setGoodsId(mGoodsId);
                mGoodManager.saveGoodInfo(info);
            }
        }
        return info;
    }

    /**
     * Returns null for a non-zero status or a JSON error. An empty response also returns null.
     */
    private GoodsDetailInfo queryGoodsDetail(String goodsurl) {
        String data = null;
        GoodsDetailInfo goodInfo = new GoodsDetailInfo();
        data = HttpChannel.getInstance().simpleHttpGetRequest(goodsurl);
        if (TextUtils.isEmpty(data)) {
            WxLog.i(TAG, "get goods info fail url:" + goodsurl);
            goodInfo = null;
        } else {
            try {
                JSONObject json = new JSONObject(data);
                int status = json.getInt("status");
                if (status == 0) {
                    goodInfo.setPicUrl(json.getString("picUrl"));
                    goodInfo.setName(json.getString("name"));
                    // A missing online field defaults to 1, and cateId and subCateId are optional;
                    // every other field is required, and a missing one throws JSONException, which
                    // makes the whole result null.
                    if (json.has("online")) {
                        goodInfo.setOnline(json.getInt("online"));
                    } else {
                        goodInfo.setOnline(1);
                    }
                    goodInfo.setPostFeeAsString(json
                            .getString("postFeeAsString"));
                    goodInfo.setPricingAsString(json
                            .getString("pricingAsString"));
                    goodInfo.setPriceAsString(json.getString("priceAsString"));
                    goodInfo.setSalesCount(json.getInt("salesCount"));
                    if (json.has("cateId")) {
                        goodInfo.setCategory(json.getInt("cateId"));
                    }
                    if (json.has("subCateId")) {
                        goodInfo.setLeafCategory(json.getInt("subCateId"));
                    }
                } else {
                    goodInfo = null;
                }
            } catch (JSONException e) {
                goodInfo = null;
            }
        }
        return goodInfo;
    }

    @Override
    protected void onPostExecute(GoodsDetailInfo result) {
        if (result != null) {
            // Only non-null results are cached, so a failed lookup leaves any earlier entry for
            // this id untouched.
            goodsFocusMap.put(mGoodsId, result);
        }
        if (refreshListener != null) {
            // Called with null too, so listeners must handle a failed lookup.
            refreshListener.refresh(result);
        }
        super.onPostExecute(result);
    }
    /**
     * Callback run from onPostExecute with the parsed details or null.
     */
    public interface OnGoodsRefreshListener{
        public void refresh(GoodsDetailInfo result); 
        
    }

}
