/*
 * Loads the goods cards for one menu item, fills in per-item details on demand, and adds items to
 * or removes them from collections. A JSON response is parsed into GoodsItemBean objects and
 * handed to GoodsCardSUICallback on the main thread. Details for one item go through an AsyncTask
 * that makes an HTTP request on a fixed pool, or through TaskReceiverMgr, depending on
 * IMChannel.getAppId(). Two collections of pending item ids keep each item to one request at a
 * time. Collection changes also go through TaskReceiverMgr and are reported to an optional
 * GoodsCollectStateChangeCallback, and stopLoadItemDetailTask shuts the pool, so no detail task
 * can start after it.
 */
package com.alibaba.mobileim.kit.selfhelpmenu;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.callback.GoodsCardLoadCallback;
import com.alibaba.mobileim.callback.GoodsCardSUICallback;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.lib.model.selfhelpmenu.BaseMenuItem;
import com.alibaba.mobileim.lib.model.selfhelpmenu.GoodsItemBean;
import com.alibaba.mobileim.utility.TaskReceiverMgr;
import com.alibaba.wxlib.util.https.CreateHttpOrHtppsUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements GoodsCardLoadCallback with BaseMenuItem as the load parameter type and String as the
 * raw response type.
 */
public class GoodsCardManager implements GoodsCardLoadCallback<BaseMenuItem,String> {
    
    /**
     * Sized to the processor count plus one, e.g. 4 cores give 5 threads; only
     * TaobaoItemDetailLoadTask runs on it.
     */
    private ExecutorService executorService;
    /**
     * Maps an item id to its running detail task; entries leave in onPostExecute or when
     * stopLoadItemDetailTask clears the map.
     */
    private HashMap<Long, TaobaoItemDetailLoadTask> itemDetailLoadTaskMap;
    /**
     * Ids whose TaskReceiverMgr detail request is in flight; added before beginTask and removed in
     * both callback branches.
     */
    private Set<Long> loadGoodItemDetailRequest = new HashSet<Long>();
    private String shopId;
    private GoodsCardSUICallback goodsCardSUICallback;
    private BaseMenuItem menuItem;
    private static final String TAG = "GoodsCardManager";
    /**
     * Bound to the main looper, so list results reach the UI callback on the main thread whichever
     * thread delivered the response.
     */
    private Handler mUIHandler;
    private GoodsCollectStateChangeCallback goodsCollectStateChangeCallback;

    /**
     * menuItem must be non-null, because its title is read each time a list result is posted.
     */
    public GoodsCardManager(String shopId, BaseMenuItem menuItem, GoodsCardSUICallback goodsCardSUICallback) {
        this.shopId = shopId;
        this.menuItem = menuItem;
        this.goodsCardSUICallback = goodsCardSUICallback;
        executorService = Executors.newFixedThreadPool(Runtime
                .getRuntime().availableProcessors() + 1);
        itemDetailLoadTaskMap = new HashMap<Long, GoodsCardManager.TaobaoItemDetailLoadTask>();
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onHandleGoodsCardLoadRspData(String rspData, boolean success) {
        try {
            JSONObject dataRootJsonObject = new JSONObject(rspData);
            // optString gives an empty string when "module" is absent, and parseGoodsRspData then
            // returns null, so the UI receives a failure.
            String moduleData = dataRootJsonObject.optString("module");
            final List<GoodsItemBean> goodsItemBeanList = parseGoodsRspData(moduleData);
            // With no UI callback the parsed list is simply dropped.
            if(goodsCardSUICallback != null){
                mUIHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        // The flag sent to the UI is whether a list was produced; the incoming
                        // success argument is not consulted.
                        if(goodsItemBeanList != null){
                            goodsCardSUICallback.onShowGoodsListDataRsp(shopId, goodsItemBeanList, true, menuItem.getTitle());
                        }else{
                            goodsCardSUICallback.onShowGoodsListDataRsp(shopId, goodsItemBeanList, false, menuItem.getTitle());
                        }
                        
                    }
                });
            }
        } catch (JSONException e) {
            WxLog.e(TAG, "onHandleGoodsCardLoadRspData():");
            WxLog.json(TAG, rspData);
            // The cast picks the list overload, since a bare null would match both; the UI still
            // gets a failure report on the main thread.
            onHandleGoodsCardLoadRspData((List<GoodsItemBean>) null, false);
        }
        
    }

    @Override
    public void onHandleGoodsCardLoadRspData(
            List<GoodsItemBean> goodsItemBeanList, boolean success) {
        // Same posting as the string overload: a null list is shown with false, any other list
        // with true.
        if(goodsCardSUICallback != null){
            mUIHandler.post(new Runnable() {
                
                @Override
                public void run() {
                    if(goodsItemBeanList != null){
                        goodsCardSUICallback.onShowGoodsListDataRsp(shopId, goodsItemBeanList, true, menuItem.getTitle());
                    }else{
                        goodsCardSUICallback.onShowGoodsListDataRsp(shopId, goodsItemBeanList, false, menuItem.getTitle());
                    }
                    
                }
            });
        }
    }

    @Override
    public BaseMenuItem getGoodsCardLoadParams() {
        return menuItem;
    }
    
    
    
    public void loadItemDetail(List<GoodsItemBean> goodsItemBeanList, int position){
        // Valid positions are 0 to size - 1: with 3 items, position 3 returns early, and an empty
        // list rejects every position because size - 1 is -1.
        if(position < 0 || position >goodsItemBeanList.size() - 1){
            return;
        }
        // Only items whose isEmpty() is true are fetched; filled items need no request.
        if(!goodsItemBeanList.get(position).isEmpty()){
            return;
        }
        // App id 2 uses the local AsyncTask, 3 uses TaskReceiverMgr, and any other value loads
        // nothing.
        if(IMChannel.getAppId() == 2){
            if(itemDetailLoadTaskMap.containsKey(goodsItemBeanList.get(position).getGoodsItemId())){
                return;
            }
            // The shop id is passed as the task's account, so the request is keyed on the shop's
            // short user id.
            TaobaoItemDetailLoadTask task = new TaobaoItemDetailLoadTask(shopId,position,goodsCardSUICallback);
            task.executeOnExecutor(executorService, goodsItemBeanList.get(position));
            // The entry is keyed by item id and removed in onPostExecute or stopLoadItemDetailTask,
            // so repeat calls for the same item return early while its task is pending.
            itemDetailLoadTaskMap.put(goodsItemBeanList.get(position).getGoodsItemId(), task);
        }
        if(IMChannel.getAppId() == 3){
            if(loadGoodItemDetailRequest.contains(goodsItemBeanList.get(position).getGoodsItemId())){
                return;
            }else{
                loadItemDetail(goodsItemBeanList.get(position), position);
            }
        }
        
    }
    
    /**
     * Marks the id pending before starting, so a repeat call for the same item returns early until
     * either callback removes it.
     */
    private void loadItemDetail(final GoodsItemBean goodsItemBean, final int position) {
        loadGoodItemDetailRequest.add(goodsItemBean.getGoodsItemId());
        IWxCallback callback = new IWxCallback() {
            
            @Override
            public void onSuccess(Object... arg0) {
                loadGoodItemDetailRequest.remove(goodsItemBean.getGoodsItemId());
                // This callback is not posted through mUIHandler, so onFinishLoadItemDetail runs
                // on whatever thread TaskReceiverMgr uses.
                goodsCardSUICallback.onFinishLoadItemDetail(position, goodsItemBean, true);
            }
            
            @Override
            public void onProgress(int arg0) {
                
            }
            
            @Override
            public void onError(int code, String errMsg) {
                loadGoodItemDetailRequest.remove(goodsItemBean.getGoodsItemId());
                goodsCardSUICallback.onFinishLoadItemDetail(position, goodsItemBean, false);
            }
        };
        
        // The task reads the callback and the bean under these two keys; code 12 selects the
        // detail request.
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("callback", callback);
        paramMap.put("param",goodsItemBean);
        TaskReceiverMgr.getInstance().beginTask(12, paramMap, null);
    }
    
    /**
     * cancel(true) may interrupt a running request; a cancelled AsyncTask does not run
     * onPostExecute, so no finish callback follows. The pool is shut down too, so its threads end
     * and this manager loads no more details.
     */
    public void stopLoadItemDetailTask(){
        if(itemDetailLoadTaskMap != null){
            for(Map.Entry<Long, TaobaoItemDetailLoadTask> entry: itemDetailLoadTaskMap.entrySet()){
                if(entry.getValue() != null){
                    entry.getValue().cancel(true);
                }
            }
            // Clearing lets the same ids pass the duplicate check again.
            itemDetailLoadTaskMap.clear();
        }
        executorService.shutdown();
    }
    
    /**
     * doInBackground fills the given bean in place on a pool thread; onPostExecute then runs on
     * the main thread with that bean, the index and the callback captured at creation.
     */
    class TaobaoItemDetailLoadTask extends AsyncTask<GoodsItemBean, Void, GoodsItemBean> {
        private final String ITEM_LOAD_URL_BASE = "https://web.wangwang.taobao.com/tbskip/commodityInfo.do?realm=mobile&";
        private final String ITEM_URL_BASE = "https://item.taobao.com/item.htm?id=";
        private final String UNICK_KEY = "unick=";
        private final String CHAR_SET_KEY = "_input_charset=";
        private final String VER_KEY = "ver=";
        private final String NID_KEY = "nid=";
        private String account;
        private GoodsCardSUICallback callback;
        private int index;
        
        public TaobaoItemDetailLoadTask(String account, int index,GoodsCardSUICallback callback) {
            super();
            this.account = account;
            this.index = index;
            this.callback = callback;
        }

        @Override
        protected GoodsItemBean doInBackground(GoodsItemBean... goodsItemBeans) {
            // Only the first bean is used; executeOnExecutor is always called with exactly one.
            GoodsItemBean goodsItemBean = goodsItemBeans[0];
            
            StringBuilder sBuilder = new StringBuilder();
            // The query carries the URL-encoded short user id, version 1, a utf-8 charset hint and
            // the item id, e.g. item 123 ends the URL with nid=123.
            sBuilder.append(ITEM_LOAD_URL_BASE)
                    .append(UNICK_KEY)
                    .append(URLEncoder.encode(AccountUtils.getShortUserID(account)))
                    .append("&").append(VER_KEY).append("1")
                    .append("&").append(CHAR_SET_KEY).append("utf-8")
                    .append("&").append(NID_KEY).append(goodsItemBean.getGoodsItemId());
            String response = httpRequest(sBuilder.toString());
            // A null or empty response (error or non-200 status) skips parsing, and the unchanged
            // bean is still returned and reported through onPostExecute.
            if(!TextUtils.isEmpty(response)){
                try {
                    JSONObject dataJsonObject = new JSONObject(response);
                    // Each field is optional; a missing key leaves the bean's current value.
                    if(dataJsonObject.has("name")){
                        goodsItemBean.setGoodsItemTitle(dataJsonObject.getString("name"));
                    }
                    if(dataJsonObject.has("picUrl")){
                        goodsItemBean.setMainImageUrl(dataJsonObject.getString("picUrl"));
                    }
                    if(dataJsonObject.has("priceAsString")){
                        goodsItemBean.setOriginPrice(dataJsonObject.getString("priceAsString"));
                    }
                    // This block runs after priceAsString is read because it may move the origin
                    // price. With priceAsString "99.00" and pricingAsString "79.50", now is 79.50
                    // and origin stays 99.00. With pricingAsString "0" or "abc", nowPrice stays 0,
                    // so now becomes "99.00" and origin becomes "".
                    if(dataJsonObject.has("pricingAsString")){
                        String nowPriceStr = dataJsonObject.getString("pricingAsString");
                        float nowPrice = 0F;
                        try{
                            nowPrice = Float.parseFloat(nowPriceStr);
                        }catch(Exception e){
                            
                        }
                        
                        // 没有有效的现价时，以原价作为现价
                        if(nowPrice == 0.0F){
                            goodsItemBean.setNowPrice(goodsItemBean.getOriginPrice());
                            goodsItemBean.setOriginPrice("");
                        }else{
                            goodsItemBean.setNowPrice(nowPriceStr);
                        }
                    }
                    // Set only when the response parsed as JSON; a JSONException skips it and
                    // leaves the fields set so far.
                    goodsItemBean.setGoodsItemUrl(ITEM_URL_BASE+goodsItemBean.getGoodsItemId());
                } catch (JSONException e) {
                }
            }
            return goodsItemBean;
        }

        @Override
        protected void onPostExecute(GoodsItemBean result) {
            // Removing the entry lets a later loadItemDetail request this item again.
            itemDetailLoadTaskMap.remove(result.getGoodsItemId());
            if(callback != null){
                callback.onFinishLoadItemDetail(index, result, true);
            }
        }
        
        /**
         * Returns "" for a non-200 status, null for any exception, and otherwise the body lines
         * joined with no separators, decoded as GBK.
         */
        private String httpRequest(String urlToConnect) {
            HttpURLConnection httpURLConnection = null;
            String response = "";
            InputStream inputStream = null;
            BufferedReader bufferedReader = null;
            try {
                httpURLConnection = CreateHttpOrHtppsUtil.create(new URL(urlToConnect));
                // Only the connect timeout is set here, at 5000 ms.
                httpURLConnection.setConnectTimeout(5000);
                if (200 != httpURLConnection.getResponseCode()) {

                    return response;
                }
                inputStream = httpURLConnection.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "GBK"));
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    response += line;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // The finally block runs on the early non-200 and exception returns too, so the
                // connection is always disconnected and any opened streams closed.
                if (httpURLConnection != null) {
                    try {
                        httpURLConnection.disconnect();
                    } catch (Exception e) {
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return response;
        }        
    }
    
    /**
     * Returns null for empty module data, a missing "itemInfo", an empty array or a JSON error
     * before the list is made, never an empty list.
     */
    private List<GoodsItemBean> parseGoodsRspData(String moduleData){
        List<GoodsItemBean> goodsItemBeanList = null;
        if(!TextUtils.isEmpty(moduleData)){
            try {
                JSONObject moduleObject = new JSONObject(moduleData);
                String iconImageUrl = "";
                // The module-level icon is copied into every item.
                if(moduleObject.has("icon")){
                    iconImageUrl = moduleObject.getString("icon");
                }
                if(moduleObject.has("itemInfo")){
                    JSONArray goodsItemsJsonArray = moduleObject.getJSONArray("itemInfo");
                    if(goodsItemsJsonArray.length()>0){
                        // Once created, the list is what gets returned: an error at element i
                        // leaves the items before i, and that partial list is returned.
                        goodsItemBeanList = new ArrayList<GoodsItemBean>(goodsItemsJsonArray.length());
                        for(int i = 0; i <goodsItemsJsonArray.length();i++){
                            GoodsItemBean goodsItemBean = new GoodsItemBean();
                            goodsItemBean.setIconImageUrl(iconImageUrl);
                            JSONObject goodsItemJsonObject = goodsItemsJsonArray.getJSONObject(i);
                            // Without "itemId" the bean keeps its default id, which then serves as
                            // the key in the pending-task map and set.
                            if(goodsItemJsonObject.has("itemId")){
                                goodsItemBean.setGoodsItemId(goodsItemJsonObject.getLong("itemId"));
                            }
                            if(goodsItemJsonObject.has("recommend")){
                                goodsItemBean.setRecommendInfo(goodsItemJsonObject.getString("recommend"));
                            }
                            
                            goodsItemBeanList.add(goodsItemBean);
                        }
                    }
                    
                    
                }
            } catch (JSONException e) {
                WxLog.d(TAG, moduleData+"\n"+e.getMessage());
            }
        }
        return goodsItemBeanList;
    }

    /**
     * 设置收藏状态变化的回调
     * @param goodsCollectStateChangeCallback 收藏状态回调
     */
    public void setGoodsCollectStateChangeCallback(
            GoodsCollectStateChangeCallback goodsCollectStateChangeCallback) {
        this.goodsCollectStateChangeCallback = goodsCollectStateChangeCallback;
    }

    /** 删除收藏 */
    public void delCollected(GoodsItemBean goodsItemBean, final int index) {
        // Both outcomes go through finisDelCollect with the same index, unposted, on
        // TaskReceiverMgr's callback thread.
        IWxCallback callback = new IWxCallback() {
            @Override
            public void onSuccess(Object... arg0) {
                finisDelCollect(index, true);
            }

            @Override
            public void onProgress(int arg0) {

            }

            @Override
            public void onError(int code, String errMsg) {
                finisDelCollect(index, false);
            }
        };

        // 通过任务管理器发起取消收藏的请求
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("callback", callback);
        paramMap.put("param", goodsItemBean);
        // Code 11 selects removal; the bean and callback travel under the same keys as the detail
        // request.
        TaskReceiverMgr.getInstance().beginTask(11, paramMap, null);
    }

    /** 添加收藏 */
    public void addCollected(GoodsItemBean goodsItemBean, final int index) {
        // Mirrors delCollected but reports through finisAddCollect.
        IWxCallback callback = new IWxCallback() {
            @Override
            public void onSuccess(Object... arg0) {
                finisAddCollect(index, true);
            }

            @Override
            public void onProgress(int arg0) {

            }

            @Override
            public void onError(int code, String errMsg) {
                finisAddCollect(index, false);
            }
        };

        // 通过任务管理器发起收藏的请求
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("callback", callback);
        paramMap.put("param", goodsItemBean);
        // Code 10 selects adding; the map keys match the other TaskReceiverMgr calls.
        TaskReceiverMgr.getInstance().beginTask(10, paramMap, null);
    }

    /** 取消收藏的回调 */
    private void finisDelCollect(int position, boolean isSuccess) {
        // Without a registered callback the outcome is dropped; false marks this as a removal.
        if (goodsCollectStateChangeCallback != null) {
            goodsCollectStateChangeCallback.onCollectStateChange(position, false, isSuccess);
        }
    }

    /** 收藏的回调 */
    private void finisAddCollect(int position, boolean isSuccess) {
        if (goodsCollectStateChangeCallback != null) {
            // True marks this as an addition; isSuccess carries the task's outcome.
            goodsCollectStateChangeCallback.onCollectStateChange(position, true, isSuccess);
        }
    }

}
