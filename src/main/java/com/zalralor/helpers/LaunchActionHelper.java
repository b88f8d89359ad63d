package com.zalralor.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zalralor.app_754.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.WebActivity;
import com.zalralor.devpackage.home.HomeUserInterfaceTask;
import com.zalralor.models.DataRow;

/**
 * Opens what a link or a push "action" points at: a store, map or phone link in the app that
 * handles it, another web link in the in-app browser, and the name of one of the app's sections
 * (a tab controller) in that section's screen. The section it was started from goes along as the
 * "initiator" extra.
 */
public class LaunchActionHelper {
    public static final String TAG = LaunchActionHelper.class.getName();

    private final Activity activity;
    private final String action;
    private final String section;

    public LaunchActionHelper(Activity activity, String action, String section) {
        this.activity = activity;
        // A null action becomes empty, and trimming keeps surrounding spaces from defeating the
        // url checks.
        this.action = action == null ? "" : action.trim();
        this.section = section;
    }

    public void run() {
        if (Utils.isEmpty(action)) {
            return;
        }
        Intent intent;
        // These checks come first: an action matching one of them opens the app that handles it,
        // even when it is also an http(s) url.
        if (UrlUtils.isPlayStoreUrl(action) || UrlUtils.isMapUrl(action) || UrlUtils.isPhoneUrl(action)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
        } else if (UrlUtils.isHttpUrl(action) || UrlUtils.isHttpsUrl(action)) {
            intent = new Intent(activity, WebActivity.class);
            intent.putExtra("url", action);
        } else {
            intent = sectionIntent();
            if (intent == null) {
                L.w(TAG, Strings.build("nothing to open for action ", action));
                return;
            }
        }
        // May be null, in which case the extra is null.
        intent.putExtra("initiator", section);
        // When no app can handle the intent, startActivity throws; that is only logged.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            L.e(TAG, Strings.build("could not open ", action), e);
        }
    }

    /** The screen of the configured section whose controller the action names, or null. */
    private Intent sectionIntent() {
        ConfigManager confMan = ConfigManager.get();
        // Without a config, no section can match.
        if (confMan == null) {
            return null;
        }
        for (DataRow tab : confMan.getTabData()) {
            // The first tab whose controller equals the action exactly, case included, wins.
            if (action.equals(tab.getValue(R.string.K_TAB_CONTROLLER))) {
                return HomeUserInterfaceTask.getSectionIntent(activity, tab);
            }
        }
        return null;
    }
}
