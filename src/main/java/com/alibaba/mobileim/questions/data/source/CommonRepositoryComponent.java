/*
 * Dagger component that exposes one repository each for questions, answers, comments, users and
 * base data. It is assembled from the five repository modules plus the application context and
 * user id modules.
 */
package com.alibaba.mobileim.questions.data.source;

import com.alibaba.mobileim.questions.ApplicationModule;
import com.alibaba.mobileim.questions.UserIdModule;
import com.alibaba.mobileim.questions.data.source.answers.AnswersRepository;
import com.alibaba.mobileim.questions.data.source.answers.AnswersRepositoryModule;
import com.alibaba.mobileim.questions.data.source.base.BaseRepository;
import com.alibaba.mobileim.questions.data.source.base.BaseRepositoryModule;
import com.alibaba.mobileim.questions.data.source.comments.CommentsRepository;
import com.alibaba.mobileim.questions.data.source.comments.CommentsRepositoryModule;
import com.alibaba.mobileim.questions.data.source.questions.QuestionsRepository;
import com.alibaba.mobileim.questions.data.source.questions.QuestionsRepositoryModule;
import com.alibaba.mobileim.questions.data.source.users.UsersRepository;
import com.alibaba.mobileim.questions.data.source.users.UsersRepositoryModule;

import dagger.Component;

import javax.inject.Singleton;

/**
 * Singleton scope. The implementing class keeps each data source and repository in a scoped
 * provider, so repeated getter calls on one component instance return the same object.
 */
@Singleton
@Component(modules = {QuestionsRepositoryModule.class, AnswersRepositoryModule
        .class, CommentsRepositoryModule.class, UsersRepositoryModule.class,
        BaseRepositoryModule.class, ApplicationModule.class, UserIdModule.class})
public interface CommonRepositoryComponent {
    // Each getter returns the component's cached repository, which is built together with its
    // local and remote data sources on the first call.
    QuestionsRepository getQuestionsRepository();

    AnswersRepository getAnswersRepository();

    CommentsRepository getCommentsRepository();

    UsersRepository getUsersRepository();

    BaseRepository getBaseRepository();
}
