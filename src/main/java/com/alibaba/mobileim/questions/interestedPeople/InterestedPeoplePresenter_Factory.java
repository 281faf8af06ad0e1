/*
 * Builds an InterestedPeoplePresenter for Dagger. Each get() takes one value from each of six
 * providers and passes them to the presenter's constructor. It then runs the members injector on
 * the new instance, so its @Inject setupListeners method hands the presenter to the view. Every
 * get() creates a new presenter.
 */
package com.alibaba.mobileim.questions.interestedPeople;

import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.questions.data.source.answers.AnswersRepository;
import com.alibaba.mobileim.questions.data.source.base.BaseRepository;
import com.alibaba.mobileim.questions.data.source.comments.CommentsRepository;
import com.alibaba.mobileim.questions.data.source.users.UsersRepository;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class InterestedPeoplePresenter_Factory implements Factory<InterestedPeoplePresenter> {
  /**
   * Runs method injection after construction. Without it the view would never receive its
   * presenter.
   */
  private final MembersInjector<InterestedPeoplePresenter> interestedPeoplePresenterMembersInjector;
  private final Provider<UseCaseHandler> mUseCaseHandlerProvider;
  private final Provider<InterestedPeopleContract.View> viewProvider;
  private final Provider<AnswersRepository> answersRepositoryProvider;
  private final Provider<CommentsRepository> commentsRepositoryProvider;
  private final Provider<BaseRepository> baseRepositoryProvider;
  private final Provider<UsersRepository> usersRepositoryProvider;
  
  /**
   * Each assert only runs when assertions are enabled. Otherwise a null provider is stored and
   * fails on the first get().
   */
  public InterestedPeoplePresenter_Factory(MembersInjector<InterestedPeoplePresenter> interestedPeoplePresenterMembersInjector, Provider<UseCaseHandler> mUseCaseHandlerProvider, Provider<InterestedPeopleContract.View> viewProvider, Provider<AnswersRepository> answersRepositoryProvider, Provider<CommentsRepository> commentsRepositoryProvider, Provider<BaseRepository> baseRepositoryProvider, Provider<UsersRepository> usersRepositoryProvider){
    assert interestedPeoplePresenterMembersInjector != null;
    this.interestedPeoplePresenterMembersInjector = interestedPeoplePresenterMembersInjector;
    assert mUseCaseHandlerProvider != null;
    this.mUseCaseHandlerProvider = mUseCaseHandlerProvider;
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
  public InterestedPeoplePresenter get(){    
    // Argument order must match the presenter's constructor: handler, view, answers, comments,
    // base, users. The constructor runs first, so every field is set before setupListeners is
    // called.
    return MembersInjectors.injectMembers(interestedPeoplePresenterMembersInjector, new InterestedPeoplePresenter(mUseCaseHandlerProvider.get(), viewProvider.get(), answersRepositoryProvider.get(), commentsRepositoryProvider.get(), baseRepositoryProvider.get(), usersRepositoryProvider.get()));
  }
  
  /**
   * Static entry point that forwards to the constructor with the same argument order.
   */
  public static Factory<InterestedPeoplePresenter> create(MembersInjector<InterestedPeoplePresenter> interestedPeoplePresenterMembersInjector, Provider<UseCaseHandler> mUseCaseHandlerProvider, Provider<InterestedPeopleContract.View> viewProvider, Provider<AnswersRepository> answersRepositoryProvider, Provider<CommentsRepository> commentsRepositoryProvider, Provider<BaseRepository> baseRepositoryProvider, Provider<UsersRepository> usersRepositoryProvider){  
    return new InterestedPeoplePresenter_Factory(interestedPeoplePresenterMembersInjector, mUseCaseHandlerProvider, viewProvider, answersRepositoryProvider, commentsRepositoryProvider, baseRepositoryProvider, usersRepositoryProvider);
  }
}
