/*
 * Builds an order popup once and shows it on demand. The constructor inflates the layout and
 * configures the window but does not show it. showAndSetData centres the popup over the parent
 * view and fills in the order's address, time, distance, service type, plate, price and car
 * picture. setGrabOneBtn lets the caller rewrite the grab button text with a number, and a tap on
 * that button calls the listener before the window closes. The close button only dismisses, and
 * taps on the car picture reach onClick but do nothing.
 */
package com.ks.grabone.engineer.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ks.grabone.engineer.R;
import com.ks.grabone.engineer.entry.GrabOneInfo;
import com.ks.grabone.engineer.entry.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 抢单页面popWindow
 */
public class NewOrderPop extends PopupWindow implements OnClickListener {
	/**
	 * Kept from the constructor so that showAndSetData can anchor the window later.
	 */
	private View parent = null;
	private TextView typeNameTxt = null;
	private TextView addressTxt = null;
	private TextView timeTxt = null;
	private TextView distanceTxt = null;
	private TextView projectTxt = null;
	private TextView licensePlateTxt = null;
	private TextView priceTxt = null;
	private ImageView carLocPicIgv = null;
	private Button grabOneBtn = null;
	private ImageButton closeIgb = null;

	public NewOrderPop(Context context, View parent) {
		super(context);
		this.parent = parent;

		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.atv_new_order, null);

		typeNameTxt = (TextView) layout.findViewById(R.id.typeNameTxt);
		addressTxt = (TextView) layout.findViewById(R.id.addressTxt);
		timeTxt = (TextView) layout.findViewById(R.id.timeTxt);
		distanceTxt = (TextView)layout.findViewById(R.id.distanceTxt);
		projectTxt = (TextView)layout.findViewById(R.id.projectTxt);
		licensePlateTxt = (TextView) layout
				.findViewById(R.id.licensePlateTxt);
		priceTxt = (TextView) layout.findViewById(R.id.priceTxt);
		carLocPicIgv = (ImageView) layout.findViewById(R.id.carLocPicIgv);
		grabOneBtn = (Button) layout.findViewById(R.id.grabOneBtn);
		closeIgb = (ImageButton) layout.findViewById(R.id.closeIgb);
		carLocPicIgv.setOnClickListener(this);
		grabOneBtn.setOnClickListener(this);
		closeIgb.setOnClickListener(this);

		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(false);
		setSplitTouchEnabled(false);
		setAnimationStyle(android.R.style.Animation_Dialog);
		setTouchable(true);
		setFocusable(true);
		setContentView(layout);
		update();

	}
	
	/**
	 * Shows the popup first and then writes the data, so the same instance can be filled again for
	 * each new order.
	 */
	public void showAndSetData(GrabOneInfo grabOneInfo) {
		showAtLocation(parent, Gravity.CENTER, 0, 0);
		setData(grabOneInfo);
	}

	public void setData(GrabOneInfo grabOneInfo) {
		addressTxt.setText("地址：" + grabOneInfo.getAddress());
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH：mm");
		// getTime is treated as seconds and scaled to the milliseconds that Date expects; for
		// example, 1000 seconds becomes 1,000,000 ms.
		String time = format.format(new Date(grabOneInfo.getTime() * 1000L));
		timeTxt.setText("时间：" + time);
		// The test is strictly greater than, so a distance of exactly 1000 still shows as 1000m.
		// Above that, the value is divided by 1000 and labelled km.
		if (grabOneInfo.getDistance() > 1000) {
			distanceTxt.setText("距离：" + grabOneInfo.getDistance() / 1000 + "km");
		} else {
			distanceTxt.setText("距离：" + grabOneInfo.getDistance() + "m");
		}
		projectTxt.setText("项目：" + grabOneInfo.getCarType());
		licensePlateTxt.setText("车牌：" + grabOneInfo.getLicensePlate());
		priceTxt.setText("金额：" + grabOneInfo.getPrice() + "元");
		UserInfo.setLargePicByPicName(carLocPicIgv, grabOneInfo.getCarLocPicUrl());
	}

	/**
	 * Writes the number alone as the button label; for example, 5 shows as "5".
	 */
	public void setGrabOneBtn(int time) {
		grabOneBtn.setText(time + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.grabOneBtn:
			// Unlike the other popups, this one runs the listener before dismiss, so the window is
			// still showing while the listener runs.
			if (clickListener != null) {
				clickListener.grabOneClick();
			}
			NewOrderPop.this.dismiss();
			break;
		case R.id.closeIgb:
			NewOrderPop.this.dismiss();
			break;

		default:
			break;
		}
	}
	
	private NewOrderPopClickListener clickListener = null;
	public interface NewOrderPopClickListener {
		void grabOneClick();
	}
	
	public void setNewOrderPopClickListener(NewOrderPopClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
