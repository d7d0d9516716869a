/*
 * Shows a finished order's number, plate, service type and price from the StartWorkInfo in the
 * launching intent, then lets the engineer either pause or keep taking orders. Each button shows
 * the shared progress dialog and starts a background request. ServingCompleteHandler takes the
 * reply by its what code and reads a RequestInfo from obj. On success it returns RESULT_OK with
 * IS_STOP set to true for pause or false for continue, then closes the page. On failure it shows
 * the server message and leaves the page open. The back key is swallowed, so the page closes only
 * through a successful request.
 */
package com.ks.grabone.engineer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ks.grabone.engineer.R;
import com.ks.grabone.engineer.entry.RequestInfo;
import com.ks.grabone.engineer.entry.StartWorkInfo;
import com.ks.grabone.engineer.thread.KeepGrabOneThread;
import com.ks.grabone.engineer.thread.StopGrabOneThread;
import com.ks.grabone.engineer.utils.CustomToast;
import com.ks.grabone.engineer.utils.DialogUtil;
import com.ks.grabone.engineer.utils.LogUtil;

import java.lang.ref.WeakReference;

/**
 * 服务完成
 */
public class ServingCompleteActivity extends BaseActivity implements
		View.OnClickListener {

	/** 暂停抢单的请求 **/
	private static final int HANDLER_MSG_STOP_GRAB_ONE = 2;

	/**　继续抢单的请求 **/
	private static final int HANDLER_MSG_KEEP_GRAB_ONE = 3;

	/** 暂停状态 **/
	public static final String IS_STOP = "is_stop";

	/** 传递过来的开始工作信息 ***/
	public static final String START_WORK_INFO = "start_work_info";

	/** 开始工作信息 **/
	private StartWorkInfo startWorkInfo;

	/** 暂停 / 继续按钮 ***/
	private Button restBtn, continueBtn;

	/** 订单编号 **/
	private TextView orderNoTxt;

	/** 客户车牌 **/
	private TextView licensePlateTxt;

	/** 服务类型 **/
	private TextView servingTypeTxt;

	/** 订单金额 **/
	private TextView orderPriceTxt;

	/** 是否暂停 **/
	private boolean isStop = false;

	/** handler **/
	private Handler mHandler;

	/** 提交弹出框 **/
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// -- 获取开始工作传递的参数 ----
		startWorkInfo = (StartWorkInfo) getIntent().getSerializableExtra(
				START_WORK_INFO);
		if (startWorkInfo == null) {
			LogUtil.LogE("服务完成页面接收到的startWorkInfo为null");
		}

		initView();

		initData();

		// Built after the views and before the handler; onClick shows it and the handler dismisses
		// it on any reply.
		mDialog = DialogUtil.createProgressDialog(this, "正在提交，请稍等…");

		// Both request threads post their replies to this handler, so it must exist before a
		// button can be pressed.
		mHandler = new ServingCompleteHandler(this);
	}

	private void initView() {
		setContentView(R.layout.atv_serving_complete);

		orderNoTxt = (TextView) findViewById(R.id.orderNoTxt);

		licensePlateTxt = (TextView) findViewById(R.id.licensePlateTxt);

		servingTypeTxt = (TextView) findViewById(R.id.servingTypeTxt);

		orderPriceTxt = (TextView) findViewById(R.id.orderPriceTxt);

		restBtn = (Button) findViewById(R.id.restBtn);

		continueBtn = (Button) findViewById(R.id.continueBtn);

		// -- 注册按钮点击事件 ----
		restBtn.setOnClickListener(this);
		continueBtn.setOnClickListener(this);
	}

	private void initData() {
		orderNoTxt.setText("订单号：" + startWorkInfo.getOrderNo());

		licensePlateTxt.setText("车牌：" + startWorkInfo.getLicensePlate());

		servingTypeTxt.setText("类型：" + startWorkInfo.getProject());

		// The price is printed as returned with a yuan suffix, e.g. an order price of 25 gives
		// "金额：25元".
		orderPriceTxt.setText("金额：" + startWorkInfo.getOrderPrice() + "元");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.restBtn:
			// Each button starts a background request that reports back through mHandler with its
			// own what code. The submit dialog covers both buttons until the reply comes; a failed
			// reply leaves the page open, so either button can be pressed again.
			mDialog.show();
			new StopGrabOneThread(mHandler, HANDLER_MSG_STOP_GRAB_ONE).start();
			break;

		case R.id.continueBtn:
			mDialog.show();
			new KeepGrabOneThread(mHandler, HANDLER_MSG_KEEP_GRAB_ONE).start();
			break;
		default:
			break;

		}
	}

	/**
	 * 重写onKeyDown ，重点设置回退无效。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for BACK consumes the key so the page cannot be left without answering;
		// every other key keeps the default handling.
		boolean onKeyDown = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onKeyDown = true;
		} else {
			onKeyDown = super.onKeyDown(keyCode, event);
		}
		return onKeyDown;
	}

	/********************************************** 内部类 **************************************************/

	/**
	 * 类名称：ServingCompleteHandler
	 */
	private static class ServingCompleteHandler extends Handler {

		/**
		 * Held weakly so a reply still queued after the page is gone does not keep it alive; in
		 * that case the message is simply dropped.
		 */
		WeakReference<ServingCompleteActivity> weakReference;

		public ServingCompleteHandler(ServingCompleteActivity activity) {
			weakReference = new WeakReference<ServingCompleteActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			final ServingCompleteActivity activity = weakReference.get();
			if (activity != null) {

				RequestInfo requestInfo;

				// Dismissed before the switch, so the dialog closes on both success and failure
				// replies.
				if (activity.mDialog.isShowing()) {
					activity.mDialog.dismiss();
				}

				switch (msg.what) {

				case HANDLER_MSG_STOP_GRAB_ONE:

					requestInfo = (RequestInfo) msg.obj;
					if (requestInfo.isSuccess()) {
						Intent it = new Intent();
						// True tells the caller the engineer chose to pause taking orders.
						it.putExtra(IS_STOP, true);
						activity.setResult(RESULT_OK, it);
						activity.finish();
					} else {
						CustomToast.showToast(requestInfo.getMsg());
					}

					break;

				case HANDLER_MSG_KEEP_GRAB_ONE:

					requestInfo = (RequestInfo) msg.obj;
					if (requestInfo.isSuccess()) {
						Intent it = new Intent();
						// False tells the caller the engineer chose to keep taking orders;
						// RESULT_OK is used for both choices.
						it.putExtra(IS_STOP, false);
						activity.setResult(RESULT_OK, it);
						activity.finish();
					} else {
						CustomToast.showToast(requestInfo.getMsg());
					}

					break;

				default:
					break;
				}
			}
		}
	}
}
