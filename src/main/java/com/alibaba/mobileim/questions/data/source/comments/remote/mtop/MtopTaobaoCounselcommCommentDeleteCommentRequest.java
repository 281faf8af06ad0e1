/*
 * Request body for the delete-comment API. The API_NAME, VERSION, NEED_ECODE and NEED_SESSION
 * fields describe the call itself, and the id fields say which comment under which answer is
 * deleted.
 */
package com.alibaba.mobileim.questions.data.source.comments.remote.mtop;

import com.alibaba.mobileim.questions.answerDetail.domain.usecase.DeleteComment;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTaobaoCounselcommCommentDeleteCommentRequest implements IMTOPDataObject {

    private String API_NAME = "mtop.taobao.counselcomm.comment.deleteComment";
    private String VERSION = "1.0";
    private boolean NEED_ECODE = true;
    private boolean NEED_SESSION = true;

    private long answerId = 0L;
    /**
     * The constructor never sets targetType, so every delete request carries 15.
     */
    private long targetType = 15L;
    private long commentId = 0L;

    /**
     * Package-private, so only classes in this package, such as the delete adapter, build it. It
     * copies commentId and answerId from the request values.
     */
    MtopTaobaoCounselcommCommentDeleteCommentRequest(DeleteComment.RequestValues requestValues) {
        this.commentId = requestValues.commentId;
        this.answerId = requestValues.answerId;
    }
}
