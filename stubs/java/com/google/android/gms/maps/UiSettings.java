package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings (Play services maps is not served): only remembers the
 * settings.
 */
public final class UiSettings {
	private boolean compassEnabled = true;

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}
}
