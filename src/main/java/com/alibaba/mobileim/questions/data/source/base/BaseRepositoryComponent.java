/*
 * Dagger component that builds the repository from the repository, application and user-id
 * modules, and exposes it through getBaseRepository.
 */
package com.alibaba.mobileim.questions.data.source.base;

import com.alibaba.mobileim.questions.ApplicationModule;
import com.alibaba.mobileim.questions.UserIdModule;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {BaseRepositoryModule.class, ApplicationModule.class, UserIdModule.class})
public interface BaseRepositoryComponent {

    BaseRepository getBaseRepository();
}
