/*
 * Wires the repository graph. The builder collects the modules, initialize chains the provider
 * factories from context and user id up to the repository, and getBaseRepository serves the
 * result. The local source, the remote source and the repository are each wrapped in
 * ScopedProvider. As a result, one component hands out a single repository built on the first user
 * id it resolves.
 */
package com.alibaba.mobileim.questions.data.source.base;

import android.content.Context;

import com.alibaba.mobileim.questions.ApplicationModule;
import com.alibaba.mobileim.questions.ApplicationModule_ProvideContextFactory;
import com.alibaba.mobileim.questions.UserIdModule;
import com.alibaba.mobileim.questions.UserIdModule_ProvideUserIdFactory;

import dagger.internal.Preconditions;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerBaseRepositoryComponent implements BaseRepositoryComponent {
  private Provider<Context> provideContextProvider;
  private Provider<String> provideUserIdProvider;
  private Provider<BaseDataSource> provideBaseLocalDataSourceProvider;
  private Provider<BaseDataSource> provideBaseRemoteDataSourceProvider;
  private Provider<BaseRepository> baseRepositoryProvider;

  private DaggerBaseRepositoryComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here. The context and user-id providers must exist before the local-source
   * factory that captures them, and both source providers must exist before the repository
   * factory. A provider assigned later would be captured as null.
   */
  private void initialize(final Builder builder) {

    this.provideContextProvider = ApplicationModule_ProvideContextFactory.create(builder.applicationModule);

    this.provideUserIdProvider = UserIdModule_ProvideUserIdFactory.create(builder.userIdModule);

    // Scoped, so the first get fixes the user id. If the user id changes after that, this
    // component's repository still uses the first user's local source.
    this.provideBaseLocalDataSourceProvider = ScopedProvider.create(BaseRepositoryModule_ProvideBaseLocalDataSourceFactory.create(builder.baseRepositoryModule, provideContextProvider, provideUserIdProvider));

    this.provideBaseRemoteDataSourceProvider = ScopedProvider.create(BaseRepositoryModule_ProvideBaseRemoteDataSourceFactory.create(builder.baseRepositoryModule));

    this.baseRepositoryProvider = ScopedProvider.create(BaseRepository_Factory.create(provideBaseLocalDataSourceProvider, provideBaseRemoteDataSourceProvider));
  }

  @Override
  public BaseRepository getBaseRepository() {
    return baseRepositoryProvider.get();
  }

  public static final class Builder {
    private ApplicationModule applicationModule;
    private UserIdModule userIdModule;
    private BaseRepositoryModule baseRepositoryModule;

    private Builder() {
    }

    /**
     * The application and user-id modules have no default and must be set, or build throws
     * IllegalStateException. The repository module falls back to a new default instance.
     */
    public BaseRepositoryComponent build() {
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      if (userIdModule == null) {
        throw new IllegalStateException(UserIdModule.class.getCanonicalName() + " must be set");
      }
      if (baseRepositoryModule == null) {
        this.baseRepositoryModule = new BaseRepositoryModule();
      }
      return new DaggerBaseRepositoryComponent(this);
    }

    public Builder baseRepositoryModule(BaseRepositoryModule baseRepositoryModule) {
      this.baseRepositoryModule = Preconditions.checkNotNull(baseRepositoryModule);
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
