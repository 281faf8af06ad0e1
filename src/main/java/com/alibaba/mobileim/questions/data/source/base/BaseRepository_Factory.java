/*
 * Builds a BaseRepository from the local and remote data-source providers. Each get constructs a
 * new repository from whatever both providers return at that moment. Single-instance behaviour
 * therefore depends on the component wrapping this factory in ScopedProvider.
 */
package com.alibaba.mobileim.questions.data.source.base;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BaseRepository_Factory implements Factory<BaseRepository> {
  private final Provider<BaseDataSource> mCommonLocalDataSourceProvider;
  private final Provider<BaseDataSource> mCommonRemoteDataSourceProvider;

  public BaseRepository_Factory(
      Provider<BaseDataSource> mCommonLocalDataSourceProvider,
      Provider<BaseDataSource> mCommonRemoteDataSourceProvider) {
    assert mCommonLocalDataSourceProvider != null;
    this.mCommonLocalDataSourceProvider = mCommonLocalDataSourceProvider;
    assert mCommonRemoteDataSourceProvider != null;
    this.mCommonRemoteDataSourceProvider = mCommonRemoteDataSourceProvider;
  }

  @Override
  public BaseRepository get() {
    // Argument order must match the constructor: local first, then remote. Swapping the providers
    // would route every repository call to the local source.
    return new BaseRepository(
        mCommonLocalDataSourceProvider.get(), mCommonRemoteDataSourceProvider.get());
  }

  public static Factory<BaseRepository> create(
      Provider<BaseDataSource> mCommonLocalDataSourceProvider,
      Provider<BaseDataSource> mCommonRemoteDataSourceProvider) {
    return new BaseRepository_Factory(mCommonLocalDataSourceProvider, mCommonRemoteDataSourceProvider);
  }
}
