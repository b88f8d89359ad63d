/*
 * Supplies PlayersListFragmentPresenter instances for dependency injection. Each get call
 * constructs a presenter directly and then runs the members injector given at creation, which
 * fills its injected fields before the presenter is returned.
 */
package com.zalralor.devpackage.roster.player.list;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class PlayersListFragmentPresenter_Factory implements Factory<PlayersListFragmentPresenter> {
  private final MembersInjector<PlayersListFragmentPresenter> playersListFragmentPresenterMembersInjector;

  public PlayersListFragmentPresenter_Factory(MembersInjector<PlayersListFragmentPresenter> playersListFragmentPresenterMembersInjector) {  
    this.playersListFragmentPresenterMembersInjector = playersListFragmentPresenterMembersInjector;
  }

  @Override
  public PlayersListFragmentPresenter get() {  
    // Builds a new presenter on every call. Field injection happens after construction, so the
    // constructor cannot use mRepo or context.
    return MembersInjectors.injectMembers(playersListFragmentPresenterMembersInjector, new PlayersListFragmentPresenter());
  }

  public static Factory<PlayersListFragmentPresenter> create(MembersInjector<PlayersListFragmentPresenter> playersListFragmentPresenterMembersInjector) {  
    return new PlayersListFragmentPresenter_Factory(playersListFragmentPresenterMembersInjector);
  }
}
