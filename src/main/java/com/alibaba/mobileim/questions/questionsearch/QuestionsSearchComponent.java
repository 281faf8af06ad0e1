/*
 * Fragment-scoped component that combines the repository component with the search presenter
 * module to expose the presenter.
 */
package com.alibaba.mobileim.questions.questionsearch;

import com.alibaba.mobileim.questions.Util.FragmentScoped;
import com.alibaba.mobileim.questions.data.source.questions.QuestionsRepositoryComponent;

import dagger.Component;

@FragmentScoped
@Component(dependencies = {QuestionsRepositoryComponent.class},modules = {
        QuestionsSearchPresenterModule.class})
public interface QuestionsSearchComponent {

    QuestionSearchPresenter getQuestionSearchPresenter();
}
