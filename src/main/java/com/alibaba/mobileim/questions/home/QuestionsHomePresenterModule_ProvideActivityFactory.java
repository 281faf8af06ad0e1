/*
 * Dagger factory that wraps a QuestionsHomePresenterModule and returns its Activity on each get,
 * throwing if provideActivity returns null.
 */
package com.alibaba.mobileim.questions.home;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class QuestionsHomePresenterModule_ProvideActivityFactory implements Factory<Activity> {
  private final QuestionsHomePresenterModule module;

  public QuestionsHomePresenterModule_ProvideActivityFactory(QuestionsHomePresenterModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Activity get() {
    // provideActivity is not marked @Nullable, so a null Activity fails here with this message
    // rather than later in whatever it is injected into.
    return Preconditions.checkNotNull(
        module.provideActivity(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Activity> create(QuestionsHomePresenterModule module) {
    return new QuestionsHomePresenterModule_ProvideActivityFactory(module);
  }
}
