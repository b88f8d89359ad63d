/*
 * Runs the mailing-list signup screen. onCreate hands the configured form data and a container to
 * MailingListHelper, styles the submit button, and posts a delayed offline warning if there is no
 * network. A tap on submit validates through the helper and, if the input is valid, starts
 * SubmitTask. SubmitTask posts the form off the main thread, reads the JSON reply with Gson, shows
 * a toast and closes the activity. The helper instance holds the form between init, validateInput
 * and submit.
 */
package com.zalralor.devpackage.mailinglist;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.ProgressDialogFragment;

public class MailingListActivity extends BaseActivity {
    public static final String TAG = MailingListActivity.class.getName();
    private MailingListHelper helper = new MailingListHelper();
    private Gson gson = new Gson();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mailing_list);

        GATrackingHelper.trackScreen(GAScreen.MAILING_LIST);

        // The title comes from BaseActivity; an empty one falls back to the generic mailing-list
        // label.
        title = Utils.isEmpty(title) ? getString(R.string.mailing_list) : title;
        configToolBar(title);

        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        // The container passed here is the one the helper fills; validateInput and submit later
        // use this same helper instance.
        helper.init(this, confMan.getData(R.string.K_MAILING_LIST), (LinearLayout) findViewById(R.id.mailing_list_content));
        createSubmitButton();
        // The network is checked once, at creation only.
        if (!Utils.isNetworkUp()) {
            showNoNetworkMessage();
        }
    }

    @Override
    protected void onDestroy() {
        // Turns off the delayed offline message posted by showNoNetworkMessage before the activity
        // goes away.
        noNetwork.setEnabled(false);
        super.onDestroy();
    }

    private void createSubmitButton() {
        Button submit = (Button) findViewById(R.id.submit_button);
        ViewBuilder.buttonStyle(submit, true);
        submit.setText(getString(R.string.submit));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracked before validation, so taps with invalid input are counted too.
                GATrackingHelper.trackMailingListSubscribe();
                // Zero means the input passed; any other value is a string resource id shown as
                // the toast text.
                int msg = helper.validateInput();
                if (msg == 0) {
                    new SubmitTask().execute();
                } else {
                    MoroToast.makeText(msg, Toast.LENGTH_SHORT, 215132);
                }
            }
        });
        submit.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));

    }

    /**
     * onPreExecute and onPostExecute run on the main thread, so they can show and dismiss the
     * dialog; doInBackground runs on a worker thread.
     */
    private class SubmitTask extends AsyncTask<Void, Void, String> {

        private ProgressDialogFragment progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialogFragment(getString(R.string.submitting_form));
            progressDialog.show(getSupportFragmentManager(), ProgressDialogFragment.TAG);
        }

        @Override
        protected String doInBackground(Void... params) {
            // The raw reply text is handed unchanged to onPostExecute.
            return helper.submit();
        }

        @Override
        protected void onPostExecute(String result) {
            // The message defaults to the success text (the retry text when no reply came or it
            // cannot be read) and is replaced only by a recognised error code; with several errors,
            // the last one with a non-empty code wins.
            progressDialog.dismiss();
            String msg = getString(result == null ? R.string.error_try_again : R.string.feedback_submitted);
            try {
                // Gson returns null for a null string, so the next line throws and the catch shows
                // the retry text. Malformed JSON also lands in the catch. Example: errors [{code
                // "4002"}, {code ""}] shows the 4002 text because the empty code is skipped, while
                // [{code "4001"}, {code "9"}] ends on the generic message from the default case.
                MailingListHelper.MailingListResponse response = gson.fromJson(result, MailingListHelper.MailingListResponse.class);
                if (response.errors != null && !response.errors.isEmpty()) {
                    for (MailingListHelper.Result error : response.errors) {
                        if (!TextUtils.isEmpty(error.code)) {
                            switch (error.code) {
                                case "4001":
                                    msg = getString(R.string.mailing_list_error_4001);
                                    break;
                                case "4002":
                                    msg = getString(R.string.mailing_list_error_4002);
                                    break;
                                case "4003":
                                    msg = getString(R.string.mailing_list_error_4003);
                                    break;
                                case "4004":
                                    msg = getString(R.string.mailing_list_error_4004);
                                    break;
                                case "4005":
                                    msg = getString(R.string.mailing_list_error_4005);
                                    break;
                                default:
                                    msg = getString(R.string.mailing_list_copa_error_message);
                                    break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                L.e(TAG,e.toString());
                msg = getString(R.string.error_try_again);
            }
            MoroToast.makeText(msg, Toast.LENGTH_SHORT, 215132);
            // The screen closes after every reply, successful or not, so retrying means opening it
            // again.
            finish();
        }
    }

    /**
     * Created as a field so onDestroy can reach the same instance that was posted to the handler.
     */
    private StateCheckRunnable noNetwork = new StateCheckRunnable() {
        @Override
        public void execute() {
            MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
        }
    };

    private void showNoNetworkMessage() {
        // Shown 500 ms after the check rather than at once.
        handler.postDelayed(noNetwork, 500);
    }



}
