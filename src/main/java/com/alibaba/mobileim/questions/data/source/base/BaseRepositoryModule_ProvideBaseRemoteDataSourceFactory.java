/*
 * Provider for the @Remote data source. It calls the module method on every get and throws a
 * NullPointerException with a fixed message if that returns null; caching comes only from the
 * component's ScopedProvider.
 */
package com.alibaba.mobileim.questions.data.source.base;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BaseRepositoryModule_ProvideBaseRemoteDataSourceFactory implements Factory<BaseDataSource> {
  private final BaseRepositoryModule module;

  public BaseRepositoryModule_ProvideBaseRemoteDataSourceFactory(BaseRepositoryModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public BaseDataSource get() {
    return Preconditions.checkNotNull(
        module.provideBaseRemoteDataSource(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BaseDataSource> create(BaseRepositoryModule module) {
    return new BaseRepositoryModule_ProvideBaseRemoteDataSourceFactory(module);
  }
}
