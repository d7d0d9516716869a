// Stand-in for the AMap map SDK (a map renderer that can't be had here): a marker on the map, kept as its title, position and icon.
package com.amap.api.maps.model;

public final class Marker {
	private final String title;
	private final LatLng position;
	final BitmapDescriptor icon;

	public Marker(MarkerOptions options) {
		this.title = options.title;
		this.position = options.position;
		this.icon = options.icon;
	}

	public String getTitle() {
		return title;
	}

	public LatLng getPosition() {
		return position;
	}
}
