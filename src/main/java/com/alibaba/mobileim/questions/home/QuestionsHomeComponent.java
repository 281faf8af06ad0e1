/*
 * Fragment-scoped Dagger component exposing QuestionHomePresenter; its view, handler and activity
 * come from the module, and its other bindings from CommonRepositoryComponent.
 */
package com.alibaba.mobileim.questions.home;

import com.alibaba.mobileim.questions.Util.FragmentScoped;
import com.alibaba.mobileim.questions.data.source.CommonRepositoryComponent;

import dagger.Component;

@FragmentScoped
@Component(dependencies = {CommonRepositoryComponent.class}, modules = {QuestionsHomePresenterModule.class})
public interface QuestionsHomeComponent {

    QuestionHomePresenter getQuestionHomePresenter();
}
