// Stand-in for the AMap navigation SDK (a navigation engine that can't be had here): plans a drive route as straight legs from start through the way points to the end (length from Location.distanceBetween) and keeps the guidance state; callbacks come on the main thread.
package com.amap.api.navi;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.NaviLatLng;

public class AMapNavi {
	/** Guidance following the device's GPS. */
	public static final int GPSNaviMode = 1;

	private static AMapNavi instance;

	private Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
	private final List<AMapNaviView> views = new ArrayList<AMapNaviView>();
	private List<NaviLatLng> route;
	private float routeLength;
	private int naviType;

	private AMapNavi(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null) {
			instance = new AMapNavi(context);
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	/** The engine needs no start-up here: the listener hears it is ready on the next turn of the main thread. */
	public void addAMapNaviListener(final AMapNaviListener listener) {
		listeners.add(listener);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listeners.contains(listener)) {
					listener.onInitNaviSuccess();
				}
			}
		});
	}

	/** GPS is ready once the device's GPS provider has a fix. */
	public boolean isGpsReady() {
		return lastGpsFix() != null;
	}

	/** A route from the current GPS position; false when there is no fix yet. */
	public boolean calculateDriveRoute(List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
		Location fix = lastGpsFix();
		if (fix == null) {
			return false;
		}
		List<NaviLatLng> from = new ArrayList<NaviLatLng>();
		from.add(new NaviLatLng(fix.getLatitude(), fix.getLongitude()));
		return calculateDriveRoute(from, to, wayPoints, strategy);
	}

	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
		if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
			return false;
		}
		final List<NaviLatLng> points = new ArrayList<NaviLatLng>();
		points.add(from.get(0));
		if (wayPoints != null) {
			points.addAll(wayPoints);
		}
		points.add(to.get(0));
		float length = 0;
		float[] leg = new float[1];
		for (int i = 1; i < points.size(); i++) {
			NaviLatLng a = points.get(i - 1);
			NaviLatLng b = points.get(i);
			Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), leg);
			length += leg[0];
		}
		final float planned = length;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				naviType = 0;
				route = points;
				routeLength = planned;
				showState();
				for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
					listener.onCalculateRouteSuccess();
				}
			}
		});
		return true;
	}

	/** Starts guidance along the planned route; false when no route is planned. */
	public boolean startNavi(int type) {
		if (route == null) {
			return false;
		}
		naviType = type;
		showState();
		return true;
	}

	public void stopNavi() {
		naviType = 0;
		showState();
	}

	/** Ends the engine: listeners, views and route go, and the next getInstance makes a new one. */
	public void destroy() {
		stopNavi();
		listeners.clear();
		views.clear();
		route = null;
		synchronized (AMapNavi.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	void addView(AMapNaviView view) {
		views.add(view);
		view.show(stateText());
	}

	void removeView(AMapNaviView view) {
		views.remove(view);
	}

	private void showState() {
		String text = stateText();
		for (AMapNaviView view : views) {
			view.show(text);
		}
	}

	private String stateText() {
		if (route == null) {
			return "正在规划路线…";
		}
		String length = String.format("全程 %.0f 米", routeLength);
		return naviType == GPSNaviMode ? "导航中，" + length : "路线已规划，" + length;
	}

	private Location lastGpsFix() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
	}
}
