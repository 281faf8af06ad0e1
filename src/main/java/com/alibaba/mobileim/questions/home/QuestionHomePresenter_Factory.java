/*
 * Builds QuestionHomePresenter instances for Dagger. The constructor stores one members injector
 * and eight providers. Each get() reads every provider once, passes the values to the presenter
 * constructor in a fixed order, and runs the injector on the new object before returning it.
 * Because get() calls the constructor each time, every call yields a separate presenter, and any
 * sharing depends on the providers and on the component that wraps this factory. create() is a
 * static route to the same constructor.
 */
package com.alibaba.mobileim.questions.home;

import android.app.Activity;

import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.questions.data.source.answers.AnswersRepository;
import com.alibaba.mobileim.questions.data.source.base.BaseRepository;
import com.alibaba.mobileim.questions.data.source.comments.CommentsRepository;
import com.alibaba.mobileim.questions.data.source.questions.QuestionsRepository;
import com.alibaba.mobileim.questions.data.source.users.UsersRepository;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class QuestionHomePresenter_Factory
    implements Factory<QuestionHomePresenter> {
  /**
   * Runs after construction; the injector in this package uses it to call setupListeners, so
   * listeners are attached only once the presenter is fully built.
   */
  private final MembersInjector<QuestionHomePresenter>
      questionHomePresenterMembersInjector;
  /**
   * Providers are held rather than their values, so nothing is resolved until get() runs, and each
   * call resolves all eight again.
   */
  private final Provider<QuestionHomeContract.View> viewProvider;
  private final Provider<UseCaseHandler> useCaseHandlerProvider;
  private final Provider<QuestionsRepository> questionsRepositoryProvider;
  private final Provider<Activity> activityProvider;
  private final Provider<AnswersRepository> answersRepositoryProvider;
  private final Provider<CommentsRepository> commentsRepositoryProvider;
  private final Provider<BaseRepository> baseRepositoryProvider;
  private final Provider<UsersRepository> usersRepositoryProvider;

  public QuestionHomePresenter_Factory(
      MembersInjector<QuestionHomePresenter> questionHomePresenterMembersInjector,
      Provider<QuestionHomeContract.View> viewProvider,
      Provider<UseCaseHandler> useCaseHandlerProvider,
      Provider<QuestionsRepository> questionsRepositoryProvider,
      Provider<Activity> activityProvider,
      Provider<AnswersRepository> answersRepositoryProvider,
      Provider<CommentsRepository> commentsRepositoryProvider,
      Provider<BaseRepository> baseRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider) {
    // These asserts are checked only when the JVM runs with assertions enabled; otherwise a null
    // provider is stored and fails with a NullPointerException at the first get().
    assert questionHomePresenterMembersInjector != null;
    this.questionHomePresenterMembersInjector = questionHomePresenterMembersInjector;
    assert viewProvider != null;
    this.viewProvider = viewProvider;
    assert useCaseHandlerProvider != null;
    this.useCaseHandlerProvider = useCaseHandlerProvider;
    assert questionsRepositoryProvider != null;
    this.questionsRepositoryProvider = questionsRepositoryProvider;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
    assert answersRepositoryProvider != null;
    this.answersRepositoryProvider = answersRepositoryProvider;
    assert commentsRepositoryProvider != null;
    this.commentsRepositoryProvider = commentsRepositoryProvider;
    assert baseRepositoryProvider != null;
    this.baseRepositoryProvider = baseRepositoryProvider;
    assert usersRepositoryProvider != null;
    this.usersRepositoryProvider = usersRepositoryProvider;
  }

  @Override
  public QuestionHomePresenter get() {
    // The argument order must match the presenter constructor's parameter order. injectMembers
    // then receives the finished object and returns that same instance, so the caller gets a
    // presenter whose listeners are already set up.
    return MembersInjectors.injectMembers(
        questionHomePresenterMembersInjector,
        new QuestionHomePresenter(
            viewProvider.get(),
            useCaseHandlerProvider.get(),
            questionsRepositoryProvider.get(),
            activityProvider.get(),
            answersRepositoryProvider.get(),
            commentsRepositoryProvider.get(),
            baseRepositoryProvider.get(),
            usersRepositoryProvider.get()));
  }

  /**
   * Adds no caching or scoping: the result behaves exactly like calling the constructor directly.
   */
  public static Factory<QuestionHomePresenter> create(
      MembersInjector<QuestionHomePresenter> questionHomePresenterMembersInjector,
      Provider<QuestionHomeContract.View> viewProvider,
      Provider<UseCaseHandler> useCaseHandlerProvider,
      Provider<QuestionsRepository> questionsRepositoryProvider,
      Provider<Activity> activityProvider,
      Provider<AnswersRepository> answersRepositoryProvider,
      Provider<CommentsRepository> commentsRepositoryProvider,
      Provider<BaseRepository> baseRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider) {
    return new QuestionHomePresenter_Factory(
        questionHomePresenterMembersInjector,
        viewProvider,
        useCaseHandlerProvider,
        questionsRepositoryProvider,
        activityProvider,
        answersRepositoryProvider,
        commentsRepositoryProvider,
        baseRepositoryProvider,
        usersRepositoryProvider);
  }
}
