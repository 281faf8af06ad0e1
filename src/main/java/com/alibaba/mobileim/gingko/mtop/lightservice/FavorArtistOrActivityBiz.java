/*
 * Adds a favourite on a target id of the given type over mtop, or removes it when the cancel flag
 * is set, and returns the boolean the server reports.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONException;
import org.json.JSONObject;

class FavorArtistOrActivityBiz implements MtopServiceManager.MTopBiz<Boolean> {

    private long mUserId = 0;
    private String mArtistOrActiivty;
    private boolean mCancel;

    public FavorArtistOrActivityBiz(long userId, String type, boolean cancel) {
        this.mUserId = userId;
        this.mArtistOrActiivty = type;
        this.mCancel = cancel;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        MtopTaobaoIlifeFavorAddRequest request = new MtopTaobaoIlifeFavorAddRequest();
        request.setTargetId(mUserId);
        request.setType(mArtistOrActiivty);
        request.setIsCancel(mCancel);
        return request;
    }

    @Override
    public Boolean onApiResponse(int mtopRequestState, ApiResponse response, MtopResponse rawResponse) {
        if (mtopRequestState == 1) {
            String resultStr = (String) response.getData();
            try {
                JSONObject json = new JSONObject(resultStr);
                // The result is the data field of the body, not the request state; a missing data
                // field, or one that cannot be read as a boolean, throws JSONException and gives
                // false.
                boolean data = json.getBoolean("data");
                return data;
            } catch (JSONException e) {
                return false;
            }
        } else {
            // Any state other than 1 gives false without reading the response.
            return false;
        }
    }
}
