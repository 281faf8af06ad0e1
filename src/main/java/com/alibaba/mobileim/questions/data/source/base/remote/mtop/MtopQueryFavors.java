/*
 * Adapter for the favors query. getTopObject wraps the stored GetFavors values in an
 * MtopQueryFavorsRequest, and onApiResponse maps the response data to a FavorsResponse inside
 * GetFavors.ResponseValue.
 */
package com.alibaba.mobileim.questions.data.source.base.remote.mtop;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.questions.base.domain.entity.getfavorlist.FavorsResponse;
import com.alibaba.mobileim.questions.base.domain.usecase.base.GetFavors;
import com.alibaba.mobileim.utility.JSONUtil;

import android.support.annotation.NonNull;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

public class MtopQueryFavors implements MtopServiceManager.MTopBiz<GetFavors.ResponseValue> {
    private static final String TAG = "MtopQueryFavors";

    /**
     * Kept by reference from the constructor and read only when getTopObject builds the request.
     */
    GetFavors.RequestValues requestValues = null;

    public MtopQueryFavors(@NonNull GetFavors.RequestValues values) {
        requestValues = values;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        return new MtopQueryFavorsRequest(requestValues);
    }

    @Override
    public GetFavors.ResponseValue onApiResponse(int errorType, ApiResponse apiResponse, MtopResponse mtopResponse) {
        GetFavors.ResponseValue responseValue;
        try {
            FavorsResponse favorsResponse = JSONUtil.make(mtopResponse.getDataJsonObject().toString(), FavorsResponse.class);
            responseValue = new GetFavors.ResponseValue(favorsResponse);
        } catch (Exception e) {
            WxLog.w(TAG, "onApiResponse: ", e);
            responseValue = null;
        }
        return responseValue;
    }
}
