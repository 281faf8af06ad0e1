/*
 * Adapts a question-delete request to MtopServiceManager. getTopObject wraps the stored
 * RequestValues in a MtopDeleteQuestionRequest. onApiResponse parses the reply's data JSON into a
 * BooleanResponse and returns it inside DeleteQuestion.ResponseValue.
 */
package com.alibaba.mobileim.questions.data.source.questions.remote.mtop;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.questions.base.domain.entity.base.BooleanResponse;
import com.alibaba.mobileim.questions.questionDetail.domain.usecase.DeleteQuestion;
import com.alibaba.mobileim.utility.JSONUtil;

import android.support.annotation.NonNull;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

public class MtopDeleteQuestion implements MtopServiceManager.MTopBiz<DeleteQuestion.ResponseValue> {

    private static final String TAG = "MtopDeleteQuestion";
    DeleteQuestion.RequestValues requestValues = null;

    public MtopDeleteQuestion(@NonNull DeleteQuestion.RequestValues requestValues) {
        this.requestValues = requestValues;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        return new MtopDeleteQuestionRequest(requestValues);
    }

    @Override
    public DeleteQuestion.ResponseValue onApiResponse(int code, ApiResponse apiResponse, MtopResponse mtopResponse) {
        try {
            // A null response or data object throws a NullPointerException at this line. The catch
            // logs it and the method returns null, so callers see the same result as they would
            // for unparsable JSON.
            BooleanResponse result = JSONUtil.make(mtopResponse.getDataJsonObject().toString(), BooleanResponse.class);
            return new DeleteQuestion.ResponseValue(result);
        } catch (Exception e) {
            WxLog.w(TAG, "onApiResponse: ", e);
        }

        return null;
    }

}
