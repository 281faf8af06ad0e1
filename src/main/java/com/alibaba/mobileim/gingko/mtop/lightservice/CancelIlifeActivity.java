/*
 * Cancels an activity with a reason over mtop and reports only whether the call succeeded.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

class CancelIlifeActivity implements MtopServiceManager.MTopBiz<Boolean> {

    private long activityId;
    private String reason;

    public CancelIlifeActivity(long act, String rea) {
        this.activityId = act;
        this.reason = rea;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        MtopTaobaoIlifeActivityCancelRequest request = new MtopTaobaoIlifeActivityCancelRequest();
        request.activityId = activityId;
        request.reason = reason;
        return request;
    }

    @Override
    public Boolean onApiResponse(int mtopRequestState, ApiResponse response, MtopResponse rawResponse) {
        // The response bodies are ignored: request state 1 gives true and every other state gives
        // false, so a failed cancel carries no error code.
        return mtopRequestState == 1;
    }

}
