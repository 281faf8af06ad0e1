/*
 * Dagger module that supplies the Context it was built with to anything injected with a Context.
 */
package com.alibaba.mobileim.questions;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

@Module
public final class ApplicationModule {

    private final Context mContext;

    public ApplicationModule(Context context) {
        mContext = context;
    }

    @Provides
    Context provideContext() {
        return mContext;
    }
}
