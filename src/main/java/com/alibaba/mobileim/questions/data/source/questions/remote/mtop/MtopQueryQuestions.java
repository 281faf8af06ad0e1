/*
 * Adapts a paged question query to MtopServiceManager and post-processes the reply before
 * returning it. onApiResponse parses the data JSON into a QuestionsResponse. It then walks each
 * question's card answers, calling unPackAnswerContent on every answer, and calls unpackVideoUrl
 * when the resulting content has a non-empty video URL. A missing module, list, card content or
 * answers list is simply skipped, so such a response is still returned wrapped. Only a missing
 * body or a thrown exception gives null.
 */
package com.alibaba.mobileim.questions.data.source.questions.remote.mtop;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Answer;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.AnswerContent;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Question;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.QuestionsResponse;
import com.alibaba.mobileim.questions.home.domain.usecase.GetQuestions;
import com.alibaba.mobileim.utility.JSONUtil;

import java.util.List;

import android.support.annotation.NonNull;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

public class MtopQueryQuestions implements MtopServiceManager.MTopBiz<GetQuestions.ResponseValue> {


    GetQuestions.RequestValues requestValues = null;

    private String TAG = "MtopQueryQuestions";

    public MtopQueryQuestions(@NonNull GetQuestions.RequestValues requestValues) {
        this.requestValues = requestValues;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        return new MtopQueryQuestionsRequest(requestValues);
    }

    @Override
    public GetQuestions.ResponseValue onApiResponse(int code, ApiResponse result, MtopResponse response) {
        try {
            if (response != null && response.getDataJsonObject() != null) {
                QuestionsResponse questionsResponse = JSONUtil.make(response.getDataJsonObject().toString(), QuestionsResponse.class);
                if (questionsResponse != null && questionsResponse.getModule() != null) {
                    List<Question> arr = questionsResponse.getModule().getList();
                    if (arr != null) {
                        for (Question question : arr) {
                            if (question.getCardContent() != null) {
                                List<Answer> answers = question.getCardContent().getAnswers();
                                if (answers != null) {
                                    for (Answer answer : answers) {
                                        // An exception thrown while unpacking any one answer, or a
                                        // null entry in answers, falls through to the catch block.
                                        // That discards the whole response and makes the method
                                        // return null.
                                        answer.unPackAnswerContent();
                                        AnswerContent answerContentObj = answer.getAnswerContentObj();
                                        if (answerContentObj != null && !TextUtils.isEmpty(answerContentObj.getVideoUrl())) {
                                            answerContentObj.unpackVideoUrl();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // This line is also reached when JSONUtil.make yields null. In that case the
                // wrapper holds a null response, rather than the method itself returning null.
                return new GetQuestions.ResponseValue(questionsResponse);
            }
        } catch (Exception e) {
            WxLog.w(TAG, "onApiResponse: ", e);
        }

        return null;
    }

}
