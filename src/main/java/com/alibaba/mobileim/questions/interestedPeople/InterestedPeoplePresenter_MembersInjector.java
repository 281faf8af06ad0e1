/*
 * Performs the presenter's method injection by calling setupListeners on an already constructed
 * instance.
 */
package com.alibaba.mobileim.questions.interestedPeople;

import dagger.MembersInjector;

public final class InterestedPeoplePresenter_MembersInjector implements MembersInjector<InterestedPeoplePresenter> {
  public InterestedPeoplePresenter_MembersInjector(){}
  
  @Override 
  public void injectMembers(InterestedPeoplePresenter instance){    
    // A null instance fails fast with a NullPointerException before any method is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    } 
    instance.setupListeners();
  }
  
  public static MembersInjector<InterestedPeoplePresenter> create(){  
    return new InterestedPeoplePresenter_MembersInjector();
  }
  
  /**
   * Static variant that calls setupListeners directly, without the null check.
   */
  public static void injectSetupListeners(InterestedPeoplePresenter instance){  
    instance.setupListeners();
  }
}
