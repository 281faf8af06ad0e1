/*
 * Builds the repository graph behind CommonRepositoryComponent. A Builder collects the modules,
 * requiring the application and user id modules and creating default repository modules when they
 * are absent. build passes the Builder to the private constructor, which wires every provider once
 * in initialize. Each data source and repository provider is scoped, so a repository and its local
 * and remote data sources are created on first request and then reused for the life of this
 * component instance. The context and user id providers are unscoped and ask their modules again
 * on every use.
 */
package com.alibaba.mobileim.questions.data.source;

import android.content.Context;

import com.alibaba.mobileim.questions.ApplicationModule;
import com.alibaba.mobileim.questions.ApplicationModule_ProvideContextFactory;
import com.alibaba.mobileim.questions.UserIdModule;
import com.alibaba.mobileim.questions.UserIdModule_ProvideUserIdFactory;
import com.alibaba.mobileim.questions.data.source.answers.AnswersDataSource;
import com.alibaba.mobileim.questions.data.source.answers.AnswersRepository;
import com.alibaba.mobileim.questions.data.source.answers.AnswersRepositoryModule;
import com.alibaba.mobileim.questions.data.source.answers.AnswersRepositoryModule_ProvideAnswersLocalDataSourceFactory;
import com.alibaba.mobileim.questions.data.source.answers.AnswersRepositoryModule_ProvideAnswersRemoteDataSourceFactory;
import com.alibaba.mobileim.questions.data.source.answers.AnswersRepository_Factory;
import com.alibaba.mobileim.questions.data.source.base.BaseDataSource;
import com.alibaba.mobileim.questions.data.source.base.BaseRepository;
import com.alibaba.mobileim.questions.data.source.base.BaseRepositoryModule;
import com.alibaba.mobileim.questions.data.source.base.BaseRepositoryModule_ProvideBaseLocalDataSourceFactory;
import com.alibaba.mobileim.questions.data.source.base.BaseRepositoryModule_ProvideBaseRemoteDataSourceFactory;
import com.alibaba.mobileim.questions.data.source.base.BaseRepository_Factory;
import com.alibaba.mobileim.questions.data.source.comments.CommentsDataSource;
import com.alibaba.mobileim.questions.data.source.comments.CommentsRepository;
import com.alibaba.mobileim.questions.data.source.comments.CommentsRepositoryModule;
import com.alibaba.mobileim.questions.data.source.comments.CommentsRepositoryModule_ProvideCommentsLocalDataSourceFactory;
import com.alibaba.mobileim.questions.data.source.comments.CommentsRepositoryModule_ProvideCommentsRemoteDataSourceFactory;
import com.alibaba.mobileim.questions.data.source.comments.CommentsRepository_Factory;
import com.alibaba.mobileim.questions.data.source.questions.QuestionsDataSource;
import com.alibaba.mobileim.questions.data.source.questions.QuestionsRepository;
import com.alibaba.mobileim.questions.data.source.questions.QuestionsRepositoryModule;
import com.alibaba.mobileim.questions.data.source.questions.QuestionsRepositoryModule_ProvideQuestionsLocalDataSourceFactory;
import com.alibaba.mobileim.questions.data.source.questions.QuestionsRepositoryModule_ProvideQuestionsRemoteDataSourceFactory;
import com.alibaba.mobileim.questions.data.source.questions.QuestionsRepository_Factory;
import com.alibaba.mobileim.questions.data.source.users.UsersDataSource;
import com.alibaba.mobileim.questions.data.source.users.UsersRepository;
import com.alibaba.mobileim.questions.data.source.users.UsersRepositoryModule;
import com.alibaba.mobileim.questions.data.source.users.UsersRepositoryModule_ProvideUsersLocalDataSourceFactory;
import com.alibaba.mobileim.questions.data.source.users.UsersRepositoryModule_ProvideUsersRemoteDataSourceFactory;
import com.alibaba.mobileim.questions.data.source.users.UsersRepository_Factory;

import dagger.internal.Preconditions;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

/**
 * Each provider field is set once in initialize and never reassigned, so the only changing state
 * is the values cached inside the scoped providers.
 */
public final class DaggerCommonRepositoryComponent implements CommonRepositoryComponent {
  /**
   * Local user data source provider; its factory also reads the context and user id providers.
   */
  private Provider<UsersDataSource> provideUsersLocalDataSourceProvider;

  private Provider<UsersDataSource> provideUsersRemoteDataSourceProvider;

  /**
   * Built from the two user data source providers above.
   */
  private Provider<UsersRepository> usersRepositoryProvider;

  private Provider<CommentsDataSource> provideCommentsLocalDataSourceProvider;

  private Provider<CommentsDataSource> provideCommentsRemoteDataSourceProvider;

  private Provider<CommentsRepository> commentsRepositoryProvider;

  private Provider<AnswersDataSource> provideAnswersLocalDataSourceProvider;

  private Provider<AnswersDataSource> provideAnswersRemoteDataSourceProvider;

  private Provider<AnswersRepository> answersRepositoryProvider;

  private Provider<QuestionsDataSource> provideQuestionsLocalDataSourceProvider;

  private Provider<QuestionsDataSource> provideQuestionsRemoteDataSourceProvider;

  private Provider<QuestionsRepository> questionsRepositoryProvider;

  private Provider<BaseDataSource> provideBaseLocalDataSourceProvider;

  private Provider<BaseDataSource> provideBaseRemoteDataSourceProvider;

  private Provider<BaseRepository> baseRepositoryProvider;

  /**
   * Unscoped: each get goes back to ApplicationModule, so the module alone decides whether the
   * same Context is returned.
   */
  private Provider<Context> provideContextProvider;

  /**
   * Unscoped user id provider, shared by all five local data source factories.
   */
  private Provider<String> provideUserIdProvider;

  private DaggerCommonRepositoryComponent(Builder builder) {
    // The builder is never null here because only build calls this constructor. The assert runs
    // only when JVM assertions are enabled.
    assert builder != null;
    initialize(builder);
  }

  /**
   * Entry point: chain the module setters, then finish with build.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters because providers are passed as arguments. Context and user id come first, then
   * for each area the local and remote data sources, then the repository built from those two.
   * Moving a line above its inputs would pass a null provider.
   */
  private void initialize(final Builder builder) {

    this.provideContextProvider = ApplicationModule_ProvideContextFactory.create(builder.applicationModule);

    this.provideUserIdProvider = UserIdModule_ProvideUserIdFactory.create(builder.userIdModule);

    // ScopedProvider caches the first value it gets from the factory, so every request for the
    // local users data source yields the same object within this component.
    this.provideUsersLocalDataSourceProvider = ScopedProvider.create(UsersRepositoryModule_ProvideUsersLocalDataSourceFactory.create(builder.usersRepositoryModule, provideContextProvider, provideUserIdProvider));

    // Remote factories take only their module, not the context or the user id.
    this.provideUsersRemoteDataSourceProvider = ScopedProvider.create(UsersRepositoryModule_ProvideUsersRemoteDataSourceFactory.create(builder.usersRepositoryModule));

    // The repository receives providers, not instances, so its data sources are created only when
    // the repository is first built.
    this.usersRepositoryProvider = ScopedProvider.create(UsersRepository_Factory.create(provideUsersLocalDataSourceProvider, provideUsersRemoteDataSourceProvider));

    // Comments follow the same three-step pattern as users; answers, questions and base below
    // repeat it.
    this.provideCommentsLocalDataSourceProvider = ScopedProvider.create(CommentsRepositoryModule_ProvideCommentsLocalDataSourceFactory.create(builder.commentsRepositoryModule, provideContextProvider, provideUserIdProvider));

    this.provideCommentsRemoteDataSourceProvider = ScopedProvider.create(CommentsRepositoryModule_ProvideCommentsRemoteDataSourceFactory.create(builder.commentsRepositoryModule));

    this.commentsRepositoryProvider = ScopedProvider.create(CommentsRepository_Factory.create(provideCommentsLocalDataSourceProvider, provideCommentsRemoteDataSourceProvider));

    this.provideAnswersLocalDataSourceProvider = ScopedProvider.create(AnswersRepositoryModule_ProvideAnswersLocalDataSourceFactory.create(builder.answersRepositoryModule, provideContextProvider, provideUserIdProvider));

    this.provideAnswersRemoteDataSourceProvider = ScopedProvider.create(AnswersRepositoryModule_ProvideAnswersRemoteDataSourceFactory.create(builder.answersRepositoryModule));

    this.answersRepositoryProvider = ScopedProvider.create(AnswersRepository_Factory.create(provideAnswersLocalDataSourceProvider, provideAnswersRemoteDataSourceProvider));

    this.provideQuestionsLocalDataSourceProvider = ScopedProvider.create(QuestionsRepositoryModule_ProvideQuestionsLocalDataSourceFactory.create(builder.questionsRepositoryModule, provideContextProvider, provideUserIdProvider));

    this.provideQuestionsRemoteDataSourceProvider = ScopedProvider.create(QuestionsRepositoryModule_ProvideQuestionsRemoteDataSourceFactory.create(builder.questionsRepositoryModule));

    this.questionsRepositoryProvider = ScopedProvider.create(QuestionsRepository_Factory.create(provideQuestionsLocalDataSourceProvider, provideQuestionsRemoteDataSourceProvider));

    this.provideBaseLocalDataSourceProvider = ScopedProvider.create(BaseRepositoryModule_ProvideBaseLocalDataSourceFactory.create(builder.baseRepositoryModule, provideContextProvider, provideUserIdProvider));

    this.provideBaseRemoteDataSourceProvider = ScopedProvider.create(BaseRepositoryModule_ProvideBaseRemoteDataSourceFactory.create(builder.baseRepositoryModule));

    // Last in the chain: BaseRepository is built only from the base local and remote data sources.
    this.baseRepositoryProvider = ScopedProvider.create(BaseRepository_Factory.create(provideBaseLocalDataSourceProvider, provideBaseRemoteDataSourceProvider));
  }

  @Override
  public UsersRepository getUsersRepository() {
    // The first call builds the users repository and its two data sources, and later calls return
    // that cached instance. Two separately built components hold separate repositories.
    return usersRepositoryProvider.get();
  }

  @Override
  public CommentsRepository getCommentsRepository() {
    return commentsRepositoryProvider.get();
  }

  @Override
  public AnswersRepository getAnswersRepository() {
    return answersRepositoryProvider.get();
  }

  @Override
  public QuestionsRepository getQuestionsRepository() {
    return questionsRepositoryProvider.get();
  }

  @Override
  public BaseRepository getBaseRepository() {
    // Same caching as the other getters. No getter forces any other area to be built.
    return baseRepositoryProvider.get();
  }

  /**
   * Collects modules before the component exists. The setters may be called in any order, and a
   * later call replaces an earlier one.
   */
  public static final class Builder {
    private QuestionsRepositoryModule questionsRepositoryModule;

    private AnswersRepositoryModule answersRepositoryModule;

    private CommentsRepositoryModule commentsRepositoryModule;

    private UsersRepositoryModule usersRepositoryModule;

    private BaseRepositoryModule baseRepositoryModule;

    private ApplicationModule applicationModule;

    private UserIdModule userIdModule;

    /**
     * Private, so instances come only from DaggerCommonRepositoryComponent.builder().
     */
    private Builder() {
    }

    /**
     * Fails fast with an IllegalStateException naming the module if the application or user id
     * module is missing, since the builder gives neither a default. The five repository modules
     * fall back to no-argument instances. Calling build twice yields two independent components
     * that share the same module objects.
     */
    public CommonRepositoryComponent build() {
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      if (userIdModule == null) {
        throw new IllegalStateException(UserIdModule.class.getCanonicalName() + " must be set");
      }
      // A default is created only if the setter was never called, so a custom module given earlier
      // is kept.
      if (questionsRepositoryModule == null) {
        this.questionsRepositoryModule = new QuestionsRepositoryModule();
      }
      if (answersRepositoryModule == null) {
        this.answersRepositoryModule = new AnswersRepositoryModule();
      }
      if (commentsRepositoryModule == null) {
        this.commentsRepositoryModule = new CommentsRepositoryModule();
      }
      if (usersRepositoryModule == null) {
        this.usersRepositoryModule = new UsersRepositoryModule();
      }
      if (baseRepositoryModule == null) {
        this.baseRepositoryModule = new BaseRepositoryModule();
      }
      // Hands the builder itself to the constructor, which reads its fields during initialize.
      return new DaggerCommonRepositoryComponent(this);
    }

    public Builder questionsRepositoryModule(QuestionsRepositoryModule questionsRepositoryModule) {
      // Preconditions.checkNotNull throws a NullPointerException on a null module, so a null
      // cannot reach build and be silently replaced by a default.
      this.questionsRepositoryModule = Preconditions.checkNotNull(questionsRepositoryModule);
      return this;
    }

    public Builder answersRepositoryModule(AnswersRepositoryModule answersRepositoryModule) {
      this.answersRepositoryModule = Preconditions.checkNotNull(answersRepositoryModule);
      return this;
    }

    public Builder commentsRepositoryModule(CommentsRepositoryModule commentsRepositoryModule) {
      this.commentsRepositoryModule = Preconditions.checkNotNull(commentsRepositoryModule);
      return this;
    }

    public Builder usersRepositoryModule(UsersRepositoryModule usersRepositoryModule) {
      this.usersRepositoryModule = Preconditions.checkNotNull(usersRepositoryModule);
      return this;
    }

    public Builder baseRepositoryModule(BaseRepositoryModule baseRepositoryModule) {
      this.baseRepositoryModule = Preconditions.checkNotNull(baseRepositoryModule);
      return this;
    }

    /**
     * One of the two modules that build requires; it supplies the Context used by every local data
     * source.
     */
    public Builder applicationModule(ApplicationModule applicationModule) {
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    /**
     * Also required; its user id goes to every local data source factory.
     */
    public Builder userIdModule(UserIdModule userIdModule) {
      this.userIdModule = Preconditions.checkNotNull(userIdModule);
      return this;
    }
  }
}
