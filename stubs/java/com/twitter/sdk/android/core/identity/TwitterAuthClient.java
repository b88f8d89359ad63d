package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Part of the stand-in for Twitter Kit (a sign-in service, not served by Maven Central): authorize
 * starts the kit's sign-in screen for a result (request code 140, as the kit's); the result handed
 * to onActivityResult (extras "tk", "ts", "user_id", "screen_name") becomes the active session.
 */
public class TwitterAuthClient {
	public static final int DEFAULT_AUTH_REQUEST_CODE = 140;
	public static final String EXTRA_TOKEN = "tk";
	public static final String EXTRA_TOKEN_SECRET = "ts";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_SCREEN_NAME = "screen_name";

	private Callback<TwitterSession> pending;

	public void authorize(Activity activity, Callback<TwitterSession> callback) {
		// A null callback is accepted here, unlike Twitter Kit, which throws
		// IllegalArgumentException.
		pending = callback;
		Intent intent = new Intent().setComponent(new ComponentName(activity, "com.twitter.sdk.android.core.identity.OAuthActivity"));
		activity.startActivityForResult(intent, getRequestCode());
	}

	public int getRequestCode() {
		return DEFAULT_AUTH_REQUEST_CODE;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != getRequestCode() || pending == null) {
			return;
		}
		Callback<TwitterSession> callback = pending;
		pending = null;
		if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_TOKEN)) {
			TwitterSession session = new TwitterSession(
					new TwitterAuthToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_TOKEN_SECRET)),
					data.getLongExtra(EXTRA_USER_ID, 0), data.getStringExtra(EXTRA_SCREEN_NAME));
			TwitterCore.getInstance().getSessionManager().setActiveSession(session);
			callback.success(new Result<>(session));
		} else {
			callback.failure(new TwitterException("Authorize failed."));
		}
	}
}
