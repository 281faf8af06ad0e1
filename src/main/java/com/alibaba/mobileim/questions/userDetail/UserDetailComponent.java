/*
 * Dagger component declaration for the user-detail screen: it depends on
 * CommonRepositoryComponent, takes UserDetailPresenterModule, is marked FragmentScoped, and
 * exposes one presenter getter that DaggerUserDetailComponent implements.
 */
package com.alibaba.mobileim.questions.userDetail;

import com.alibaba.mobileim.questions.Util.FragmentScoped;
import com.alibaba.mobileim.questions.data.source.CommonRepositoryComponent;

import dagger.Component;

@FragmentScoped
@Component(dependencies = CommonRepositoryComponent.class, modules = { 
		UserDetailPresenterModule.class })
public interface UserDetailComponent {

    UserDetailPresenter getUserDetailPresenter();

}
