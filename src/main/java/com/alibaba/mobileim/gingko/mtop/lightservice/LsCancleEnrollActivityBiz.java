/*
 * Defines the MTOP request that cancels one enrollment. getTopObject builds the cancel request
 * carrying the buyer trade id. onApiResponse turns a successful reply into a CancleEnrollAct
 * holding the record id, maximum number, enroll count and status, all kept as strings.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.cancleenrollact.CancleEnrollAct;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONException;
import org.json.JSONObject;

class LsCancleEnrollActivityBiz implements MtopServiceManager.MTopBiz<CancleEnrollAct> {
    /**
     * Set once in the constructor and copied into each request that getTopObject builds.
     */
    long mBuyerTradeId;

    public LsCancleEnrollActivityBiz(long buyerTradeId) {
        mBuyerTradeId = buyerTradeId;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        MtopTaobaoIlifeActivityEnrollCancelRequest cancelRequest = new MtopTaobaoIlifeActivityEnrollCancelRequest();
        cancelRequest.setBuyerTradeId(mBuyerTradeId);
        return cancelRequest;
    }

    @Override
    public CancleEnrollAct onApiResponse(int opCode, ApiResponse apiResponse, MtopResponse rsp) {
        // 1 表示请求成功
        if (opCode == 1) {
            // Expects the payload as a JSON string whose "data" object holds the result fields.
            String data = (String) apiResponse.getData();
            try {
                JSONObject json = new JSONObject(data);
                JSONObject result = json.optJSONObject("data");
                if (result != null) {
                    // optString yields an empty string for a missing key, so an absent field
                    // becomes "" rather than raising an error.
                    String recordId = result.optString("recordId");
                    String maxNum = result.optString("maxNum");
                    String enrollCount = result.optString("enrollCount");
                    String status = result.optString("status");

                    CancleEnrollAct cancleEnroll = new CancleEnrollAct();
                    cancleEnroll.setEnrollCount(enrollCount);
                    cancleEnroll.setMaxNum(maxNum);
                    cancleEnroll.setRecordId(recordId);
                    cancleEnroll.setStatus(status);
                    return cancleEnroll;

                }
            } catch (JSONException e) {
                WxLog.e("test", e.getMessage(), e);
            }

        }
        // Reached when opCode is not 1, when the "data" object is missing or when the JSON cannot
        // be parsed; callers get null in each case.
        return null;
    }

}
