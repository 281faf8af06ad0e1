/*
 * Carries the fields of a new video answer to the answer-question API, copying each one from the
 * use case's request values.
 */
package com.alibaba.mobileim.questions.data.source.answers.remote.mtop;

import com.alibaba.mobileim.questions.questionDetail.domain.usecase.CreateAnswer;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopCreateAnswerRequest implements IMTOPDataObject {

    /**
     * The name and version select the remote API. These and the two flags are instance fields, not
     * constants, so every request object carries them.
     */
    public String API_NAME = "com.taobao.counselcomm.answerQuestion";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;


    public String videoName;
    public String videoOriUrl;
    public String prePic;
    public long questionId;
    public long videoHeight;
    public long videoWidth;
    public long videoSize;
    public double videoTime;

    /**
     * Copies the values at construction, so reassigning fields of requestValues afterwards does
     * not change this request.
     */
    public MtopCreateAnswerRequest(CreateAnswer.RequestValues requestValues) {
        this.videoName = requestValues.videoName;
        this.videoOriUrl = requestValues.videoOriUrl;
        this.prePic = requestValues.prePic;
        this.questionId = requestValues.questionId;
        this.videoHeight = requestValues.videoHeight;
        this.videoWidth = requestValues.videoWidth;
        this.videoSize = requestValues.videoSize;
        this.videoTime = requestValues.videoTime;
    }
}
