/*
 * Component implementation that wires an AnswersRepository for one user from an ApplicationModule,
 * a UserIdModule and an AnswersRepositoryModule. The Builder collects the modules, and build
 * checks the required ones and passes itself to the constructor. The constructor runs initialize,
 * which chains the factories into providers. The local source, remote source and repository
 * providers are wrapped in ScopedProvider, so within one component each is created on first use
 * and reused; the context and user-id providers are not wrapped.
 */
package com.alibaba.mobileim.questions.data.source.answers;

import android.content.Context;

import com.alibaba.mobileim.questions.ApplicationModule;
import com.alibaba.mobileim.questions.ApplicationModule_ProvideContextFactory;
import com.alibaba.mobileim.questions.UserIdModule;
import com.alibaba.mobileim.questions.UserIdModule_ProvideUserIdFactory;

import dagger.internal.Preconditions;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerAnswersRepositoryComponent implements AnswersRepositoryComponent {
    private Provider<Context> provideContextProvider;
    private Provider<String> provideUserIdProvider;
    private Provider<AnswersDataSource> provideAnswersLocalDataSourceProvider;
    private Provider<AnswersDataSource> provideAnswersRemoteDataSourceProvider;
    private Provider<AnswersRepository> answersRepositoryProvider;

    private DaggerAnswersRepositoryComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final Builder builder) {

        // Context and user-id providers are created first because the local-source factory below
        // takes them as inputs.
        this.provideContextProvider = ApplicationModule_ProvideContextFactory.create(builder.applicationModule);

        this.provideUserIdProvider = UserIdModule_ProvideUserIdFactory.create(builder.userIdModule);

        // ScopedProvider creates the local source on the first get and returns that same object on
        // later gets from this component.
        this.provideAnswersLocalDataSourceProvider = ScopedProvider.create(AnswersRepositoryModule_ProvideAnswersLocalDataSourceFactory.create(builder.answersRepositoryModule, provideContextProvider, provideUserIdProvider));

        this.provideAnswersRemoteDataSourceProvider = ScopedProvider.create(AnswersRepositoryModule_ProvideAnswersRemoteDataSourceFactory.create(builder.answersRepositoryModule));

        // The repository factory receives the scoped source providers, so the repository and any
        // later consumer share the same two source objects.
        this.answersRepositoryProvider = ScopedProvider.create(AnswersRepository_Factory.create(provideAnswersLocalDataSourceProvider, provideAnswersRemoteDataSourceProvider));
    }



    @Override
    public AnswersRepository getAnswersRepository() {
        // Nothing is constructed until the first call. Repeated calls on the same component return
        // the same repository.
        return answersRepositoryProvider.get();
    }

    public static final class Builder {
        private AnswersRepositoryModule answersRepositoryModule;
        private ApplicationModule applicationModule;
        private UserIdModule userIdModule;

        private Builder() {
        }

        public AnswersRepositoryComponent build() {
            // The application and user-id modules have no default and must be set before build.
            // Only the answers module is created when absent.
            if (applicationModule == null) {
                throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
            }
            if (userIdModule == null) {
                throw new IllegalStateException(UserIdModule.class.getCanonicalName() + " must be set");
            }
            if (answersRepositoryModule == null) {
                this.answersRepositoryModule = new AnswersRepositoryModule();
            }
            return new DaggerAnswersRepositoryComponent(this);
        }

        public Builder answersRepositoryModule(AnswersRepositoryModule answersRepositoryModule) {
            // A null module fails here, when it is set, rather than later at build.
            this.answersRepositoryModule = Preconditions.checkNotNull(answersRepositoryModule);
            return this;
        }

        public Builder applicationModule(ApplicationModule applicationModule) {
            this.applicationModule = Preconditions.checkNotNull(applicationModule);
            return this;
        }

        public Builder userIdModule(UserIdModule userIdModule) {
            this.userIdModule = Preconditions.checkNotNull(userIdModule);
            return this;
        }
    }
}
