/*
 * Provider that builds a new AnswersRepository on every get, pulling the local source from the
 * first provider and the remote source from the second. The constructor takes local then remote,
 * so passing the providers in the opposite order would swap the two sources.
 */
package com.alibaba.mobileim.questions.data.source.answers;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AnswersRepository_Factory implements Factory<AnswersRepository> {
    private final Provider<AnswersDataSource> mAnswersLocalDataSourceProvider;
    private final Provider<AnswersDataSource> mAnswersRemoteDataSourceProvider;

    public AnswersRepository_Factory(Provider<AnswersDataSource> mAnswersLocalDataSourceProvider,
                                       Provider<AnswersDataSource> mAnswersRemoteDataSourceProvider) {
        assert mAnswersLocalDataSourceProvider != null;
        this.mAnswersLocalDataSourceProvider = mAnswersLocalDataSourceProvider;
        assert mAnswersRemoteDataSourceProvider != null;
        this.mAnswersRemoteDataSourceProvider = mAnswersRemoteDataSourceProvider;
    }

    @Override
    public AnswersRepository get() {
        // No caching happens here. Within one component, the ScopedProvider around this factory
        // keeps a single repository.
        return new AnswersRepository(mAnswersLocalDataSourceProvider.get(), mAnswersRemoteDataSourceProvider.get());
    }

    public static Factory<AnswersRepository> create(Provider<AnswersDataSource> mAnswersLocalDataSourceProvider,
                                                      Provider<AnswersDataSource> mAnswersRemoteDataSourceProvider) {
        return new AnswersRepository_Factory(mAnswersLocalDataSourceProvider, mAnswersRemoteDataSourceProvider);
    }
}
