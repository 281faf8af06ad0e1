/*
 * Dagger factory that supplies the view held by a UserDetailPresenterModule;
 * DaggerUserDetailComponent builds it through create and passes it to the presenter factory.
 */
package com.alibaba.mobileim.questions.userDetail;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UserDetailPresenterModule_ProvideUserDetailContractViewFactory implements Factory<UserDetailContract.View> {
  private final UserDetailPresenterModule module;

  public UserDetailPresenterModule_ProvideUserDetailContractViewFactory(UserDetailPresenterModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override 
  public UserDetailContract.View get() {  
    // The module is asked on every call, and a null view throws NullPointerException with this
    // message.
    return Preconditions.checkNotNull(module.provideUserDetailContractView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UserDetailContract.View> create(UserDetailPresenterModule module) {  
    return new UserDetailPresenterModule_ProvideUserDetailContractViewFactory(module);
  }

}
