/*
 * Wires the question search presenter from two inputs supplied through the Builder: a
 * QuestionsSearchPresenterModule that yields the view and use-case handler, and a
 * QuestionsRepositoryComponent that yields the repository. build checks that both were given and
 * then runs initialize once. initialize turns each input into a provider and passes all of them to
 * the presenter factory. getQuestionSearchPresenter then only calls that factory's provider.
 */
package com.alibaba.mobileim.questions.questionsearch;

import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.questions.data.source.questions.QuestionsRepository;
import com.alibaba.mobileim.questions.data.source.questions.QuestionsRepositoryComponent;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerQuestionsSearchComponent implements QuestionsSearchComponent {
  /**
   * The first three providers are the presenter's constructor inputs. The members injector is
   * applied to the presenter by QuestionSearchPresenter_Factory.
   */
  private Provider<QuestionSearchContract.View> provideQuestionSearchContractViewProvider;

  private Provider<UseCaseHandler> provideUseCaseHandlerProvider;

  private Provider<QuestionsRepository> getQuestionsRepositoryProvider;

  private MembersInjector<QuestionSearchPresenter> questionSearchPresenterMembersInjector;

  private Provider<QuestionSearchPresenter> questionSearchPresenterProvider;

  /**
   * The builder is private to this class, and build has already rejected missing inputs before
   * this constructor runs.
   */
  private DaggerQuestionsSearchComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The order matters: every provider passed to QuestionSearchPresenter_Factory.create must
   * already be assigned, or the factory would capture nulls.
   */
  private void initialize(final Builder builder) {
    this.questionSearchPresenterMembersInjector =
        QuestionSearchPresenter_MembersInjector.create();
    this.provideQuestionSearchContractViewProvider =
        QuestionsSearchPresenterModule_ProvideQuestionSearchContractViewFactory.create(
            builder.questionsSearchPresenterModule);
    this.provideUseCaseHandlerProvider =
        QuestionsSearchPresenterModule_ProvideUseCaseHandlerFactory.create(
            builder.questionsSearchPresenterModule);
    // This wraps the repository component so the presenter factory can treat it like any other
    // provider. The component is queried on each get, not once here.
    this.getQuestionsRepositoryProvider =
        new Factory<QuestionsRepository>() {
          // This copies the builder's reference at wiring time, so changing the builder after
          // build does not affect this component.
          private final QuestionsRepositoryComponent questionsRepositoryComponent =
              builder.questionsRepositoryComponent;

          @Override
          public QuestionsRepository get() {
            return Preconditions.checkNotNull(
                questionsRepositoryComponent.getQuestionsRepository(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    // The presenter factory combines the members injector, the view, the use-case handler and the
    // repository.
    this.questionSearchPresenterProvider =
        QuestionSearchPresenter_Factory.create(
            questionSearchPresenterMembersInjector,
            provideQuestionSearchContractViewProvider,
            provideUseCaseHandlerProvider,
            getQuestionsRepositoryProvider);
  }

  /**
   * Each call delegates to the presenter provider's get. Whether repeated calls share one
   * presenter is decided by QuestionSearchPresenter_Factory.
   */
  @Override
  public QuestionSearchPresenter getQuestionSearchPresenter() {
    return questionSearchPresenterProvider.get();
  }

  /**
   * Both inputs are required. Each setter rejects null immediately, and build rejects an input
   * that was never set.
   */
  public static final class Builder {
    private QuestionsSearchPresenterModule questionsSearchPresenterModule;

    private QuestionsRepositoryComponent questionsRepositoryComponent;

    private Builder() {}

    /**
     * For example, omitting the repository component makes build throw an IllegalStateException
     * whose message names QuestionsRepositoryComponent's canonical class name.
     */
    public QuestionsSearchComponent build() {
      if (questionsSearchPresenterModule == null) {
        throw new IllegalStateException(
            QuestionsSearchPresenterModule.class.getCanonicalName() + " must be set");
      }
      if (questionsRepositoryComponent == null) {
        throw new IllegalStateException(
            QuestionsRepositoryComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerQuestionsSearchComponent(this);
    }

    public Builder questionsSearchPresenterModule(
        QuestionsSearchPresenterModule questionsSearchPresenterModule) {
      // Passing null throws a NullPointerException here, at the call site, rather than at build.
      this.questionsSearchPresenterModule =
          Preconditions.checkNotNull(questionsSearchPresenterModule);
      return this;
    }

    public Builder questionsRepositoryComponent(
        QuestionsRepositoryComponent questionsRepositoryComponent) {
      this.questionsRepositoryComponent = Preconditions.checkNotNull(questionsRepositoryComponent);
      return this;
    }
  }
}
