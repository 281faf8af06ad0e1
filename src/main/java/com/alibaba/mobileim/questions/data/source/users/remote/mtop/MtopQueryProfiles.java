/*
 * Plugs the profile query into MtopServiceManager. getTopObject builds the request body from the
 * stored request values. onApiResponse turns the response's data JSON into a
 * GetProfiles.ResponseValue. A parse failure is logged and yields null, which
 * UsersRemoteDataSource emits unchanged.
 */
package com.alibaba.mobileim.questions.data.source.users.remote.mtop;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.questions.base.domain.entity.getprofilelist.ProfilesResponse;
import com.alibaba.mobileim.questions.userDetail.domain.usecase.GetProfiles;
import com.alibaba.mobileim.utility.JSONUtil;

import android.support.annotation.NonNull;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

public class MtopQueryProfiles implements MtopServiceManager.MTopBiz<GetProfiles.ResponseValue> {

    private static final String TAG = "MtopQueryFavors";
    GetProfiles.RequestValues requestValues = null;

    public MtopQueryProfiles(@NonNull GetProfiles.RequestValues requestValues) {
        this.requestValues = requestValues;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        // A new request object is built on every call from the current request values.
        return new MtopQueryProfilesRequest(requestValues);
    }

    @Override
    public GetProfiles.ResponseValue onApiResponse(int responseId, ApiResponse apiResponse, MtopResponse response) {
        GetProfiles.ResponseValue responseValue = null;
        ProfilesResponse profilesResponse;
        try {
            // Only the MtopResponse data is read; responseId and apiResponse are unused. A null
            // response or missing data throws inside the try and ends in a null result.
            profilesResponse = JSONUtil.make(response.getDataJsonObject().toString(), ProfilesResponse.class);
            responseValue = new GetProfiles.ResponseValue(profilesResponse);
        } catch (Exception ex) {
            WxLog.w(TAG, "onApiResponse: ", ex);
        }
        return responseValue;
    }
}
