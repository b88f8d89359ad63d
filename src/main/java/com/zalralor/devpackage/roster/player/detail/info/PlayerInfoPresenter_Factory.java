/*
 * Supplies PlayerInfoPresenter instances for dependency injection. Each get call creates a
 * presenter with its no-argument constructor and runs the members injector given at creation on
 * it, so its injected fields are set before it is returned.
 */
package com.zalralor.devpackage.roster.player.detail.info;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class PlayerInfoPresenter_Factory implements Factory<PlayerInfoPresenter> {
  private final MembersInjector<PlayerInfoPresenter> playerInfoPresenterMembersInjector;

  public PlayerInfoPresenter_Factory(MembersInjector<PlayerInfoPresenter> playerInfoPresenterMembersInjector) {  
    this.playerInfoPresenterMembersInjector = playerInfoPresenterMembersInjector;
  }

  @Override
  public PlayerInfoPresenter get() {  
    // A new presenter is built on every call; this factory holds no instance of its own.
    return MembersInjectors.injectMembers(playerInfoPresenterMembersInjector, new PlayerInfoPresenter());
  }

  public static Factory<PlayerInfoPresenter> create(MembersInjector<PlayerInfoPresenter> playerInfoPresenterMembersInjector) {  
    return new PlayerInfoPresenter_Factory(playerInfoPresenterMembersInjector);
  }
}
