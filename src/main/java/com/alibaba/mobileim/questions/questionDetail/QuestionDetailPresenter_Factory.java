/*
 * Constructs a new QuestionDetailPresenter on every get: it pulls one value from each of the six
 * dependency providers, passes them to the constructor, then runs the members injector on the
 * result before returning it. Nothing is stored between calls, so each get also reads every
 * provider again.
 */
package com.alibaba.mobileim.questions.questionDetail;

import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.questions.data.source.answers.AnswersRepository;
import com.alibaba.mobileim.questions.data.source.base.BaseRepository;
import com.alibaba.mobileim.questions.data.source.comments.CommentsRepository;
import com.alibaba.mobileim.questions.data.source.questions.QuestionsRepository;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class QuestionDetailPresenter_Factory
    implements Factory<QuestionDetailPresenter> {

    private final Provider<UseCaseHandler> useCaseHandlerProvider;

    private final Provider<QuestionsRepository> questionsRepositoryProvider;

    private final Provider<QuestionDetailContract.View> viewProvider;

    private final Provider<AnswersRepository> answersRepositoryProvider;

    private final Provider<CommentsRepository> commentsRepositoryProvider;

    private final Provider<BaseRepository> baseRepositoryProvider;

    /**
     * Applied after construction, so whatever it does to the presenter finds all constructor
     * dependencies already in place.
     */
    private final
    MembersInjector<QuestionDetailPresenter>
        questionDetailPresenterMembersInjector;

    public QuestionDetailPresenter_Factory(
        MembersInjector<QuestionDetailPresenter>
            questionDetailPresenterMembersInjector,
        Provider<UseCaseHandler> useCaseHandlerProvider,
        Provider<QuestionsRepository> questionsRepositoryProvider,
        Provider<QuestionDetailContract.View> viewProvider,
        Provider<AnswersRepository> answersRepositoryProvider,
        Provider<CommentsRepository> commentsRepositoryProvider,
        Provider<BaseRepository> baseRepositoryProvider) {
        // The asserts run only when assertions are enabled. Otherwise a null provider is accepted
        // here and fails with a NullPointerException the first time get is called.
        assert questionDetailPresenterMembersInjector != null;
        this.questionDetailPresenterMembersInjector = questionDetailPresenterMembersInjector;
        assert useCaseHandlerProvider != null;
        this.useCaseHandlerProvider = useCaseHandlerProvider;
        assert questionsRepositoryProvider != null;
        this.questionsRepositoryProvider = questionsRepositoryProvider;
        assert viewProvider != null;
        this.viewProvider = viewProvider;
        assert answersRepositoryProvider != null;
        this.answersRepositoryProvider = answersRepositoryProvider;
        assert commentsRepositoryProvider != null;
        this.commentsRepositoryProvider = commentsRepositoryProvider;
        assert baseRepositoryProvider != null;
        this.baseRepositoryProvider = baseRepositoryProvider;
    }

    @Override
    public QuestionDetailPresenter get() {
        // Arguments are evaluated left to right, so the providers are queried in this order and
        // the first one that throws stops the rest. injectMembers returns the same instance it was
        // given, so the caller receives the injected presenter.
        return MembersInjectors.injectMembers(
            questionDetailPresenterMembersInjector,
            new QuestionDetailPresenter(
                useCaseHandlerProvider.get(),
                questionsRepositoryProvider.get(),
                viewProvider.get(),
                answersRepositoryProvider.get(),
                commentsRepositoryProvider.get(),
                baseRepositoryProvider.get()));
    }

    /**
     * Takes the same arguments in the same order as the constructor and simply forwards them. The
     * component calls this method rather than the constructor.
     */
    public static Factory<QuestionDetailPresenter> create(
        MembersInjector<QuestionDetailPresenter>
            questionDetailPresenterMembersInjector,
        Provider<UseCaseHandler> useCaseHandlerProvider,
        Provider<QuestionsRepository> questionsRepositoryProvider,
        Provider<QuestionDetailContract.View> viewProvider,
        Provider<AnswersRepository> answersRepositoryProvider,
        Provider<CommentsRepository> commentsRepositoryProvider,
        Provider<BaseRepository> baseRepositoryProvider) {
        return new QuestionDetailPresenter_Factory(
            questionDetailPresenterMembersInjector,
            useCaseHandlerProvider,
            questionsRepositoryProvider,
            viewProvider,
            answersRepositoryProvider,
            commentsRepositoryProvider,
            baseRepositoryProvider);
    }

}
