/*
 * Wraps the order-info panel of the service screen. The constructor looks up its text views inside
 * the given layout and routes the car-location picture button to this object. Callers fill the
 * fields through the setters, pick the mode with setServingType, and call show. There is no method
 * to hide the panel again.
 */
package com.ks.grabone.engineer;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 服务界面的订单信息区域：客户、车牌、服务内容、订单数、提示和等待客户确认的倒计时
 */
public class ServingLayoutOperate implements View.OnClickListener {

	/** 点击车辆位置照片 */
	public interface ServingLayoutOperateListener {
		void carLocPicClick();
	}

	private LinearLayout layout;
	private TextView nicknameTxt, numTxt, phoneTxt, licensePlateTxt, servingContentTxt;
	private LinearLayout servingTimeLayout;// 倒计时区域，只在等待客户确认时显示
	private TextView timeTxt, tipsTxt;
	/**
	 * Optional: a click made while no listener is set does nothing.
	 */
	private ServingLayoutOperateListener listener;

	/**
	 * Every view is looked up inside layout rather than in the activity. The layout must therefore
	 * contain each of these ids, or the matching setter fails on a null view.
	 */
	public ServingLayoutOperate(Activity activity, LinearLayout layout) {
		this.layout = layout;
		nicknameTxt = (TextView) layout.findViewById(R.id.nicknameTxt);
		numTxt = (TextView) layout.findViewById(R.id.numTxt);
		phoneTxt = (TextView) layout.findViewById(R.id.phoneTxt);
		licensePlateTxt = (TextView) layout.findViewById(R.id.licensePlateTxt);
		servingContentTxt = (TextView) layout.findViewById(R.id.servingContentTxt);
		servingTimeLayout = (LinearLayout) layout.findViewById(R.id.servingTimeLayout);
		timeTxt = (TextView) layout.findViewById(R.id.timeTxt);
		tipsTxt = (TextView) layout.findViewById(R.id.tipsTxt);
		layout.findViewById(R.id.carLocPicIgb).setOnClickListener(this);
	}

	public void setServingLayoutOperateListener(ServingLayoutOperateListener listener) {
		this.listener = listener;
	}

	/** 1：订单信息；2：等待客户确认（显示倒计时和提示） */
	public void setServingType(int type) {
		// Any value other than 2, including 1, hides the countdown area, and GONE also removes the
		// space it takes in the layout.
		servingTimeLayout.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
	}

	public void setNickname(String nickname) {
		nicknameTxt.setText(nickname);
	}

	public void setPhone(String phone) {
		phoneTxt.setText(phone);
	}

	public void setLicensePlate(String licensePlate) {
		licensePlateTxt.setText(licensePlate);
	}

	public void setServingContent(String content) {
		servingContentTxt.setText(content);
	}

	public void setNum(int num) {
		// Appends the order-count unit, e.g. 3 becomes "3单".
		numTxt.setText(num + "单");
	}

	public void setTips(String tips) {
		tipsTxt.setText(tips);
	}

	public void setTime(String time) {
		timeTxt.setText(time);
	}

	public void show() {
		layout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.carLocPicClick();
		}
	}
}
