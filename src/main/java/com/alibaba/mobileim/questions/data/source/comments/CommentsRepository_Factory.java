/*
 * Creates a CommentsRepository through its injectable constructor, pulling the local source from
 * the first provider and the remote source from the second.
 */
package com.alibaba.mobileim.questions.data.source.comments;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CommentsRepository_Factory implements Factory<CommentsRepository> {
  private final Provider<CommentsDataSource> localDataSourceProvider;
  private final Provider<CommentsDataSource> remoteDataSourceProvider;

  public CommentsRepository_Factory(Provider<CommentsDataSource> localDataSourceProvider, Provider<CommentsDataSource> remoteDataSourceProvider) {  
    assert localDataSourceProvider != null;
    this.localDataSourceProvider = localDataSourceProvider;
    assert remoteDataSourceProvider != null;
    this.remoteDataSourceProvider = remoteDataSourceProvider;
  }

  @Override
  public CommentsRepository get() {  
    // Nothing is cached here: every get builds a new repository and bypasses the static instance
    // kept by getInstance, so single-instance behaviour depends on the component's scoped
    // provider.
    return new CommentsRepository(localDataSourceProvider.get(), remoteDataSourceProvider.get());
  }

  public static Factory<CommentsRepository> create(Provider<CommentsDataSource> localDataSourceProvider, Provider<CommentsDataSource> remoteDataSourceProvider) {  
    return new CommentsRepository_Factory(localDataSourceProvider, remoteDataSourceProvider);
  }
}
