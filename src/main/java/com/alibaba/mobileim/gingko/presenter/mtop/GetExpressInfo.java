/*
 * Looks up the trace of a mail number over MTOP. getTopObject wraps the number given at
 * construction in an MtopEtaoKakaMailtraceRequest, and onApiResponse maps the reply's data JSON
 * onto a MailTraceWrapper.
 */
package com.alibaba.mobileim.gingko.presenter.mtop;

import com.alibaba.mobileim.gingko.presenter.mtop.datamodel.MailTraceWrapper;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopEtaoKakaMailtraceRequest;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

class GetExpressInfo implements MtopServiceManager.MTopBiz<MailTraceWrapper> {

    private String mailNo;

    public GetExpressInfo(String mailNo) {
        this.mailNo = mailNo;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        MtopEtaoKakaMailtraceRequest request = new MtopEtaoKakaMailtraceRequest();
        request.mailNo = mailNo;
        return request;
    }

    @Override
    public MailTraceWrapper onApiResponse(int retCode, ApiResponse response, MtopResponse mtopResponse) {
        // Only an API-level success is mapped; any other outcome returns null, which callers must
        // treat as having no trace.
        if(mtopResponse.isApiSuccess()){
            return JSONWrapper.fromJson(mtopResponse.getDataJsonObject().toString(), MailTraceWrapper.class);
        }
        return null;
    }

}
