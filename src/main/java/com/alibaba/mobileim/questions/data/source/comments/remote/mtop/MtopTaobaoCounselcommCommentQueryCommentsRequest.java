/*
 * Request body for the query-comments API. Unlike the delete and create request types, its fields
 * are public, and NEED_SESSION is false.
 */
package com.alibaba.mobileim.questions.data.source.comments.remote.mtop;

import com.alibaba.mobileim.questions.answerDetail.domain.usecase.comments.GetComments;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTaobaoCounselcommCommentQueryCommentsRequest implements IMTOPDataObject {

    public final String API_NAME = "mtop.taobao.counselcomm.comment.queryComments";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = false;

    /**
     * Paging values and answerId are copied from the request values. targetType is never set by
     * the constructor, so every query sends 15, the same value the delete request uses.
     */
    public long pageNo = 0;
    public long pageSize = 0;
    public long answerId = 0;
    public long targetType = 15;

    /**
     * Package-private, so it is built only within this package, by the query adapter.
     */
    MtopTaobaoCounselcommCommentQueryCommentsRequest(GetComments.RequestValues requestValues) {
        this.answerId = requestValues.answerId;
        this.pageNo = requestValues.pageNo;
        this.pageSize = requestValues.pageSize;
    }
}
