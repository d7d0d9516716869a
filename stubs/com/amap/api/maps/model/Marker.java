// Stand-in for the AMap map SDK (a map renderer that can't be had here): a marker on the map, kept as its position and icon.
package com.amap.api.maps.model;

public final class Marker {
	private final LatLng position;
	final BitmapDescriptor icon;

	public Marker(MarkerOptions options) {
		this.position = options.position;
		this.icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}
}
