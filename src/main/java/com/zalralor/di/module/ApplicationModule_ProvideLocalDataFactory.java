/*
 * Wraps ApplicationModule.provideLocalData as a Dagger Factory: each get() calls the module again,
 * so every request yields a new LocalDataSource, and a null result throws instead of being
 * injected.
 */
package com.zalralor.di.module;

import com.zalralor.source.LocalDataSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideLocalDataFactory implements Factory<LocalDataSource> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideLocalDataFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public LocalDataSource get() {
    return Preconditions.checkNotNull(
        module.provideLocalData(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LocalDataSource> create(ApplicationModule module) {
    return new ApplicationModule_ProvideLocalDataFactory(module);
  }
}
