/*
 * Dagger component for the fans screen: fragment scoped, takes repositories from
 * CommonRepositoryComponent and other bindings from FansPresenterModule.
 */
package com.alibaba.mobileim.questions.fans;

import com.alibaba.mobileim.questions.Util.FragmentScoped;
import com.alibaba.mobileim.questions.data.source.CommonRepositoryComponent;

import dagger.Component;

@FragmentScoped
@Component(
        dependencies = CommonRepositoryComponent.class,
        modules = FansPresenterModule.class
)
public interface FansComponent {
    FansPresenter getFansPresenter();
}
