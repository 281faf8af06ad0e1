/*
 * Provider that calls UsersRepositoryModule.provideUsersRemoteDataSource on each get() and turns a
 * null result into a NullPointerException. The component caches its result through ScopedProvider.
 */
package com.alibaba.mobileim.questions.data.source.users;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UsersRepositoryModule_ProvideUsersRemoteDataSourceFactory implements Factory<UsersDataSource> {
  private final UsersRepositoryModule module;

  public UsersRepositoryModule_ProvideUsersRemoteDataSourceFactory(UsersRepositoryModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public UsersDataSource get() {
    return Preconditions.checkNotNull(
        module.provideUsersRemoteDataSource(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point used by the component; equivalent to calling the constructor.
   */
  public static Factory<UsersDataSource> create(UsersRepositoryModule module) {
    return new UsersRepositoryModule_ProvideUsersRemoteDataSourceFactory(module);
  }
}
