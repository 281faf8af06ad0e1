/*
 * Replying to an answer is a CreateComment with nothing replied to. The RequestValues here takes
 * only the answer id and the content, and it fixes repliedId at 0L.
 */
package com.alibaba.mobileim.questions.answerDetail.domain.usecase;

import com.alibaba.mobileim.questions.answerDetail.domain.usecase.comments.CreateComment;
import com.alibaba.mobileim.questions.data.source.comments.CommentsRepository;

/**
 * 回复答案
 */
public class ReplyAnswer extends CreateComment {

    public ReplyAnswer(CommentsRepository repository) {
        super(repository);
    }

    /**
     * 回复答案-回复评论请求
     */
    public static final class RequestValues extends CreateComment.RequestValues {

        public RequestValues(long answerId, String content) {
            // The superclass constructor takes content before repliedId, so 0L goes last.
            super(answerId, content, 0L);
        }

    }
}
