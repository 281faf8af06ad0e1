/*
 * Carries a list of TaobaoItem entries next to two raw org.json objects, structure and page
 * metadata, which are stored and returned without any parsing or copying.
 */
package com.alibaba.mobileim.gingko.model.goods;

import java.util.List;

import org.json.JSONObject;

public class QueryTradeBagResponse {

    private JSONObject structure;
    /**
     * Null until setDataList is called; getDataList hands back the stored list itself.
     */
    private List<TaobaoItem> mDataList;
    private JSONObject pageMeta;

    public List<TaobaoItem> getDataList() {
        return mDataList;
    }

    public void setDataList(List<TaobaoItem> mDataList) {
        this.mDataList = mDataList;
    }

    public JSONObject getPageMeta() {
        return pageMeta;
    }

    public void setPageMeta(JSONObject pageMeta) {
        this.pageMeta = pageMeta;
    }

    public JSONObject getStructure() {
        return structure;
    }

    public void setStructure(JSONObject structure) {
        this.structure = structure;
    }
}
