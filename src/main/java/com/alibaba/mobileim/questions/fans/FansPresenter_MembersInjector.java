/*
 * Completes a FansPresenter after construction by calling its @Inject method setupListeners, which
 * hands the presenter to its view; a null instance throws NullPointerException.
 */
package com.alibaba.mobileim.questions.fans;

import dagger.MembersInjector;

public final class FansPresenter_MembersInjector
    implements MembersInjector<FansPresenter> {
  @Override
  public void injectMembers(FansPresenter instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.setupListeners();
  }

  public static MembersInjector<FansPresenter> create() {  
    return new FansPresenter_MembersInjector();
  }

  public static void injectSetupListeners(FansPresenter instance) {  
    instance.setupListeners();
  }
}
