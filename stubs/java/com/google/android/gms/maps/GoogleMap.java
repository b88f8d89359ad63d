package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap (Play services maps is a renderer and is not served). It
 * draws nothing: it keeps the markers it is given, the camera and the listeners, and answers as
 * the real map does (a camera move ends with the camera-idle listener, showInfoWindow asks the
 * InfoWindowAdapter for the window). performMarkerClick and performInfoWindowClick stand for the
 * user's taps on a pin and on its window.
 */
public class GoogleMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnCameraIdleListener {
		void onCameraIdle();
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private static final LatLngBounds WORLD = new LatLngBounds(new LatLng(-85, -180), new LatLng(85, 179.999));

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private boolean myLocationEnabled;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnCameraIdleListener cameraIdleListener;
	private InfoWindowAdapter infoWindowAdapter;
	private Marker infoWindowMarker;
	private View infoWindow;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
		infoWindowMarker = null;
		infoWindow = null;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		// The visible region is always this fixed world box, unlike Google Maps, where it follows
		// the camera.
		return new Projection(new VisibleRegion(WORLD));
	}

	public void animateCamera(CameraUpdate update) {
		animateCamera(update, 0, null);
	}

	/** Moves the camera at once; the callback and the camera-idle listener follow on the main thread. */
	public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
		float zoom = update.bounds == null ? update.zoom : zoomToFit(update.bounds);
		camera = new CameraPosition(update.target, zoom);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onFinish();
				}
				if (cameraIdleListener != null) {
					cameraIdleListener.onCameraIdle();
				}
			}
		});
	}

	private static float zoomToFit(LatLngBounds bounds) {
		double span = Math.max(bounds.northeast.longitude - bounds.southwest.longitude,
				2 * (bounds.northeast.latitude - bounds.southwest.latitude));
		double zoom = Math.floor(Math.log(360 / Math.max(span, 1e-6)) / Math.log(2));
		return (float) Math.max(2, Math.min(21, zoom));
	}

	/**
	 * Only stored here; Google Maps throws SecurityException when the app lacks location
	 * permission.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setOnCameraIdleListener(OnCameraIdleListener listener) {
		cameraIdleListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/** The markers on the map, oldest first. */
	public List<Marker> getMarkers() {
		return new ArrayList<>(markers);
	}

	/** The window shown over a marker (the adapter's view), or null. */
	public View getInfoWindow() {
		return infoWindow;
	}

	/** A tap on the pin: the click listener first; unless it takes the tap, the pin's window opens. */
	public void performMarkerClick(Marker marker) {
		if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
			marker.showInfoWindow();
		}
	}

	/** A tap on the open window. */
	public void performInfoWindowClick() {
		if (infoWindowMarker != null && infoWindowClickListener != null) {
			infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
		}
	}

	/** The marker whose window is open, or null (for the stand-in Marker). */
	public Marker getInfoWindowMarker() {
		return infoWindowMarker;
	}

	/** Opens the marker's window from the adapter, as the real map does (for the stand-in Marker). */
	public void onShowInfoWindow(Marker marker) {
		View window = null;
		if (infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				window = infoWindowAdapter.getInfoContents(marker);
			}
		}
		infoWindowMarker = marker;
		infoWindow = window;
	}

	/** Takes the marker off the map (for the stand-in Marker). */
	public void onMarkerRemoved(Marker marker) {
		markers.remove(marker);
		if (infoWindowMarker == marker) {
			infoWindowMarker = null;
			infoWindow = null;
		}
	}
}
