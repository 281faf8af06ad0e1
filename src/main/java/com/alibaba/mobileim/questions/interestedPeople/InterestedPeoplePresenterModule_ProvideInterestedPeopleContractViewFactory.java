/*
 * Dagger factory that supplies the view by asking the module on every get() and refusing a null
 * result.
 */
package com.alibaba.mobileim.questions.interestedPeople;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InterestedPeoplePresenterModule_ProvideInterestedPeopleContractViewFactory implements Factory<InterestedPeopleContract.View> {
  private final InterestedPeoplePresenterModule module;
  
  public InterestedPeoplePresenterModule_ProvideInterestedPeopleContractViewFactory(InterestedPeoplePresenterModule module){
    // The assert only runs when assertions are enabled. Otherwise a null module is stored and
    // fails on the first get().
    assert module != null;
    this.module = module;
  }
  
  @Override 
  public InterestedPeopleContract.View get(){    
    // Preconditions.checkNotNull throws a NullPointerException with this message when the module
    // returns null, so a missing view fails at injection time.
    return Preconditions.checkNotNull(module.provideInterestedPeopleContractView(), "Cannot return null from a non-@Nullable @Provides method");
  }
  
  public static Factory<InterestedPeopleContract.View> create(InterestedPeoplePresenterModule module){  
    return new InterestedPeoplePresenterModule_ProvideInterestedPeopleContractViewFactory(module);
  }
}
