/*
 * Shows the wallet balance and a list of balance records, with a button that opens the withdrawal
 * screen. Each onResume sets the balance text from the global user info and starts a
 * GetBalanceListThread. MyWalletHandler passes a successful result to initData, which refills the
 * list the adapter already holds. The list object is only ever changed in place, which is what
 * lets notifyDataSetChanged show the new rows.
 */
package com.ks.grabone.engineer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ks.grabone.engineer.GrabOneApp;
import com.ks.grabone.engineer.R;
import com.ks.grabone.engineer.adapter.BalanceLtvAdp;
import com.ks.grabone.engineer.entry.BalanceInfo;
import com.ks.grabone.engineer.entry.RequestInfo;
import com.ks.grabone.engineer.thread.GetBalanceListThread;
import com.ks.grabone.engineer.utils.CustomToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton backIgb;
	private Button withdrawBtn;
	private TextView balanceTxt;
	private ListView balanceLtv;
	private BalanceLtvAdp balanceAdp;
	/**
	 * The same list instance is given to the adapter, so it must be cleared and refilled rather
	 * than replaced.
	 */
	private List<BalanceInfo> balanceInfoList = new ArrayList<BalanceInfo>();
	
	private MyWalletHandler mHandler;
	private final static int HANDLER_MSG_GET_BALANCE_LIST = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new MyWalletHandler(this);
		initView();
		initLtv();
	}

	private void initView() {
		setContentView(R.layout.atv_my_wallet);
		backIgb = (ImageButton) findViewById(R.id.backIgb);
		withdrawBtn = (Button) findViewById(R.id.withdrawBtn);
		balanceTxt = (TextView) findViewById(R.id.balanceTxt);
		balanceLtv = (ListView) findViewById(R.id.balanceLtv);
		backIgb.setOnClickListener(this);
		withdrawBtn.setOnClickListener(this);
	}

	private void initLtv() {
		// Must run after initView, because balanceLtv is looked up there.
		balanceAdp = new BalanceLtvAdp(this, balanceInfoList);
		balanceLtv.setAdapter(balanceAdp);
	}

	private void initData(List<BalanceInfo> infoList) {
		// Clear then copy, so an empty result leaves an empty list on screen.
		balanceInfoList.clear();
		for (BalanceInfo info : infoList) {
			balanceInfoList.add(info);
		}
		balanceAdp.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIgb:
			finish();
			break;
		case R.id.withdrawBtn:
			Intent intent = new Intent();
			intent.setClass(this, WithDrawActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh fetch on every resume also refreshes the list after returning from
		// WithDrawActivity.
		GetBalanceListThread thread = new GetBalanceListThread(mHandler, HANDLER_MSG_GET_BALANCE_LIST);
		thread.start();
		float overage = GrabOneApp.userInfo.getOverage();
		// A zero balance is shown as "0" rather than the float text "0.0". Other values keep float
		// formatting: 12.5 shows "12.5", 12 shows "12.0".
		if (overage == 0) {
			balanceTxt.setText("0");
		} else {
			balanceTxt.setText(GrabOneApp.userInfo.getOverage() + "");
		}
	}
	
	private static class MyWalletHandler extends Handler {
		private WeakReference<MyWalletActivity> weakReference;

		public MyWalletHandler(MyWalletActivity activity) {
			weakReference = new WeakReference<MyWalletActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyWalletActivity activity = weakReference.get();
			if (activity == null)
				return;
			switch (msg.what) {
			case HANDLER_MSG_GET_BALANCE_LIST:
				RequestInfo requestInfo = (RequestInfo)msg.obj;
				if (requestInfo.isSuccess()) {
					// Unchecked cast: the thread's result object must be a List of BalanceInfo.
					List<BalanceInfo> balanceInfoList = (List<BalanceInfo>)requestInfo.getObject();
					activity.initData(balanceInfoList);
				} else {
					CustomToast.showToast(requestInfo.getMsg());
				}
				break;
			}
		}
	}
	
}
