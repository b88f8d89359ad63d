/*
 * Wraps SocialModule.provideTwitterResultSubject as a Dagger Factory for a PublishSubject of Long
 * values; each get() calls the module again, and a null result throws instead of being injected.
 */
package com.zalralor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import rx.subjects.PublishSubject;

public final class SocialModule_ProvideTwitterResultSubjectFactory implements Factory<PublishSubject<Long>> {
  private final SocialModule module;

  public SocialModule_ProvideTwitterResultSubjectFactory(SocialModule module) {
    this.module = module;
  }

  @Override
  public PublishSubject<Long> get() {
    return Preconditions.checkNotNull(
        module.provideTwitterResultSubject(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PublishSubject<Long>> create(SocialModule module) {
    return new SocialModule_ProvideTwitterResultSubjectFactory(module);
  }
}
