/*
 * Dagger factory that produces the @Remote data source by calling the module's no-argument
 * provider method.
 */
package com.alibaba.mobileim.questions.data.source.questions;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class QuestionsRepositoryModule_ProvideQuestionsRemoteDataSourceFactory
    implements Factory<QuestionsDataSource> {
  private final QuestionsRepositoryModule module;

  public QuestionsRepositoryModule_ProvideQuestionsRemoteDataSourceFactory(
      QuestionsRepositoryModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public QuestionsDataSource get() {
    // Not cached here; the component's ScopedProvider makes it one per component. A null return
    // fails with NullPointerException.
    return Preconditions.checkNotNull(
        module.provideQuestionsRemoteDataSource(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<QuestionsDataSource> create(QuestionsRepositoryModule module) {
    return new QuestionsRepositoryModule_ProvideQuestionsRemoteDataSourceFactory(module);
  }
}
