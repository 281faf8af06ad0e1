/*
 * Declares the comment operations shared by the repository and its local and remote sources. Each
 * operation returns an RxJava Observable of a use case's response, so callers can swap or chain
 * sources behind one contract.
 */
package com.alibaba.mobileim.questions.data.source.comments;

import com.alibaba.mobileim.questions.answerDetail.domain.usecase.DeleteComment;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.comments.CreateComment;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.comments.FavorComment;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.comments.GetComments;
import com.alibaba.mobileim.questions.base.domain.usecase.base.FavorX;

import rx.Observable;

public interface CommentsDataSource {
    Observable<FavorX.ResponseValue> favorComment(FavorComment.RequestValues requestValues);

    Observable<GetComments.ResponseValue> getComments(GetComments.RequestValues requestValues);

    Observable<CreateComment.ResponseValue> createComment(CreateComment.RequestValues requestValues);

    Observable<DeleteComment.ResponseValue> deleteComment(DeleteComment.RequestValues requestValues);

    /**
     * Unlike the other operations, this one is synchronous and returns nothing; the repository
     * calls it with each fresh remote result.
     */
    void saveComments(GetComments.RequestValues requestValues, GetComments.ResponseValue responseValue);
}
