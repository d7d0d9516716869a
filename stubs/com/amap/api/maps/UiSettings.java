// Stand-in for the AMap map SDK (a map renderer that can't be had here): which controls the map shows, kept as set (nothing is drawn).
package com.amap.api.maps;

public final class UiSettings {
	boolean myLocationButtonEnabled;
	boolean compassEnabled = true;
	boolean scaleControlsEnabled = true;
	boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControlsEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
