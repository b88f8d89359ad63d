package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Stand-in for Google Maps' Marker (Play services maps is not served): a pin kept by the
 * stand-in GoogleMap. showInfoWindow asks the map's InfoWindowAdapter for the window, as the real
 * map does.
 */
public final class Marker {
	private final GoogleMap map;
	private LatLng position;
	private final BitmapDescriptor icon;
	private final String title;
	private final String snippet;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.position = options.getPosition();
		this.icon = options.getIcon();
		this.title = options.getTitle();
		this.snippet = options.getSnippet();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void remove() {
		map.onMarkerRemoved(this);
	}

	public boolean isInfoWindowShown() {
		return map.getInfoWindowMarker() == this;
	}

	public void showInfoWindow() {
		map.onShowInfoWindow(this);
	}
}
