/*
 * Builds UserDetailPresenter objects for Dagger. It keeps one Provider per constructor argument
 * plus a MembersInjector. Each get call pulls a value from every provider, constructs the
 * presenter with them, then passes the new object to the injector before returning it. The static
 * create method is a shorthand for the constructor. All eight references are final, so the
 * providers alone decide whether repeated get calls share repositories or the view.
 */
package com.alibaba.mobileim.questions.userDetail;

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

public final class UserDetailPresenter_Factory implements Factory<UserDetailPresenter> {
  /**
   * Applied to every presenter after its constructor returns; with
   * UserDetailPresenter_MembersInjector this is the step that calls setupListeners.
   */
  private final MembersInjector<UserDetailPresenter> userDetailPresenterMembersInjector;
  private final Provider<UseCaseHandler> useCaseHandlerProvider;
  private final Provider<UserDetailContract.View> viewProvider;
  private final Provider<QuestionsRepository> questionsRepositoryProvider;
  private final Provider<AnswersRepository> answersRepositoryProvider;
  private final Provider<CommentsRepository> commentsRepositoryProvider;
  private final Provider<BaseRepository> baseRepositoryProvider;
  private final Provider<UsersRepository> usersRepositoryProvider;

  public UserDetailPresenter_Factory(
      MembersInjector<UserDetailPresenter> userDetailPresenterMembersInjector,
      Provider<UseCaseHandler> useCaseHandlerProvider,
      Provider<UserDetailContract.View> viewProvider,
      Provider<QuestionsRepository> questionsRepositoryProvider,
      Provider<AnswersRepository> answersRepositoryProvider,
      Provider<CommentsRepository> commentsRepositoryProvider,
      Provider<BaseRepository> baseRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider) {
    // These asserts only run when the JVM has assertions enabled; otherwise a null argument is
    // stored and fails later, when get dereferences it.
    assert userDetailPresenterMembersInjector != null;
    this.userDetailPresenterMembersInjector = userDetailPresenterMembersInjector;
    assert useCaseHandlerProvider != null;
    this.useCaseHandlerProvider = useCaseHandlerProvider;
    assert viewProvider != null;
    this.viewProvider = viewProvider;
    assert questionsRepositoryProvider != null;
    this.questionsRepositoryProvider = questionsRepositoryProvider;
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
  public UserDetailPresenter get() {
    // The providers are queried in argument order before the constructor runs. The caller receives
    // the presenter only after the members injector has run on it, so its listeners are set up by
    // then.
    return MembersInjectors.injectMembers(userDetailPresenterMembersInjector, new UserDetailPresenter(useCaseHandlerProvider.get(), viewProvider.get(), questionsRepositoryProvider.get(), answersRepositoryProvider.get(), commentsRepositoryProvider.get(), baseRepositoryProvider.get(), usersRepositoryProvider.get()));
  }

  /**
   * Equivalent to the constructor, but typed as the Factory interface so callers depend only on
   * that.
   */
  public static Factory<UserDetailPresenter> create(
      MembersInjector<UserDetailPresenter> userDetailPresenterMembersInjector,
      Provider<UseCaseHandler> useCaseHandlerProvider,
      Provider<UserDetailContract.View> viewProvider,
      Provider<QuestionsRepository> questionsRepositoryProvider,
      Provider<AnswersRepository> answersRepositoryProvider,
      Provider<CommentsRepository> commentsRepositoryProvider,
      Provider<BaseRepository> baseRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider) {
    return new UserDetailPresenter_Factory(userDetailPresenterMembersInjector, useCaseHandlerProvider, viewProvider, questionsRepositoryProvider, answersRepositoryProvider, commentsRepositoryProvider, baseRepositoryProvider, usersRepositoryProvider);
  }
}
