/*
 * Fetches product details for one goods id in the background and hands them back on the UI thread.
 * doInBackground turns the id into a product URL and asks the shared TaobaoItemUrlMatch instance
 * to rewrite it into a lookup request URL. queryGoodsDetail then performs the HTTP GET and parses
 * the JSON reply into a GoodsDetailInfo. onPostExecute stores a non-null result in the caller's
 * map under the id and then calls the listener, passing null on failure.
 */
package com.alibaba.mobileim.kit.chat.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.goods.GoodsDetailInfo;
import com.alibaba.mobileim.utility.UserContext;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncLoadTaobaoGoodsFocusTask extends AsyncTask<String,Void,GoodsDetailInfo> {
    private static final String TAG = "AsyncLoadTaobaoGoodsFocusTask";
    /**
     * Owned by the caller; written only in onPostExecute, which runs on the UI thread.
     */
    private Map<String, GoodsDetailInfo> goodsFocusMap;
    /**
     * One matcher shared by all tasks of this class, separate from
     * TaobaoItemUrlMatch.getInstance(); its init loads the rules once, and later calls return
     * immediately.
     */
    public static final TaobaoItemUrlMatch mMatcher = new TaobaoItemUrlMatch();
    private String mGoodsId;
    private OnGoodsRefreshListener refreshListener;
    private Context context;
    private UserContext mUserContext;

    public AsyncLoadTaobaoGoodsFocusTask(UserContext userContext,Map<String, GoodsDetailInfo>  mGoodsFocusMap, OnGoodsRefreshListener refreshListener,Context context){
        this.mUserContext = userContext;
        this.goodsFocusMap = mGoodsFocusMap;
        this.refreshListener = refreshListener;
        this.context = context;
    }

    @Override
    protected GoodsDetailInfo doInBackground(String... params) {
        // init must run before matchItemUrl, which returns null while no rules are loaded.
        mMatcher.init(context);
        String url;
        if(params != null && params.length == 1){
            mGoodsId = params[0];
            //构造URL
            url = TaobaoItemUrlMatch.DUMY_ITEM_URL + mGoodsId;
            //计算真实的URL地址，并发送HTTP请求拉取商品信息。
            GoodsDetailInfo info = queryGoodsDetail(mMatcher.matchItemUrl(mUserContext, url));
            // queryGoodsDetail does not set the id, so it is attached here.
            if(info!=null)info.setGoodsId(mGoodsId);
            return info;
        }else{
            return null;
        }
    }


    private GoodsDetailInfo queryGoodsDetail(String url) {
        GoodsDetailInfo info = null;

        GoodsDetailInfo loadingGoodsInfo = new GoodsDetailInfo();

        String result = HttpChannel.getInstance().simpleHttpGetRequest(url);
        // An empty or null response yields null without parsing.
        if (TextUtils.isEmpty(result)) {
            WxLog.i(TAG,
                    "get goods info fail url:" + url);
        } else {
            try {
                JSONObject obj = new JSONObject(result);
                int status = obj.getInt("status");
                // Only status 0 produces a result; any other status returns null. A missing
                // required key such as name or salesCount throws JSONException, which also returns
                // null.
                if (status == 0) {
                    loadingGoodsInfo.setPicUrl(obj.getString("picUrl"));
                    loadingGoodsInfo.setName(obj.getString("name"));
                            // online, cateId and subCateId are optional, and a missing online
                            // counts as 1.
                            if(obj.has("online")){
                                loadingGoodsInfo.setOnline(obj.getInt("online"));
                            }else{
                                loadingGoodsInfo.setOnline(1);//缺省视为在线
                            }
                    loadingGoodsInfo.setPostFeeAsString(obj
                            .getString("postFeeAsString"));
                    loadingGoodsInfo.setPricingAsString(obj
                            .getString("pricingAsString"));
                    loadingGoodsInfo.setPriceAsString(obj
                            .getString("priceAsString"));
                    loadingGoodsInfo.setSalesCount(obj.getInt("salesCount"));
                    if (obj.has("cateId"))
                        loadingGoodsInfo.setCategory(obj.getInt("cateId"));
                    if (obj.has("subCateId"))
                        loadingGoodsInfo.setLeafCategory(obj.getInt("subCateId"));
                    info = loadingGoodsInfo;
                }
            } catch (JSONException e) {
                WxLog.i(TAG, "parse goods info fail url:" + url + " " + e.toString());
            }
        }
        return info;
    }


    @Override
    protected void onPostExecute(GoodsDetailInfo goodsInfo) {
        // Failures are not stored in the map, so a later task for the same id tries again.
        if(goodsInfo != null){
            Map<String, GoodsDetailInfo> tm = goodsFocusMap;
            tm.put(mGoodsId, goodsInfo);
        }
        if (refreshListener != null) {
            refreshListener.refresh(goodsInfo);
        }
        super.onPostExecute(goodsInfo);
    }

    public interface OnGoodsRefreshListener {
        void refresh(GoodsDetailInfo focusDes);
    }
}
