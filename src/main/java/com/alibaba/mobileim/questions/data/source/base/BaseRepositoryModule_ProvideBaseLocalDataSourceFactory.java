/*
 * Provider for the @Local data source. Each get pulls a Context and a user id from their
 * providers, calls the module method, and rejects a null result with a NullPointerException. It
 * caches nothing itself; the component wraps it in ScopedProvider so that only the first result is
 * kept.
 */
package com.alibaba.mobileim.questions.data.source.base;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BaseRepositoryModule_ProvideBaseLocalDataSourceFactory implements Factory<BaseDataSource> {
  private final BaseRepositoryModule module;
  private final Provider<Context> contextProvider;
  private final Provider<String> userIdProvider;

  public BaseRepositoryModule_ProvideBaseLocalDataSourceFactory(
      BaseRepositoryModule module,
      Provider<Context> contextProvider,
      Provider<String> userIdProvider) {
    // These asserts run only when the JVM enables assertions. Otherwise a null argument surfaces
    // later as a NullPointerException inside get.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert userIdProvider != null;
    this.userIdProvider = userIdProvider;
  }

  @Override
  public BaseDataSource get() {
    return Preconditions.checkNotNull(
        module.provideBaseLocalDataSource(contextProvider.get(), userIdProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BaseDataSource> create(
      BaseRepositoryModule module,
      Provider<Context> contextProvider,
      Provider<String> userIdProvider) {
    return new BaseRepositoryModule_ProvideBaseLocalDataSourceFactory(module, contextProvider, userIdProvider);
  }
}
