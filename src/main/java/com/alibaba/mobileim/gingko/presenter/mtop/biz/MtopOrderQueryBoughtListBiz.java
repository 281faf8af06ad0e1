/*
 * Queries the bought-orders list for a given page, optionally filtered by item title and seller
 * nickname, and returns the raw reply text. getTopObject builds a JSON condition containing only
 * the non-empty filters, so with both empty the condition is "{}". onApiResponse returns rsp's
 * data as a string, or an empty string when there is none; code and mrsp are not used.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.biz;

import android.text.TextUtils;

import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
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
        super();
        this.itemTitle = itemTitle;
        this.sellerNick = sellerNick;
        this.page = page;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        MtopOrderQueryBoughtListRequest req= new MtopOrderQueryBoughtListRequest();
        JSONObject condition = new JSONObject();
        try {
            if (!TextUtils.isEmpty(itemTitle)) {
                condition.put("itemTitle", itemTitle);
            }
            if (!TextUtils.isEmpty(sellerNick)) {
                condition.put("sellerNick", sellerNick);
            }
            // If put threw JSONException, setCondition would be skipped and the request would go
            // out with no condition, though the page is still set below.
            req.setCondition(condition.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        req.setPage(page);
        return req;
    }

    @Override
    public String onApiResponse(int code, ApiResponse rsp, MtopResponse mrsp) {
        if(rsp!=null&&rsp.getData()!=null) {
            return rsp.getData().toString();
        }
        // An empty string, not null, signals a missing payload, so callers can test with isEmpty.
        return"";
    }


}
