/*
 * Completes a UserDetailPresenter after construction by calling setupListeners. injectMembers
 * rejects null with a NullPointerException, while injectSetupListeners makes the same call without
 * that check.
 */
package com.alibaba.mobileim.questions.userDetail;

import dagger.MembersInjector;

public final class UserDetailPresenter_MembersInjector
    implements MembersInjector<UserDetailPresenter> {
  @Override
  public void injectMembers(UserDetailPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.setupListeners();
  }

  public static MembersInjector<UserDetailPresenter> create() {
    return new UserDetailPresenter_MembersInjector();
  }

  public static void injectSetupListeners(UserDetailPresenter instance) {
    instance.setupListeners();
  }
}
