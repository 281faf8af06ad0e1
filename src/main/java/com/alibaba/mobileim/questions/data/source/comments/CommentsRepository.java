/*
 * Combines a local comment store and a remote comment service behind the same interface, deciding
 * per request whether reads are served from the cache first. Reads go through a strategy object:
 * when it asks for caching, the local result is emitted before the remote one, and every remote
 * result is written back to the local store. Favoring and creating go only to the remote source,
 * while deletion reaches the local store only after the remote call reports success. One instance
 * can be shared through a static field or built by injection.
 */
package com.alibaba.mobileim.questions.data.source.comments;

import com.alibaba.mobileim.questions.answerDetail.domain.usecase.DeleteComment;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.comments.CreateComment;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.comments.FavorComment;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.comments.GetComments;
import com.alibaba.mobileim.questions.base.domain.usecase.base.FavorX;
import com.alibaba.mobileim.questions.data.source.Local;
import com.alibaba.mobileim.questions.data.source.Remote;
import com.alibaba.mobileim.questions.data.source.comments.local.CommentsLocalDataSource;
import com.alibaba.mobileim.questions.data.source.comments.remote.CommentsRemoteDataSource;
import com.alibaba.mobileim.questions.data.source.strategy.RepositoryStrategy;
import com.alibaba.mobileim.questions.data.source.strategy.RepositoryStrategyFactory;
import com.alibaba.mobileim.questions.data.source.strategy.RepositoryStrategyType;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.functions.Action1;

@Singleton
public class CommentsRepository implements CommentsDataSource {
    /**
     * Shared instance for getInstance; destroyInstance clears it so the next getInstance call
     * builds a fresh repository with new sources.
     */
    private static CommentsRepository INSTANCE;

    /**
     * Fixed at construction to the default strategy; both getComments and saveComments consult it.
     */
    private final RepositoryStrategy mRepositoryStrategy;

    private CommentsDataSource mCommentsLocalDataSource;

    private CommentsDataSource mCommentsRemoteDataSource;

    /**
     * The arguments are used only on the first call after creation or reset; later calls return
     * the existing instance and ignore them.
     */
    public static synchronized CommentsRepository getInstance(CommentsLocalDataSource questionsLocalDataSource,
                                                            CommentsRemoteDataSource questionsRemoteDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new CommentsRepository(questionsLocalDataSource, questionsRemoteDataSource);
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    @Inject
    public CommentsRepository(@Local CommentsDataSource questionsLocalDataSource,
                      @Remote CommentsDataSource questionsRemoteDataSource) {
        mCommentsLocalDataSource = questionsLocalDataSource;
        mCommentsRemoteDataSource = questionsRemoteDataSource;
        mRepositoryStrategy = RepositoryStrategyFactory.create(RepositoryStrategyType.DEFAULT);
    }

    @Override
    public Observable<FavorX.ResponseValue> favorComment(FavorComment.RequestValues requestValues) {
        return mCommentsRemoteDataSource.favorComment(requestValues);
    }

    @Override
    public Observable<GetComments.ResponseValue> getComments(final GetComments.RequestValues requestValues) {
        Observable<GetComments.ResponseValue> remoteComments
                = mCommentsRemoteDataSource.getComments(requestValues);

        // With caching, concat subscribes to the local source first and starts the remote request
        // only once the local stream completes, so the cached list reaches subscribers before the
        // network one.
        if (mRepositoryStrategy.needCache(requestValues)) {
            final Observable<GetComments.ResponseValue> remoteCommentsWithCacheUpdate
                    = remoteComments.doOnNext(new Action1<GetComments.ResponseValue>() {
                @Override
                public void call(GetComments.ResponseValue responseValue) {
                    // Null responses are skipped so the cache is not overwritten with nothing;
                    // saveComments checks the strategy again before writing.
                    if (responseValue != null) {
                        saveComments(requestValues, responseValue);
                    }
                }
            });
            return Observable.concat(mCommentsLocalDataSource.getComments(requestValues), remoteCommentsWithCacheUpdate);
        } else {
            return remoteComments;
        }
    }

    @Override
    public Observable<CreateComment.ResponseValue> createComment(CreateComment.RequestValues requestValues) {
        return mCommentsRemoteDataSource.createComment(requestValues);
    }

    @Override
    public Observable<DeleteComment.ResponseValue> deleteComment(final DeleteComment.RequestValues requestValues) {
        return mCommentsRemoteDataSource.deleteComment(requestValues)
                .doOnNext(new Action1<DeleteComment.ResponseValue>() {
                    @Override
                    public void call(DeleteComment.ResponseValue responseValue) {
                        // Each null check guards the nested result. The local copy is removed only
                        // when the server's boolean result is true, so a failed remote delete
                        // leaves the cache unchanged.
                        if (responseValue != null && responseValue.getResult() != null
                                && responseValue.getResult().getModuleBoolean()) {
                            mCommentsLocalDataSource.deleteComment(requestValues);
                        }
                    }
                });
    }

    @Override
    public void saveComments(GetComments.RequestValues requestValues, GetComments.ResponseValue responseValue) {
        if (mRepositoryStrategy.needCache(requestValues)) {
            mCommentsLocalDataSource.saveComments(requestValues, responseValue);
        }
    }
}
