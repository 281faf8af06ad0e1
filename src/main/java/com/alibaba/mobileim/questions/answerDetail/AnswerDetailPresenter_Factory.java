/*
 * Builds an AnswerDetailPresenter on each get. It pulls the handler, the view and the four
 * repositories from their providers and passes them to the constructor. It then hands the new
 * instance to the members injector before returning it. Nothing is cached, so two get calls yield
 * two presenters, each with freshly fetched dependencies.
 */
package com.alibaba.mobileim.questions.answerDetail;

import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.questions.data.source.answers.AnswersRepository;
import com.alibaba.mobileim.questions.data.source.base.BaseRepository;
import com.alibaba.mobileim.questions.data.source.comments.CommentsRepository;
import com.alibaba.mobileim.questions.data.source.users.UsersRepository;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class AnswerDetailPresenter_Factory implements Factory<AnswerDetailPresenter> {
  /**
   * Runs after construction; in this graph it calls setupListeners on the new presenter.
   */
  private final MembersInjector<AnswerDetailPresenter> answerDetailPresenterMembersInjector;

  private final Provider<UseCaseHandler> useCaseHandlerProvider;

  private final Provider<AnswerDetailContract.View> mViewProvider;

  private final Provider<AnswersRepository> answersRepositoryProvider;

  private final Provider<CommentsRepository> commentsRepositoryProvider;

  private final Provider<BaseRepository> baseRepositoryProvider;

  private final Provider<UsersRepository> usersRepositoryProvider;

  public AnswerDetailPresenter_Factory(
      MembersInjector<AnswerDetailPresenter> answerDetailPresenterMembersInjector,
      Provider<UseCaseHandler> useCaseHandlerProvider,
      Provider<AnswerDetailContract.View> mViewProvider,
      Provider<AnswersRepository> answersRepositoryProvider,
      Provider<CommentsRepository> commentsRepositoryProvider,
      Provider<BaseRepository> baseRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider) {
    // Each assert guards only when assertions are enabled; without them, a null provider is stored
    // and fails at the first get.
    assert answerDetailPresenterMembersInjector != null;
    this.answerDetailPresenterMembersInjector = answerDetailPresenterMembersInjector;
    assert useCaseHandlerProvider != null;
    this.useCaseHandlerProvider = useCaseHandlerProvider;
    assert mViewProvider != null;
    this.mViewProvider = mViewProvider;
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
  public AnswerDetailPresenter get() {
    // injectMembers runs the injector on the finished presenter and returns that same instance, so
    // setupListeners runs only after the constructor has returned.
    return MembersInjectors.injectMembers(
        answerDetailPresenterMembersInjector,
        new AnswerDetailPresenter(
            useCaseHandlerProvider.get(),
            mViewProvider.get(),
            answersRepositoryProvider.get(),
            commentsRepositoryProvider.get(),
            baseRepositoryProvider.get(),
            usersRepositoryProvider.get()));
  }

  /**
   * Static entry used by DaggerAnswerDetailComponent; it only stores the providers and calls none
   * of them, so no dependency is fetched until get.
   */
  public static Factory<AnswerDetailPresenter> create(
      MembersInjector<AnswerDetailPresenter> answerDetailPresenterMembersInjector,
      Provider<UseCaseHandler> useCaseHandlerProvider,
      Provider<AnswerDetailContract.View> mViewProvider,
      Provider<AnswersRepository> answersRepositoryProvider,
      Provider<CommentsRepository> commentsRepositoryProvider,
      Provider<BaseRepository> baseRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider) {
    return new AnswerDetailPresenter_Factory(
        answerDetailPresenterMembersInjector,
        useCaseHandlerProvider,
        mViewProvider,
        answersRepositoryProvider,
        commentsRepositoryProvider,
        baseRepositoryProvider,
        usersRepositoryProvider);
  }
}
