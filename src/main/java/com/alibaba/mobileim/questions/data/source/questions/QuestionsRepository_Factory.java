/*
 * Dagger factory that constructs QuestionsRepository from the local and remote data source
 * providers.
 */
package com.alibaba.mobileim.questions.data.source.questions;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class QuestionsRepository_Factory implements Factory<QuestionsRepository> {
  private final Provider<QuestionsDataSource> questionsLocalDataSourceProvider;
  private final Provider<QuestionsDataSource> questionsRemoteDataSourceProvider;

  public QuestionsRepository_Factory(
      Provider<QuestionsDataSource> questionsLocalDataSourceProvider,
      Provider<QuestionsDataSource> questionsRemoteDataSourceProvider) {
    // These asserts run only when Java assertions are enabled; otherwise a null provider surfaces
    // at get().
    assert questionsLocalDataSourceProvider != null;
    this.questionsLocalDataSourceProvider = questionsLocalDataSourceProvider;
    assert questionsRemoteDataSourceProvider != null;
    this.questionsRemoteDataSourceProvider = questionsRemoteDataSourceProvider;
  }

  @Override
  public QuestionsRepository get() {
    // Builds a new repository on every call, and the component wraps this factory in
    // ScopedProvider so it runs once. Provider order matches the constructor, local then remote;
    // swapping them would send remote operations to the cache.
    return new QuestionsRepository(
        questionsLocalDataSourceProvider.get(), questionsRemoteDataSourceProvider.get());
  }

  public static Factory<QuestionsRepository> create(
      Provider<QuestionsDataSource> questionsLocalDataSourceProvider,
      Provider<QuestionsDataSource> questionsRemoteDataSourceProvider) {
    return new QuestionsRepository_Factory(
        questionsLocalDataSourceProvider, questionsRemoteDataSourceProvider);
  }
}
