/*
 * Builds the object graph that yields a QuestionsRepository. The Builder collects three modules
 * and build() checks them. initialize() then chains providers: the context and user id feed the
 * local data source, and the local and remote sources together feed the repository. The local
 * source, remote source and repository providers are wrapped in ScopedProvider, so each is created
 * on its first get() and reused afterwards within the same component instance. The context and
 * user id providers are not cached.
 */
package com.alibaba.mobileim.questions.data.source.questions;

import android.content.Context;

import com.alibaba.mobileim.questions.ApplicationModule;
import com.alibaba.mobileim.questions.ApplicationModule_ProvideContextFactory;
import com.alibaba.mobileim.questions.UserIdModule;
import com.alibaba.mobileim.questions.UserIdModule_ProvideUserIdFactory;

import dagger.internal.Preconditions;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerQuestionsRepositoryComponent implements QuestionsRepositoryComponent {
  private Provider<QuestionsDataSource> provideQuestionsLocalDataSourceProvider;
  private Provider<Context> provideContextProvider;
  private Provider<String> provideUserIdProvider;
  private Provider<QuestionsDataSource> provideQuestionsRemoteDataSourceProvider;
  private Provider<QuestionsRepository> questionsRepositoryProvider;

  private DaggerQuestionsRepositoryComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here because each factory captures the provider fields that exist when it is
   * created. Context and user id must be set before the local source, and both sources before the
   * repository, or a null provider would be captured.
   */
  private void initialize(final Builder builder) {

    this.provideContextProvider =
        ApplicationModule_ProvideContextFactory.create(builder.applicationModule);

    this.provideUserIdProvider = UserIdModule_ProvideUserIdFactory.create(builder.userIdModule);

    this.provideQuestionsLocalDataSourceProvider =
        ScopedProvider.create(
            QuestionsRepositoryModule_ProvideQuestionsLocalDataSourceFactory.create(
                builder.questionsRepositoryModule, provideContextProvider, provideUserIdProvider));

    this.provideQuestionsRemoteDataSourceProvider =
        ScopedProvider.create(
            QuestionsRepositoryModule_ProvideQuestionsRemoteDataSourceFactory.create(
                builder.questionsRepositoryModule));

    this.questionsRepositoryProvider =
        ScopedProvider.create(
            QuestionsRepository_Factory.create(
                provideQuestionsLocalDataSourceProvider, provideQuestionsRemoteDataSourceProvider));
  }

  @Override
  public QuestionsRepository getQuestionsRepository() {
    // The first call builds the whole chain; later calls on this component return the same
    // repository.
    return questionsRepositoryProvider.get();
  }

  public static final class Builder {
    private QuestionsRepositoryModule questionsRepositoryModule;
    private ApplicationModule applicationModule;
    private UserIdModule userIdModule;

    private Builder() {}

    /**
     * The application and user id modules have no default and throw IllegalStateException when
     * unset. The repository module, which has a no-argument constructor, falls back to a fresh
     * instance.
     */
    public QuestionsRepositoryComponent build() {
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      if (userIdModule == null) {
        throw new IllegalStateException(UserIdModule.class.getCanonicalName() + " must be set");
      }
      if (questionsRepositoryModule == null) {
        this.questionsRepositoryModule = new QuestionsRepositoryModule();
      }
      return new DaggerQuestionsRepositoryComponent(this);
    }

    /**
     * Each setter rejects null immediately, while a setter that is never called is caught by
     * build() instead.
     */
    public Builder questionsRepositoryModule(QuestionsRepositoryModule questionsRepositoryModule) {
      this.questionsRepositoryModule = Preconditions.checkNotNull(questionsRepositoryModule);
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
