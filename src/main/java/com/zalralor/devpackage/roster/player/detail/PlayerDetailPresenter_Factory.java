/*
 * Supplies PlayerDetailPresenter instances for dependency injection. Each get call builds a new
 * presenter with its no-argument constructor, then passes it through the members injector given at
 * creation before returning it.
 */
package com.zalralor.devpackage.roster.player.detail;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class PlayerDetailPresenter_Factory implements Factory<PlayerDetailPresenter> {
  private final MembersInjector<PlayerDetailPresenter> playerDetailPresenterMembersInjector;

  public PlayerDetailPresenter_Factory(MembersInjector<PlayerDetailPresenter> playerDetailPresenterMembersInjector) {  
    this.playerDetailPresenterMembersInjector = playerDetailPresenterMembersInjector;
  }

  @Override
  public PlayerDetailPresenter get() {  
    // A fresh instance on every call; nothing is cached here, so any sharing must come from the
    // component's scoping.
    return MembersInjectors.injectMembers(playerDetailPresenterMembersInjector, new PlayerDetailPresenter());
  }

  public static Factory<PlayerDetailPresenter> create(MembersInjector<PlayerDetailPresenter> playerDetailPresenterMembersInjector) {  
    return new PlayerDetailPresenter_Factory(playerDetailPresenterMembersInjector);
  }
}
