/*
 * Offers four sort orders in an AlertDialog list and publishes the chosen one on an injected
 * Subject as an EventResult that carries an EventsListActivity sort code. Subscribers to that
 * Subject, not this dialog, do the sorting. The Subject is filled from the application component
 * in onCreate, which must run before any item can be tapped. The cancel button is wired to
 * onClick, which does nothing, so the button just closes the dialog.
 */
package com.zalralor.devpackage.events;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.zalralor.devpackage.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.EventResult;

import javax.inject.Inject;

import rx.subjects.Subject;

public class SortTypeAlertDialog extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Package-private so SortTypeAlertDialog_MembersInjector can assign it directly.
     */
    @Inject
    Subject<EventResult, EventResult> mSubject;

    public static SortTypeAlertDialog newInstance()
    {
        return new SortTypeAlertDialog();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Injection follows super.onCreate and needs an attached activity to reach the App
        // component.
        super.onCreate(savedInstanceState);
        ((App) getActivity().getApplication()).getComponent().inject(this);

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        return new AlertDialog.Builder(getActivity())
            .setPositiveButton (R.string.cancel, this)
            .setTitle(R.string.sort_title)
            .setItems(new CharSequence[]
                            {   getString(R.string.sort_type_date_asc),
                                    getString(R.string.sort_type_date_desc),
                                    getString(R.string.sort_type_az),
                                    getString(R.string.sort_type_za)
                            },

                    (dialog, which) -> {
//@formatter:off
                        // sort codes: 12 date asc, 13 date desc, 10 A-Z, 11 Z-A
                        switch (which) {

                            // which is the index in the array above, so reordering those strings
                            // needs these cases reordered too: 0 date ascending, 1 date
                            // descending, 2 A-Z, 3 Z-A.
                            case 0:
                                mSubject.onNext(new EventResult(EventsListActivity.WHEN_ASC));
                                break;
                            case 1:
                                mSubject.onNext(new EventResult(EventsListActivity.WHEN_DESC));
                                break;
                            case 2:
                                mSubject.onNext(new EventResult(EventsListActivity.TITLE_ASC));
                                break;
                            case 3:
                                mSubject.onNext(new EventResult(EventsListActivity.TITLE_DESC));
                                break;

                        }//@formatter:on
                    }
            )
            .create();
    }

    /**
     * Left empty: the positive button still dismisses the dialog by itself.
     */
    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {

    }
}
