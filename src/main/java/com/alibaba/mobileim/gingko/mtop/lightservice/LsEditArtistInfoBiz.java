/*
 * Edits an artist's profile. The constructor turns the ArtistInfo into JSON text once, that text
 * is sent as the request's data, and the reply is reduced to a Boolean.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.editArtistInfo.ArtistInfo;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONException;
import org.json.JSONObject;

class LsEditArtistInfoBiz implements MtopServiceManager.MTopBiz<Boolean> {
    String mArtistInfo;

    public LsEditArtistInfoBiz(ArtistInfo artistInfo) {
        // Serialized with fastjson at construction, so later changes to the ArtistInfo object are
        // not sent.
        mArtistInfo = JSON.toJSON(artistInfo).toString();
    }

    @Override
    public IMTOPDataObject getTopObject() {
        MtopTaobaoIlifeArtistEditRequest request = new MtopTaobaoIlifeArtistEditRequest();
        request.setData(mArtistInfo);

        return request;
    }

    @Override
    public Boolean onApiResponse(int code, ApiResponse apiResponse, MtopResponse mtopResult) {
        Boolean result = false;

        // Code 1 counts as success. For any other code, or for a reply whose data has no boolean
        // "data" field, the result is false. Example: {"data":true} gives true.
        if (code == 1) {
            String data = (String) apiResponse.getData();
            try {
                JSONObject resp = new JSONObject(data);
                result = resp.getBoolean("data");
            } catch (JSONException e) {
                result = false;
            }
        }

        return result;
    }

}
