/*
 * Dagger component exposing the singleton-scoped QuestionsRepository, assembled from the
 * repository, application and user id modules.
 */
package com.alibaba.mobileim.questions.data.source.questions;

import com.alibaba.mobileim.questions.ApplicationModule;
import com.alibaba.mobileim.questions.UserIdModule;

import dagger.Component;

import javax.inject.Singleton;

@Component(modules = {QuestionsRepositoryModule.class, ApplicationModule.class, UserIdModule.class})
@Singleton
public interface QuestionsRepositoryComponent {
    QuestionsRepository getQuestionsRepository();
}
