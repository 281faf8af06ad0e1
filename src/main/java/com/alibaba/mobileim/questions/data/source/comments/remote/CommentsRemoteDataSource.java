/*
 * Sends comment queries, creation and deletion to the server through MtopServiceManager. Each
 * synchronous doMtopApi call is wrapped in Observable.create, so the request runs only when a
 * subscriber subscribes, runs again on every subscription, and runs on whichever thread the
 * subscription happens on. Each emitted value is whatever the matching MTopBiz adapter's
 * onApiResponse returns, which can be null. One shared instance comes from getInstance, and
 * saveComments does nothing here.
 */
package com.alibaba.mobileim.questions.data.source.comments.remote;

import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.DeleteComment;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.comments.CreateComment;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.comments.FavorComment;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.comments.GetComments;
import com.alibaba.mobileim.questions.base.domain.usecase.base.FavorX;
import com.alibaba.mobileim.questions.data.source.comments.CommentsDataSource;
import com.alibaba.mobileim.questions.data.source.comments.remote.mtop.MtopTaobaoCounselcommCommentDeleteComment;
import com.alibaba.mobileim.questions.data.source.comments.remote.mtop.MtopTaobaoCounselcommCommentDoComment;
import com.alibaba.mobileim.questions.data.source.comments.remote.mtop.MtopTaobaoCounselcommCommentQueryComments;

import rx.Observable;

public class CommentsRemoteDataSource implements CommentsDataSource {

    /**
     * Lazily created singleton; getInstance is synchronized, so concurrent first calls build only
     * one instance.
     */
    private static CommentsRemoteDataSource INSTANCE = null;

    public static synchronized CommentsRemoteDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CommentsRemoteDataSource();
        }
        return INSTANCE;
    }

    @Override
    public Observable<FavorX.ResponseValue> favorComment(FavorComment.RequestValues requestValues) {
        return null;
    }

    @Override
    public Observable<GetComments.ResponseValue> getComments(final GetComments.RequestValues requestValues) {
        return Observable.create(new Observable.OnSubscribe<GetComments.ResponseValue>() {
            @Override
            public void call(rx.Subscriber<? super GetComments.ResponseValue> subscriber) {
                // A new adapter is built inside call, so every subscription issues a fresh network
                // request with the captured requestValues.
                MtopTaobaoCounselcommCommentQueryComments service =
                        new MtopTaobaoCounselcommCommentQueryComments(requestValues);
                GetComments.ResponseValue result =
                        MtopServiceManager.getInstance().doMtopApi(service);
                // The result is emitted even when null, for example when the query adapter saw a
                // failed API response, and the stream completes after exactly one item.
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Does nothing: this source does not persist results.
     */
    @Override
    public void saveComments(GetComments.RequestValues requestValues, GetComments.ResponseValue responseValue) {

    }

    @Override
    public Observable<CreateComment.ResponseValue> createComment(final CreateComment.RequestValues requestValues) {
        return Observable.create(new Observable.OnSubscribe<CreateComment.ResponseValue>() {
            @Override
            public void call(rx.Subscriber<? super CreateComment.ResponseValue> subscriber) {
                // Same one-shot pattern as getComments; the value comes from
                // MtopTaobaoCounselcommCommentDoComment.onApiResponse.
                MtopTaobaoCounselcommCommentDoComment service =
                        new MtopTaobaoCounselcommCommentDoComment(requestValues);
                CreateComment.ResponseValue result =
                        MtopServiceManager.getInstance().doMtopApi(service);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public Observable<DeleteComment.ResponseValue> deleteComment(final DeleteComment.RequestValues requestValues) {
        return Observable.create(new Observable.OnSubscribe<DeleteComment.ResponseValue>() {
            @Override
            public void call(rx.Subscriber<? super DeleteComment.ResponseValue> subscriber) {
                // Same one-shot pattern; the emitted value is null when the delete adapter sees an
                // unsuccessful API response.
                MtopTaobaoCounselcommCommentDeleteComment service =
                        new MtopTaobaoCounselcommCommentDeleteComment(requestValues);
                DeleteComment.ResponseValue result =
                        MtopServiceManager.getInstance().doMtopApi(service);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        });
    }


}
