package com.twitter.sdk.android.core;

/**
 * Part of the stand-in for Twitter Kit (a sign-in service): holds the signed-in session in memory.
 */
public class SessionManager<T> {
	private T activeSession;

	public synchronized T getActiveSession() {
		return activeSession;
	}

	public synchronized void setActiveSession(T session) {
		activeSession = session;
	}

	public synchronized void clearActiveSession() {
		activeSession = null;
	}
}
