// Stand-in for the AMap map SDK (a map renderer that can't be had here): a camera move, kept as the zoom level it sets.
package com.amap.api.maps;

public final class CameraUpdate {
	final float zoom;

	CameraUpdate(float zoom) {
		this.zoom = zoom;
	}
}
