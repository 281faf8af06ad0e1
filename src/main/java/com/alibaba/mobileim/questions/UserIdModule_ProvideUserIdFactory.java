/*
 * Factory that returns the module's user id on each get(). A null id fails through
 * Preconditions.checkNotNull with the given message. The constructor's assert only runs when
 * assertions are enabled.
 */
package com.alibaba.mobileim.questions;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UserIdModule_ProvideUserIdFactory implements Factory<String> {
  private final UserIdModule module;

  public UserIdModule_ProvideUserIdFactory(UserIdModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public String get() {
    return Preconditions.checkNotNull ( 
        module.provideUserId(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<String> create(UserIdModule module) {
    return new UserIdModule_ProvideUserIdFactory(module);
  }
}
