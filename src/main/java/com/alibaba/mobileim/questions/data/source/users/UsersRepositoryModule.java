/*
 * Supplies the two UsersDataSource bindings the repository constructor asks for, told apart by the
 * Local and Remote qualifiers.
 */
package com.alibaba.mobileim.questions.data.source.users;

import android.content.Context;

import com.alibaba.mobileim.questions.data.source.Local;
import com.alibaba.mobileim.questions.data.source.Remote;
import com.alibaba.mobileim.questions.data.source.users.local.UsersLocalDataSource;
import com.alibaba.mobileim.questions.data.source.users.remote.UsersRemoteDataSource;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class UsersRepositoryModule {

    @Singleton
    @Provides
    @Local
    UsersDataSource provideUsersLocalDataSource(Context context, String userId) {
        // The local source is looked up by the injected user id.
        return UsersLocalDataSource.get(userId);
    }

    @Singleton
    @Provides
    @Remote
    UsersDataSource provideUsersRemoteDataSource() {
        return UsersRemoteDataSource.getInstance();
    }
}
