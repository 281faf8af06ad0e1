/*
 * Builds the Remote comment source by calling the module's provider method each time get is
 * invoked, rejecting a null result.
 */
package com.alibaba.mobileim.questions.data.source.comments;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CommentsRepositoryModule_ProvideCommentsRemoteDataSourceFactory implements Factory<CommentsDataSource> {
  private final CommentsRepositoryModule module;

  public CommentsRepositoryModule_ProvideCommentsRemoteDataSourceFactory(CommentsRepositoryModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public CommentsDataSource get() {  
    // Each call reaches the module again; reuse of one instance comes from the scoped wrapper the
    // component places around this factory.
    return Preconditions.checkNotNull(module.provideCommentsRemoteDataSource(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CommentsDataSource> create(CommentsRepositoryModule module) {  
    return new CommentsRepositoryModule_ProvideCommentsRemoteDataSourceFactory(module);
  }
}
