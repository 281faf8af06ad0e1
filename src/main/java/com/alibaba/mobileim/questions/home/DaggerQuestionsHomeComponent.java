/*
 * Assembles QuestionHomePresenter from two inputs. A QuestionsHomePresenterModule supplies the
 * view, the UseCaseHandler and the Activity. A CommonRepositoryComponent supplies the five
 * repositories. The Builder requires both inputs before build. The constructor runs initialize
 * once, which creates every provider and then feeds them to the presenter factory.
 * getQuestionHomePresenter only delegates to that presenter provider.
 */
package com.alibaba.mobileim.questions.home;

import android.app.Activity;

import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.questions.data.source.CommonRepositoryComponent;
import com.alibaba.mobileim.questions.data.source.answers.AnswersRepository;
import com.alibaba.mobileim.questions.data.source.base.BaseRepository;
import com.alibaba.mobileim.questions.data.source.comments.CommentsRepository;
import com.alibaba.mobileim.questions.data.source.questions.QuestionsRepository;
import com.alibaba.mobileim.questions.data.source.users.UsersRepository;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerQuestionsHomeComponent implements QuestionsHomeComponent {
  /**
   * Assigned last in initialize because it takes every other provider as an argument.
   */
  private Provider<QuestionHomePresenter> questionHomePresenterProvider;

  /**
   * Passed to the presenter factory so that member injection can be applied to each presenter it
   * creates.
   */
  private MembersInjector<QuestionHomePresenter> questionHomePresenterMembersInjector;

  private Provider<QuestionHomeContract.View> provideQuestionHomeContractViewProvider;

  private Provider<UseCaseHandler> provideUseCaseHandlerProvider;

  private Provider<QuestionsRepository> getQuestionsRepositoryProvider;

  private Provider<Activity> provideActivityProvider;

  private Provider<AnswersRepository> getAnswersRepositoryProvider;

  private Provider<CommentsRepository> getCommentsRepositoryProvider;

  private Provider<BaseRepository> getBaseRepositoryProvider;

  private Provider<UsersRepository> getUsersRepositoryProvider;

  private DaggerQuestionsHomeComponent(Builder builder) {
    // The assert runs only when assertions are enabled. build already guarantees a non-null
    // builder.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: every provider must be assigned before QuestionHomePresenter_Factory.create
   * receives it, or that factory would capture nulls.
   */
  private void initialize(final Builder builder) {
    this.questionHomePresenterMembersInjector =
        QuestionHomePresenter_MembersInjector.create();
    this.provideQuestionHomeContractViewProvider =
        QuestionsHomePresenterModule_ProvideQuestionHomeContractViewFactory.create(builder.questionsHomePresenterModule);
    this.provideUseCaseHandlerProvider =
        QuestionsHomePresenterModule_ProvideUseCaseHandlerFactory.create(builder.questionsHomePresenterModule);
    // Each anonymous factory captures the repository component once. Its get() asks the component
    // again on every call, so no repository is cached here.
    this.getQuestionsRepositoryProvider =
        new Factory<QuestionsRepository>() {
          private final CommonRepositoryComponent commonRepositoryComponent =
              builder.commonRepositoryComponent;

          @Override
          public QuestionsRepository get() {
            // A null repository from the component throws NullPointerException with this message
            // instead of reaching the presenter.
            return Preconditions.checkNotNull(
                commonRepositoryComponent.getQuestionsRepository(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.provideActivityProvider =
        QuestionsHomePresenterModule_ProvideActivityFactory.create(builder.questionsHomePresenterModule);
    this.getAnswersRepositoryProvider =
        new Factory<AnswersRepository>() {
          private final CommonRepositoryComponent commonRepositoryComponent =
              builder.commonRepositoryComponent;

          @Override
          public AnswersRepository get() {
            return Preconditions.checkNotNull(
                commonRepositoryComponent.getAnswersRepository(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.getCommentsRepositoryProvider =
        new Factory<CommentsRepository>() {
          private final CommonRepositoryComponent commonRepositoryComponent =
              builder.commonRepositoryComponent;

          @Override
          public CommentsRepository get() {
            return Preconditions.checkNotNull(
                commonRepositoryComponent.getCommentsRepository(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.getBaseRepositoryProvider =
        new Factory<BaseRepository>() {
          private final CommonRepositoryComponent commonRepositoryComponent =
              builder.commonRepositoryComponent;

          @Override
          public BaseRepository get() {
            return Preconditions.checkNotNull(
                commonRepositoryComponent.getBaseRepository(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.getUsersRepositoryProvider =
        new Factory<UsersRepository>() {
          private final CommonRepositoryComponent commonRepositoryComponent =
              builder.commonRepositoryComponent;

          @Override
          public UsersRepository get() {
            return Preconditions.checkNotNull(
                commonRepositoryComponent.getUsersRepository(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    // The argument order must match the parameter order of the factory's create method, because
    // several arguments share the Provider type shape.
    this.questionHomePresenterProvider =
        QuestionHomePresenter_Factory.create(
            questionHomePresenterMembersInjector,
            provideQuestionHomeContractViewProvider,
            provideUseCaseHandlerProvider,
            getQuestionsRepositoryProvider,
            provideActivityProvider,
            getAnswersRepositoryProvider,
            getCommentsRepositoryProvider,
            getBaseRepositoryProvider,
            getUsersRepositoryProvider);
  }

  /**
   * Each call goes through the presenter provider. Whether the presenter is a new instance depends
   * on that factory.
   */
  @Override
  public QuestionHomePresenter getQuestionHomePresenter() {
    return questionHomePresenterProvider.get();
  }

  /**
   * Collects both required inputs. The setters return the builder so calls can be chained.
   */
  public static final class Builder {
    private QuestionsHomePresenterModule questionsHomePresenterModule;

    private CommonRepositoryComponent commonRepositoryComponent;

    private Builder() {
    }

    /**
     * Either missing input fails here with IllegalStateException naming its class, before any
     * provider is built.
     */
    public QuestionsHomeComponent build() {
      if (questionsHomePresenterModule == null) {
        throw new IllegalStateException(QuestionsHomePresenterModule.class.getCanonicalName() + " must be set");
      }
      if (commonRepositoryComponent == null) {
        throw new IllegalStateException(CommonRepositoryComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerQuestionsHomeComponent(this);
    }

    public Builder questionsHomePresenterModule(QuestionsHomePresenterModule questionsHomePresenterModule) {
      // A null argument is rejected at once by checkNotNull. The checks in build therefore catch
      // only setters that were never called.
      this.questionsHomePresenterModule = Preconditions.checkNotNull(questionsHomePresenterModule);
      return this;
    }

    public Builder commonRepositoryComponent(CommonRepositoryComponent commonRepositoryComponent) {
      this.commonRepositoryComponent = Preconditions.checkNotNull(commonRepositoryComponent);
      return this;
    }
  }
}
