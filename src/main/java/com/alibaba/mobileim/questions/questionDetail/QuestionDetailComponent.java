/*
 * Declares the fragment-scoped component whose only output is a question-detail presenter, built
 * from QuestionDetailPresenterModule plus the repositories exposed by CommonRepositoryComponent.
 */
package com.alibaba.mobileim.questions.questionDetail;

import com.alibaba.mobileim.questions.Util.FragmentScoped;
import com.alibaba.mobileim.questions.data.source.CommonRepositoryComponent;

import dagger.Component;

@FragmentScoped
@Component(dependencies = CommonRepositoryComponent.class, modules = QuestionDetailPresenterModule.class)
public interface QuestionDetailComponent {

    QuestionDetailPresenter getQuestionDetailPresenter();
}
