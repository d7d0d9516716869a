/*
 * Reads start and end coordinates from the launching Intent into the inherited mStartLatlng and
 * mEndLatlng navigation points, after wiring the navigation view to this activity. Once a route is
 * calculated, onCalculateRouteSuccess starts real GPS navigation.
 */
package com.ks.grabone.engineer.activity;

import android.os.Bundle;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.enums.PathPlanningStrategy;
import com.amap.api.navi.model.NaviLatLng;
import com.ks.grabone.engineer.R;

public class BasicNaviActivity extends NaviActivity {
	/**
	 * Intent extra keys for the two coordinates. A missing key reads as 0.0, so that point falls
	 * at latitude 0, longitude 0.
	 */
	public static final String START_LAT = "start_lat";
	public static final String START_LNG = "start_lng";
	public static final String END_LAT = "end_lat";
	public static final String END_LNG = "end_lng";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atv_basic_navi);
		mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);
		// The navigation view gets the saved state and this activity as its listener before the
		// route points are built.
		mAMapNaviView.onCreate(savedInstanceState);
		mAMapNaviView.setAMapNaviViewListener(this);
		
		double startLat = getIntent().getDoubleExtra(START_LAT, 0.0);
		double startLng = getIntent().getDoubleExtra(START_LNG, 0.0);
		double endLat = getIntent().getDoubleExtra(END_LAT, 0.0);
		double endLng = getIntent().getDoubleExtra(END_LNG, 0.0);
		mStartLatlng = new NaviLatLng(startLat, startLng);
		mEndLatlng = new NaviLatLng(endLat, endLng);
	}

	/**
	 * GPS 就绪时进行驾车路径计算
	 */
	private void noStartCalculate() {
		// When GPS is not ready, no route is requested and nothing here retries.
		if (mAMapNavi.isGpsReady()) {
			mAMapNavi.calculateDriveRoute(mEndList, mWayPointList,
					PathPlanningStrategy.DRIVING_DEFAULT);
		}
	}

	@Override
	public void onCalculateRouteSuccess() {
		// Called after a route has been calculated; navigation then runs in GPS mode.
		mAMapNavi.startNavi(AMapNavi.GPSNaviMode);
	}

	
	
}
