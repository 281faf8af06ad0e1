/*
 * Adapter that MtopServiceManager uses for the bad-report call. getTopObject builds the request
 * object from the stored values, and onApiResponse parses the response data as a BooleanResponse
 * wrapped in BadReport.ResponseValue.
 */
package com.alibaba.mobileim.questions.data.source.base.remote.mtop;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.questions.base.domain.entity.base.BooleanResponse;
import com.alibaba.mobileim.questions.base.domain.usecase.base.BadReport;
import com.alibaba.mobileim.utility.JSONUtil;

import android.support.annotation.NonNull;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

public class MtopDoBadReport implements MtopServiceManager.MTopBiz<BadReport.ResponseValue> {
    private static final String TAG = "MtopDoBadReport";

    /**
     * Stored by reference without copying, and read only when getTopObject builds the request.
     */
    BadReport.RequestValues requestValues = null;
    public MtopDoBadReport (@NonNull BadReport.RequestValues values) {
        requestValues = values;
    }
    @Override
    public IMTOPDataObject getTopObject() {
        return new MtopDoBadReportRequest(requestValues);
    }

    @Override
    public BadReport.ResponseValue onApiResponse(int errorType, ApiResponse apiResponse, MtopResponse mtopResponse) {

        BadReport.ResponseValue responseValue;
        try {
            BooleanResponse booleanResponse = JSONUtil.make(mtopResponse.getDataJsonObject().toString(), BooleanResponse.class);
            responseValue = new BadReport.ResponseValue(booleanResponse);
        } catch (Exception e) {
            WxLog.w(TAG, "onApiResponse: ", e);
            responseValue = null;
        }
        return responseValue;
    }
}
