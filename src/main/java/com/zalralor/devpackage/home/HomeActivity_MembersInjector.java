/*
 * Sets HomeActivity's mSubject field from the Provider it was built with. injectMembers throws
 * NullPointerException for a null activity, while the static injectMSubject does the same
 * assignment without that check.
 */
package com.zalralor.devpackage.home;

import com.zalralor.helpers.EventResult;

import dagger.MembersInjector;

import javax.inject.Provider;

import rx.subjects.Subject;

public final class HomeActivity_MembersInjector implements MembersInjector<HomeActivity> {
  private final Provider<Subject<EventResult, EventResult>> mSubjectProvider;

  public HomeActivity_MembersInjector(Provider<Subject<EventResult, EventResult>> mSubjectProvider) {  
    this.mSubjectProvider = mSubjectProvider;
  }

  public static MembersInjector<HomeActivity> create(Provider<Subject<EventResult, EventResult>> mSubjectProvider) {  
    return new HomeActivity_MembersInjector(mSubjectProvider);
  }

  @Override
  public void injectMembers(HomeActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mSubject = mSubjectProvider.get();
  }

  public static void injectMSubject(HomeActivity instance, Provider<Subject<EventResult, EventResult>> mSubjectProvider) {
    instance.mSubject = mSubjectProvider.get();
  }
}
