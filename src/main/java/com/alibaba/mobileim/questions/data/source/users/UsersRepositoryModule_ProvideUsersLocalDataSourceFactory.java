/*
 * Wraps UsersRepositoryModule.provideUsersLocalDataSource as a provider. Each get() pulls the
 * current context and user id from their providers, calls the module method, and rejects a null
 * result with a NullPointerException carrying the given message. No caching happens here; the
 * component adds it by wrapping this factory in ScopedProvider.
 */
package com.alibaba.mobileim.questions.data.source.users;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UsersRepositoryModule_ProvideUsersLocalDataSourceFactory implements Factory<UsersDataSource> {
  private final UsersRepositoryModule module;
  private final Provider<Context> contextProvider;
  private final Provider<String> userIdProvider;

  public UsersRepositoryModule_ProvideUsersLocalDataSourceFactory(
      UsersRepositoryModule module,
      Provider<Context> contextProvider,
      Provider<String> userIdProvider) {
    // These null checks run only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert userIdProvider != null;
    this.userIdProvider = userIdProvider;
  }

  @Override
  public UsersDataSource get() {
    return Preconditions.checkNotNull(
        module.provideUsersLocalDataSource(contextProvider.get(), userIdProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UsersDataSource> create(
      UsersRepositoryModule module,
      Provider<Context> contextProvider,
      Provider<String> userIdProvider) {
    return new UsersRepositoryModule_ProvideUsersLocalDataSourceFactory(module, contextProvider, userIdProvider);
  }
}
