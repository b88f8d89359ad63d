package com.twitter.sdk.android.core;

/**
 * Part of the stand-in for Twitter Kit (a sign-in service, not served by Maven Central): the
 * user's access token and secret.
 */
public class TwitterAuthToken {
	public final String token;
	public final String secret;

	public TwitterAuthToken(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}
}
