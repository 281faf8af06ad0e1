/*
 * MTOP request for a buyer profile looked up by nick. The nick goes into the request object, and a
 * successful response's inner "data" value is parsed into a BuyerProfile, which also keeps that
 * JSON text.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.buyerdetail.BuyerProfile;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONException;
import org.json.JSONObject;

class LsBuyerProfileBiz implements MtopServiceManager.MTopBiz<BuyerProfile> {

    private String nick = null;

    public LsBuyerProfileBiz(String nick) {
        this.nick = nick;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        MtopTaobaoIlifeBuyerProfileRequest request = new MtopTaobaoIlifeBuyerProfileRequest();
        request.nick = this.nick;
        return request;
    }

    @Override
    public BuyerProfile onApiResponse(int code, ApiResponse data, MtopResponse response) {
        BuyerProfile ret = null;
        if (code == 1) {
            try {
                // The response string is an envelope, and only its "data" field is used; for
                // example, {"data":{...}} yields the inner object's text.
                String inData = new JSONObject((String) data.getData()).getString("data");
                ret = JSONWrapper.fromJson(inData, BuyerProfile.class);
                ret.setData(inData);
            } catch (JSONException e) {
                e.printStackTrace();
                ret = null;
            }
        }
        return ret;
    }
}
