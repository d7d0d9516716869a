// Stand-in for the AMap location SDK (a location device service that can't be had here): receives each fix of AMapLocationClient.
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
