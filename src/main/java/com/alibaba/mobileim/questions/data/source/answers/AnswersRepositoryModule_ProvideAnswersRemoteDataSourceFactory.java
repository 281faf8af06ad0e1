/*
 * Provider that asks the module for the remote answers source on each get and rejects a null
 * result. It needs no inputs beyond the module, and reuse comes from the ScopedProvider the
 * component wraps around it.
 */
package com.alibaba.mobileim.questions.data.source.answers;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * AnswersRepositoryModule的静态工厂类
 */
public final class AnswersRepositoryModule_ProvideAnswersRemoteDataSourceFactory implements Factory<AnswersDataSource> {
    private final AnswersRepositoryModule module;

    public AnswersRepositoryModule_ProvideAnswersRemoteDataSourceFactory(AnswersRepositoryModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public AnswersDataSource get() {
        return Preconditions.checkNotNull(
                module.provideAnswersRemoteDataSource(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AnswersDataSource> create(AnswersRepositoryModule module) {
        return new AnswersRepositoryModule_ProvideAnswersRemoteDataSourceFactory(module);
    }
}
