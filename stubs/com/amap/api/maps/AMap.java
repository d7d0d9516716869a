// Stand-in for the AMap map SDK (a map renderer that can't be had here): the map of a MapView, keeping its markers, camera and my-location dot in plain fields instead of drawing them.
package com.amap.api.maps;

import java.util.ArrayList;
import java.util.List;

import android.location.Location;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

public final class AMap {
	/** Locate once and centre the camera on that position. */
	public static final int LOCATION_TYPE_LOCATE = 1;

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	private final MapView mapView;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private int myLocationType = LOCATION_TYPE_LOCATE;
	private MyLocationStyle myLocationStyle;
	private Location myLocation;
	float zoom = 10;
	LatLng cameraTarget;

	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (location == null || !myLocationEnabled) {
				return;
			}
			boolean first = myLocation == null;
			myLocation = location;
			if (first && myLocationType == LOCATION_TYPE_LOCATE) {
				cameraTarget = new LatLng(location.getLatitude(), location.getLongitude());
			}
		}
	};

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setLocationSource(LocationSource source) {
		if (locationSource != null && myLocationEnabled) {
			locationSource.deactivate();
		}
		locationSource = source;
		if (source != null && myLocationEnabled) {
			source.activate(myLocationListener);
		}
	}

	/** Turning the dot on activates the location source, which then feeds the dot's position. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled) {
			return;
		}
		myLocationEnabled = enabled;
		if (locationSource != null) {
			if (enabled) {
				locationSource.activate(myLocationListener);
			} else {
				locationSource.deactivate();
			}
		}
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	/** The listener hears once the map is on screen (the view attached to its window). */
	public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
		mapView.post(new Runnable() {
			@Override
			public void run() {
				listener.onMapLoaded();
			}
		});
	}

	public void moveCamera(CameraUpdate update) {
		zoom = update.zoom;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers);
		markers.add(marker);
		return marker;
	}

	/** The markers on the map (what it would draw). */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** The position of the my-location dot, null until the source gave one. */
	public Location getMyLocation() {
		return myLocation;
	}

	void deactivate() {
		setMyLocationEnabled(false);
	}
}
