/*
 * Builds a paged bought-order list query over MTOP. getTopObject packs the optional item title and
 * seller nick into a JSON condition string and sets the page number, and onApiResponse returns the
 * raw response data as text.
 */
package com.alibaba.mobileim.gingko.presenter.mtop;

import android.text.TextUtils;

import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopOrderQueryBoughtListRequest;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class MtopOrderQueryBoughtListBiz implements MtopServiceManager.MTopBiz<String> {


    private String itemTitle;
    private String sellerNick;
    private int page;

    public MtopOrderQueryBoughtListBiz(String itemTitle, String sellerNick, int page) {
        this.itemTitle = itemTitle;
        this.sellerNick = sellerNick;
        this.page = page;
    }

    public IMTOPDataObject getTopObject() {
        final MtopOrderQueryBoughtListRequest request = new MtopOrderQueryBoughtListRequest();
        // Only non-empty filters go into the condition. With neither filter set the condition is
        // {}, and a title of "cup" alone gives {"itemTitle":"cup"}.
        JSONObject conditionObject = new JSONObject();
        try {
            if(!TextUtils.isEmpty(itemTitle)){
                conditionObject.put("itemTitle", itemTitle);
            }
            if(!TextUtils.isEmpty(sellerNick)){
                conditionObject.put("sellerNick", sellerNick);
            }
            request.setCondition(conditionObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.setPage(page);
        return request;
    }

    public String onApiResponse(int retCode, ApiResponse response, MtopResponse apiPojo) {
        // A missing response or missing data yields an empty string rather than null.
        if (response != null && response.getData() != null)
            return response.getData().toString();
        else
            return "";
    }
}
