/*
 * Wraps ApplicationModule.provideRepository as a Dagger Factory that resolves its two inputs
 * through the providers it holds. Each get() first asks both providers for instances, then passes
 * them to the module to build the repository; a null result throws.
 */
package com.zalralor.di.module;

import com.zalralor.source.DataSource;
import com.zalralor.source.LocalDataSource;
import com.zalralor.source.NetworkDataSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideRepositoryFactory implements Factory<DataSource> {
  private final ApplicationModule module;
  private final Provider<NetworkDataSource> dataSourceProvider;
  private final Provider<LocalDataSource> localDataSourceProvider;

  public ApplicationModule_ProvideRepositoryFactory(
          ApplicationModule module, Provider<NetworkDataSource> dataSourceProvider, Provider<LocalDataSource> localDataSourceProvider) {
    this.module = module;
      this.dataSourceProvider = dataSourceProvider;
      this.localDataSourceProvider = localDataSourceProvider;
  }

  @Override
  public DataSource get() {
    // Both providers are queried on every call, so whether the repository shares its sources with
    // other consumers depends on how those bindings are scoped.
    return Preconditions.checkNotNull(
        module.provideRepository(dataSourceProvider.get(), localDataSourceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DataSource> create(ApplicationModule module, Provider<NetworkDataSource> dataSourceProvider,
      Provider<LocalDataSource> localDataSourceProvider) {
    return new ApplicationModule_ProvideRepositoryFactory(module, dataSourceProvider, localDataSourceProvider);
  }
}
