/*
 * Declares the graph that yields a QuestionAskPresenter from a QuestionsAskPresenterModule and a
 * QuestionsRepositoryComponent, under the FragmentScoped scope.
 */
package com.alibaba.mobileim.questions.questionask;

import com.alibaba.mobileim.questions.Util.FragmentScoped;
import com.alibaba.mobileim.questions.data.source.questions.QuestionsRepositoryComponent;

import dagger.Component;

@FragmentScoped
@Component(dependencies = QuestionsRepositoryComponent.class, modules = QuestionsAskPresenterModule.class)
public interface QuestionsAskComponent {
     QuestionAskPresenter getQuestionAskPresenter();
}
