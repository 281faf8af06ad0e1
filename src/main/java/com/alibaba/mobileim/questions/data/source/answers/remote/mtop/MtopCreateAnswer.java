/*
 * Adapts an answer-creation request to the MTOP service manager. getTopObject turns the stored
 * request values into the outgoing request object, and onApiResponse parses the reply's data JSON
 * into a LongResponse and wraps it as the use case's response value.
 */
package com.alibaba.mobileim.questions.data.source.answers.remote.mtop;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.questions.base.domain.entity.base.LongResponse;
import com.alibaba.mobileim.questions.questionDetail.domain.usecase.CreateAnswer;
import com.alibaba.mobileim.utility.JSONUtil;

import android.support.annotation.NonNull;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

public class MtopCreateAnswer implements MtopServiceManager.MTopBiz<CreateAnswer.ResponseValue> {
    private static final String TAG = "MtopCreateAnswer";
    CreateAnswer.RequestValues requestValues = null;

    public MtopCreateAnswer(@NonNull CreateAnswer.RequestValues requestValues) {
        this.requestValues = requestValues;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        return new MtopCreateAnswerRequest(requestValues);
    }

    @Override
    public CreateAnswer.ResponseValue onApiResponse(int statusCode, ApiResponse apiResponse, MtopResponse response) {
        // Stays null unless parsing succeeds. A missing data object, a JSON mismatch or any other
        // exception gives a null result that is only logged as a warning. statusCode and
        // apiResponse are not read.
        CreateAnswer.ResponseValue ret = null;
        try {
            String data = response.getDataJsonObject().toString();
            LongResponse longResponse = JSONUtil.make(data, LongResponse.class);
            ret = new CreateAnswer.ResponseValue(longResponse);
        } catch (Exception e) {
            WxLog.w(TAG, "onApiResponse: ", e);
        }
        return ret;
    }
}
