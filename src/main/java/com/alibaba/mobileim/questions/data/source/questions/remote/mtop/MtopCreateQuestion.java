/*
 * Adapts a question-creation request to the call made through MtopServiceManager. getTopObject
 * builds the request payload from the stored RequestValues. onApiResponse parses the reply's data
 * JSON into a LongResponse and wraps it in CreateQuestion.ResponseValue. It returns null when the
 * data object is absent or parsing throws; parse failures are logged as warnings.
 */
package com.alibaba.mobileim.questions.data.source.questions.remote.mtop;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.questions.base.domain.entity.base.LongResponse;
import com.alibaba.mobileim.questions.home.domain.usecase.CreateQuestion;
import com.alibaba.mobileim.utility.JSONUtil;

import android.support.annotation.NonNull;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

public class MtopCreateQuestion implements MtopServiceManager.MTopBiz<CreateQuestion.ResponseValue> {

    private static final String TAG = "MtopCreateQuestion";
    CreateQuestion.RequestValues requestValues = null;

    public MtopCreateQuestion(@NonNull CreateQuestion.RequestValues requestValues) {
        this.requestValues = requestValues;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        return new MtopCreateQuestionRequest(requestValues);
    }

    @Override
    public CreateQuestion.ResponseValue onApiResponse(int code, ApiResponse apiResponse, MtopResponse mtopResponse) {
        try {
            // A null mtopResponse throws here and is caught, giving the same null result as a
            // missing data object.
            if (mtopResponse.getDataJsonObject() != null) {
                LongResponse result = JSONUtil.make(mtopResponse.getDataJsonObject().toString(), LongResponse.class);
                return new CreateQuestion.ResponseValue(result);
            }
        } catch (Exception e) {
            WxLog.w(TAG, "onApiResponse: ", e);
        }

        return null;
    }

}
