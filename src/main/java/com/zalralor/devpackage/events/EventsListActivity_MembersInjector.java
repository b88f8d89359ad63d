/*
 * Sets the activity's event-result subject from a stored provider. injectMembers rejects a null
 * activity and assigns mSubjectProvider.get() to mSubject, and create is a factory for this
 * injector.
 */
package com.zalralor.devpackage.events;

import com.zalralor.helpers.EventResult;

import dagger.MembersInjector;

import javax.inject.Provider;

import rx.subjects.Subject;

public final class EventsListActivity_MembersInjector implements MembersInjector<EventsListActivity> {
  private final Provider<Subject<EventResult, EventResult>> mSubjectProvider;

  public EventsListActivity_MembersInjector(Provider<Subject<EventResult, EventResult>> mSubjectProvider) {
    this.mSubjectProvider = mSubjectProvider;
  }

  public static MembersInjector<EventsListActivity> create(Provider<Subject<EventResult, EventResult>> mSubjectProvider) {
    return new EventsListActivity_MembersInjector(mSubjectProvider);
  }

  @Override
  public void injectMembers(EventsListActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mSubject = mSubjectProvider.get();
  }

  /**
   * Static variant that assigns the subject directly, without the null check.
   */
  public static void injectMSubject(EventsListActivity instance, Provider<Subject<EventResult, EventResult>> mSubjectProvider) {
    instance.mSubject = mSubjectProvider.get();
  }
}
