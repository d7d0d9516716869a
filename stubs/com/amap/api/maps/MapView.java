// Stand-in for the AMap map SDK (a map renderer that can't be had here): a plain view that layouts hold; its AMap keeps the map's state, nothing is drawn.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private static final String KEY_ZOOM = "com.amap.api.maps.MapView.zoom";

	private AMap map;
	boolean resumed;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onCreate(Bundle savedInstanceState) {
		getMap();
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
			map.zoom = savedInstanceState.getFloat(KEY_ZOOM);
		}
	}

	public AMap getMap() {
		if (map == null) {
			map = new AMap(this);
		}
		return map;
	}

	public void onResume() {
		resumed = true;
	}

	public void onPause() {
		resumed = false;
	}

	public void onSaveInstanceState(Bundle outState) {
		if (map != null) {
			outState.putFloat(KEY_ZOOM, map.zoom);
		}
	}

	/** Stops the my-location source, as the map does when it goes. */
	public void onDestroy() {
		if (map != null) {
			map.deactivate();
		}
	}
}
