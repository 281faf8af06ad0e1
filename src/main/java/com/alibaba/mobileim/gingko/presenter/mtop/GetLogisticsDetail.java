/*
 * Fetches the logistics detail of one trade over MTOP. getTopObject sends the trade id in a
 * MtopTaobaoWxpluginsLogisticsDetailRequest, and onApiResponse maps the reply's data JSON onto a
 * LogisticsDetail. Unsuccessful replies and parse exceptions are logged, and the method returns
 * null for them.
 */
package com.alibaba.mobileim.gingko.presenter.mtop;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTaobaoWxpluginsLogisticsDetailRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.logistics.LogisticsDetail;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

class GetLogisticsDetail implements MtopServiceManager.MTopBiz<LogisticsDetail> {
    private final static String TAG = "GetLogisticsDetail";

    private long tradeId;

    public GetLogisticsDetail(long tradeId){
        this.tradeId = tradeId;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        final MtopTaobaoWxpluginsLogisticsDetailRequest request = new MtopTaobaoWxpluginsLogisticsDetailRequest();
        request.tradeId = tradeId;
        return request;
    }

    @Override
    public LogisticsDetail onApiResponse(int retCode, ApiResponse response, MtopResponse mtopResponse) {
        try {
            // Parsing needs all four checks to pass: a response exists, the API call succeeded, a
            // data object exists and its text is non-empty. Otherwise the whole response is logged
            // and the method falls through to return null.
            if (mtopResponse != null && mtopResponse.isApiSuccess() && mtopResponse.getDataJsonObject() != null && !TextUtils.isEmpty(mtopResponse.getDataJsonObject().toString())) {
                WxLog.d(TAG,"onApiResponse: success :" + mtopResponse.getDataJsonObject().toString());
                return JSONWrapper.fromJson(mtopResponse.getDataJsonObject().toString(), LogisticsDetail.class);
            }else{
                WxLog.d(TAG,"onApiResponse: " + mtopResponse);
            }
        }catch (Exception e){
            // An exception thrown while parsing lands here; the raw data text is logged with it,
            // and null is returned below.
            WxLog.e(TAG,"content = " + mtopResponse.getDataJsonObject().toString()+" onApiResponse: " + e);
        }
        return null;
    }
}
