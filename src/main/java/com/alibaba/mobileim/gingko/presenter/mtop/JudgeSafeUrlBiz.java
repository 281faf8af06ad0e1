/*
 * Sends a URL to the dbarcode search MTOP API as the request content. A successful reply is mapped
 * onto a DBarCodeResult, and an unsuccessful one gives null.
 */
package com.alibaba.mobileim.gingko.presenter.mtop;

import com.alibaba.mobileim.gingko.presenter.mtop.datamodel.DBarCodeResult;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopEtaoDbarcodeSearchRequest;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

class JudgeSafeUrlBiz implements MtopServiceManager.MTopBiz<DBarCodeResult> {

    private String url;

    public JudgeSafeUrlBiz(String url) {
        this.url = url;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        final MtopEtaoDbarcodeSearchRequest request = new MtopEtaoDbarcodeSearchRequest();
        request.content = url;
        return request;
    }

    @Override
    public DBarCodeResult onApiResponse(int retCode, ApiResponse response, MtopResponse mtopResponse) {
        // The data JSON is parsed only when isApiSuccess is true, so callers get null for each
        // unsuccessful reply.
        return mtopResponse.isApiSuccess() ? JSONWrapper.fromJson(mtopResponse.getDataJsonObject().toString(), DBarCodeResult.class) : null;
    }
}
