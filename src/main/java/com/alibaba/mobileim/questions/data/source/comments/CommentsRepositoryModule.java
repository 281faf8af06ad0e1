/*
 * Supplies the two comment sources the repository needs, tagging them Local and Remote so the
 * injector can tell apart two bindings of the same interface.
 */
package com.alibaba.mobileim.questions.data.source.comments;

import android.content.Context;

import com.alibaba.mobileim.questions.data.source.Local;
import com.alibaba.mobileim.questions.data.source.Remote;
import com.alibaba.mobileim.questions.data.source.comments.local.CommentsLocalDataSource;
import com.alibaba.mobileim.questions.data.source.comments.remote.CommentsRemoteDataSource;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * This is a Dagger module. It binds the local and remote comments data sources as singletons.
 */
@dagger.Module
public class CommentsRepositoryModule {
    @Singleton
    @Provides
    @Local
    CommentsDataSource provideCommentsLocalDataSource(Context context, String userId) {
        // Whatever CommentsLocalDataSource.get returns for the injected user id becomes the
        // singleton local source; a null result would fail the factory's not-null check.
        return CommentsLocalDataSource.get(userId);
    }

    @Singleton
    @Provides
    @Remote
    CommentsDataSource provideCommentsRemoteDataSource() {
        return CommentsRemoteDataSource.getInstance();
    }
}
