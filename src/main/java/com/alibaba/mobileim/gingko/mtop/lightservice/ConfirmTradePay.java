/*
 * Confirms payment for one trade record over mtop and returns the raw response body on success.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONObject;

class ConfirmTradePay implements MtopServiceManager.MTopBiz<String> {

    private long recordId = 0;

    public ConfirmTradePay(long id) {
        this.recordId = id;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        MtopTaobaoIlifeTradePayConfirmRequest request = new MtopTaobaoIlifeTradePayConfirmRequest();
        request.recordId = recordId;
        return request;
    }

    @Override
    public String onApiResponse(int mtopRequestState, ApiResponse response, MtopResponse rawResponse) {
        try {
            if (1 == mtopRequestState) {
                // The body is parsed only to look for an error key. If that key is present or the
                // state is not 1, null is returned; a null or unparsable body throws into the
                // catch below, which also gives null.
                JSONObject json = new JSONObject(response.getData().toString());
                if (!json.has("error")) {
                    return response.getData().toString();
                }
            }
        } catch (Exception ex) {
            WxLog.w("ConfirmTradePay", ex);
        }
        return null;
    }
}
