/*
 * Wires the user-detail presenter from two inputs, a UserDetailPresenterModule and a
 * CommonRepositoryComponent, and the Builder must receive both before build. The constructor runs
 * initialize once, turning the module into providers for the UseCaseHandler and the view and
 * wrapping each repository getter of the common component in its own Factory. Those providers are
 * handed to UserDetailPresenter_Factory, and getUserDetailPresenter asks that factory for a
 * presenter on each call. Repositories are fetched from the common component only when a
 * provider's get runs, not while wiring.
 */
package com.alibaba.mobileim.questions.userDetail;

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

public final class DaggerUserDetailComponent implements UserDetailComponent {
  private MembersInjector<UserDetailPresenter> userDetailPresenterMembersInjector;

  private Provider<UseCaseHandler> provideUseCaseHandlerProvider;

  private Provider<UserDetailContract.View> provideUserDetailContractViewProvider;

  private Provider<QuestionsRepository> getQuestionsRepositoryProvider;

  private Provider<AnswersRepository> getAnswersRepositoryProvider;

  private Provider<CommentsRepository> getCommentsRepositoryProvider;

  private Provider<BaseRepository> getBaseRepositoryProvider;

  private Provider<UsersRepository> getUsersRepositoryProvider;

  private Provider<UserDetailPresenter> userDetailPresenterProvider;

  private DaggerUserDetailComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Order matters: every provider passed to UserDetailPresenter_Factory at the end must already be
   * assigned, or that factory would receive nulls.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {  
    this.userDetailPresenterMembersInjector = UserDetailPresenter_MembersInjector.create();
    this.provideUseCaseHandlerProvider = UserDetailPresenterModule_ProvideUseCaseHandlerFactory.create(builder.userDetailPresenterModule);   
	this.provideUserDetailContractViewProvider = UserDetailPresenterModule_ProvideUserDetailContractViewFactory.create(builder.userDetailPresenterModule);   
	 // Each anonymous factory captures the builder's component in a final field and calls its
	 // getter on every get; a null repository fails at once with a NullPointerException from
	 // checkNotNull instead of reaching the presenter.
	 this.getQuestionsRepositoryProvider = new Factory<QuestionsRepository>(){
	     private final CommonRepositoryComponent commonRepositoryComponent = builder.commonRepositoryComponent;
		 @Override
         public QuestionsRepository get() {
       return Preconditions.checkNotNull(commonRepositoryComponent.getQuestionsRepository(), "Cannot return null from a non-@Nullable component method");
     }   
	 };
	 
	 this.getAnswersRepositoryProvider = new Factory<AnswersRepository>(){
	     private final CommonRepositoryComponent commonRepositoryComponent = builder.commonRepositoryComponent;
		 @Override
         public AnswersRepository get() {
       return Preconditions.checkNotNull(commonRepositoryComponent.getAnswersRepository(), "Cannot return null from a non-@Nullable component method");
     }   
	 };
	 
	 this.getCommentsRepositoryProvider = new Factory<CommentsRepository>(){
	     private final CommonRepositoryComponent commonRepositoryComponent = builder.commonRepositoryComponent;
		 @Override
         public CommentsRepository get() {
       return Preconditions.checkNotNull(commonRepositoryComponent.getCommentsRepository(), "Cannot return null from a non-@Nullable component method");
     }   
	 };
	 
	 this.getBaseRepositoryProvider = new Factory<BaseRepository>(){
	     private final CommonRepositoryComponent commonRepositoryComponent = builder.commonRepositoryComponent;
		 @Override
         public BaseRepository get() {
       return Preconditions.checkNotNull(commonRepositoryComponent.getBaseRepository(), "Cannot return null from a non-@Nullable component method");
     }   
	 };
	 
	 this.getUsersRepositoryProvider = new Factory<UsersRepository>(){
	     private final CommonRepositoryComponent commonRepositoryComponent = builder.commonRepositoryComponent;
		 @Override
         public UsersRepository get() {
       return Preconditions.checkNotNull(commonRepositoryComponent.getUsersRepository(), "Cannot return null from a non-@Nullable component method");
      }
	 };
      this.userDetailPresenterProvider = UserDetailPresenter_Factory.create(userDetailPresenterMembersInjector, provideUseCaseHandlerProvider, provideUserDetailContractViewProvider, getQuestionsRepositoryProvider, getAnswersRepositoryProvider, getCommentsRepositoryProvider, getBaseRepositoryProvider, getUsersRepositoryProvider);
  }

  /**
   * Delegates to the presenter provider on every call; whether repeated calls share one instance
   * is decided by UserDetailPresenter_Factory.
   */
  @Override  
  public UserDetailPresenter getUserDetailPresenter() {  
    return userDetailPresenterProvider.get();
  }

  /**
   * Collects the two required inputs; the setters return the builder for chaining and reject null
   * immediately.
   */
  public static final class Builder {
    private UserDetailPresenterModule userDetailPresenterModule;

    private CommonRepositoryComponent commonRepositoryComponent;

    private Builder() {  
    }

    /**
     * Throws IllegalStateException naming the missing input if either setter was never called.
     */
    public UserDetailComponent build() {  
      if (userDetailPresenterModule == null) {
        throw new IllegalStateException(UserDetailPresenterModule.class.getCanonicalName() + " must be set");
      }
      if (commonRepositoryComponent == null) {
        throw new IllegalStateException(CommonRepositoryComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerUserDetailComponent(this);
    }

    public Builder userDetailPresenterModule(UserDetailPresenterModule userDetailPresenterModule) {  
      this.userDetailPresenterModule = Preconditions.checkNotNull(userDetailPresenterModule);
      return this;
    }

    public Builder commonRepositoryComponent(CommonRepositoryComponent commonRepositoryComponent) {  
      this.commonRepositoryComponent = Preconditions.checkNotNull(commonRepositoryComponent);
      return this;
    }
  }
}
