/*
 * Provider that builds a new UsersRepository on every get(). It passes the local provider's value
 * first and the remote provider's value second, matching the constructor's parameter order. The
 * component wraps it in ScopedProvider, so only one repository is created per component.
 */
package com.alibaba.mobileim.questions.data.source.users;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UsersRepository_Factory implements Factory<UsersRepository> {
  private final Provider<UsersDataSource> questionsLocalDataSourceProvider;
  private final Provider<UsersDataSource> questionsRemoteDataSourceProvider;

  public UsersRepository_Factory(
      Provider<UsersDataSource> questionsLocalDataSourceProvider,
      Provider<UsersDataSource> questionsRemoteDataSourceProvider) {
    assert questionsLocalDataSourceProvider != null;
    this.questionsLocalDataSourceProvider = questionsLocalDataSourceProvider;
    assert questionsRemoteDataSourceProvider != null;
    this.questionsRemoteDataSourceProvider = questionsRemoteDataSourceProvider;
  }

  @Override
  public UsersRepository get() {
    // Argument order matters here. Both parameters have the same type, so swapping them would
    // still compile but would cross local and remote.
    return new UsersRepository(
        questionsLocalDataSourceProvider.get(), questionsRemoteDataSourceProvider.get());
  }

  public static Factory<UsersRepository> create(
      Provider<UsersDataSource> questionsLocalDataSourceProvider,
      Provider<UsersDataSource> questionsRemoteDataSourceProvider) {
    return new UsersRepository_Factory(
        questionsLocalDataSourceProvider, questionsRemoteDataSourceProvider);
  }
}
