// Stand-in for the AMap map SDK (a map renderer that can't be had here): how the my-location dot looks, kept as set.
package com.amap.api.maps.model;

public final class MyLocationStyle {
	BitmapDescriptor myLocationIcon;
	int strokeColor;
	float strokeWidth;

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		myLocationIcon = icon;
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}
}
