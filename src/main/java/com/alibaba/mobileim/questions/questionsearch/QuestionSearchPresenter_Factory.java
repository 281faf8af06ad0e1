/*
 * Builds a QuestionSearchPresenter from three providers: the view, the use-case handler and the
 * questions repository. get() first constructs the presenter from freshly fetched provider values.
 * It then passes the presenter through the members injector, so setupListeners runs only after the
 * constructor has finished. create is the static entry point that wraps the same four
 * dependencies.
 */
package com.alibaba.mobileim.questions.questionsearch;

import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.questions.data.source.questions.QuestionsRepository;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class QuestionSearchPresenter_Factory implements Factory<QuestionSearchPresenter> {
  private final MembersInjector<QuestionSearchPresenter>
      questionSearchPresenterMembersInjector;

  private final Provider<QuestionSearchContract.View> viewProvider;

  private final Provider<UseCaseHandler> useCaseHandlerProvider;

  private final Provider<QuestionsRepository> questionsRepositoryProvider;

  public QuestionSearchPresenter_Factory(
      MembersInjector<QuestionSearchPresenter> questionSearchPresenterMembersInjector,
      Provider<QuestionSearchContract.View> viewProvider,
      Provider<UseCaseHandler> useCaseHandlerProvider,
      Provider<QuestionsRepository> questionsRepositoryProvider) {
    // These null checks run only when Java assertions are enabled.
    assert questionSearchPresenterMembersInjector != null;
    this.questionSearchPresenterMembersInjector = questionSearchPresenterMembersInjector;
    assert viewProvider != null;
    this.viewProvider = viewProvider;
    assert useCaseHandlerProvider != null;
    this.useCaseHandlerProvider = useCaseHandlerProvider;
    assert questionsRepositoryProvider != null;
    this.questionsRepositoryProvider = questionsRepositoryProvider;
  }

  @Override
  public QuestionSearchPresenter get() {
    // Each call builds a new presenter and injects it before returning it.
    return MembersInjectors.injectMembers(
        questionSearchPresenterMembersInjector,
        new QuestionSearchPresenter(
            viewProvider.get(), useCaseHandlerProvider.get(), questionsRepositoryProvider.get()));
  }

  public static Factory<QuestionSearchPresenter> create(
      MembersInjector<QuestionSearchPresenter> questionSearchPresenterMembersInjector,
      Provider<QuestionSearchContract.View> viewProvider,
      Provider<UseCaseHandler> useCaseHandlerProvider,
      Provider<QuestionsRepository> questionsRepositoryProvider) {
    return new QuestionSearchPresenter_Factory(
        questionSearchPresenterMembersInjector,
        viewProvider,
        useCaseHandlerProvider,
        questionsRepositoryProvider);
  }
}
