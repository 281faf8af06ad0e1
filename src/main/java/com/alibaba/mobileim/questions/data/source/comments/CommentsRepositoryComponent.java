package com.alibaba.mobileim.questions.data.source.comments;

import com.alibaba.mobileim.questions.ApplicationModule;
import com.alibaba.mobileim.questions.UserIdModule;

import dagger.Component;

import javax.inject.Singleton;

/**
 * This is a Dagger component that provides the {@link CommentsRepository}.
 */
@Singleton
@Component(modules = {CommentsRepositoryModule.class, ApplicationModule.class, UserIdModule.class})
public interface CommentsRepositoryComponent {

    // Returns the repository. The component scopes it, so repeated calls give the same instance.
    CommentsRepository getCommentsRepository();

}
