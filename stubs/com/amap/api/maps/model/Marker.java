// Stand-in for the AMap map SDK (a map renderer that can't be had here): a marker on the map, kept as its position and icon.
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {
	private final LatLng position;
	final BitmapDescriptor icon;
	private final List<Marker> map;

	/** A marker on the map whose markers are `map`. */
	public Marker(MarkerOptions options, List<Marker> map) {
		this.position = options.position;
		this.icon = options.icon;
		this.map = map;
	}

	/** Takes the marker off its map. */
	public void remove() {
		map.remove(this);
	}

	public LatLng getPosition() {
		return position;
	}
}
