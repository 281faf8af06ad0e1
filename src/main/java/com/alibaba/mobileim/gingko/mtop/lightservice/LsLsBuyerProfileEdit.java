/*
 * Sends an edited buyer profile string and maps the reply to a string result: code 1 gives
 * "SUCCESS" and any other code gives "FAILURE". The response body is not read.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

class LsLsBuyerProfileEdit implements MtopServiceManager.MTopBiz<String> {

    private String data;
    public LsLsBuyerProfileEdit(String data){
        this.data=data;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        MtopTaobaoIlifeBuyerEditProfileRequest request = new MtopTaobaoIlifeBuyerEditProfileRequest();
        // The data text goes into the request's public field as given, without any checks.
        request.data=this.data;
        return request;
    }

    @Override
    public String onApiResponse(int code, ApiResponse apiResponse, MtopResponse mtopResult) {
        if(code==1){
            return "SUCCESS";
        }
        return "FAILURE";
    }
}
