/*
 * Dagger factory for BaseMvpPresenter: each get call constructs a new presenter and runs the given
 * members injector on it before returning it. create is a static shortcut for the constructor,
 * keeping the type parameter V.
 */
package com.zalralor.framework;

import com.hannesdorfmann.mosby.mvp.MvpView;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class BaseMvpPresenter_Factory<V extends MvpView> implements Factory<BaseMvpPresenter<V>> {
  private final MembersInjector<BaseMvpPresenter<V>> baseMvpPresenterMembersInjector;

  public BaseMvpPresenter_Factory(MembersInjector<BaseMvpPresenter<V>> baseMvpPresenterMembersInjector) {
    this.baseMvpPresenterMembersInjector = baseMvpPresenterMembersInjector;
  }

  @Override
  public BaseMvpPresenter<V> get() {
    // No instance is cached here, so each call yields a separate presenter after members
    // injection.
    return MembersInjectors.injectMembers(baseMvpPresenterMembersInjector, new BaseMvpPresenter<V>());
  }

  public static <V extends MvpView> Factory<BaseMvpPresenter<V>> create(MembersInjector<BaseMvpPresenter<V>> baseMvpPresenterMembersInjector) {
    return new BaseMvpPresenter_Factory<V>(baseMvpPresenterMembersInjector);
  }
}
