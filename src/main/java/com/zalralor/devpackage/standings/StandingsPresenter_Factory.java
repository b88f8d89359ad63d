/*
 * Supplies StandingsPresenter instances to Dagger: each get() runs the no-argument constructor and
 * then passes the object to the members injector to fill its @Inject fields.
 */
package com.zalralor.devpackage.standings;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class StandingsPresenter_Factory implements Factory<StandingsPresenter> {
  private final MembersInjector<StandingsPresenter> standingsPresenterMembersInjector;

  public StandingsPresenter_Factory(MembersInjector<StandingsPresenter> standingsPresenterMembersInjector) {
    this.standingsPresenterMembersInjector = standingsPresenterMembersInjector;
  }

  @Override
  public StandingsPresenter get() {
    // A new presenter is built on every call, and nothing is cached.
    return MembersInjectors.injectMembers(standingsPresenterMembersInjector, new StandingsPresenter());
  }

  /**
   * Wraps the given injector in a new factory.
   */
  public static Factory<StandingsPresenter> create(MembersInjector<StandingsPresenter> standingsPresenterMembersInjector) {
    return new StandingsPresenter_Factory(standingsPresenterMembersInjector);
  }
}
