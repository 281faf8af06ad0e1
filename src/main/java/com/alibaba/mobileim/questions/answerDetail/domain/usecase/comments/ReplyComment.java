/*
 * Replies to a comment by reusing CreateComment and its RequestValues unchanged, so the caller
 * sets repliedId through the three-argument constructor.
 */
package com.alibaba.mobileim.questions.answerDetail.domain.usecase.comments;

import com.alibaba.mobileim.questions.data.source.comments.CommentsRepository;

/**
 * 回复评论
 */
public class ReplyComment extends CreateComment {

    public ReplyComment(CommentsRepository repository) {
        super(repository);
    }

}
