// Stand-in for the AMap map SDK (a map renderer that can't be had here): a marker or dot icon, kept as its drawable resource.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
