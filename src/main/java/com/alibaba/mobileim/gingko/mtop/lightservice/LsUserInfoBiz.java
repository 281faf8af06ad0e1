/*
 * Fetches the light-service profile with a request that has no parameters, and builds an
 * LsUserInfo from the nested data and userInfo objects of the reply.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.gingko.model.lightservice.LsUserInfo;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONObject;

class LsUserInfoBiz implements MtopServiceManager.MTopBiz<LsUserInfo> {

    @Override
    public IMTOPDataObject getTopObject() {
        MtopTaobaoIlifeUserInfoRequest request = new MtopTaobaoIlifeUserInfoRequest();
        return request;
    }

    @Override
    public LsUserInfo onApiResponse(int code, ApiResponse apiResponse, MtopResponse mtopResult) {
        LsUserInfo userInfo = null;
        // Any code other than 1 returns null.
        if (code != 1) {
            return userInfo;
        }
        userInfo = new LsUserInfo();
        String params = (String) apiResponse.getData();
        try {
            // The expected shape is
            // {"data":{"artist":true,"userInfo":{"nick","userId","name","phone","address"}}}.
            // Every key is required: getBoolean, getString and getLong throw on a missing key, and
            // the catch then returns null rather than a half-filled object.
            JSONObject jObj = new JSONObject(params);
            JSONObject data = jObj.getJSONObject("data");
            userInfo.setArtist(data.getBoolean("artist"));
            JSONObject userObj = data.getJSONObject("userInfo");
            userInfo.setNick(userObj.getString("nick"));
            userInfo.setUserId(userObj.getLong("userId"));
            userInfo.setName(userObj.getString("name"));
            userInfo.setPhone(userObj.getString("phone"));
            userInfo.setAddress(userObj.getString("address"));

        } catch (Exception e) {
            userInfo = null;
        }
        return userInfo;
    }

}
