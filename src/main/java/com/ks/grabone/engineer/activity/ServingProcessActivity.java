/*
 * Runs an order while it is being served. onCreate reads the StartWorkInfo from the intent, fills
 * in the customer's details, starts a twenty-minute countdown ticking once per second, and sends a
 * start-serving request. The buttons submit completion, fetch pick-up info into a popup, or call
 * the waiter or the customer. Background-thread replies and push data from a local broadcast both
 * reach ServingProgressHandler, which tells them apart by their what codes. A push of type 3 makes
 * the page show a customer-cancelled dialog. The page closes with RESULT_OK on completion,
 * RESULT_MSG_CLIENT_CANCEL on cancel, or RESULT_MSG_STOP_WORK when the engineer confirms leaving.
 */
package com.ks.grabone.engineer.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ks.grabone.engineer.GrabOneApp;
import com.ks.grabone.engineer.R;
import com.ks.grabone.engineer.entry.BDPushRequestInfo;
import com.ks.grabone.engineer.entry.PickUpInfo;
import com.ks.grabone.engineer.entry.RequestInfo;
import com.ks.grabone.engineer.entry.StartWorkInfo;
import com.ks.grabone.engineer.entry.UserInfo;
import com.ks.grabone.engineer.popup.PickUpPop;
import com.ks.grabone.engineer.request.BDPushConstructor;
import com.ks.grabone.engineer.thread.PickUpThread;
import com.ks.grabone.engineer.thread.StartServingThread;
import com.ks.grabone.engineer.thread.SubmitServingCompleteThread;
import com.ks.grabone.engineer.utils.CustomToast;
import com.ks.grabone.engineer.utils.DialogUtil;
import com.ks.grabone.engineer.utils.LogUtil;
import com.ks.grabone.engineer.utils.PhoneHelper;

import java.lang.ref.WeakReference;

/**
 * 订单服务过程
 */
public class ServingProcessActivity extends BaseActivity implements
		View.OnClickListener {

	/** 提交服务完成的请求 **/
	private static final int HANDLER_MSG_SUBMIT_SERVING_COMPLETE = 1;

	/** 广播传递过来的百度推送数据 **/
	private static final int HANDLER_MSG_BROAD_GT_PUSH_DATA = 3;

	/** 调取取货信息 **/
	private static final int HANDLER_MSG_PICK_UP = 4;

	/** 开始服务的请求 **/
	private static final int HANDLER_MSG_START_SERVING = 5;

	/** 传递过来的订单信息 **/
	public static final String START_WORK_INFO = "order_info";

	/** 定时器 **/
	private TimeRunnable timeRunnable;

	/** 订单信息 **/
	private StartWorkInfo workInfo;

	/** 补充 、呼叫服务员按钮 **/
	private Button addGoodsBtn, callWaiterBtn;

	/** 客户头像 **/
	private ImageView iconIgv;

	/** 客户昵称，订单数量 **/
	private TextView nicknameTxt, numTxt;

	/** 车牌号 **/
	private TextView licensePlateTxt;

	/** 客户电话，打客户电话 **/
	private TextView phoneTxt;
	private ImageButton phoneIgb;

	/** 服务内容 **/
	private TextView servingContentTxt;

	/** 进度图片 **/
	private ImageView progressIgv;

	/** 时间文本 **/
	private TextView timeTxt;

	/** 确认按钮 **/
	private Button definiteBtn;

	/** 剩余等待时间（秒） **/
	private int mWaitTime = 20 * 60;

	/** 本地广播接收者 **/
	private LocalBroadcastManager mBroadManager;

	/** 过滤器 **/
	private IntentFilter mFilter = new IntentFilter();

	/** 自定义handler **/
	private ServingProgressHandler mHandler;

	/** 提交对话框 **/
	private ProgressDialog operateDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ---- 获取进行中订单信息 -----
		workInfo = (StartWorkInfo) getIntent().getSerializableExtra(
				START_WORK_INFO);
		if (workInfo == null) {
			LogUtil.LogE("服务过程中获取到的workInfo为null");
			finish();
		}

		// The completion submit and the pick-up fetch both use this dialog; the pick-up branch
		// changes its message.
		operateDialog = DialogUtil.createProgressDialog(this, "正在操作，请稍后...");

		mHandler = new ServingProgressHandler(this);

		//---------------注册本地广播---------------------
		mFilter.addAction("com.ks.grabone.engineer.broadcast.baidu.push.data");
		// Only the manager and filter are prepared here; the receiver is registered in onResume
		// and removed in onPause.
		mBroadManager = LocalBroadcastManager.getInstance(this);

		initView();

		initData();

		// The first tick comes one second later: 1200 drops to 1199, which shows 19:59 and the
		// first progress image.
		mHandler.postDelayed(new TimeRunnable(), 1000);

		// A refused start request shows the server's message on this page.
		new StartServingThread(mHandler, HANDLER_MSG_START_SERVING, workInfo.getOrderId()).start();
	}

	private void initView() {
		setContentView(R.layout.atv_serving_process);

		//-------- 头部 --------
		addGoodsBtn = (Button) findViewById(R.id.addGoodsBtn);

		callWaiterBtn = (Button) findViewById(R.id.callWaiterBtn);

		//------- 中部-------
		iconIgv = (ImageView) findViewById(R.id.iconIgv);

		nicknameTxt = (TextView) findViewById(R.id.nicknameTxt);

		numTxt = (TextView) findViewById(R.id.numTxt);

		licensePlateTxt = (TextView) findViewById(R.id.licensePlateTxt);

		phoneTxt = (TextView) findViewById(R.id.phoneTxt);

		phoneIgb = (ImageButton) findViewById(R.id.phoneIgb);

		phoneIgb.setOnClickListener(this);

		servingContentTxt = (TextView) findViewById(R.id.servingContentTxt);

		//-------- 底部 --------
		progressIgv = (ImageView) findViewById(R.id.progressIgv);

		timeTxt = (TextView) findViewById(R.id.timeTxt);

		definiteBtn = (Button) findViewById(R.id.definiteBtn);

		//-------- 设置事件 ---------
		addGoodsBtn.setOnClickListener(this);

		callWaiterBtn.setOnClickListener(this);

		definiteBtn.setOnClickListener(this);
	}

	private void initData() {
		//---------- 设置客户头像 ----------
		UserInfo.setUserIconByPicName(iconIgv, workInfo.getIconUrl());

		//---------- 设置昵称，订单数量 ---------
		nicknameTxt.setText(workInfo.getNickname());
		numTxt.setText(workInfo.getOrderCount() + "单");

		//---------- 设置车牌 -----------
		licensePlateTxt.setText(workInfo.getLicensePlate());

		//---------- 设置客户电话 -----------
		phoneTxt.setText(workInfo.getClientPhone());

		//---------- 设置服务内容 -----------
		servingContentTxt.setText("服务正在进行中...");
	}

	/**
	 * 服务中操作百度推送数据
	 * 
	 * @param bdPush
	 */
	private void BDPushOperate(String bdPush) {

		BDPushConstructor constructor = new BDPushConstructor();

		BDPushRequestInfo requestInfo = constructor
				.parsePushRequestInfo(bdPush);

		// Push data that fails to parse is ignored without any message.
		if (requestInfo.isSuccess()) {

			// Only type 3, a customer cancellation, is handled; every other push type is ignored
			// on this page.
			switch (requestInfo.getType()) {

			// 客户取消订单
			case 3:
				clientCancelOrder();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 客户在服务过程中取消订单
	 */
	private void clientCancelOrder() {

		AlertDialog.Builder clientCancelBuilder = new AlertDialog.Builder(this);
		clientCancelBuilder.setTitle("客户已取消订单");
		// Not cancelable, so the only way out is the confirm button, which returns the
		// client-cancel result code to the caller.
		clientCancelBuilder.setCancelable(false);
		clientCancelBuilder.setMessage("请点击确认结束工作");
		clientCancelBuilder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ServingProcessActivity.this.setResult(ServingBeforeActivity.RESULT_MSG_CLIENT_CANCEL);
						ServingProcessActivity.this.finish();
					}
				});

		clientCancelBuilder.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		//------------  工作完成 ----------------- 
		case R.id.definiteBtn:

			// The dialog is shown only if it is not already up, but the request thread below
			// starts on every tap.
			if (!operateDialog.isShowing()) {
				operateDialog.show();
			}

			new SubmitServingCompleteThread(mHandler,
					HANDLER_MSG_SUBMIT_SERVING_COMPLETE, workInfo.getOrderId())
					.start();

			break;

		//------------ 呼叫服务员 ------------	
		case R.id.callWaiterBtn:
			PhoneHelper.callPhone(this, workInfo.getWaiterPhone());
			break;

		//--------------- 补充按钮 ---------	
		case R.id.addGoodsBtn:
			CustomToast.showToast("补货被点击");
			
			if(!operateDialog.isShowing()){operateDialog.show();}
			// Set after show, so the dialog text changes to the pick-up message while it is
			// already visible.
			operateDialog.setMessage("正在调取取货信息");
			
			new PickUpThread(mHandler, HANDLER_MSG_PICK_UP, workInfo.getOrderNo()).start();
			
			break;

		//------------- 电话按钮 打给客户 -------	
		case R.id.phoneIgb:
			PhoneHelper.callPhone(this, workInfo.getClientPhone());
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		//---------------- 注册广播 ------------------
		mBroadManager.registerReceiver(mReceiver, mFilter);

		// This app-wide static flag is true only between onResume and onPause of this page.
		GrabOneApp.isActive = true;
	}

	@Override
	protected void onPause() {
		super.onPause();

		//--------------- 销毁广播 --------------- 
		mBroadManager.unregisterReceiver(mReceiver);

		GrabOneApp.isActive = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown with the page, and drops replies still queued for it.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * 计时器，共20分钟，分4段显示进度
	 * 
	 */
	class TimeRunnable implements Runnable {

		@Override
		public void run() {

			// Decremented before the check, so the last value shown is 00:01; on the next tick the
			// value reaches 0 and the runnable is not posted again.
			mWaitTime--;

			if (mWaitTime == 0) {
				mHandler.removeCallbacks(this);
			} else {

				// Four bands of five minutes each: 1199–901 shows image 1, 900–601 image 2,
				// 600–301 image 3 and 300–1 image 4.
				if (mWaitTime > 15 * 60) {
					progressIgv.setImageResource(R.drawable.serving_progress_1);
				} else if (mWaitTime > 10 * 60) {
					progressIgv.setImageResource(R.drawable.serving_progress_2);

				} else if (mWaitTime > 5 * 60) {
					progressIgv.setImageResource(R.drawable.serving_progress_3);
				} else if (mWaitTime > 0 * 60) {
					progressIgv.setImageResource(R.drawable.serving_progress_4);
				}

				// For example, 754 seconds gives minute 12 and second 34, which is formatted as
				// "12:34".
				int minute = mWaitTime / 60;
				int second = mWaitTime % 60;

				timeTxt.setText(String.format("%02d:%02d", minute, second));

				mHandler.postDelayed(this, 1000);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back only opens a confirmation dialog. Confirming returns RESULT_MSG_STOP_WORK and
			// closes the page; cancelling leaves it open. The key is consumed in both cases.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("退出将中断工作");
			builder.setMessage("您确定要退出工作流程吗？");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							ServingProcessActivity.this.setResult(ServingBeforeActivity.RESULT_MSG_STOP_WORK);
							ServingProcessActivity.this.finish();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.show();

			onKeyDown = true;
		} else {
			onKeyDown = super.onKeyDown(keyCode, event);
		}

		return onKeyDown;
	}

	/**************************************** 内部类 ****************************************************/

	/**
	 * 类名称：ServingProgressHandler
	 */
	private static class ServingProgressHandler extends Handler {

		/**
		 * A weak reference lets a finished page be collected; replies that arrive afterwards find
		 * null and are dropped.
		 */
		private WeakReference<ServingProcessActivity> weakReference;

		public ServingProgressHandler(ServingProcessActivity activity) {
			weakReference = new WeakReference<ServingProcessActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			final ServingProcessActivity activity = weakReference.get();
			if (activity != null) {

				RequestInfo requestInfo;
				PickUpInfo pickUpInfo;
				
				switch (msg.what) {

				case HANDLER_MSG_SUBMIT_SERVING_COMPLETE:

					// Only the completion and pick-up replies dismiss the dialog; push data and
					// start-serving replies never touch it.
					if (activity.operateDialog.isShowing()) {
						activity.operateDialog.dismiss();
					}
					
					requestInfo = (RequestInfo) msg.obj;
					
					// On failure the dialog is already gone and nothing is shown, so the engineer
					// can press the button again.
					if (requestInfo.isSuccess()) {

						activity.setResult(RESULT_OK);
						activity.finish();
					}
					break;

				/*********** 广播传递过来的数据 ***********/
				case HANDLER_MSG_BROAD_GT_PUSH_DATA:

					String bdPush = (String) msg.obj;
					activity.BDPushOperate(bdPush);

					break;
					
				case HANDLER_MSG_PICK_UP:
					
					if (activity.operateDialog.isShowing()) {
						activity.operateDialog.dismiss();
					}
					
					requestInfo = (RequestInfo) msg.obj;
					pickUpInfo = (PickUpInfo)requestInfo.getObject();
					if(requestInfo.isSuccess()){
						
						// The popup is anchored to the add-goods button that started the fetch.
						new PickUpPop(activity, activity.addGoodsBtn, pickUpInfo);
						
					}else{
						CustomToast.showToast(requestInfo.getMsg());
					}
					
					break;

				case HANDLER_MSG_START_SERVING:

					// A successful start-serving reply changes nothing on screen; only a refusal
					// shows its message.
					requestInfo = (RequestInfo) msg.obj;
					if (!requestInfo.isSuccess()) {
						CustomToast.showToast(requestInfo.getMsg());
					}

					break;

				default:
					break;
				}
				
			}
		}
	}

	/** 广播接收者 **/
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(
					"com.ks.grabone.engineer.broadcast.baidu.push.data")) {

				// The push text from the "data" extra is handed to the handler, so BDPushOperate
				// runs in the handler's message handling and not inside onReceive.
				Message message = new Message();
				message.what = HANDLER_MSG_BROAD_GT_PUSH_DATA;
				message.obj = intent.getStringExtra("data");
				mHandler.sendMessage(message);
			}
		}
	};
}
