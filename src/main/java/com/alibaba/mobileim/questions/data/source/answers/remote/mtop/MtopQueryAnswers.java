/*
 * Adapts a paged answer query to the MTOP service manager. It builds the query request from the
 * stored values and parses the reply's data JSON into an AnswersResponse, the same type that the
 * local cache stores.
 */
package com.alibaba.mobileim.questions.data.source.answers.remote.mtop;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.GetAnswers;
import com.alibaba.mobileim.questions.base.domain.entity.getanswerlist.AnswersResponse;
import com.alibaba.mobileim.utility.JSONUtil;

import android.support.annotation.NonNull;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

public class MtopQueryAnswers implements MtopServiceManager.MTopBiz<GetAnswers.ResponseValue> {
    private static final String TAG = "MtopQueryAnswers";
    GetAnswers.RequestValues requestValues = null;

    public MtopQueryAnswers(@NonNull GetAnswers.RequestValues requestValues) {
        this.requestValues = requestValues;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        return new MtopQueryAnswersRequest(requestValues);
    }

    @Override
    public GetAnswers.ResponseValue onApiResponse(int statusCode, ApiResponse apiResponse, MtopResponse response) {
        // A failed parse, or a reply with no data object, returns null after a logged warning
        // instead of throwing. The status code is not consulted, so any reply with parseable data
        // counts as a result.
        GetAnswers.ResponseValue ret = null;
        try {
            String data = response.getDataJsonObject().toString();
            AnswersResponse answersResponse = JSONUtil.make(data, AnswersResponse.class);
            ret = new GetAnswers.ResponseValue(answersResponse);
        } catch (Exception e) {
            WxLog.w(TAG, "onApiResponse: ", e);
        }
        return ret;
    }
}
