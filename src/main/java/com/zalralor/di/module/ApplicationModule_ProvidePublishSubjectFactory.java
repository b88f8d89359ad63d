/*
 * Wraps ApplicationModule.providePublishSubject as a Dagger Factory whose get() calls the module
 * each time and throws on a null result. Each call builds a new subject, so one shared bus depends
 * on the scoped provider that wraps this factory.
 */
package com.zalralor.di.module;

import com.zalralor.helpers.EventResult;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import rx.subjects.Subject;

public final class ApplicationModule_ProvidePublishSubjectFactory implements Factory<Subject<EventResult, EventResult>> {
  private final ApplicationModule module;

  public ApplicationModule_ProvidePublishSubjectFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public Subject<EventResult, EventResult> get() {
    return Preconditions.checkNotNull(
        module.providePublishSubject(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Subject<EventResult, EventResult>> create(ApplicationModule module) {
    return new ApplicationModule_ProvidePublishSubjectFactory(module);
  }
}
