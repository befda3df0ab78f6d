// Stand-in for the AMap SDK class com.amap.api.maps.AMap, written for this project.
// It does only what the project's callers need: it keeps the camera position, the markers and the
// listeners of one MapView, and asks that view to redraw when they change.
package com.amap.api.maps;

import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		/** Returns true when the click is handled and the default info window is not wanted. */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface InfoWindowAdapter {
		/** The whole info window, or null to use getInfoContents. */
		View getInfoWindow(Marker marker);

		/** The contents of a default window, or null for the default contents. */
		View getInfoContents(Marker marker);
	}

	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 20f;

	private final MapView view;
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
	private final List<Marker> markers = new ArrayList<Marker>();
	private Marker infoWindowMarker;
	private OnCameraChangeListener cameraChangeListener;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;
	private InfoWindowAdapter infoWindowAdapter;

	AMap(MapView view) {
		this.view = view;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/** Moves at once, then tells the camera listener of the change and of its end. */
	public void moveCamera(CameraUpdate update) {
		setCamera(update.apply(camera, view));
		OnCameraChangeListener l = cameraChangeListener;
		if (l != null) {
			l.onCameraChange(camera);
			l.onCameraChangeFinish(camera);
		}
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker[] made = new Marker[1];
		made[0] = new Marker(options, new Runnable() {
			@Override
			public void run() {
				markerChanged(made[0]);
			}
		});
		markers.add(made[0]);
		view.refresh();
		return made[0];
	}

	/** Removes every marker and closes the info window. */
	public void clear() {
		markers.clear();
		infoWindowMarker = null;
		view.showInfoWindow(null);
		view.refresh();
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	List<Marker> markers() {
		return markers;
	}

	Marker infoWindowMarker() {
		return infoWindowMarker;
	}

	void setCamera(CameraPosition position) {
		LatLng target = position.target != null ? position.target : camera.target;
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
		camera = new CameraPosition(target, zoom, position.tilt, position.bearing);
		view.refresh();
	}

	/** A drag on the view moved the camera; finished is true when the finger is lifted. */
	void cameraDragged(CameraPosition position, boolean finished) {
		if (position != null) {
			setCamera(position);
		}
		OnCameraChangeListener l = cameraChangeListener;
		if (l != null) {
			if (finished) {
				l.onCameraChangeFinish(camera);
			} else {
				l.onCameraChange(camera);
			}
		}
	}

	/** A tap on a marker: the listener decides; unhandled taps open the marker's info window. */
	void markerTapped(Marker marker) {
		OnMarkerClickListener l = markerClickListener;
		if (l == null || !l.onMarkerClick(marker)) {
			marker.showInfoWindow();
		}
	}

	void mapTapped(LatLng latLng) {
		OnMapClickListener l = mapClickListener;
		if (l != null) {
			l.onMapClick(latLng);
		}
	}

	private void markerChanged(Marker marker) {
		if (!markers.contains(marker)) {
			return;
		}
		if (marker.isInfoWindowShown() && marker != infoWindowMarker) {
			// Only one window is open at a time.
			Marker previous = infoWindowMarker;
			infoWindowMarker = marker;
			if (previous != null) {
				previous.hideInfoWindow();
			}
			view.showInfoWindow(infoWindowFor(marker));
		} else if (!marker.isInfoWindowShown() && marker == infoWindowMarker) {
			infoWindowMarker = null;
			view.showInfoWindow(null);
		}
		view.refresh();
	}

	private View infoWindowFor(Marker marker) {
		View v = null;
		if (infoWindowAdapter != null) {
			v = infoWindowAdapter.getInfoWindow(marker);
			if (v == null) {
				v = infoWindowAdapter.getInfoContents(marker);
			}
		}
		if (v == null && marker.getTitle() != null) {
			TextView text = new TextView(view.getContext());
			text.setText(marker.getTitle());
			text.setBackgroundColor(0xFFFFFFFF);
			text.setTextColor(0xFF000000);
			int pad = (int) (8 * view.getResources().getDisplayMetrics().density);
			text.setPadding(pad, pad, pad, pad);
			v = text;
		}
		return v;
	}
}
