/*
 * Adapter for the favor call. When asked for the request object it builds an MtopFavorXRequest
 * from the stored values, and it turns the response data into a FavorX.ResponseValue holding a
 * BooleanResponse.
 */
package com.alibaba.mobileim.questions.data.source.base.remote.mtop;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.questions.base.domain.entity.base.BooleanResponse;
import com.alibaba.mobileim.questions.base.domain.usecase.base.FavorX;
import com.alibaba.mobileim.utility.JSONUtil;

import android.support.annotation.NonNull;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

public class MtopFavorX implements MtopServiceManager.MTopBiz<FavorX.ResponseValue> {
    private static final String TAG = "MtopFavorX";

    FavorX.RequestValues requestValues = null;

    public MtopFavorX(@NonNull FavorX.RequestValues values) {
        requestValues = values;
    }
    @Override
    public IMTOPDataObject getTopObject() {
        return new MtopFavorXRequest(requestValues);
    }

    @Override
    public FavorX.ResponseValue onApiResponse(int errorType, ApiResponse apiResponse, MtopResponse mtopResponse) {
        FavorX.ResponseValue responseValue;
        try {
            BooleanResponse booleanResponse = JSONUtil.make(mtopResponse.getDataJsonObject().toString(), BooleanResponse.class);
            responseValue = new FavorX.ResponseValue(booleanResponse);
        } catch (Exception e) {
            WxLog.w(TAG, "onApiResponse: ", e);
            responseValue = null;
        }
        return responseValue;
    }
}
