package com.twitter.sdk.android.core;

/**
 * Part of the stand-in for Twitter Kit (a sign-in service, not served by Maven Central): the
 * kit's entry, with the session manager.
 */
public class TwitterCore {
	private static TwitterCore instance;
	private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

	public static synchronized TwitterCore getInstance() {
		// Created on demand even before Twitter.initialize, unlike Twitter Kit, which throws
		// IllegalStateException then.
		if (instance == null) {
			instance = new TwitterCore();
		}
		return instance;
	}

	public SessionManager<TwitterSession> getSessionManager() {
		return sessionManager;
	}
}
