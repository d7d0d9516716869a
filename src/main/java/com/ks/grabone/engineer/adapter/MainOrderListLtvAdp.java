/*
 * Feeds a list whose first row is a header with the engineer's own profile: icon, nickname, order
 * count, income and a star rating taken from GrabOneApp.userInfo. Every other position shows an
 * order from the given list. Two view types keep ListView from reusing a header view as an order
 * row, or the reverse. The item count is the list size, so the element at index 0 is never drawn;
 * the header takes its slot. The header reflects userInfo at bind time, so a new value appears
 * only when the list redraws that row.
 */
package com.ks.grabone.engineer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ks.grabone.engineer.GrabOneApp;
import com.ks.grabone.engineer.R;
import com.ks.grabone.engineer.entry.EngineerOrderInfo;
import com.ks.grabone.engineer.entry.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainOrderListLtvAdp extends BaseAdapter {

	private List<EngineerOrderInfo> orderInfoList = new ArrayList<EngineerOrderInfo>();

	private LayoutInflater inflater;
	private SimpleDateFormat format;

	/**
	 * Type ids must lie in 0 to VIEW_COUNT - 1, as ListView requires of getItemViewType.
	 */
	private final int VIEW_TYPE_ENGINEER = 0;
	private final int VIEW_TYPE_ORDER = 1;
	private final int VIEW_COUNT = 2;

	public MainOrderListLtvAdp(Context context, List<EngineerOrderInfo> orderInfos) {
		inflater = LayoutInflater.from(context);
		this.orderInfoList = orderInfos;
		format = new SimpleDateFormat("MM月dd日 HH：mm");
	}

	@Override
	public int getCount() {
		return orderInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is the profile header, and any other position is an order row.
		return position == 0 ? VIEW_TYPE_ENGINEER : VIEW_TYPE_ORDER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EngineerInfoHolder engineerHolder = null;
		OrderInfoHolder orderInfoHolder = null;
		if (convertView == null) {
			switch (getItemViewType(position)) {
			case VIEW_TYPE_ENGINEER:
				convertView = inflater.inflate(R.layout.engineer_info_layout,
						null);
				engineerHolder = getEngineerInfoHolder(convertView);
				convertView.setTag(engineerHolder);
				break;

			default:
				convertView = inflater.inflate(R.layout.ltv_i_order, null);
				orderInfoHolder = getOrderInfoHolder(convertView);
				convertView.setTag(orderInfoHolder);
				break;
			}
		} else {
			// ListView only passes back a recycled view of the same type, so the tag holds the
			// matching holder class.
			switch (getItemViewType(position)) {
			case VIEW_TYPE_ENGINEER:
				engineerHolder = (EngineerInfoHolder) convertView.getTag();
				break;

			default:
				orderInfoHolder = (OrderInfoHolder) convertView.getTag();
				break;
			}
		}

		switch (getItemViewType(position)) {
		case VIEW_TYPE_ENGINEER:
			setEngineerInfoHolder(engineerHolder);
			break;

		default:
			setOrderInfoHolder(orderInfoHolder, orderInfoList.get(position),
					position);
			break;
		}

		return convertView;
	}

	private EngineerInfoHolder getEngineerInfoHolder(View view) {
		EngineerInfoHolder holder = new EngineerInfoHolder();
		holder.iconIgv = (ImageView) view.findViewById(R.id.iconIgv);
		holder.nicknameTxt = (TextView) view.findViewById(R.id.nicknameTxt);
		holder.starOneIgv = (ImageView) view.findViewById(R.id.starOneIgv);
		holder.starTwoIgv = (ImageView) view.findViewById(R.id.starTwoIgv);
		holder.starThreeIgv = (ImageView) view.findViewById(R.id.starThreeIgv);
		holder.starFourIgv = (ImageView) view.findViewById(R.id.starFourIgv);
		holder.starFiveIgv = (ImageView) view.findViewById(R.id.starFiveIgv);
		holder.numTxt = (TextView) view.findViewById(R.id.numTxt);
		holder.incomeTxt = (TextView) view.findViewById(R.id.incomeTxt);
		return holder;
	}

	private void setEngineerInfoHolder(EngineerInfoHolder holder) {
		UserInfo.setUserIconByPicName(holder.iconIgv,
				GrabOneApp.userInfo.getIconUrl());
		holder.nicknameTxt.setText(GrabOneApp.userInfo.getNickname());
		holder.numTxt
				.setText(GrabOneApp.userInfo.getOrderCount() + "单");
		// Float concatenation would print 0.0f as "0.0", so exact zero gets its own text. Any
		// other value, such as 12.5, is printed as Java formats it.
		if (GrabOneApp.userInfo.getOverage() == 0.0f) {
			holder.incomeTxt.setText("总收益：0 元");
		}else {
			holder.incomeTxt.setText("总收益："
					+ GrabOneApp.userInfo.getOverage() + " 元");
		}
		// The cast truncates the rating. For example, 3.7 becomes 3 and lights three stars.
		int scoreSize = (int) GrabOneApp.userInfo.getAssess();

		switch (scoreSize) {
		case 2:
			holder.starOneIgv.setSelected(true);
			holder.starTwoIgv.setSelected(true);
			holder.starThreeIgv.setSelected(false);
			holder.starFourIgv.setSelected(false);
			holder.starFiveIgv.setSelected(false);
			break;
		case 3:
			holder.starOneIgv.setSelected(true);
			holder.starTwoIgv.setSelected(true);
			holder.starThreeIgv.setSelected(true);
			holder.starFourIgv.setSelected(false);
			holder.starFiveIgv.setSelected(false);
			break;
		case 4:
			holder.starOneIgv.setSelected(true);
			holder.starTwoIgv.setSelected(true);
			holder.starThreeIgv.setSelected(true);
			holder.starFourIgv.setSelected(true);
			holder.starFiveIgv.setSelected(false);
			break;
		case 5:
			holder.starOneIgv.setSelected(true);
			holder.starTwoIgv.setSelected(true);
			holder.starThreeIgv.setSelected(true);
			holder.starFourIgv.setSelected(true);
			holder.starFiveIgv.setSelected(true);
			break;

		// Any whole value outside 2 to 5 lights exactly one star, including 0, 1, negatives and 6
		// or more. For example, a rating of 0.5 truncates to 0 and still shows one star.
		default:
			holder.starOneIgv.setSelected(true);
			holder.starTwoIgv.setSelected(false);
			holder.starThreeIgv.setSelected(false);
			holder.starFourIgv.setSelected(false);
			holder.starFiveIgv.setSelected(false);
			break;
		}

	}

	private OrderInfoHolder getOrderInfoHolder(View view) {
		OrderInfoHolder holder = new OrderInfoHolder();
		holder.orderNoTxt = (TextView) view.findViewById(R.id.orderNoTxt);
		holder.timeTxt = (TextView) view.findViewById(R.id.timeTxt);
		holder.projectTxt = (TextView) view.findViewById(R.id.projectTxt);
		holder.clientTxt = (TextView) view.findViewById(R.id.clientTxt);
		holder.priceTxt = (TextView) view.findViewById(R.id.priceTxt);
		holder.statusTxt = (TextView) view.findViewById(R.id.statusTxt);
		holder.licensePlateTxt = (TextView) view
				.findViewById(R.id.licensePlateTxt);

		return holder;
	}

	/**
	 * The position parameter is not read. The order comes in as orderInfo.
	 */
	private void setOrderInfoHolder(OrderInfoHolder holder,
			EngineerOrderInfo orderInfo, int position) {
		holder.orderNoTxt.setText("订单号：" + orderInfo.getOrderNo());
		// completeTime is in seconds. The formatter shows month, day, hour and minute, with no
		// year.
		String time = format.format(new Date(orderInfo.getCompleteTime() * 1000L));
		holder.timeTxt.setText("时间：需" + time +"完成");
		holder.projectTxt.setText("车型：" + orderInfo.getCarType());
		holder.clientTxt.setText("客户：" + orderInfo.getNickname() + " "
				+ orderInfo.getPhone());
		holder.priceTxt.setText(orderInfo.getOrderPrice() + "元");
		holder.licensePlateTxt.setText("车牌：" + orderInfo.getLicensePlate());
		final int status = orderInfo.getOrderStatus();
		// Codes 3, 11 and 12 each get their own label. Every other code falls to the default
		// label.
		switch (status) {
		case 3:
			holder.statusTxt.setText("未开始");
			break;
		case 11:
			holder.statusTxt.setText("已完成");
			break;
		case 12:
			holder.statusTxt.setText("订单被取消");
			break;
		default:
			holder.statusTxt.setText("正在进行中");
			break;
		}
	}

	/**
	 * Holds the header row's views, looked up once by getEngineerInfoHolder and stored as the
	 * row's tag.
	 */
	private class EngineerInfoHolder {
		private ImageView iconIgv, starOneIgv, starTwoIgv, starThreeIgv,
				starFourIgv, starFiveIgv;
		private TextView nicknameTxt, numTxt, incomeTxt;
	}

	/**
	 * Holds one order row's views, found once and reused whenever the row is recycled.
	 */
	private class OrderInfoHolder {
		private TextView orderNoTxt, timeTxt, projectTxt, clientTxt, priceTxt,
				statusTxt, licensePlateTxt;
	}
}
