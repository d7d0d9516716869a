// Stand-in for the AMap location SDK (a location device service that can't be had here): one fix of the platform's LocationManager, with its address and error code.
package com.amap.api.location;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

public class AMapLocation extends Location {
	/** The SDK's error codes: 0 a good fix, 12 no location permission, 15 a mock fix while mock locations are off. */
	static final int ERROR_CODE_OK = 0;
	static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
	static final int ERROR_CODE_FAILURE_SIMULATION_LOCATION = 15;
	/** The SDK's location types: 1 from GPS, 5 from the network (Wi-Fi / cell). */
	static final int LOCATION_TYPE_GPS = 1;
	static final int LOCATION_TYPE_WIFI = 5;

	private final int errorCode;
	private String address = "";
	private String country = "";
	private String province = "";
	private String city = "";
	private String district = "";
	private String street = "";
	private String streetNum = "";

	/** A good fix; address is the reverse-geocoded place, or null when none was found. */
	AMapLocation(Location fix, Address place) {
		super(fix);
		errorCode = ERROR_CODE_OK;
		if (place != null) {
			address = place.getMaxAddressLineIndex() >= 0 ? place.getAddressLine(0) : "";
			country = orEmpty(place.getCountryName());
			province = orEmpty(place.getAdminArea());
			city = orEmpty(place.getLocality());
			district = orEmpty(place.getSubLocality());
			street = orEmpty(place.getThoroughfare());
			streetNum = orEmpty(place.getSubThoroughfare());
		}
	}

	/** A failed locating: no position, only the error code. */
	AMapLocation(String provider, int errorCode) {
		super(provider);
		this.errorCode = errorCode;
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getLocationType() {
		return LocationManager.GPS_PROVIDER.equals(getProvider()) ? LOCATION_TYPE_GPS : LOCATION_TYPE_WIFI;
	}

	public String getAddress() {
		return address;
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNum() {
		return streetNum;
	}
}
