/*
 * Fills PlayerInfoPresenter's injected fields mRepo and context from two providers. injectMembers
 * sets both after a null check. The static injectMRepo and injectContext each set one field
 * without that check. Every call reads its value through the provider's get.
 */
package com.zalralor.devpackage.roster.player.detail.info;

import android.app.Application;

import com.zalralor.source.DataSource;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlayerInfoPresenter_MembersInjector implements MembersInjector<PlayerInfoPresenter> {
  private final Provider<DataSource> mRepoProvider;
  private final Provider<Application> contextProvider;

  public PlayerInfoPresenter_MembersInjector(Provider<DataSource> mRepoProvider, Provider<Application> contextProvider) {
    this.mRepoProvider = mRepoProvider;
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<PlayerInfoPresenter> create(Provider<DataSource> mRepoProvider, Provider<Application> contextProvider) {
    return new PlayerInfoPresenter_MembersInjector(mRepoProvider, contextProvider);
  }

  @Override
  public void injectMembers(PlayerInfoPresenter instance) {
    // A null instance is rejected at once with a message, instead of failing at the first field
    // write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mRepo = mRepoProvider.get();
    instance.context = contextProvider.get();
  }

  public static void injectMRepo(PlayerInfoPresenter instance, Provider<DataSource> mRepoProvider) {
    instance.mRepo = mRepoProvider.get();
  }

  public static void injectContext(PlayerInfoPresenter instance, Provider<Application> contextProvider) {
    instance.context = contextProvider.get();
  }
}
