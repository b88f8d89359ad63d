/*
 * Fills StandingsPresenter's two @Inject fields, mRepo and context, from the providers given at
 * construction. The factory calls injectMembers right after building a presenter. The static
 * inject methods each set one field from a provider they are passed.
 */
package com.zalralor.devpackage.standings;

import android.app.Application;

import com.zalralor.source.DataSource;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StandingsPresenter_MembersInjector implements MembersInjector<StandingsPresenter> {
  private final Provider<DataSource> mRepoProvider;
  private final Provider<Application> contextProvider;

  public StandingsPresenter_MembersInjector(Provider<DataSource> mRepoProvider, Provider<Application> contextProvider) {
    this.mRepoProvider = mRepoProvider;
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<StandingsPresenter> create(Provider<DataSource> mRepoProvider, Provider<Application> contextProvider) {
    return new StandingsPresenter_MembersInjector(mRepoProvider, contextProvider);
  }

  @Override
  public void injectMembers(StandingsPresenter instance) {
    // A null instance is rejected before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get() on the providers, so whether presenters share these objects
    // depends on how the providers are scoped.
    instance.mRepo = mRepoProvider.get();
    instance.context = contextProvider.get();
  }

  /**
   * Unlike injectMembers, these helpers do not check instance for null; a null instance fails with
   * a NullPointerException at the field write.
   */
  public static void injectMRepo(StandingsPresenter instance, Provider<DataSource> mRepoProvider) {
    instance.mRepo = mRepoProvider.get();
  }

  public static void injectContext(StandingsPresenter instance, Provider<Application> contextProvider) {
    instance.context = contextProvider.get();
  }
}
