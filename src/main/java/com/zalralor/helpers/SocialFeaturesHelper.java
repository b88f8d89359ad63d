package com.zalralor.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.facebook.FacebookSdk;
import com.zalralor.app_754.R;
import com.zalralor.config.ConfigConsts;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.useractions.OnSocialClickListener;

import java.util.ArrayList;
import java.util.List;

import rx.subjects.BehaviorSubject;

/**
 * Asks the user to log in with one of the app's social services before a social action
 * (commenting, ...). Twitter is offered wherever it is configured; Facebook only on the screens
 * that can run its log-in (BaseSocialActivity). When the config asks for it (kTerm), the privacy
 * policy has to be agreed to first.
 */
public class SocialFeaturesHelper {

    /** Sets up the Facebook SDK with the config's app id; false when the config has none. */
    public static synchronized boolean initFacebook(Context context) {
        // Once the SDK is set up, the config is not read again. The method is synchronized so two
        // threads cannot both run the set-up.
        if (FacebookSdk.isInitialized()) {
            return true;
        }
        String appId = ConfigManager.get().getValue(ConfigConsts.FACEBOOK_APP_ID);
        if (Utils.isEmpty(appId)) {
            // The SDK is left untouched, so a false result has to be taken as Facebook being
            // unavailable.
            return false;
        }
        FacebookSdk.setApplicationId(appId);
        // The application context is passed, so the SDK is given no reference to the calling
        // Activity.
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        return true;
    }

    public static void logInSocialAccount(final Activity activity) {
        ConfigManager confMan = ConfigManager.get();
        DialogOptionsListAdapter adapter = new DialogOptionsListAdapter(activity);
        List<DialogOptionsListAdapter.OptionItem> options = new ArrayList<>();
        for (String service : confMan.getShareServices()) {
            // Config names are compared in lower case, so "Twitter" matches too. The lower-case
            // name also picks the label and the icon.
            String name = service.toLowerCase();
            // && binds tighter than ||. Twitter is always offered; Facebook only when the screen
            // is a BaseSocialActivity.
            boolean offered = "twitter".equals(name) || "facebook".equals(name) && activity instanceof BaseSocialActivity;
            if (offered) {
                options.add(adapter.new OptionItem(name, activity.getString(MenuHelper.getSocialShareStringResId(name)),
                        MenuHelper.getSocialIconResId(name)));
            }
        }
        // With nothing to offer, a toast is shown instead of an empty dialog.
        if (options.isEmpty()) {
            MoroToast.makeText(R.string.feature_not_supported, android.widget.Toast.LENGTH_SHORT);
            return;
        }
        adapter.setItems(options);

        // Stays null when the config does not require the term, and the click listener is then
        // handed null.
        BehaviorSubject<Boolean> agreement = null;
        View agreementView = null;
        if (Utils.isTrue(confMan.getValue(ConfigConsts.TERM))) {
            // Starts false, so the box has to be ticked in this dialog. The subject keeps the
            // latest state for whoever reads it later.
            final BehaviorSubject<Boolean> agreed = BehaviorSubject.create(false);
            agreementView = LayoutInflater.from(activity).inflate(R.layout.dialog_privacy_agreement, null);
            CheckBox checkBox = (CheckBox) agreementView.findViewById(R.id.agreement_checkbox);
            ViewBuilder.checkBox(checkBox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    agreed.onNext(isChecked);
                }
            });
            View link = agreementView.findViewById(R.id.privacy_link);
            ((android.widget.TextView) link).setTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PolicyAgreementHelper.openPrivacyPolicyArticle(activity, true);
                }
            });
            agreement = agreed;
        }

        // -1 means no option is pre-selected.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.social)
                .setSingleChoiceItems(adapter, -1, new OnSocialClickListener(activity, adapter, R.string.social, agreement))
                .setNegativeButton(R.string.cancel, null);
        // The agreement box is added only when the term is required.
        if (agreementView != null) {
            builder.setView(agreementView);
        }
        builder.create().show();
    }
}
