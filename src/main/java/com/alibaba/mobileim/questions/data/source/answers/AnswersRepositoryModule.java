/*
 * Dagger module that picks which concrete answers sources fill the @Local and @Remote bindings the
 * repository constructor asks for. The local source is looked up by user id, while the remote one
 * comes from a no-argument static getInstance.
 */
package com.alibaba.mobileim.questions.data.source.answers;

import android.content.Context;

import com.alibaba.mobileim.questions.data.source.Local;
import com.alibaba.mobileim.questions.data.source.Remote;
import com.alibaba.mobileim.questions.data.source.answers.local.AnswersLocalDataSource;
import com.alibaba.mobileim.questions.data.source.answers.remote.AnswersRemoteDataSource;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * Answers数据仓库的依赖模块，被Dagger用于注入数据仓库的依赖数据源。
 * 注意，数据源的选择在此处指定
 */
@dagger.Module
public class AnswersRepositoryModule {

    @Singleton
    @Provides
    @Local
    AnswersDataSource provideAnswersLocalDataSource(
                                                      Context context,
                                                      String userId) {
        // The user id bound by UserIdModule selects which local answers source is returned.
        return AnswersLocalDataSource.get(userId);
    }

    @Singleton
    @Provides
    @Remote
    AnswersDataSource provideAnswersRemoteDataSource() {
        return AnswersRemoteDataSource.getInstance();
    }
}
