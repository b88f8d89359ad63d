package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' VisibleRegion (Play services maps is not served): the box the map
 * shows.
 */
public final class VisibleRegion {
	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
