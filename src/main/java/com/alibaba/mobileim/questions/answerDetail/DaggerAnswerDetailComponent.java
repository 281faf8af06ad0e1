/*
 * Implements AnswerDetailComponent by wiring providers once, in initialize, from the two values
 * set on the Builder. The module supplies the view and the UseCaseHandler, and
 * CommonRepositoryComponent supplies the four repositories through small adapters.
 * getAnswerDetailPresenter runs AnswerDetailPresenter_Factory, which asks every provider again.
 * Each call therefore builds a new presenter, even though the interface is marked @FragmentScoped.
 * Callers must go through builder, set both values and call build.
 */
package com.alibaba.mobileim.questions.answerDetail;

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

public final class DaggerAnswerDetailComponent implements AnswerDetailComponent {
  private Provider<AnswerDetailPresenter> answerDetailPresenterProvider;

  private MembersInjector<AnswerDetailPresenter> answerDetailPresenterMembersInjector;

  private Provider<UseCaseHandler> provideUseCaseHandlerProvider;

  private Provider<AnswerDetailContract.View> provideAnswerDetailContractViewProvider;

  private Provider<AnswersRepository> getAnswersRepositoryProvider;

  private Provider<CommentsRepository> getCommentsRepositoryProvider;

  private Provider<BaseRepository> getBaseRepositoryProvider;

  private Provider<UsersRepository> getUsersRepositoryProvider;

  /**
   * Private, so only Builder.build can create the component, and only after its checks.
   */
  private DaggerAnswerDetailComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // Holds no state, so one injector serves every presenter this component builds.
    this.answerDetailPresenterMembersInjector = AnswerDetailPresenter_MembersInjector.create();

    this.provideUseCaseHandlerProvider =
        AnswerDetailPresenterModule_ProvideUseCaseHandlerFactory.create(
            builder.answerDetailPresenterModule);

    this.provideAnswerDetailContractViewProvider =
        AnswerDetailPresenterModule_ProvideAnswerDetailContractViewFactory.create(
            builder.answerDetailPresenterModule);

    // Copies builder.commonRepositoryComponent into a field once, so later changes to the builder
    // do not reach this provider; each get still asks the component again.
    this.getAnswersRepositoryProvider =
        new Factory<AnswersRepository>() {
          private final CommonRepositoryComponent commonRepositoryComponent =
              builder.commonRepositoryComponent;

          @Override
          public AnswersRepository get() {
            return Preconditions.checkNotNull(
                commonRepositoryComponent.getAnswersRepository(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // The comments, base and users repositories below use the same adapter. A null from the
    // component throws NullPointerException with the given message.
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

    // Assigned last because AnswerDetailPresenter_Factory.create stores the provider references it
    // receives; any field still unassigned at this point would be passed as null.
    this.answerDetailPresenterProvider =
        AnswerDetailPresenter_Factory.create(
            answerDetailPresenterMembersInjector,
            provideUseCaseHandlerProvider,
            provideAnswerDetailContractViewProvider,
            getAnswersRepositoryProvider,
            getCommentsRepositoryProvider,
            getBaseRepositoryProvider,
            getUsersRepositoryProvider);
  }

  @Override
  public AnswerDetailPresenter getAnswerDetailPresenter() {
    // No caching wraps the provider, so every call constructs and sets up a fresh presenter.
    return answerDetailPresenterProvider.get();
  }

  /**
   * Collects the two inputs; build has no guard against repeat calls, so each call yields an
   * independent component.
   */
  public static final class Builder {
    private AnswerDetailPresenterModule answerDetailPresenterModule;

    private CommonRepositoryComponent commonRepositoryComponent;

    private Builder() {}

    public AnswerDetailComponent build() {
      // Both values are required; build throws IllegalStateException naming the missing type and
      // checks the module first.
      if (answerDetailPresenterModule == null) {
        throw new IllegalStateException(
            AnswerDetailPresenterModule.class.getCanonicalName() + " must be set");
      }
      if (commonRepositoryComponent == null) {
        throw new IllegalStateException(
            CommonRepositoryComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerAnswerDetailComponent(this);
    }

    public Builder answerDetailPresenterModule(
        AnswerDetailPresenterModule answerDetailPresenterModule) {
      // Rejects null at once with NullPointerException, so build's null checks catch only a setter
      // that was never called.
      this.answerDetailPresenterModule = Preconditions.checkNotNull(answerDetailPresenterModule);
      return this;
    }

    public Builder commonRepositoryComponent(CommonRepositoryComponent commonRepositoryComponent) {
      // Same immediate null rejection as the module setter.
      this.commonRepositoryComponent = Preconditions.checkNotNull(commonRepositoryComponent);
      return this;
    }
  }
}
