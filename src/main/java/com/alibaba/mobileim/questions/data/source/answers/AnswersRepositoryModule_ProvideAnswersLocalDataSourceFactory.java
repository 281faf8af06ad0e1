/*
 * Provider that calls the module's local-source method on each get, passing a context and a user
 * id pulled fresh from their providers, and fails if the method returns null. It does no caching
 * itself; the component wraps it in a ScopedProvider.
 */
package com.alibaba.mobileim.questions.data.source.answers;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * AnswersRepositoryModule的静态工厂类
 */
public final class AnswersRepositoryModule_ProvideAnswersLocalDataSourceFactory implements Factory<AnswersDataSource> {
    private final AnswersRepositoryModule module;
    private final Provider<Context> contextProvider;
    private final Provider<String> userIdProvider;

    public AnswersRepositoryModule_ProvideAnswersLocalDataSourceFactory(AnswersRepositoryModule module,
                                                                        Provider<Context> contextProvider, Provider<String> userIdProvider) {
        // assert checks run only when assertions are enabled. Otherwise null arguments are stored
        // as given and surface later on get.
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert userIdProvider != null;
        this.userIdProvider = userIdProvider;
    }

    @Override
    public AnswersDataSource get() {
        // Preconditions.checkNotNull throws NullPointerException with this message when the module
        // returns null.
        return Preconditions.checkNotNull(
                module.provideAnswersLocalDataSource(contextProvider.get(), userIdProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AnswersDataSource> create(AnswersRepositoryModule module,
                                                    Provider<Context> contextProvider, Provider<String> userIdProvider) {
        return new AnswersRepositoryModule_ProvideAnswersLocalDataSourceFactory(
                module, contextProvider, userIdProvider);
    }
}
