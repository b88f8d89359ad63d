package com.zalralor.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zalralor.app_754.R;

/**
 * Indeterminate, non-cancelable progress dialog hosted in a DialogFragment.
 */

public class ProgressDialogFragment extends DialogFragment {

    /**
     * The class name, used as the tag for showing and finding this fragment.
     */
    public static final String TAG = ProgressDialogFragment.class.getName();
    private String progressText;

    /**
     * Empty constructor so the system can recreate the fragment. After recreation progressText is
     * null, so the default loading text is shown.
     */
    public ProgressDialogFragment() {
    }

    /**
     * Create a new instance of this Dialog with custom progress text.
     *
     * @param progressText The progress text will be shown on the ProgressDialog.
     */
    public ProgressDialogFragment(String progressText) {
        this.progressText = progressText;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        // A null progress text falls back to the generic loading string. An empty string is shown
        // as is.
        progressDialog.setMessage(progressText == null ? getString(R.string.loading) : progressText);
        progressDialog.setIndeterminate(true);
        // Back presses and outside touches cannot dismiss the dialog, so the owner must dismiss it
        // explicitly.
        setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        return progressDialog;
    }
}
