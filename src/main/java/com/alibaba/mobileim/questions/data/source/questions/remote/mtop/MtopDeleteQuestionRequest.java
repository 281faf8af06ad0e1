/*
 * Request payload for deleting one question. The numeric questionId is copied from
 * DeleteQuestion.RequestValues and held as a public field, next to a fixed API name, a version and
 * two boolean flags.
 */
package com.alibaba.mobileim.questions.data.source.questions.remote.mtop;

import com.alibaba.mobileim.questions.questionDetail.domain.usecase.DeleteQuestion;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopDeleteQuestionRequest implements IMTOPDataObject {
    public String API_NAME = "com.taobao.counselcomm.deleteQuestion";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = true;

    public boolean NEED_SESSION = true;

    public long questionId;

    public MtopDeleteQuestionRequest(DeleteQuestion.RequestValues requestValues) {
        this.questionId = requestValues.questionId;
    }
}
