package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play services' Task (not served by Maven Central): a task that is already
 * complete (see Tasks); listeners are called on the main thread, as in the real API.
 */
public abstract class Task<TResult> {

	public abstract boolean isSuccessful();

	public abstract TResult getResult();

	public abstract Exception getException();

	public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(Task.this);
			}
		});
		return this;
	}

	/**
	 * The activity is ignored; Play services drops the listener once that activity stops.
	 */
	public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
		return addOnCompleteListener(listener);
	}
}
