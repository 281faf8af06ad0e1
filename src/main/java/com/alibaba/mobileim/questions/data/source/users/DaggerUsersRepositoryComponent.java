/*
 * Builds the object graph that yields the UsersRepository. The builder collects the modules, and
 * initialize wires the providers: the context and user id feed the local data source, and both
 * data sources feed the repository. The data-source and repository providers are wrapped in
 * ScopedProvider, so each object is created on its first get() and the same instance is returned
 * afterwards for the lifetime of this component. ApplicationModule and UserIdModule must be set
 * before build(); UsersRepositoryModule defaults to a new instance.
 */
package com.alibaba.mobileim.questions.data.source.users;

import android.content.Context;

import com.alibaba.mobileim.questions.ApplicationModule;
import com.alibaba.mobileim.questions.ApplicationModule_ProvideContextFactory;
import com.alibaba.mobileim.questions.UserIdModule;
import com.alibaba.mobileim.questions.UserIdModule_ProvideUserIdFactory;

import dagger.internal.Preconditions;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerUsersRepositoryComponent implements UsersRepositoryComponent {
  private Provider<Context> provideContextProvider;
  private Provider<String> provideUserIdProvider;
  private Provider<UsersDataSource> provideUsersLocalDataSourceProvider;
  private Provider<UsersDataSource> provideUsersRemoteDataSourceProvider;
  private Provider<UsersRepository> usersRepositoryProvider;

  private DaggerUsersRepositoryComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here: each provider is created after the providers it is passed, because their
   * current field values are captured when each factory is constructed. Swapping these steps would
   * pass null.
   */
  private void initialize(final Builder builder) {

    this.provideContextProvider = ApplicationModule_ProvideContextFactory.create(builder.applicationModule);

    this.provideUserIdProvider = UserIdModule_ProvideUserIdFactory.create(builder.userIdModule);

    // Scoped, so the context and user id are read only once, when the local source is first
    // requested.
    this.provideUsersLocalDataSourceProvider =
        ScopedProvider.create(UsersRepositoryModule_ProvideUsersLocalDataSourceFactory.create(builder.usersRepositoryModule, provideContextProvider, provideUserIdProvider));

    this.provideUsersRemoteDataSourceProvider =
        ScopedProvider.create(UsersRepositoryModule_ProvideUsersRemoteDataSourceFactory.create(builder.usersRepositoryModule));

    this.usersRepositoryProvider =
        ScopedProvider.create(
            UsersRepository_Factory.create(
                provideUsersLocalDataSourceProvider, provideUsersRemoteDataSourceProvider));
  }

  @Override
  public UsersRepository getUsersRepository() {
    // Repeated calls return the same repository because its provider is scoped.
    return usersRepositoryProvider.get();
  }

  public static final class Builder {
    private ApplicationModule applicationModule;
    private UserIdModule userIdModule;
    private UsersRepositoryModule usersRepositoryModule;

    private Builder() {}

    /**
     * Throws IllegalStateException naming the missing module class. A caller who forgets
     * applicationModule or userIdModule learns this at build time rather than at first use.
     */
    public UsersRepositoryComponent build() {
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      if (userIdModule == null) {
        throw new IllegalStateException(UserIdModule.class.getCanonicalName() + " must be set");
      }
      if (usersRepositoryModule == null) {
        this.usersRepositoryModule = new UsersRepositoryModule();
      }
      return new DaggerUsersRepositoryComponent(this);
    }

    public Builder usersRepositoryModule(UsersRepositoryModule usersRepositoryModule) {
      this.usersRepositoryModule = Preconditions.checkNotNull(usersRepositoryModule);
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
