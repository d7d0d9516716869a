/*
 * Shows each order from the given list as a row of the ltv_i_order layout. The row holds order
 * number, formatted time, car type, customer name and phone, price, licence plate and a status
 * label. There is one view type, so any recycled view carries an OrderFromHolder in its tag, and
 * getView just looks up or builds the holder and then fills it. As with the other adapters, the
 * caller's list is kept as given, so changes to it need notifyDataSetChanged.
 */
package com.ks.grabone.engineer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ks.grabone.engineer.R;
import com.ks.grabone.engineer.entry.EngineerOrderInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderLtvAdp extends BaseAdapter {

	private List<EngineerOrderInfo> orderInfoList = new ArrayList<EngineerOrderInfo>();

	private LayoutInflater inflater;
	@SuppressWarnings("unused")
	private Context context;
	private SimpleDateFormat format;

	public OrderLtvAdp(Context context, List<EngineerOrderInfo> orderFromInfos) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.orderInfoList = orderFromInfos;
		// Two-digit year, built once and reused for every row.
		format = new SimpleDateFormat("yy年MM月dd日 HH：mm：ss");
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
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderFromHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ltv_i_order, null);
			holder = getOrderFromHolder(convertView);
			convertView.setTag(holder);
		} else {
			// Each recycled view was tagged when it was first inflated, so views are not looked up
			// again.
			holder = (OrderFromHolder) convertView.getTag();
		}
		setOrderFromHolder(holder, position);
		return convertView;
	}

	private OrderFromHolder getOrderFromHolder(View view) {
		OrderFromHolder holder = new OrderFromHolder();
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

	private void setOrderFromHolder(OrderFromHolder holder, int position) {
		// Each row reads its order by position, so the position must be below the list size.
		final EngineerOrderInfo orderInfo = orderInfoList.get(position);
		holder.orderNoTxt.setText("订单号：" + orderInfo.getOrderNo());
		// Unlike the main list, this uses getTime rather than getCompleteTime, converted from
		// seconds to milliseconds with 1000L.
		String time = format.format(new Date(orderInfo.getTime() * 1000L));
		holder.timeTxt.setText("时间：" + time);
		holder.projectTxt.setText("项目：" + orderInfo.getCarType());
		holder.clientTxt.setText("客户：" + orderInfo.getNickname() + " "
				+ orderInfo.getPhone());
		holder.priceTxt.setText(orderInfo.getOrderPrice() + "元");
		holder.licensePlateTxt.setText("车牌：" + orderInfo.getLicensePlate());
		// Same mapping as the main order list: 3, 11 and 12 have their own labels, and anything
		// else shows the default label.
		switch (orderInfo.getOrderStatus()) {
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

	private class OrderFromHolder {
		private TextView orderNoTxt, timeTxt, projectTxt, clientTxt, priceTxt,
				statusTxt, licensePlateTxt;
	}
}
