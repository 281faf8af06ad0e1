/*
 * Adapts an answer deletion to the MTOP service manager. The request object carries only the
 * answer id from the stored values, and the reply's data JSON is parsed into a BooleanResponse and
 * wrapped as the delete use case's response value.
 */
package com.alibaba.mobileim.questions.data.source.answers.remote.mtop;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.DeleteAnswer;
import com.alibaba.mobileim.questions.base.domain.entity.base.BooleanResponse;
import com.alibaba.mobileim.utility.JSONUtil;

import android.support.annotation.NonNull;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

public class MtopDeleteAnswer implements MtopServiceManager.MTopBiz<DeleteAnswer.ResponseValue> {
    private static final String TAG = "MtopDeleteAnswer";
    DeleteAnswer.RequestValues requestValues = null;

    public MtopDeleteAnswer(@NonNull DeleteAnswer.RequestValues requestValues) {
        this.requestValues = requestValues;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        return new MtopDeleteAnswerRequest(requestValues);
    }

    @Override
    public DeleteAnswer.ResponseValue onApiResponse(int statusCode, ApiResponse apiResponse, MtopResponse response) {
        // Stays null unless the reply parses. A missing data object or a parse error is logged as
        // a warning and returned as null, and statusCode and apiResponse are ignored, so callers
        // must check for null rather than expect an error.
        DeleteAnswer.ResponseValue ret = null;
        try {
            String data = response.getDataJsonObject().toString();
            BooleanResponse booleanResponse = JSONUtil.make(data, BooleanResponse.class);
            ret = new DeleteAnswer.ResponseValue(booleanResponse);
        } catch (Exception e) {
            WxLog.w(TAG, "onApiResponse: ", e);
        }
        return ret;
    }
}
