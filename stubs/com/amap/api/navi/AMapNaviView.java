// Stand-in for the AMap navigation SDK (a navigation engine that can't be had here): the navigation view, a plain view that layouts hold; it shows the engine's route and guidance state as text (no map is drawn) and has the exit button.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AMapNaviView extends FrameLayout {
	private final TextView stateTxt;
	private AMapNaviViewListener listener;
	private AMapNavi navi;

	public AMapNaviView(Context context, AttributeSet attrs) {
		super(context, attrs);
		stateTxt = new TextView(context);
		stateTxt.setGravity(Gravity.CENTER);
		addView(stateTxt, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		Button exitBtn = new Button(context);
		exitBtn.setText("退出导航");
		exitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onNaviCancel();
				}
			}
		});
		addView(exitBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	/** Follows the navigation engine from now on. */
	public void onCreate(Bundle savedInstanceState) {
		navi = AMapNavi.getInstance(getContext());
		navi.addView(this);
	}

	public void setAMapNaviViewListener(AMapNaviViewListener listener) {
		this.listener = listener;
	}

	public void onResume() {
		setKeepScreenOn(true);
	}

	public void onPause() {
		setKeepScreenOn(false);
	}

	public void onDestroy() {
		if (navi != null) {
			navi.removeView(this);
			navi = null;
		}
	}

	void show(String text) {
		stateTxt.setText(text);
	}
}
