package com.twitter.sdk.android.core;

/**
 * Part of the stand-in for Twitter Kit (a sign-in service): why a call failed.
 */
public class TwitterException extends RuntimeException {
	public TwitterException(String message) {
		super(message);
	}
}
