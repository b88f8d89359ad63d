package com.aldavio.sdk.core.internal.helpers;

import java.io.Closeable;

/**
 * Stand-in for the Signal360 SDK's stream helper (not available).
 */
public class IOHelper {

	/** Closes quietly; null does nothing. */
	public static void close(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (Exception ignored) {
			// nothing to do: the stream is done with either way
		}
	}
}
