/*
 * Shows a promotional dialog built from a modal DataRow. init must be called before the dialog is
 * shown, because onCreate reads that row to load the image with Glide and to set up the buttons.
 * The close button only dismisses. The action button is hidden unless the row has an action url
 * and the dialog was built with an Activity context, which LaunchActionHelper needs.
 */
package com.zalralor.devpackage.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

/**
 * The home screen's promotion: the modal's image, a close button
 * and, when the modal has an action url, a button titled by the modal that opens it.
 */
class ActionModalDialog extends Dialog {
    private final Context context;
    private DataRow modal;

    ActionModalDialog(Context context, int style) {
        super(context, style);
        this.context = context;
    }

    void init(DataRow modalRow) {
        this.modal = modalRow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_modal_dialog);

        Glide.with(getContext()).load(modal.getValue(R.string.K_ONE_X)).into((ImageView) findViewById(R.id.modal_image));
        findViewById(R.id.modal_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button action = (Button) findViewById(R.id.modal_action);
        final String actionUrl = modal.getValue(R.string.K_ACTION_URL);
        // With a non-Activity context the action cannot be launched, so the button is hidden
        // rather than left doing nothing.
        if (Utils.isEmpty(actionUrl) || !(context instanceof Activity)) {
            action.setVisibility(View.GONE);
        } else {
            action.setText(modal.getValue(R.string.K_ACTION_TITLE));
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first so it does not stay over the home screen once
                    // the action runs.
                    dismiss();
                    new LaunchActionHelper((Activity) context, actionUrl, AppSections.HOME).run();
                }
            });
        }
    }
}
