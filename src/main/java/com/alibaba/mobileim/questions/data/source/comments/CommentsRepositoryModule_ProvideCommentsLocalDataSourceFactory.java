/*
 * Builds the Local comment source on demand by asking the context and user id providers for fresh
 * values and passing them to the module's provider method.
 */
package com.alibaba.mobileim.questions.data.source.comments;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CommentsRepositoryModule_ProvideCommentsLocalDataSourceFactory implements Factory<CommentsDataSource> {
  private final CommentsRepositoryModule module;
  private final Provider<Context> contextProvider;
  private final Provider<String> userIdProvider;

  public CommentsRepositoryModule_ProvideCommentsLocalDataSourceFactory(CommentsRepositoryModule module, Provider<Context> contextProvider, Provider<String> userIdProvider) {  
    // These asserts run only when the JVM has assertions enabled; otherwise a null argument is
    // stored and fails later, when get is called.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert userIdProvider != null;
    this.userIdProvider = userIdProvider;
  }

  @Override
  public CommentsDataSource get() {  
    // A null from the module is turned into a NullPointerException with this message instead of
    // being handed to the repository.
    return Preconditions.checkNotNull(module.provideCommentsLocalDataSource(contextProvider.get(), userIdProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CommentsDataSource> create(CommentsRepositoryModule module, Provider<Context> contextProvider, Provider<String> userIdProvider) {  
    return new CommentsRepositoryModule_ProvideCommentsLocalDataSourceFactory(module, contextProvider, userIdProvider);
  }
}
