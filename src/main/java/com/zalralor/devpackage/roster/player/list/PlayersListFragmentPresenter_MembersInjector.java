/*
 * Fills the presenter's two injected fields, mRepo and context, from providers captured at
 * creation. injectMembers rejects a null instance, then sets both fields, taking a fresh value
 * from each provider on every call. The static injectMRepo and injectContext set one field each in
 * the same way.
 */
package com.zalralor.devpackage.roster.player.list;

import android.app.Application;

import com.zalralor.source.DataSource;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlayersListFragmentPresenter_MembersInjector implements MembersInjector<PlayersListFragmentPresenter> {
  private final Provider<DataSource> mRepoProvider;
  private final Provider<Application> contextProvider;

  public PlayersListFragmentPresenter_MembersInjector(Provider<DataSource> mRepoProvider, Provider<Application> contextProvider) {  
    this.mRepoProvider = mRepoProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public void injectMembers(PlayersListFragmentPresenter instance) {  
    if (instance == null) {
      // A null instance fails here, before any provider is asked for a value.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each get asks the provider again, so whether instances are shared depends on the providers
    // passed to create.
    instance.mRepo = mRepoProvider.get();
    instance.context = contextProvider.get();
  }

  public static MembersInjector<PlayersListFragmentPresenter> create(Provider<DataSource> mRepoProvider, Provider<Application> contextProvider) {  
      return new PlayersListFragmentPresenter_MembersInjector(mRepoProvider, contextProvider);
  }

  public static void injectMRepo(PlayersListFragmentPresenter instance, Provider<DataSource> mRepoProvider) {  
    instance.mRepo = mRepoProvider.get();
  }

  public static void injectContext(PlayersListFragmentPresenter instance, Provider<Application> contextProvider) {  
    instance.context = contextProvider.get();
  }
}
