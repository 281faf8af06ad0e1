/*
 * Builds the request for one page of an activity's buyer list and turns the JSON reply into a
 * BuyListResponse of LsBuyList rows. getTopObject converts the caller's item offset into a 1-based
 * page number. onApiResponse parses the data string and copies the page-level hasMore and
 * totalCount into every row. A non-success code, missing data or malformed JSON yields null, never
 * a partial page.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.lightservice.LsBuyList;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.buyList.BuyListResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the people enrolled in an activity; each row keeps the activity, the artist and the
 * page's hasMore and totalCount, as the cache of the first page stores them.
 */
class getBuyList implements MtopServiceManager.MTopBiz<BuyListResponse> {

    private final long activityId;
    private final long artistId;
    private final long pageSize;
    private final long offset;

    public getBuyList(long activityId, long artistId, long pageSize, long offset) {
        this.activityId = activityId;
        this.artistId = artistId;
        this.pageSize = pageSize;
        this.offset = offset;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        MtopTaobaoIlifeActivityBuyerlistRequest request = new MtopTaobaoIlifeActivityBuyerlistRequest();
        request.activityId = activityId;
        request.artistId = artistId;
        request.pageSize = pageSize;
        // Offset counts items and page starts at 1: offset 40 with pageSize 20 gives 40/20+1 = 3,
        // and offset 30 rounds down to page 2. A pageSize of zero or less would divide by zero, so
        // it falls back to page 1.
        request.page = pageSize > 0 ? offset / pageSize + 1 : 1;
        return request;
    }

    @Override
    public BuyListResponse onApiResponse(int code, ApiResponse response, MtopResponse mtopResponse) {
        // Only code 1 counts as success here.
        if (code != 1 || response == null || response.getData() == null) {
            return null;
        }
        try {
            // getData must hold the reply as a JSON string for this cast.
            JSONObject data = new JSONObject((String) response.getData());
            BuyListResponse result = new BuyListResponse();
            result.setHasMore(data.optBoolean("hasMore"));
            result.setTotalCount(data.optString("totalCount"));
            List<LsBuyList> buyers = new ArrayList<LsBuyList>();
            JSONArray list = data.optJSONArray("dataList");
            // A missing dataList still returns a result, with an empty buyer list.
            for (int i = 0; list != null && i < list.length(); i++) {
                // getJSONObject throws on a non-object entry, which turns the whole page into null
                // instead of skipping that entry.
                JSONObject item = list.getJSONObject(i);
                buyers.add(new LsBuyList(null, activityId, artistId, item.optString("nick"), item.optString("name"),
                        item.optString("avatar"), item.optString("gender"), item.optString("age"),
                        item.optString("career"), item.optString("enrollCount"), result.isHasMore(),
                        result.getTotalCount()));
            }
            result.setmLsBuyList(buyers);
            return result;
        } catch (JSONException e) {
            WxLog.w("getBuyList", e);
            return null;
        }
    }
}
