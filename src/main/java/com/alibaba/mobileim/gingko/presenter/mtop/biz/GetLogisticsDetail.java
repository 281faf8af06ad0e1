/*
 * Requests logistics detail for one trade ID and converts the data JSON into LogisticsDetail.
 * onApiResponse accepts the reply only when mrsp is non-null, the API succeeded and the data JSON
 * exists with non-empty text; every other path logs and returns null. Exceptions from parsing are
 * caught, logged at error level with the content, and also end in null.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.biz;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTaobaoWxpluginsLogisticsDetailRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.logistics.LogisticsDetail;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

public class GetLogisticsDetail implements MtopServiceManager.MTopBiz<LogisticsDetail> {
    private static final String TAG = "GetLogisticsDetail";
    private long tradeId;


    public GetLogisticsDetail(long tradeId) {
        this.tradeId = tradeId;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        MtopTaobaoWxpluginsLogisticsDetailRequest req=new MtopTaobaoWxpluginsLogisticsDetailRequest();
        req.tradeId = tradeId;
        return req;
    }

    @Override
    public LogisticsDetail onApiResponse(int code, ApiResponse rsp, MtopResponse mrsp) {
        try {
            // The conditions short-circuit left to right, so getDataJsonObject is called only
            // after mrsp is known non-null and successful, and empty JSON text is treated the same
            // as a failure.
            if (mrsp != null && mrsp.isApiSuccess() && mrsp.getDataJsonObject() != null && !TextUtils.isEmpty(mrsp.getDataJsonObject().toString())) {
                WxLog.d(TAG, "onApiResponse: success :" + mrsp.getDataJsonObject().toString());
                return JSONWrapper.fromJson(mrsp.getDataJsonObject().toString(), LogisticsDetail.class);
            } else {
                // Logging the whole mrsp records the rejected reply, including the case where it
                // is null.
                WxLog.d(TAG, "onApiResponse: " + mrsp);
            }
        }catch (Exception e){
            WxLog.e(TAG,"content = "+mrsp.getDataJsonObject().toString()+" onApiResponse: "+e);
        }
        return null;
    }
}
