/*
 * Turns the goods-card payload from a self-help menu action into goods items and fills in their
 * collected state. execute does not start a thread of its own. It parses the "module" object into
 * items (shared icon, item id, recommendation) and sends one Mtop check request for all item ids.
 * Each item is marked collected when the reply maps its id to "true", and the list is then
 * reported to the callback. A parse failure or an empty list is reported with success false.
 */
package com.alibaba.mobileim.ui.chat.task;

import android.text.TextUtils;

import com.alibaba.mobileim.callback.GoodsCardLoadCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTaobaoMercuryCheckCollectRequest;
import com.alibaba.mobileim.lib.model.selfhelpmenu.BaseMenuItem;
import com.alibaba.mobileim.lib.model.selfhelpmenu.GoodsItemBean;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGoodsCollectionStateTask{

    private static final String TAG = "GetGoodsCollectionState";
    private String data;
    private GoodsCardLoadCallback<BaseMenuItem, String> goodsCardLoadCallback;

    public GetGoodsCollectionStateTask(String data, GoodsCardLoadCallback<BaseMenuItem, String> goodsCardLoadCallback){
        this.data = data;
        this.goodsCardLoadCallback = goodsCardLoadCallback;
    }

    public void execute(){
        try {
            // Malformed data is logged and reported as failure.
            JSONObject jsonObject = new JSONObject(data);

            // optString returns an empty string when "module" is missing, and parseGoodsRspData
            // turns that into a null list.
            List<GoodsItemBean> goodsItemBeen = parseGoodsRspData(jsonObject.optString("module"));
            if (goodsItemBeen != null) {
                getCollectedState(goodsItemBeen, goodsCardLoadCallback);
            } else {
                // goodsItemBeen is always null in this branch.
                goodsCardLoadCallback.onHandleGoodsCardLoadRspData(goodsItemBeen, false);
            }
        } catch (JSONException e) {
            WxLog.e(TAG, "GoodsCardDataDealTask data error!");
            // The cast selects the List overload; a bare null would be ambiguous with the String
            // overload that AsyncSelfMenuClickTask calls.
            goodsCardLoadCallback.onHandleGoodsCardLoadRspData((List<GoodsItemBean>) null, false);
        }
    }

    /**
     * 获取宝贝的收藏状态
     */
    private void getCollectedState(List<GoodsItemBean> goodsItemBeen, GoodsCardLoadCallback<BaseMenuItem, String> goodsCardLoadCallback) {
        // An empty list skips the network call and is reported as failure. Once the call is made,
        // success is reported as true even if the state reply is empty or unparsable, in which
        // case no item's collected flag is touched.
        if (goodsItemBeen != null && goodsItemBeen.size() !=0) {
            GoodsCollectionStateCheckBiz biz = new GoodsCollectionStateCheckBiz(goodsItemBeen);
            String result = MtopServiceManager.getInstance().doMtopApi(biz);
            parseCollectedStateData(goodsItemBeen, result);
            goodsCardLoadCallback.onHandleGoodsCardLoadRspData(goodsItemBeen, true);
        } else {
            goodsCardLoadCallback.onHandleGoodsCardLoadRspData(goodsItemBeen, false);
        }
    }

    /**
     * 解析宝贝信息响应包
     */
    private List<GoodsItemBean> parseGoodsRspData(String module) {
        List<GoodsItemBean> goods = null;
        if (!TextUtils.isEmpty(module)) {
            try {
                JSONObject moduleJsonObj = new JSONObject(module);
                String icon = "";
                // Every item gets the module-level icon, or an empty string when it is absent.
                if (moduleJsonObj.has("icon")){
                    icon = moduleJsonObj.getString("icon");
                }
                if (moduleJsonObj.has("itemInfo")) {
                    JSONArray itemInfos = moduleJsonObj.getJSONArray("itemInfo");
                    // An empty or missing itemInfo array leaves goods null rather than an empty
                    // list.
                    if (itemInfos.length() > 0) {
                        goods = new ArrayList<>(itemInfos.length());
                        for (int i=0; i<itemInfos.length(); i++) {
                            GoodsItemBean goodsItemBean = new GoodsItemBean();
                            goodsItemBean.setIconImageUrl(icon);
                            JSONObject itemInfo = itemInfos.getJSONObject(i);
                            // Items lacking itemId or recommend are still added, with those fields
                            // left unset.
                            if (itemInfo.has("itemId")) {
                                goodsItemBean.setGoodsItemId(itemInfo.getLong("itemId"));
                            }
                            if (itemInfo.has("recommend")) {
                                goodsItemBean.setRecommendInfo(itemInfo.getString("recommend"));
                            }
                            goods.add(goodsItemBean);
                        }
                    }
                }
            } catch (JSONException e) {
                // A JSON error after the list is created returns the items parsed so far; for
                // example, a bad third entry yields a list of two items.
                WxLog.d("GoodsCardManager", module + "\n" + e.getMessage());
            }
        }
        return goods;
    }

    /**
     * 解析宝贝的收藏状态
     */
    private void parseCollectedStateData(List<GoodsItemBean> goodsItemBeen, String data) {
        // Reply keys are item ids as decimal strings. Only the value "true" marks an item
        // collected, an id missing from the reply leaves the item unchanged, and parse errors are
        // ignored.
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("result")) {
                    JSONObject resultObject = jsonObject.getJSONObject("result");
                    for (GoodsItemBean goodsItem : goodsItemBeen) {
                        if (resultObject.has(String.valueOf(goodsItem.getGoodsItemId()))) {
                            goodsItem.setCollected("true".equals(resultObject.getString(String.valueOf(goodsItem.getGoodsItemId()))));
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * 检查宝贝的收藏状态
     */
    static class GoodsCollectionStateCheckBiz implements MtopServiceManager.MTopBiz<String> {

        private List<GoodsItemBean> goodsItemBeanList;

        public GoodsCollectionStateCheckBiz(List<GoodsItemBean> goodsItemBeanList) {
            this.goodsItemBeanList = goodsItemBeanList;
        }
        @Override
        public IMTOPDataObject getTopObject() {
            // Item ids are serialized as a JSON array string, for example [101,202], and the
            // request type is fixed at 1.
            JSONArray array = new JSONArray();
            for (GoodsItemBean goodsItem : goodsItemBeanList) {
                array.put(goodsItem.getGoodsItemId());
            }
            MtopTaobaoMercuryCheckCollectRequest request = new MtopTaobaoMercuryCheckCollectRequest();
            request.ids = array.toString();
            request.type = 1L;
            return request;
        }

        @Override
        public String onApiResponse(int i, ApiResponse apiResponse, MtopResponse mtopResponse) {
            // A missing response or data object yields an empty string, which
            // parseCollectedStateData skips.
            return mtopResponse != null && mtopResponse.getDataJsonObject() != null ? mtopResponse.getDataJsonObject().toString() : "";
        }
    }
}
