/*
 * Declares the singleton-scoped injection graph that combines the three modules and exposes the
 * user repository.
 */
package com.alibaba.mobileim.questions.data.source.users;

import com.alibaba.mobileim.questions.ApplicationModule;
import com.alibaba.mobileim.questions.UserIdModule;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {UsersRepositoryModule.class, ApplicationModule.class, UserIdModule.class})
public interface UsersRepositoryComponent {
    UsersRepository getUsersRepository();
}
