/*
 * Dagger factory that produces the @Local data source. It pulls a context and a user id from their
 * providers, passes them to the module method, and rejects a null result.
 */
package com.alibaba.mobileim.questions.data.source.questions;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class QuestionsRepositoryModule_ProvideQuestionsLocalDataSourceFactory
    implements Factory<QuestionsDataSource> {
  private final QuestionsRepositoryModule module;
  private final Provider<Context> contextProvider;
  private final Provider<String> userIdProvider;

  public QuestionsRepositoryModule_ProvideQuestionsLocalDataSourceFactory(
      QuestionsRepositoryModule module,
      Provider<Context> contextProvider,
      Provider<String> userIdProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert userIdProvider != null;
    this.userIdProvider = userIdProvider;
  }

  @Override
  public QuestionsDataSource get() {
    // Both providers are read on every call and the result is not cached here. Caching comes from
    // the ScopedProvider the component wraps around this factory. A null return throws
    // NullPointerException with the message shown.
    return Preconditions.checkNotNull(
        module.provideQuestionsLocalDataSource(contextProvider.get(), userIdProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<QuestionsDataSource> create(
      QuestionsRepositoryModule module,
      Provider<Context> contextProvider,
      Provider<String> userIdProvider) {
    return new QuestionsRepositoryModule_ProvideQuestionsLocalDataSourceFactory(
        module, contextProvider, userIdProvider);
  }
}
