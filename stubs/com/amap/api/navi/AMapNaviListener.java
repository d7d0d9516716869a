// Stand-in for the AMap navigation SDK (a navigation engine that can't be had here): what AMapNavi tells its listeners, on the main thread.
package com.amap.api.navi;

public interface AMapNaviListener {
	/** The engine is ready to plan routes. */
	void onInitNaviSuccess();

	/** The route asked for by calculateDriveRoute is planned; startNavi may follow. */
	void onCalculateRouteSuccess();
}
