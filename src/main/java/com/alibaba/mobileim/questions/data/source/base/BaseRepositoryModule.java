/*
 * Dagger module that binds the two BaseDataSource qualifiers: @Local to the per-user local source
 * keyed by the injected user id, and @Remote to the remote source's shared instance.
 */
package com.alibaba.mobileim.questions.data.source.base;

import android.content.Context;

import com.alibaba.mobileim.questions.data.source.Local;
import com.alibaba.mobileim.questions.data.source.Remote;
import com.alibaba.mobileim.questions.data.source.base.local.BaseLocalDataSource;
import com.alibaba.mobileim.questions.data.source.base.remote.BaseRemoteDataSource;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class BaseRepositoryModule {

    /**
     * Dagger must supply a Context before this method can run, but the lookup key is the user id
     * alone.
     */
    @Singleton
    @Provides
    @Local
    BaseDataSource provideBaseLocalDataSource(Context context, String userId) {
        return BaseLocalDataSource.get(userId);
    }

    @Singleton
    @Provides
    @Remote
    BaseDataSource provideBaseRemoteDataSource() {
        return BaseRemoteDataSource.getInstance();
    }
}
