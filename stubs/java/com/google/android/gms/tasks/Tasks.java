package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' Tasks (not served by Maven Central): completed tasks.
 */
public final class Tasks {

	public static <TResult> Task<TResult> forResult(final TResult result) {
		return new Task<TResult>() {
			@Override
			public boolean isSuccessful() {
				return true;
			}

			@Override
			public TResult getResult() {
				return result;
			}

			@Override
			public Exception getException() {
				return null;
			}
		};
	}
}
