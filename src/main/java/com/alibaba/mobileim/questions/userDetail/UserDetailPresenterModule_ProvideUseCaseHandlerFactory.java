/*
 * Dagger factory that supplies the UseCaseHandler held by a UserDetailPresenterModule;
 * DaggerUserDetailComponent builds it through create and reads it through get.
 */
package com.alibaba.mobileim.questions.userDetail;

import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UserDetailPresenterModule_ProvideUseCaseHandlerFactory implements Factory<UseCaseHandler> {
  private final UserDetailPresenterModule module;

  public UserDetailPresenterModule_ProvideUseCaseHandlerFactory(UserDetailPresenterModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override 
  public UseCaseHandler get() {  
    // The module is asked on every call, and a null result throws NullPointerException with this
    // message.
    return Preconditions.checkNotNull(module.provideUseCaseHandler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UseCaseHandler> create(UserDetailPresenterModule module) {  
    return new UserDetailPresenterModule_ProvideUseCaseHandlerFactory(module);
  }
}
