/*
 * Dagger members injector that fills MessageDialogFragment's subject field from a provider. The
 * instance method rejects a null fragment, while the static helper assigns the field without that
 * check. Each call asks the provider again, so whether fragments share one subject depends on how
 * the provider is bound.
 */
package com.zalralor.views;

import com.zalralor.helpers.EventResult;

import dagger.MembersInjector;

import javax.inject.Provider;

import rx.subjects.Subject;

public final class MessageDialogFragment_MembersInjector
    implements MembersInjector<MessageDialogFragment> {
  private final Provider<Subject<EventResult, EventResult>> mSubjectProvider;

  public MessageDialogFragment_MembersInjector(
      Provider<Subject<EventResult, EventResult>> mSubjectProvider) {
    this.mSubjectProvider = mSubjectProvider;
  }

  public static MembersInjector<MessageDialogFragment> create(
      Provider<Subject<EventResult, EventResult>> mSubjectProvider) {
    return new MessageDialogFragment_MembersInjector(mSubjectProvider);
  }

  @Override
  public void injectMembers(MessageDialogFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assigned directly, which works because the field is package-visible and this injector sits
    // in the same package.
    instance.mSubject = mSubjectProvider.get();
  }

  public static void injectMSubject(MessageDialogFragment instance,
      Provider<Subject<EventResult, EventResult>> mSubjectProvider) {
    instance.mSubject = mSubjectProvider.get();
  }
}
