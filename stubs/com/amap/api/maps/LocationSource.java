// Stand-in for the AMap map SDK (a map renderer that can't be had here): the source of the map's my-location dot; the map activates it with a listener that takes each position.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
