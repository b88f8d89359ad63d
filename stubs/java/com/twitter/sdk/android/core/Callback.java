package com.twitter.sdk.android.core;

/**
 * Part of the stand-in for Twitter Kit (a sign-in service): the answer of an asynchronous call.
 */
public abstract class Callback<T> {
	public abstract void success(Result<T> result);

	public abstract void failure(TwitterException exception);
}
