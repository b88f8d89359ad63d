/*
 * Dagger members injector for SortTypeAlertDialog: it keeps a Provider of the Subject and, on each
 * injection, stores the provider's get() result in the dialog's mSubject field.
 */
package com.zalralor.devpackage.events;

import com.zalralor.helpers.EventResult;

import dagger.MembersInjector;

import javax.inject.Provider;

import rx.subjects.Subject;

public final class SortTypeAlertDialog_MembersInjector implements MembersInjector<SortTypeAlertDialog> {

    private final Provider<Subject<EventResult, EventResult>> mSubjectProvider;


    public SortTypeAlertDialog_MembersInjector(Provider<Subject<EventResult, EventResult>> mSubjectProvider) {

        this.mSubjectProvider = mSubjectProvider;
    }

    public static MembersInjector<SortTypeAlertDialog> create(Provider<Subject<EventResult, EventResult>> mSubjectProvider) {

        return new SortTypeAlertDialog_MembersInjector(mSubjectProvider);
    }

    @Override
    public void injectMembers(SortTypeAlertDialog instance) {

        // A null instance fails at once with a message instead of a bare field-access exception.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.mSubject = mSubjectProvider.get();
    }

    /**
     * Static variant with no null check; a null instance throws NullPointerException on the
     * assignment.
     */
    public static void injectMSubject(SortTypeAlertDialog instance, Provider<Subject<EventResult, EventResult>> mSubjectProvider) {
        instance.mSubject = mSubjectProvider.get();
    }
}
