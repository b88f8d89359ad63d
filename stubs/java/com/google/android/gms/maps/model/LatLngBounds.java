package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' LatLngBounds (Play services maps is not served): the box between a
 * south-west and a north-east corner.
 */
public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		if (northeast.latitude < southwest.latitude) {
			throw new IllegalArgumentException("southern latitude exceeds northern latitude");
		}
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public boolean contains(LatLng point) {
		boolean lat = southwest.latitude <= point.latitude && point.latitude <= northeast.latitude;
		boolean lon = southwest.longitude <= northeast.longitude
				? southwest.longitude <= point.longitude && point.longitude <= northeast.longitude
				: southwest.longitude <= point.longitude || point.longitude <= northeast.longitude;
		return lat && lon;
	}

	public LatLng getCenter() {
		// Unlike Google Maps, a box crossing the 180th meridian is not shifted 360° before
		// averaging.
		return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
	}
}
