/*
 * Tells Dagger how to obtain the @Local and @Remote QuestionsDataSource that QuestionsRepository's
 * constructor asks for. Both are singleton-scoped, so each is produced once per component.
 */
package com.alibaba.mobileim.questions.data.source.questions;

import android.content.Context;

import com.alibaba.mobileim.questions.data.source.Local;
import com.alibaba.mobileim.questions.data.source.Remote;
import com.alibaba.mobileim.questions.data.source.questions.local.QuestionsLocalDataSource;
import com.alibaba.mobileim.questions.data.source.questions.remote.QuestionsRemoteDataSource;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class QuestionsRepositoryModule {

    @Singleton
    @Provides
    @Local
    QuestionsDataSource provideQuestionsLocalDataSource(Context context, String userId) {
        // The local source is selected by the injected user id.
        return QuestionsLocalDataSource.get(userId);
    }

    @Singleton
    @Provides
    @Remote
    QuestionsDataSource provideQuestionsRemoteDataSource() {
        return QuestionsRemoteDataSource.getInstance();
    }
}
