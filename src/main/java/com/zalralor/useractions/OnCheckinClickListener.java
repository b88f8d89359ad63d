/*
 * Starts a Foursquare check-in from an activity. It stops with a toast when offline or when
 * sharing is disabled in the config. When the stored login flag is set it opens the venue list;
 * otherwise it launches the login screen for a result.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.zalralor.app_754.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.locations.VenuesActivity;
import com.zalralor.devpackage.user.FoursquareLoginActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;

public class OnCheckinClickListener extends MoroActionListener{

	public OnCheckinClickListener(Activity activity) {
		super(activity);
	}

	@Override
	public void execute() {
		if(!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
			return;
		}
		
		// Sharing is checked only after connectivity, so offline users see the offline message
		// even when the feature is off.
		if(!ConfigManager.get().isSharingFeatureEnabled()) {
			MoroToast.makeText(R.string.feature_not_supported, Toast.LENGTH_SHORT, 215132);
		} else if (prefMan.getBoolean("isLoggedInFoursquare")) {
			Intent i = new Intent(App.get(),VenuesActivity.class);
			i.putExtra("type", "foursquare");
	        activity.startActivity(i);
		} else {
			// Log in to Foursquare first; the result comes back through onActivityResult
			Intent i = new Intent(App.get(),FoursquareLoginActivity.class);
			activity.startActivityForResult(i, 221);
		}
	}
}
