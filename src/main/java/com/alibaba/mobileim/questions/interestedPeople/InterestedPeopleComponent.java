package com.alibaba.mobileim.questions.interestedPeople;

import com.alibaba.mobileim.questions.Util.FragmentScoped;
import com.alibaba.mobileim.questions.data.source.CommonRepositoryComponent;

import dagger.Component;

/**
 * This is a Dagger component.
 * <P>
 * Dagger generates code based on components; it is going to generate a class called
 * DaggerInterestedPeopleComponent, whose code does what InterestedPeopleComponent describes.
 */

@FragmentScoped
@Component(dependencies = CommonRepositoryComponent.class,
        modules = InterestedPeoplePresenterModule.class)
public interface InterestedPeopleComponent {

    /**
     * This is the component's only exposed object. Its dependencies come from
     * InterestedPeoplePresenterModule and from CommonRepositoryComponent's getters, so the builder
     * needs both.
     */
    InterestedPeoplePresenter getInterestedPeoplePresenter();
}
