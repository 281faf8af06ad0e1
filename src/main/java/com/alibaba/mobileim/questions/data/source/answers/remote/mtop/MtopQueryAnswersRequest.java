/*
 * Request object for the paged answer query, copying page, size, id, source, the with-question
 * flag and the answer id list from the use case's request values.
 */
package com.alibaba.mobileim.questions.data.source.answers.remote.mtop;

import com.alibaba.mobileim.questions.answerDetail.domain.usecase.GetAnswers;

import java.util.List;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopQueryAnswersRequest implements IMTOPDataObject {

    public String API_NAME = "com.taobao.counselcomm.pagingQueryAnswers";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;

    public int pageNo = 1;           //| 第几页 默认1
    public int pageSize = 10;        //| 每页个数 默认10
    public long id = 0;
    public boolean withQuestion = false; //| 带问题
    public int source;
    public List answerIds;

    /**
     * The constructor always overwrites the field defaults (page 1, size 10), so those defaults
     * apply only if the request values hold them. answerIds refers to the caller's list itself,
     * not a copy.
     */
    public MtopQueryAnswersRequest(GetAnswers.RequestValues requestValues) {
        this.pageNo = requestValues.pageNo;
        this.pageSize = requestValues.pageSize;
        this.id = requestValues.id;
        this.source = requestValues.source;
        this.withQuestion = requestValues.withQuestion;
        this.answerIds = requestValues.answerIds;
    }
}
