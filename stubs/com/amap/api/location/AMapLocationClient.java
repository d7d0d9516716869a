// Stand-in for the AMap location SDK (a location device service that can't be had here): takes the platform's fixes from LocationManager (GPS and network) and hands each to its listener as an AMapLocation.
package com.amap.api.location;

import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final Context context;
	private final LocationManager locationManager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();

	private final LocationListener fixListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location fix) {
			deliver(fix);
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext();
		this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	/**
	 * Asks each provider the device has for its fixes; they arrive on the main thread. Every fix is passed on
	 * (no minimum time): the device's own fix rate stands for the SDK's polling interval.
	 */
	public void startLocation() {
		for (String provider : PROVIDERS) {
			if (!locationManager.hasProvider(provider)) {
				continue;
			}
			try {
				locationManager.requestLocationUpdates(provider, 0, 0, fixListener, Looper.getMainLooper());
			} catch (SecurityException e) {
				notifyListener(new AMapLocation(provider, AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION));
				return;
			}
		}
	}

	/** Stops asking the providers for fixes. */
	public void stopLocation() {
		locationManager.removeUpdates(fixListener);
	}

	/** Releases the client: no fix reaches its listener any more. */
	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private void deliver(final Location fix) {
		if (option.onceLocation) {
			locationManager.removeUpdates(fixListener);
		}
		if (fix.isMock() && !option.mockEnable) {
			notifyListener(new AMapLocation(fix.getProvider(), AMapLocation.ERROR_CODE_FAILURE_SIMULATION_LOCATION));
			return;
		}
		if (!option.needAddress || !Geocoder.isPresent()) {
			notifyListener(new AMapLocation(fix, null));
			return;
		}
		// The address comes from the platform's geocoder, which answers on a thread of its own.
		new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1, new Geocoder.GeocodeListener() {
			@Override
			public void onGeocode(List<Address> places) {
				deliverOnMain(new AMapLocation(fix, places.isEmpty() ? null : places.get(0)));
			}

			@Override
			public void onError(String errorMessage) {
				deliverOnMain(new AMapLocation(fix, null));
			}
		});
	}

	private void deliverOnMain(final AMapLocation location) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				notifyListener(location);
			}
		});
	}

	private void notifyListener(AMapLocation location) {
		if (listener != null) {
			listener.onLocationChanged(location);
		}
	}
}
