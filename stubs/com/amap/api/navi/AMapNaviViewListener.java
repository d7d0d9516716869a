// Stand-in for the AMap navigation SDK (a navigation engine that can't be had here): what the navigation view tells its listener.
package com.amap.api.navi;

public interface AMapNaviViewListener {
	/** The user left guidance with the view's exit button. */
	void onNaviCancel();
}
