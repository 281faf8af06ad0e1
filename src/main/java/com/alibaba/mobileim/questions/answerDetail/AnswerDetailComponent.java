/*
 * Dependency graph for the answer detail screen: CommonRepositoryComponent supplies the
 * repositories, and AnswerDetailPresenterModule supplies the view and handler that the presenter
 * needs.
 */
package com.alibaba.mobileim.questions.answerDetail;

import com.alibaba.mobileim.questions.Util.FragmentScoped;
import com.alibaba.mobileim.questions.data.source.CommonRepositoryComponent;

import dagger.Component;

@FragmentScoped
@Component(dependencies = CommonRepositoryComponent.class, modules = AnswerDetailPresenterModule.class)
public interface AnswerDetailComponent {
    AnswerDetailPresenter getAnswerDetailPresenter();
}
