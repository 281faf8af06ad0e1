/*
 * Creates QuestionAskPresenter instances from three providers and a members injector. Each get
 * call asks every provider for a current value and constructs a new presenter with them. It then
 * passes the presenter to the members injector, which calls setupListeners so the view has its
 * presenter before get returns. The factory holds no presenter between calls.
 */
package com.alibaba.mobileim.questions.questionask;

import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.questions.data.source.questions.QuestionsRepository;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class QuestionAskPresenter_Factory implements Factory<QuestionAskPresenter> {
  private final MembersInjector<QuestionAskPresenter> questionAskPresenterMembersInjector;
  
  private final Provider<QuestionAskContract.View> viewProvider;
  
  private final Provider<UseCaseHandler> useCaseHandlerProvider;
  
  private final Provider<QuestionsRepository> questionsRepositoryProvider;
  
  public QuestionAskPresenter_Factory(
      MembersInjector<QuestionAskPresenter> questionAskPresenterMembersInjector,
      Provider<QuestionAskContract.View> viewProvider,
      Provider<UseCaseHandler> useCaseHandlerProvider,
      Provider<QuestionsRepository> questionsRepositoryProvider) {  
    // These asserts check the arguments only when the JVM runs with assertions enabled.
    assert questionAskPresenterMembersInjector != null;
    this.questionAskPresenterMembersInjector = questionAskPresenterMembersInjector;
    assert viewProvider != null;
    this.viewProvider = viewProvider;
    assert useCaseHandlerProvider != null;
    this.useCaseHandlerProvider = useCaseHandlerProvider;
    assert questionsRepositoryProvider != null;
    this.questionsRepositoryProvider = questionsRepositoryProvider;
  }
  
  @Override
  public QuestionAskPresenter get() {  
    // Construction has to come before injection because setupListeners uses the view stored by the
    // constructor.
    return MembersInjectors.injectMembers(questionAskPresenterMembersInjector, new QuestionAskPresenter(viewProvider.get(), useCaseHandlerProvider.get(), questionsRepositoryProvider.get()));
  }

  /**
   * Static creator used by the component; it does the same as calling the constructor.
   */
  public static Factory<QuestionAskPresenter> create(
      MembersInjector<QuestionAskPresenter> questionAskPresenterMembersInjector,
      Provider<QuestionAskContract.View> viewProvider,
      Provider<UseCaseHandler> useCaseHandlerProvider,
      Provider<QuestionsRepository> questionsRepositoryProvider) {  
    return new QuestionAskPresenter_Factory(questionAskPresenterMembersInjector, viewProvider, useCaseHandlerProvider, questionsRepositoryProvider);
  }
}
