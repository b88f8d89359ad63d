package com.aldavio.sdk.core.internal;

/**
 * Stand-in for the Signal360 SDK's internal entry (not available): the SDK's version, which names
 * its database file.
 */
public class SignalInternal {
	private static final SignalInternal INSTANCE = new SignalInternal();

	public static SignalInternal get() {
		return INSTANCE;
	}

	public String getSdkVersion() {
		return "4.0";
	}
}
