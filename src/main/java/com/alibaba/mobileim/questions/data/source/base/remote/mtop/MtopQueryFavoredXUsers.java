/*
 * Adapter for the favored-users query. getTopObject builds an MtopQueryFavoredXUsersRequest from
 * the stored target and paging values, and onApiResponse parses the response data as
 * FavorsResponse. Its result type is GetFavors.ResponseValue, the same type MtopQueryFavors
 * produces, which lets BaseRemoteDataSource return both queries with one result type.
 */
package com.alibaba.mobileim.questions.data.source.base.remote.mtop;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.questions.base.domain.entity.getfavorlist.FavorsResponse;
import com.alibaba.mobileim.questions.base.domain.usecase.base.GetFavoredXUsers;
import com.alibaba.mobileim.questions.base.domain.usecase.base.GetFavors;
import com.alibaba.mobileim.utility.JSONUtil;

import android.support.annotation.NonNull;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

public class MtopQueryFavoredXUsers implements MtopServiceManager.MTopBiz<GetFavors.ResponseValue> {
    private static final String TAG = "MtopQueryFavoredXUsers";

    GetFavoredXUsers.RequestValues requestValues = null;

    public MtopQueryFavoredXUsers(@NonNull GetFavoredXUsers.RequestValues values) {
        requestValues = values;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        return new MtopQueryFavoredXUsersRequest(requestValues);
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
