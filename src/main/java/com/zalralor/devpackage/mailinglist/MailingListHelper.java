package com.zalralor.devpackage.mailinglist;

import android.app.Activity;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.app_754.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The mailing-list sign-up form, built from the configuration's kMailingList: its kTitle heads
 * the form and each row under "fields" (kName, kTitle, kType text, email or age, required) gets a
 * labelled input. The form is posted to the mailing-list path, one form field per input under its
 * kName; the backend answers in JSON with the errors it found ({"errors":[{"code":"4001"}]}).
 */
public class MailingListHelper {
    public static final String TAG = MailingListHelper.class.getName();
    /** Below this age a sign-up needs a parent's consent (COPPA), so the form refuses it. */
    private static final int MIN_AGE = 13;

    /**
     * These two lists run in parallel: index i of each belongs to the same form row, and value(i)
     * and submit rely on that. Every call to init appends to both.
     */
    private final List<DataRow> fields = new ArrayList<>();
    private final List<EditText> inputs = new ArrayList<>();

    public void init(Activity activity, DataRow mailingList, LinearLayout content) {
        // Without the configuration there are no views and no rows. validateInput then returns 0
        // and submit posts no parameters.
        if (mailingList == null) {
            return;
        }
        String title = mailingList.getValue(R.string.K_TITLE);
        if (!Utils.isEmpty(title)) {
            TextView header = new TextView(activity);
            ViewBuilder.titleText(header, title);
            content.addView(header);
        }
        for (DataRow field : mailingList.getChildren("fields")) {
            TextView label = new TextView(activity);
            ViewBuilder.smallTitleText(label, Utils.isTrue(field.getValue("required"))
                    ? Strings.build(field.getValue(R.string.K_TITLE), " *") : field.getValue(R.string.K_TITLE));
            content.addView(label);

            EditText input = new EditText(activity);
            input.setSingleLine(true);
            input.setHint(field.getValue(R.string.K_TITLE));
            input.setInputType(inputType(field.getValue(R.string.K_TYPE)));
            content.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            fields.add(field);
            inputs.add(input);
        }
    }

    /**
     * A missing or unknown kType gives a plain text input.
     */
    private static int inputType(String type) {
        if ("email".equals(type)) {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        }
        if ("age".equals(type)) {
            return InputType.TYPE_CLASS_NUMBER;
        }
        return InputType.TYPE_CLASS_TEXT;
    }

    /** 0 when the form can be sent, else the message to show: a required input is empty, or the age is under 13. */
    public int validateInput() {
        for (int i = 0; i < fields.size(); i++) {
            String value = value(i);
            DataRow field = fields.get(i);
            // Values are trimmed, so an input of only spaces counts as empty.
            if (Utils.isEmpty(value) && Utils.isTrue(field.getValue("required"))) {
                return R.string.error_msg_empty;
            }
            // Only a numeric age is compared, and a non-numeric one passes this check. "12" is
            // refused and "13" accepted. The first failing row, in form order, decides the
            // message.
            if ("age".equals(field.getValue(R.string.K_TYPE)) && Utils.isNumeric(value)
                    && Double.parseDouble(value) < MIN_AGE) {
                return R.string.mailing_list_copa_error_message;
            }
        }
        return 0;
    }

    /** Posts the form (call it off the main thread); the backend's reply, or null when it could not be sent. */
    public String submit() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (int i = 0; i < fields.size(); i++) {
            // Every row is sent, optional empty ones as an empty value, each under its kName.
            params.add(new BasicNameValuePair(fields.get(i).getValue(R.string.K_NAME), value(i)));
        }
        return HttpClient.get().postRequest(ConfigManager.get().getMailingListPostUrl(), params);
    }

    private String value(int index) {
        return inputs.get(index).getText().toString().trim();
    }

    /**
     * The reply's shape as described above: an errors array, each entry with a code.
     */
    public static class MailingListResponse {
        public List<Result> errors;
    }

    public static class Result {
        public String code;
    }
}
