/*
 * Request body for the create-comment API. It names the API and its version, sets the NEED_ECODE
 * and NEED_SESSION flags, and carries the comment text, the answer it belongs to and the id it
 * replies to.
 */
package com.alibaba.mobileim.questions.data.source.comments.remote.mtop;

import com.alibaba.mobileim.questions.answerDetail.domain.usecase.comments.CreateComment;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTaobaoCounselcommCommentDoCommentRequest implements IMTOPDataObject {

    private String API_NAME = "mtop.taobao.counselcomm.comment.doComment";
    private String VERSION = "1.0";
    private boolean NEED_ECODE = true;
    private boolean NEED_SESSION = true;

    /**
     * The constructor overwrites content, answerId and repliedId from the request values, so these
     * defaults only describe an object before construction completes.
     */
    private String content = null;
    private long answerId = 0L;
    private long repliedId = 0L;

    public MtopTaobaoCounselcommCommentDoCommentRequest(CreateComment.RequestValues requestValues) {
        this.content = requestValues.content;
        this.answerId = requestValues.answerId;
        this.repliedId = requestValues.repliedId;
    }
}
