/*
 * Builds a new FansPresenter on each get(). It pulls one value from each of the six providers in
 * constructor order, passes them to the constructor, then runs the members injector on the new
 * instance, which calls setupListeners. Because the providers are asked again on every get(),
 * whether two presenters share a view or handler depends on those providers.
 */
package com.alibaba.mobileim.questions.fans;

import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.questions.data.source.answers.AnswersRepository;
import com.alibaba.mobileim.questions.data.source.base.BaseRepository;
import com.alibaba.mobileim.questions.data.source.comments.CommentsRepository;
import com.alibaba.mobileim.questions.data.source.users.UsersRepository;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class FansPresenter_Factory implements Factory<FansPresenter> {
  private final MembersInjector<FansPresenter> fansPresenterMembersInjector;
  private final Provider<UseCaseHandler> useCaseHandlerProvider;
  private final Provider<FansContract.View> viewProvider;
  private final Provider<AnswersRepository> answersRepositoryProvider;
  private final Provider<CommentsRepository> commentsRepositoryProvider;
  private final Provider<BaseRepository> baseRepositoryProvider;
  private final Provider<UsersRepository> usersRepositoryProvider;

  public FansPresenter_Factory(
      MembersInjector<FansPresenter> fansPresenterMembersInjector,
      Provider<UseCaseHandler> useCaseHandlerProvider,
      Provider<FansContract.View> viewProvider,
      Provider<AnswersRepository> answersRepositoryProvider,
      Provider<CommentsRepository> commentsRepositoryProvider,
      Provider<BaseRepository> baseRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider) {  
    // These asserts run only when assertions are enabled; otherwise a null provider shows up as a
    // NullPointerException at the first get().
    assert fansPresenterMembersInjector != null;
    this.fansPresenterMembersInjector = fansPresenterMembersInjector;
    assert useCaseHandlerProvider != null;
    this.useCaseHandlerProvider = useCaseHandlerProvider;
    assert viewProvider != null;
    this.viewProvider = viewProvider;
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
  public FansPresenter get() {  
    // Members are injected after the constructor has finished, so setupListeners sees mFansView
    // already set; the injected presenter is what get() returns.
    return MembersInjectors.injectMembers(
        fansPresenterMembersInjector,
        new FansPresenter(
            useCaseHandlerProvider.get(),
            viewProvider.get(),
            answersRepositoryProvider.get(),
            commentsRepositoryProvider.get(),
            baseRepositoryProvider.get(),
            usersRepositoryProvider.get()));
  }

  /**
   * Static alternative to the constructor, taking the same arguments with the same checks.
   */
  public static Factory<FansPresenter> create(
      MembersInjector<FansPresenter> fansPresenterMembersInjector,
      Provider<UseCaseHandler> useCaseHandlerProvider,
      Provider<FansContract.View> viewProvider,
      Provider<AnswersRepository> answersRepositoryProvider,
      Provider<CommentsRepository> commentsRepositoryProvider,
      Provider<BaseRepository> baseRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider) {  
    return new FansPresenter_Factory(
        fansPresenterMembersInjector,
        useCaseHandlerProvider,
        viewProvider,
        answersRepositoryProvider,
        commentsRepositoryProvider,
        baseRepositoryProvider,
        usersRepositoryProvider);
  }
}
