/*
 * Shows balance records as list rows, each with the income type, the creation time and the amount
 * followed by a currency suffix. Rows are recycled through a tag-stored BalanceHolder, so views
 * are looked up only when a row is first inflated. The adapter keeps the caller's list rather than
 * a copy, so the caller must call notifyDataSetChanged after changing that list.
 */
package com.ks.grabone.engineer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ks.grabone.engineer.R;
import com.ks.grabone.engineer.entry.BalanceInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 余额
 */
public class BalanceLtvAdp extends BaseAdapter {

	/**
	 * The empty list is replaced by the constructor argument. A null argument would make getCount
	 * throw.
	 */
	private List<BalanceInfo> balanceInfoList = new ArrayList<BalanceInfo>();

	private LayoutInflater mInflater;

	private SimpleDateFormat format;

	public BalanceLtvAdp(Context context, List<BalanceInfo> balanceInfos) {
		mInflater = LayoutInflater.from(context);
		this.balanceInfoList = balanceInfos;
		// One formatter is built per adapter and reused for every row.
		format = new SimpleDateFormat("yyyy-MM-dd HH：mm：ss");
	}

	@Override
	public int getCount() {
		return balanceInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return balanceInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BalanceHolder holder;
		if (convertView == null) {
			holder = new BalanceHolder();
			convertView = mInflater.inflate(R.layout.ltv_i_balance, null);
			holder.contentTxt = (TextView) convertView
					.findViewById(R.id.contentTxt);
			holder.timeTxt = (TextView) convertView.findViewById(R.id.timeTxt);
			holder.priceTxt = (TextView) convertView.findViewById(R.id.priceTxt);
			convertView.setTag(holder);
		} else {
			holder = (BalanceHolder) convertView.getTag();
		}

		holder.contentTxt.setText(balanceInfoList.get(position).getIncomeType());
		// createTime is in seconds, and multiplying by 1000L turns it into a long millisecond
		// count. For example, 1000 becomes 1,000,000 ms.
		holder.timeTxt.setText(format.format(new Date(balanceInfoList.get(
				position).getCreateTime() * 1000L)));
		holder.priceTxt.setText(balanceInfoList.get(position).getAmount() + "元");
		return convertView;
	}

	private class BalanceHolder {
		TextView contentTxt; // 收益来源
		TextView timeTxt; // 时间
		TextView priceTxt; // 价格
	}
}
