package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.twitter.sdk.android.core.TwitterSession;

/**
 * Stand-in for Twitter Kit's tweet composer (a sign-in service's screen, not served by Maven
 * Central): the Builder makes the intent that opens the composer with the tweet's text and image
 * for the signed-in user; the screen itself shows nothing and closes.
 */
public class ComposerActivity extends Activity {
	public static final String EXTRA_USER_TOKEN = "EXTRA_USER_TOKEN";
	public static final String EXTRA_TEXT = "EXTRA_TEXT";
	public static final String EXTRA_IMAGE_URI = "EXTRA_IMAGE_URI";

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

	public static class Builder {
		private final Context context;
		private TwitterSession session;
		private String text;
		private Uri image;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder session(TwitterSession session) {
			this.session = session;
			return this;
		}

		public Builder text(String text) {
			this.text = text;
			return this;
		}

		public Builder image(Uri image) {
			this.image = image;
			return this;
		}

		public Intent createIntent() {
			if (session == null) {
				throw new IllegalStateException("TwitterSession must not be null.");
			}
			Intent intent = new Intent(context, ComposerActivity.class);
			intent.putExtra(EXTRA_USER_TOKEN, session.getAuthToken().token);
			intent.putExtra(EXTRA_TEXT, text);
			intent.putExtra(EXTRA_IMAGE_URI, image);
			return intent;
		}
	}
}
