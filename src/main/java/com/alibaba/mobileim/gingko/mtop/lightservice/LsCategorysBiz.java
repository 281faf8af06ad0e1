/*
 * Fetches the front category data. getTopObject sends a request with no parameters, and
 * onApiResponse maps the whole JSON payload to a Categoryget, returning null when opCode is not 1.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.categoryget.Categoryget;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

class LsCategorysBiz implements MtopServiceManager.MTopBiz<Categoryget> {

    @Override
    public IMTOPDataObject getTopObject() {
        return new MtopTaobaoIlifeFrontCategoryGetRequest();
    }

    @Override
    public Categoryget onApiResponse(int opCode, ApiResponse apiResponse, MtopResponse rsp) {
        Categoryget category = null;
        // 1 表示请求成功
        if (opCode == 1) {
            String jsonString = (String) apiResponse.getData();
            // The full response string, not a nested "data" field, is mapped by JSONWrapper.
            category = JSONWrapper.fromJson(jsonString, Categoryget.class);
        }
        return category;
    }

}
