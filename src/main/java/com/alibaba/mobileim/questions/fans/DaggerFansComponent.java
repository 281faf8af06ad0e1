/*
 * Builds FansPresenter instances by wiring a FansPresenterModule and a CommonRepositoryComponent
 * into a set of providers. The Builder must receive both inputs before build(); the constructor
 * then runs initialize once, which creates one provider per presenter input and passes them all to
 * FansPresenter_Factory. Each getFansPresenter call goes through that factory provider. The four
 * repository providers ask the dependency component for their repository on every get and reject a
 * null result.
 */
package com.alibaba.mobileim.questions.fans;

import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.questions.data.source.CommonRepositoryComponent;
import com.alibaba.mobileim.questions.data.source.answers.AnswersRepository;
import com.alibaba.mobileim.questions.data.source.base.BaseRepository;
import com.alibaba.mobileim.questions.data.source.comments.CommentsRepository;
import com.alibaba.mobileim.questions.data.source.users.UsersRepository;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerFansComponent implements FansComponent {
  /**
   * Every provider field is assigned only in initialize, which the constructor runs, so all of
   * them are set before any caller can reach getFansPresenter.
   */
  private Provider<UseCaseHandler> provideUseCaseHandlerProvider;

  private Provider<FansContract.View> provideFansContractViewProvider;

  private Provider<AnswersRepository> getAnswersRepositoryProvider;

  private Provider<CommentsRepository> getCommentsRepositoryProvider;

  private Provider<BaseRepository> getBaseRepositoryProvider;

  private Provider<UsersRepository> getUsersRepositoryProvider;

  /**
   * Handed to the presenter factory, which under Dagger's contract applies member injection to
   * each presenter after constructing it.
   */
  private MembersInjector<FansPresenter> fansPresenterMembersInjector;

  private Provider<FansPresenter> fansPresenterProvider;

  private DaggerFansComponent(Builder builder) {
    // This check only fires when assertions are enabled; build() always passes itself, so it is
    // non-null anyway.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The presenter factory is created last because it takes every other provider as an argument;
   * creating it first would hand it null providers.
   */
  private void initialize(final Builder builder) {
    this.fansPresenterMembersInjector = FansPresenter_MembersInjector.create();
    this.provideUseCaseHandlerProvider =
        FansPresenterModule_ProvideUseCaseHandlerFactory.create(builder.fansPresenterModule);
    this.provideFansContractViewProvider =
        FansPresenterModule_ProvideFansContractViewFactory.create(builder.fansPresenterModule);
    this.getAnswersRepositoryProvider =
        new Factory<AnswersRepository>() {
          // The component reference is copied from the builder when this adapter is created, so
          // later changes to the builder do not reach it.
          private final CommonRepositoryComponent commonRepositoryComponent =
              builder.commonRepositoryComponent;

          @Override
          public AnswersRepository get() {
            // Looked up on each get rather than once; a null repository throws
            // NullPointerException with this message instead of reaching the presenter.
            return Preconditions.checkNotNull(
                commonRepositoryComponent.getAnswersRepository(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.getCommentsRepositoryProvider =
        new Factory<CommentsRepository>() {
          private final CommonRepositoryComponent commonRepositoryComponent =
              builder.commonRepositoryComponent;

          @Override
          public CommentsRepository get() {
            return Preconditions.checkNotNull(
                commonRepositoryComponent.getCommentsRepository(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.getBaseRepositoryProvider =
        new Factory<BaseRepository>() {
          private final CommonRepositoryComponent commonRepositoryComponent =
              builder.commonRepositoryComponent;

          @Override
          public BaseRepository get() {
            return Preconditions.checkNotNull(
                commonRepositoryComponent.getBaseRepository(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.getUsersRepositoryProvider =
        new Factory<UsersRepository>() {
          private final CommonRepositoryComponent commonRepositoryComponent =
              builder.commonRepositoryComponent;

          @Override
          public UsersRepository get() {
            return Preconditions.checkNotNull(
                commonRepositoryComponent.getUsersRepository(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    // Arguments are positional and must follow the factory's parameter order: injector, use-case
    // handler, view, then the answers, comments, base and users repositories.
    this.fansPresenterProvider =
        FansPresenter_Factory.create(
            fansPresenterMembersInjector,
            provideUseCaseHandlerProvider,
            provideFansContractViewProvider,
            getAnswersRepositoryProvider,
            getCommentsRepositoryProvider,
            getBaseRepositoryProvider,
            getUsersRepositoryProvider);
  }

  @Override
  public FansPresenter getFansPresenter() {
    // This class keeps no presenter of its own; each call returns whatever the factory provider's
    // get yields.
    return fansPresenterProvider.get();
  }

  public static final class Builder {
    private FansPresenterModule fansPresenterModule;

    private CommonRepositoryComponent commonRepositoryComponent;

    private Builder() {}

    /**
     * Both inputs are required, and a missing one fails here with IllegalStateException naming its
     * class rather than later during wiring.
     */
    public FansComponent build() {
      if (fansPresenterModule == null) {
        throw new IllegalStateException(
            FansPresenterModule.class.getCanonicalName() + " must be set");
      }
      if (commonRepositoryComponent == null) {
        throw new IllegalStateException(
            CommonRepositoryComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerFansComponent(this);
    }

    public Builder fansPresenterModule(FansPresenterModule fansPresenterModule) {
      // A null argument throws at once, so the check in build only catches a setter that was never
      // called.
      this.fansPresenterModule = Preconditions.checkNotNull(fansPresenterModule);
      return this;
    }

    public Builder commonRepositoryComponent(
        CommonRepositoryComponent commonRepositoryComponent) {
      this.commonRepositoryComponent = Preconditions.checkNotNull(commonRepositoryComponent);
      return this;
    }
  }
}
