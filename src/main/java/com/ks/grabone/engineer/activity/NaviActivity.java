/*
 * Base for navigation screens. onCreate attaches this activity to the shared navigation engine.
 * Once the engine reports ready, onInitNaviSuccess plans a default driving route from mStartLatlng
 * to mEndLatlng through mWayPointList. Subclasses must create mAMapNaviView and set both points in
 * their own onCreate, because the lifecycle methods forward to the view and the route request
 * reads the points.
 */
package com.ks.grabone.engineer.activity;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.enums.PathPlanningStrategy;
import com.amap.api.navi.model.NaviLatLng;

/**
 * 导航界面基类：导航引擎就绪后计算从起点到终点的驾车路线，子类在 onCalculateRouteSuccess 中开始导航
 */
public abstract class NaviActivity extends BaseActivity implements AMapNaviListener, AMapNaviViewListener {
	/**
	 * Assigned by the subclass. onResume, onPause and onDestroy call it without a null check, so
	 * it must exist before onResume.
	 */
	protected AMapNaviView mAMapNaviView;
	protected AMapNavi mAMapNavi;
	protected NaviLatLng mStartLatlng;
	protected NaviLatLng mEndLatlng;
	/**
	 * Reused for every route request and cleared first, so it holds exactly one end point.
	 */
	protected final List<NaviLatLng> mEndList = new ArrayList<NaviLatLng>();
	/**
	 * Empty unless a subclass adds points, which gives a route with no stops between start and
	 * end.
	 */
	protected List<NaviLatLng> mWayPointList = new ArrayList<NaviLatLng>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAMapNavi = AMapNavi.getInstance(getApplicationContext());
		mAMapNavi.addAMapNaviListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAMapNaviView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAMapNaviView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAMapNaviView.onDestroy();
		// Navigation is stopped before the engine is destroyed, after the view has released its
		// own resources.
		mAMapNavi.stopNavi();
		mAMapNavi.destroy();
	}

	/**
	 * 导航引擎就绪：计算起点到终点的驾车路线（起终点由子类在 onCreate 中给出）
	 */
	@Override
	public void onInitNaviSuccess() {
		// The engine takes lists, so the single start point is wrapped in a fresh list on each
		// request.
		List<NaviLatLng> startList = new ArrayList<NaviLatLng>();
		startList.add(mStartLatlng);
		mEndList.clear();
		mEndList.add(mEndLatlng);
		mAMapNavi.calculateDriveRoute(startList, mEndList, mWayPointList, PathPlanningStrategy.DRIVING_DEFAULT);
	}

	/**
	 * 导航界面点击退出
	 */
	@Override
	public void onNaviCancel() {
		finish();
	}
}
