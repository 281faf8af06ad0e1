/*
 * Request payload for creating a question. The constructor copies the question content, the pics
 * string and the anonymity flag from CreateQuestion.RequestValues into public fields, which sit
 * next to a fixed API name, a version and two boolean flags.
 */
package com.alibaba.mobileim.questions.data.source.questions.remote.mtop;

import com.alibaba.mobileim.questions.home.domain.usecase.CreateQuestion;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopCreateQuestionRequest implements IMTOPDataObject {
    public String API_NAME = "com.taobao.counselcomm.question";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = true;

    public boolean NEED_SESSION = true;

    public String content;

    public String pics;

    public boolean isAnon;

    public MtopCreateQuestionRequest(CreateQuestion.RequestValues requestValues) {

        this.content = requestValues.content;
        this.pics = requestValues.pics;
        this.isAnon = requestValues.isAnon;
    }
}
