/*
 * Dagger factory that supplies the UseCaseHandler by asking the module on every get() and refusing
 * a null result.
 */
package com.alibaba.mobileim.questions.interestedPeople;

import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InterestedPeoplePresenterModule_ProvideUseCaseHandlerFactory implements Factory<UseCaseHandler> {
  private final InterestedPeoplePresenterModule module;
  
  public InterestedPeoplePresenterModule_ProvideUseCaseHandlerFactory(InterestedPeoplePresenterModule module){
    // The assert only runs when assertions are enabled. Otherwise a null module is stored and
    // fails on the first get().
    assert module != null;
    this.module = module;
  }
  
  @Override 
  public UseCaseHandler get(){    
    // A null handler from the module becomes a NullPointerException here rather than a later
    // failure inside the presenter.
    return Preconditions.checkNotNull(module.provideUseCaseHandler(), "Cannot return null from a non-@Nullable @Provides method");
  }
  
  public static Factory<UseCaseHandler> create(InterestedPeoplePresenterModule module){  
    return new InterestedPeoplePresenterModule_ProvideUseCaseHandlerFactory(module);
  }
}
