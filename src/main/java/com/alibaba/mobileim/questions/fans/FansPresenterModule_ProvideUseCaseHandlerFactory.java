/*
 * Acts as a Provider of UseCaseHandler, of the kind FansPresenter_Factory takes; create is a
 * static shortcut for the constructor.
 */
package com.alibaba.mobileim.questions.fans;

import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the handler from FansPresenterModule. Every get() asks the module again.
 */
public final class FansPresenterModule_ProvideUseCaseHandlerFactory implements Factory<UseCaseHandler> {
  private final FansPresenterModule module;

  public FansPresenterModule_ProvideUseCaseHandlerFactory(FansPresenterModule module) {  
    // The assert runs only when assertions are enabled; otherwise a null module surfaces on the
    // first get().
    assert module != null;
    this.module = module;
  }

  @Override
  public UseCaseHandler get() {  
    // A null from provideUseCaseHandler makes checkNotNull throw a NullPointerException with this
    // message rather than return null.
    return Preconditions.checkNotNull(
        module.provideUseCaseHandler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UseCaseHandler> create(FansPresenterModule module) {  
    return new FansPresenterModule_ProvideUseCaseHandlerFactory(module);
  }
}
