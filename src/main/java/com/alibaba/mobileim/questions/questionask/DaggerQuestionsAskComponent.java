/*
 * Builds a QuestionAskPresenter from two inputs supplied through the nested Builder. The first is
 * a QuestionsAskPresenterModule, which yields the view and the use-case handler. The second is a
 * QuestionsRepositoryComponent, which yields the repository. The builder checks that both are set
 * before construction, and initialize then wires the providers once. Each getQuestionAskPresenter
 * call pulls current values through those providers into QuestionAskPresenter_Factory, which
 * constructs the presenter and runs member injection. No presenter instance is held between calls,
 * so every call returns a new one.
 */
package com.alibaba.mobileim.questions.questionask;

import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.questions.data.source.questions.QuestionsRepository;
import com.alibaba.mobileim.questions.data.source.questions.QuestionsRepositoryComponent;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerQuestionsAskComponent implements QuestionsAskComponent {
  private MembersInjector<QuestionAskPresenter> questionAskPresenterMembersInjector;
  
  private Provider<QuestionAskContract.View> provideQuestionAskContractViewProvider;
  
  private Provider<UseCaseHandler> provideUseCaseHandlerProvider;
  
  private Provider<QuestionsRepository> getQuestionsRepositoryProvider;
  
  private Provider<QuestionAskPresenter> questionAskPresenterProvider;
  
  private DaggerQuestionsAskComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }
  
  public static Builder builder() {
    return new Builder();
  }
  
  private void initialize(final Builder builder) {
    this.questionAskPresenterMembersInjector = QuestionAskPresenter_MembersInjector.create();
    this.provideQuestionAskContractViewProvider = QuestionsAskPresenterModule_ProvideQuestionAskContractViewFactory.create(builder.questionsAskPresenterModule);
    this.provideUseCaseHandlerProvider = QuestionsAskPresenterModule_ProvideUseCaseHandlerFactory.create(builder.questionsAskPresenterModule);
    // Adapts the repository component's getter into a Provider. The component is captured when
    // initialize runs and is queried on each get. A null repository throws here rather than
    // reaching the presenter.
    this.getQuestionsRepositoryProvider = new Factory<QuestionsRepository>() {
        private final QuestionsRepositoryComponent questionsRepositoryComponent = builder.questionsRepositoryComponent;
        
        @Override
        public QuestionsRepository get() {  
          return Preconditions.checkNotNull(questionsRepositoryComponent.getQuestionsRepository(), "Cannot return null from a non-@Nullable component method");
        }
      };
    // The presenter provider is built from the providers assigned above, so those must be set
    // first. It also runs setupListeners through the members injector after construction.
    this.questionAskPresenterProvider = QuestionAskPresenter_Factory.create(questionAskPresenterMembersInjector, provideQuestionAskContractViewProvider, provideUseCaseHandlerProvider, getQuestionsRepositoryProvider);
  }
  
  @Override
  public QuestionAskPresenter getQuestionAskPresenter() {  
    return questionAskPresenterProvider.get();
  }
  
  public static final class Builder {
    private QuestionsAskPresenterModule questionsAskPresenterModule;
    
    private QuestionsRepositoryComponent questionsRepositoryComponent;
    
    private Builder() {  
    }
    
    /**
     * Both dependencies are mandatory. A missing one fails here with an IllegalStateException
     * naming its type, before any provider is created.
     */
    public QuestionsAskComponent build() {
      if (questionsAskPresenterModule == null) {
        throw new IllegalStateException(QuestionsAskPresenterModule.class.getCanonicalName() + " must be set");
      }
      if (questionsRepositoryComponent == null) {
        throw new IllegalStateException(QuestionsRepositoryComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerQuestionsAskComponent(this);
    }
    
    /**
     * Null arguments are rejected at once, so the checks in build only catch setters that were
     * never called.
     */
    public Builder questionsAskPresenterModule(QuestionsAskPresenterModule questionsAskPresenterModule) {
      this.questionsAskPresenterModule = Preconditions.checkNotNull(questionsAskPresenterModule);
      return this;
    }
    
    public Builder questionsRepositoryComponent(QuestionsRepositoryComponent questionsRepositoryComponent) {
      this.questionsRepositoryComponent = Preconditions.checkNotNull(questionsRepositoryComponent);
      return this;
    }
  }
}
