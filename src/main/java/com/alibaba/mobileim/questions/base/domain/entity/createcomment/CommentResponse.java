package com.alibaba.mobileim.questions.base.domain.entity.createcomment;

import com.alibaba.mobileim.questions.base.domain.entity.base.BaseResponse;
import com.alibaba.mobileim.questions.base.domain.entity.getcommentlist.Comment;

/**
 * Reply of doComment: the comment as the server stored it.
 */
public class CommentResponse extends BaseResponse {
    private Comment module;

    public Comment getModule() {
        return module;
    }

    public void setModule(Comment module) {
        this.module = module;
    }
}
