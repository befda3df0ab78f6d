// Stand-in for the AMap SDK class com.amap.api.maps.model.Marker, written for this project.
// It does only what the project's callers need: position, title, icon and an info-window flag.
// The map that made the marker passes a Runnable that it runs after each change, so the map can
// redraw and show or hide the info window.
package com.amap.api.maps.model;

public final class Marker {

	private final LatLng position;
	private final String title;
	private BitmapDescriptor icon;
	private boolean infoWindowShown;
	private final Runnable onChange;

	public Marker(MarkerOptions options, Runnable onChange) {
		this.position = options.position;
		this.title = options.title;
		this.icon = options.icon;
		this.onChange = onChange;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
		changed();
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
		changed();
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
		changed();
	}

	private void changed() {
		if (onChange != null) {
			onChange.run();
		}
	}
}
