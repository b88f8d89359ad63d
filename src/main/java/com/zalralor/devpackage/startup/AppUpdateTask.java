/*
 * Compares the config's update value with BuildConfig.VERSION_CODE. It either sends code 3 to the
 * startup handler at once, or fetches the update notes in a background AsyncTask and shows them in
 * a dialog the user cannot cancel. OK opens this package's store page for result REQUEST_UPDATE,
 * and the other button sends 3.
 */
package com.zalralor.devpackage.startup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.BuildConfig;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.model.client.UpdatesModel;

/**
 * Startup step 1: when the config's Android update key names a newer version code than this
 * build's, tells the user what the update brings (the updates feed) and offers the store page.
 * The store is opened for result 402, which Main answers by going on; otherwise the step goes on
 * at once.
 */
class AppUpdateTask extends StartupTaskAbstract {
	static final String TAG = AppUpdateTask.class.getName();
	static final int REQUEST_UPDATE = 402;
	private FragmentActivity activity;

	AppUpdateTask(FragmentActivity act, Handler messageHandler) {
		super(messageHandler);
		activity = act;
	}

	@Override
	public void execute() {
		String latest = ConfigManager.get().getValue(R.string.K_ANDROID_UPDATE_CHECK);
		// A non-numeric value, or one not above this build's code, skips the prompt. Example: "12"
		// against version code 12 goes on, while "13" prompts.
		if (!Utils.isNumeric(latest) || Double.parseDouble(latest.trim()) <= BuildConfig.VERSION_CODE) {
			next();
			return;
		}
		L.i(TAG, Strings.build("Version ", latest, " is available"));
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				StringBuilder text = new StringBuilder();
				// A failed fetch is only logged, so the dialog still shows any lines read before
				// the failure, or an empty message.
				try {
					for (String update : new UpdatesModel(ConfigManager.get().getUpdatesUrl()).getUpdates()) {
						text.append(update).append('\n');
					}
				} catch (Exception e) {
					L.e(TAG, "no updates list", e);
				}
				return text.toString().trim();
			}

			@Override
			protected void onPostExecute(String updates) {
				// When the activity is finishing, no dialog is shown and no message is sent.
				if (!activity.isFinishing()) {
					promptUpdate(updates);
				}
			}
		}.execute();
	}

	private void promptUpdate(String updates) {
		new AlertDialog.Builder(activity)
				.setIcon(R.drawable.icon)
				.setTitle(ConfigManager.get().getAppName())
				.setMessage(updates)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent store = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + activity.getPackageName()));
						// If the store intent cannot be started, the step goes on instead of
						// waiting for a result.
						try {
							activity.startActivityForResult(store, REQUEST_UPDATE);
						} catch (Exception e) {
							L.e(TAG, "no store", e);
							next();
						}
					}
				})
				.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						next();
					}
				})
				.show();
	}

	private void next() {
		// 3 is the code the startup handler takes as the signal to move to the next step.
		Message.obtain(handler, 3).sendToTarget();
	}
}
