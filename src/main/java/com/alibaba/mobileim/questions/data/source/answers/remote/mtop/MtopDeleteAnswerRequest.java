/*
 * Request object for the delete-answer API; its only payload is the id of the answer to remove,
 * taken from the use case's request values.
 */
package com.alibaba.mobileim.questions.data.source.answers.remote.mtop;

import com.alibaba.mobileim.questions.answerDetail.domain.usecase.DeleteAnswer;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopDeleteAnswerRequest implements IMTOPDataObject {

    public String API_NAME = "com.taobao.counselcomm.deleteAnswer";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;

    public long answerId;

    public MtopDeleteAnswerRequest(DeleteAnswer.RequestValues requestValues) {
        this.answerId = requestValues.answerId;
    }
}
