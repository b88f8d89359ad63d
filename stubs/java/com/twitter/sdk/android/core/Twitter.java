package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's entry point (Twitter Kit core is not served by Maven Central; a
 * sign-in service): keeps the configuration it was set up with and does nothing else.
 */
public class Twitter {
	private static TwitterConfig config;

	public static void initialize(TwitterConfig twitterConfig) {
		config = twitterConfig;
	}
}
