/*
 * Request payload for a paged question query. The constructor copies page number and size,
 * keyword, the hasAnswer flag, source, tag, card types, user id and the question id list from
 * GetQuestions.RequestValues into public fields. These sit next to a fixed API name, a version and
 * two boolean flags.
 */
package com.alibaba.mobileim.questions.data.source.questions.remote.mtop;

import com.alibaba.mobileim.questions.home.domain.usecase.GetQuestions;

import java.util.List;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopQueryQuestionsRequest implements IMTOPDataObject {
    public String API_NAME = "com.taobao.counselcomm.pagingQueryQuestions";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = true;

    public boolean NEED_SESSION = true;

    /**
     * The constructor, the only one, assigns every field from here down, so these initial values
     * never reach a request.
     */
    public int pageNo = 0;

    public int pageSize = 0;

    public String keyWord = null;

    public boolean hasAnswer = false;

    public String source = null;

    public String tag = null;

    public String cardTypes = null;

    public long userId = 0;

    public List questionIds = null;

    public MtopQueryQuestionsRequest(GetQuestions.RequestValues requestValues) {
        this.pageNo = requestValues.pageNo;
        this.pageSize = requestValues.pageSize;
        this.keyWord = requestValues.keyWord;
        this.hasAnswer = requestValues.hasAnswer;
        this.source = requestValues.source;
        this.tag = requestValues.tag;
        this.cardTypes = requestValues.cardTypes;
        this.userId = requestValues.userId;
        this.questionIds = requestValues.questionIds;
    }
}
