// Stand-in for the AMap map SDK (a map renderer that can't be had here): builds camera moves.
package com.amap.api.maps;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(zoom);
	}
}
