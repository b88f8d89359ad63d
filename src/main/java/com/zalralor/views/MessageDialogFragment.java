/*
 * Alert dialog whose title, message, button labels and per-button result ids are kept in the
 * fragment arguments set by newInstance, so they survive recreation. onCreate injects the shared
 * subject through the application's component, and onCreateDialog builds the dialog from the
 * arguments. A button click or a cancel then publishes an EventResult with the matching id on that
 * subject; an id of -1 publishes nothing.
 */
package com.zalralor.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.zalralor.helpers.App;
import com.zalralor.helpers.EventResult;

import javax.inject.Inject;

import rx.subjects.Subject;

/**
 * DialogFragment that instantiate with params(title, massage, positive, negative button) and await positive or negative button click;
 * start as any DialogFragment and publish the result id through the injected subject
 */
public class MessageDialogFragment extends DialogFragment {
    private static final String LOG = MessageDialogFragment.class.getSimpleName();
    private static final String TITLE_KEY = "TITLE_KEY";
    private static final String MESSAGE_KEY = "MESSAGE_KEY";
    private static final String POSITIVE_BTN_NAME_KEY = "POSITIVE_BTN_NAME_KEY";
    private static final String NEGATIVE_BTN_NAME_KEY = "NEGATIVE_BTN_NAME_KEY";
    private static final String NEGATIVE_RESULT_ID_KEY = "NEGATIVE_RESULT_ID_KEY";
    private static final String POSITIVE_RESULT_ID_KEY = "POSITIVE_RESULT_ID_KEY";

    /**
     * Set by injection in onCreate; the click and cancel handlers use it, so they rely on that
     * injection having happened.
     */
    @Inject
    Subject<EventResult, EventResult> mSubject;

    /**
     * Empty public constructor for framework recreation; newInstance is what supplies the
     * arguments.
     */
    public MessageDialogFragment() {
    }

    public static MessageDialogFragment newInstance(final CharSequence title, final CharSequence message
            , final CharSequence positiveName, final int positiveResultId, final CharSequence negativeName, final int negativeResultId) {
        final MessageDialogFragment dialogFragment = new MessageDialogFragment();

        Bundle args = new Bundle();
        args.putCharSequence(TITLE_KEY, title);
        args.putCharSequence(MESSAGE_KEY, message);
        // Each button's label and result id are stored side by side under their own keys.
        args.putCharSequence(POSITIVE_BTN_NAME_KEY, positiveName);args.putInt(POSITIVE_RESULT_ID_KEY, positiveResultId);
        args.putCharSequence(NEGATIVE_BTN_NAME_KEY, negativeName);args.putInt(NEGATIVE_RESULT_ID_KEY, negativeResultId);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((App)getActivity().getApplication()).getComponent().inject(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        CharSequence title = getArguments().getCharSequence(TITLE_KEY);
        // A missing or empty title or message is simply not set on the builder.
        if(!TextUtils.isEmpty(title)){
            builder.setTitle(title);
        }

        CharSequence message = getArguments().getCharSequence(MESSAGE_KEY);
        if(!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        CharSequence positiveName = getArguments().getCharSequence(POSITIVE_BTN_NAME_KEY);
        // A button is added only for a non-empty label, and its handler reads the result id from
        // the arguments at click time.
        if(!TextUtils.isEmpty(positiveName)){
            builder.setPositiveButton(positiveName, (dialog, which) -> {
                int resultId = getArguments().getInt(POSITIVE_RESULT_ID_KEY, -1);
                // Example: a positive result id of 7 publishes EventResult(7), while -1 publishes
                // nothing.
                if (resultId != -1) {
                    mSubject.onNext(new EventResult(resultId));
                }
            });
        }

        CharSequence negativeName = getArguments().getCharSequence(NEGATIVE_BTN_NAME_KEY);
        if(!TextUtils.isEmpty(negativeName)){
            builder.setNegativeButton(negativeName, (dialog, which) -> {
                int resultId = getArguments().getInt(NEGATIVE_RESULT_ID_KEY, -1);
                if (resultId != -1) {
                    mSubject.onNext(new EventResult(resultId));
                }
            });
        }

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs once the dialog exists; LinkMovementMethod makes links inside a spanned message
        // clickable.
        TextView messageTextView = (TextView) this.getDialog().findViewById(android.R.id.message);
        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Cancelling reports the negative result id, the same as pressing the negative button.
        int resultId = getArguments().getInt(NEGATIVE_RESULT_ID_KEY, -1);
        if (resultId != -1) {
            mSubject.onNext(new EventResult(resultId));
        }
    }

}
