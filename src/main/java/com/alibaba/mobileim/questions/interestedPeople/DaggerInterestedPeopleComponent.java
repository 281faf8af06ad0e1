/*
 * Assembles an InterestedPeoplePresenter from two inputs that the Builder collects: an
 * InterestedPeoplePresenterModule, which supplies the view and the UseCaseHandler, and a
 * CommonRepositoryComponent, which supplies four repositories. build() refuses to continue unless
 * both inputs are set, and then the constructor runs initialize() once to wire every provider.
 * Each provider is stored in a field and handed to the presenter factory. Later,
 * getInterestedPeoplePresenter() asks that factory for a presenter.
 */
package com.alibaba.mobileim.questions.interestedPeople;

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

public final class DaggerInterestedPeopleComponent implements InterestedPeopleComponent {
    /**
     * Every provider field is assigned exactly once, in initialize(). The fields are read only
     * when the presenter provider is built.
     */
    private Provider<AnswersRepository> getAnswersRepositoryProvider;

    private Provider<BaseRepository> getBaseRepositoryProvider;

    private Provider<CommentsRepository> getCommentsRepositoryProvider;

    private Provider<UsersRepository> getUsersRepositoryProvider;

    /**
     * Passed as the first argument to the presenter factory, together with the six providers.
     */
    private MembersInjector<InterestedPeoplePresenter> interestedPeoplePresenterMembersInjector;

    private Provider<InterestedPeoplePresenter> interestedPeoplePresenterProvider;

    private Provider<InterestedPeopleContract.View> provideInterestedPeopleContractViewProvider;

    private Provider<UseCaseHandler> provideUseCaseHandlerProvider;

    /**
     * Private, so the only way in is Builder.build(), which has already checked that both inputs
     * are non-null. The assert fires only when assertions are enabled.
     */
    private DaggerInterestedPeopleComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final Builder builder) {
        this.interestedPeoplePresenterMembersInjector =
                InterestedPeoplePresenter_MembersInjector.create();
        this.provideUseCaseHandlerProvider =
                InterestedPeoplePresenterModule_ProvideUseCaseHandlerFactory.create(
                        builder.interestedPeoplePresenterModule);
        this.provideInterestedPeopleContractViewProvider =
                InterestedPeoplePresenterModule_ProvideInterestedPeopleContractViewFactory.create(
                        builder.interestedPeoplePresenterModule);
        // Each anonymous Factory copies the builder's component into its own final field when it
        // is created. That copy is made while the component is still non-null.
        this.getAnswersRepositoryProvider =
                new Factory<AnswersRepository>() {
                    private final CommonRepositoryComponent commonRepositoryComponent =
                            builder.commonRepositoryComponent;

                    @Override
                    public AnswersRepository get() {
                        // A null from the repository component fails with a NullPointerException
                        // when get() is called, not while the component is being wired.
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
        // The argument order must match the parameter order of
        // InterestedPeoplePresenter_Factory.create.
        this.interestedPeoplePresenterProvider =
                InterestedPeoplePresenter_Factory.create(
                        interestedPeoplePresenterMembersInjector,
                        provideUseCaseHandlerProvider,
                        provideInterestedPeopleContractViewProvider,
                        getAnswersRepositoryProvider,
                        getCommentsRepositoryProvider,
                        getBaseRepositoryProvider,
                        getUsersRepositoryProvider);
    }

    @Override
    public InterestedPeoplePresenter getInterestedPeoplePresenter() {
        // Delegates to the presenter factory on every call; this class keeps no instance of its
        // own.
        return interestedPeoplePresenterProvider.get();
    }

    /**
     * Only the two setters fill the builder; build() validates their results.
     */
    public static final class Builder {
        private CommonRepositoryComponent commonRepositoryComponent;

        private InterestedPeoplePresenterModule interestedPeoplePresenterModule;

        private Builder() {
        }

        /**
         * The module is checked first. If neither input is set, the exception names the module.
         */
        public InterestedPeopleComponent build() {
            if (interestedPeoplePresenterModule == null) {
                throw new IllegalStateException(
                        InterestedPeoplePresenterModule.class.getCanonicalName()
                                + " must be set");
            }
            if (commonRepositoryComponent == null) {
                throw new IllegalStateException(
                        CommonRepositoryComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerInterestedPeopleComponent(this);
        }

        /**
         * Rejects null immediately and returns the same builder for chaining. A second call
         * replaces the earlier value.
         */
        public Builder interestedPeoplePresenterModule(
                InterestedPeoplePresenterModule interestedPeoplePresenterModule) {
            this.interestedPeoplePresenterModule =
                    Preconditions.checkNotNull(interestedPeoplePresenterModule);
            return this;
        }

        public Builder commonRepositoryComponent(
                CommonRepositoryComponent commonRepositoryComponent) {
            this.commonRepositoryComponent = Preconditions.checkNotNull(commonRepositoryComponent);
            return this;
        }
    }
}
