/*
 * Dagger module that supplies the user id string it was built with.
 */
package com.alibaba.mobileim.questions;

import dagger.Module;
import dagger.Provides;

@Module
public final class UserIdModule {

    private String userId;

    public UserIdModule(String userId) {
        this.userId = userId;
    }

    @Provides
    String provideUserId() {
        return userId;
    }
}
