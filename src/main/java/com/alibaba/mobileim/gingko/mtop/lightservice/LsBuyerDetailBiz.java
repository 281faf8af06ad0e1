/*
 * MTOP request definition for buyer details: it supplies the request object and, on success, wraps
 * the raw response string in an LsUser that carries the buyer ID given to the constructor.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.gingko.model.lightservice.LsUser;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * 买家详情接口
 */
class LsBuyerDetailBiz implements MtopServiceManager.MTopBiz<LsUser> {

    private long userId = 0;

    public LsBuyerDetailBiz(long buyerId) {
        this.userId = buyerId;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        MtopTaobaoIlifeBuyerDetailRequest request = new MtopTaobaoIlifeBuyerDetailRequest();
        return request;
    }

    @Override
    public LsUser onApiResponse(int code, ApiResponse data, MtopResponse response) {
        LsUser ret = null;
        // Only code 1 builds a user; any other code yields null.
        if (code == 1) {
            ret = new LsUser();
            ret.setUserId(userId);
            ret.setType(0);
            // The response JSON is stored as text, unparsed, for later readers of LsUser.
            ret.setJsonDetail((String) data.getData());
        }
        return ret;
    }

}
