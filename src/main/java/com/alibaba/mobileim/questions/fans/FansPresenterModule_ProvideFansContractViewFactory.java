/*
 * Supplies FansContract.View by asking FansPresenterModule on every get(); if the module returns
 * null, Preconditions.checkNotNull throws a NullPointerException with the given message instead of
 * passing null on.
 */
package com.alibaba.mobileim.questions.fans;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FansPresenterModule_ProvideFansContractViewFactory implements Factory<FansContract.View> {
  private final FansPresenterModule module;

  public FansPresenterModule_ProvideFansContractViewFactory(FansPresenterModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public FansContract.View get() {  
    return Preconditions.checkNotNull(
        module.provideFansContractView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FansContract.View> create(FansPresenterModule module) {  
    return new FansPresenterModule_ProvideFansContractViewFactory(module);
  }
}
