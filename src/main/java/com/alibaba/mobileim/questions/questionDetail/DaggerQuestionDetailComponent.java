/*
 * Assembles a QuestionDetailPresenter from two inputs supplied through the Builder. One is a
 * QuestionDetailPresenterModule that gives the view and the use-case handler, and the other is a
 * CommonRepositoryComponent that gives the four repositories. initialize wraps each input in a
 * provider and hands all of them to QuestionDetailPresenter_Factory, so getQuestionDetailPresenter
 * only has to ask that factory. Nothing is cached: every call constructs a fresh presenter and
 * reads each repository again from the repository component. A presenter can exist only after
 * Builder.build succeeds, because the constructor is private and build is the only way to reach
 * it.
 */
package com.alibaba.mobileim.questions.questionDetail;

import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.questions.data.source.CommonRepositoryComponent;
import com.alibaba.mobileim.questions.data.source.answers.AnswersRepository;
import com.alibaba.mobileim.questions.data.source.base.BaseRepository;
import com.alibaba.mobileim.questions.data.source.comments.CommentsRepository;
import com.alibaba.mobileim.questions.data.source.questions.QuestionsRepository;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerQuestionDetailComponent implements QuestionDetailComponent {

    /**
     * Each repository provider is an anonymous Factory that asks the repository component on every
     * get, so it uses whatever that component returns at that moment. A null return becomes a
     * NullPointerException.
     */
    private Provider<QuestionsRepository> getQuestionsRepositoryProvider;

    private Provider<BaseRepository> getBaseRepositoryProvider;

    private Provider<AnswersRepository> getAnswersRepositoryProvider;

    private Provider<CommentsRepository> getCommentsRepositoryProvider;

    /**
     * This is the end of the wiring: each get builds a new presenter, so two calls to
     * getQuestionDetailPresenter give two distinct instances.
     */
    private Provider<QuestionDetailPresenter> questionDetailPresenterProvider;

    private Provider<QuestionDetailContract.View> provideQuestionDetailContractViewProvider;

    private Provider<UseCaseHandler> provideUseCaseHandlerProvider;

    private MembersInjector<QuestionDetailPresenter>
        questionDetailPresenterMembersInjector;

    private DaggerQuestionDetailComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * QuestionDetailPresenter_Factory.create reads every provider passed to it at the moment of
     * the call, so all of them must be assigned above that call. Moving the presenter provider
     * earlier would hand the factory null references that only fail later.
     */
    private void initialize(final Builder builder) {
        this.questionDetailPresenterMembersInjector =
            QuestionDetailPresenter_MembersInjector.create();

        this.provideUseCaseHandlerProvider =
            QuestionDetailPresenterModule_ProvideUseCaseHandlerFactory.create(
                builder.questionDetailPresenterModule);

        this.getQuestionsRepositoryProvider =
            new Factory<QuestionsRepository>() {
                // The repository component is copied from the builder when this factory is
                // created, so later setter calls on the same builder do not reach a component that
                // is already built.
                private final CommonRepositoryComponent commonRepositoryComponent =
                    builder.commonRepositoryComponent;

                @Override
                public QuestionsRepository get() {
                    return Preconditions.checkNotNull(
                        commonRepositoryComponent.getQuestionsRepository(),
                        "Cannot return null from a non-@Nullable component method");
                }
            };

        this.provideQuestionDetailContractViewProvider =
            QuestionDetailPresenterModule_ProvideQuestionDetailContractViewFactory.create(
                builder.questionDetailPresenterModule);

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

        this.questionDetailPresenterProvider =
            QuestionDetailPresenter_Factory.create(
                questionDetailPresenterMembersInjector,
                provideUseCaseHandlerProvider,
                getQuestionsRepositoryProvider,
                provideQuestionDetailContractViewProvider,
                getAnswersRepositoryProvider,
                getCommentsRepositoryProvider,
                getBaseRepositoryProvider);
    }

    @Override
    public QuestionDetailPresenter getQuestionDetailPresenter() {
        // Delegates to the presenter factory, so each call yields a new presenter wired to the
        // same view and handler from the module.
        return questionDetailPresenterProvider.get();
    }

    /**
     * Both the module and the repository component must be set, in either order, before build. A
     * second call to a setter replaces the earlier value.
     */
    public static final class Builder {
        private QuestionDetailPresenterModule questionDetailPresenterModule;

        private CommonRepositoryComponent commonRepositoryComponent;

        private Builder() {}

        public QuestionDetailComponent build() {
            // A missing input is reported at build time with the type's canonical name, rather
            // than surfacing later as a null inside a provider.
            if (questionDetailPresenterModule == null) {
                throw new IllegalStateException(
                    QuestionDetailPresenterModule.class.getCanonicalName()
                        + " must be set");
            }
            if (commonRepositoryComponent == null) {
                throw new IllegalStateException(
                    CommonRepositoryComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerQuestionDetailComponent(this);
        }

        public Builder questionDetailPresenterModule(
            QuestionDetailPresenterModule questionDetailPresenterModule) {
            // Null is rejected here with a NullPointerException, so the null checks in build only
            // catch setters that were never called.
            this.questionDetailPresenterModule =
                Preconditions.checkNotNull(questionDetailPresenterModule);
            return this;
        }

        public Builder commonRepositoryComponent(
            CommonRepositoryComponent commonRepositoryComponent) {
            this.commonRepositoryComponent = Preconditions.checkNotNull(commonRepositoryComponent);
            return this;
        }
    }
}
