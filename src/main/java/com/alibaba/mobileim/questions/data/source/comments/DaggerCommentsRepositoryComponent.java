/*
 * Wires the comments repository graph: a builder collects the application, user id and comments
 * modules, and the component turns them into a chain of providers. The context and user id
 * providers feed the Local source factory, both sources feed the repository factory, and the three
 * comment providers are wrapped so each builds its object once per component.
 * getCommentsRepository therefore returns the same repository on every call to one component,
 * while a separately built component makes its own.
 */
package com.alibaba.mobileim.questions.data.source.comments;

import android.content.Context;

import com.alibaba.mobileim.questions.ApplicationModule;
import com.alibaba.mobileim.questions.ApplicationModule_ProvideContextFactory;
import com.alibaba.mobileim.questions.UserIdModule;
import com.alibaba.mobileim.questions.UserIdModule_ProvideUserIdFactory;

import dagger.internal.Preconditions;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerCommentsRepositoryComponent implements CommentsRepositoryComponent {
  private Provider<CommentsDataSource> provideCommentsLocalDataSourceProvider;
  private Provider<CommentsDataSource> provideCommentsRemoteDataSourceProvider;
  private Provider<CommentsRepository> commentsRepositoryProvider;
  private Provider<Context> provideContextProvider;
  private Provider<String> provideUserIdProvider;

  private DaggerCommentsRepositoryComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Order matters: each provider is created only after the providers it is passed, so the fields
   * it reads are already set.
   */
  private void initialize(final Builder builder) {  
    this.provideContextProvider = ApplicationModule_ProvideContextFactory.create(builder.applicationModule);

    this.provideUserIdProvider = UserIdModule_ProvideUserIdFactory.create(builder.userIdModule);

    // Wrapping in ScopedProvider caches the first object built, which is how the module's
    // singleton scope is honored.
    this.provideCommentsLocalDataSourceProvider = ScopedProvider.create(CommentsRepositoryModule_ProvideCommentsLocalDataSourceFactory.create(builder.commentsRepositoryModule, provideContextProvider, provideUserIdProvider));

    this.provideCommentsRemoteDataSourceProvider = ScopedProvider.create(CommentsRepositoryModule_ProvideCommentsRemoteDataSourceFactory.create(builder.commentsRepositoryModule));

    this.commentsRepositoryProvider = ScopedProvider.create(CommentsRepository_Factory.create(provideCommentsLocalDataSourceProvider, provideCommentsRemoteDataSourceProvider));
  }

  @Override
  public CommentsRepository getCommentsRepository() {  
    return commentsRepositoryProvider.get();
  }

  public static final class Builder {
    private CommentsRepositoryModule commentsRepositoryModule;
    private ApplicationModule applicationModule;
    private UserIdModule userIdModule;

    private Builder() {  
    }

    /**
     * The application and user id modules have no default and must be set before build; the
     * comments module is created here when absent because it needs no arguments.
     */
    public CommentsRepositoryComponent build() {  
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      if (userIdModule == null) {
        throw new IllegalStateException(UserIdModule.class.getCanonicalName() + " must be set");
      }
      if (commentsRepositoryModule == null) {
        this.commentsRepositoryModule = new CommentsRepositoryModule();
      }
      return new DaggerCommentsRepositoryComponent(this);
    }

    public Builder commentsRepositoryModule(CommentsRepositoryModule commentsRepositoryModule) {  
      // Null is rejected at once rather than at build time.
      this.commentsRepositoryModule = Preconditions.checkNotNull(commentsRepositoryModule);
      return this;
    }

    public Builder applicationModule(ApplicationModule applicationModule) {  
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    public Builder userIdModule(UserIdModule userIdModule) {  
      this.userIdModule = Preconditions.checkNotNull(userIdModule);
      return this;
    }
  }
}
