/*
 * Shows the waiting-for-review screen: the user's three uploaded pictures, a customer service
 * phone link and a switch-account button, all fed from the global GrabOneApp.userInfo. Each
 * onResume starts a GetUserInfoThread that posts its result to ExamineHandler on the main thread.
 * If the request succeeds and the user now reports checked, the handler opens MainActivity and
 * closes this screen; a failed request only shows its message. Tapping a picture opens the image
 * browser at that picture's index in pics.
 */
package com.ks.grabone.engineer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ks.grabone.engineer.GrabOneApp;
import com.ks.grabone.engineer.R;
import com.ks.grabone.engineer.entry.RequestInfo;
import com.ks.grabone.engineer.entry.UserInfo;
import com.ks.grabone.engineer.shared.UserInfoShared;
import com.ks.grabone.engineer.thread.GetUserInfoThread;
import com.ks.grabone.engineer.utils.CustomToast;
import com.ks.grabone.engineer.utils.PhoneHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ExamineActivity extends BaseActivity implements View.OnClickListener{

	private TextView customerTelTv;
	private ImageView onePicIgv;
	private ImageView twoPicIgv;
	private ImageView threePicIgv;
	private Button oneCamareBtn;
	private Button twoCamareBtn;
	private Button threeCamareBtn;
	private Button changeAccountBtn;
	private ImageButton backIgb;
	/**
	 * Picture names in the order one, two, three. The indexes 0 to 2 passed by onClick depend on
	 * this order.
	 */
	private List<String> pics = new ArrayList<String>();
	
	/**
	 * The message "what" value that GetUserInfoThread's result is delivered with.
	 */
	private static final int HANDLER_MSG_USER_INFO = 1;
	private ExamineHandler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the views and data so it exists for every onResume. It holds the activity
		// only weakly, so a late result does not keep a closed screen alive.
		mHandler = new ExamineHandler(this);
		initView();
		initData();
	}
	
	private void initView() {
		setContentView(R.layout.atv_examine);
		backIgb = (ImageButton) findViewById(R.id.backIgb);
		customerTelTv = (TextView) findViewById(R.id.customerTelTv);
		onePicIgv = (ImageView) findViewById(R.id.onePicIgv);
		oneCamareBtn = (Button) findViewById(R.id.oneCamareBtn);
		twoPicIgv = (ImageView) findViewById(R.id.twoPicIgv);
		twoCamareBtn = (Button) findViewById(R.id.twoCamareBtn);
		threePicIgv = (ImageView) findViewById(R.id.threePicIgv);
		threeCamareBtn = (Button) findViewById(R.id.threeCamareBtn);
		changeAccountBtn = (Button) findViewById(R.id.changeAccountBtn);
		backIgb.setOnClickListener(this);
		customerTelTv.setOnClickListener(this);
		onePicIgv.setOnClickListener(this);
		twoPicIgv.setOnClickListener(this);
		threePicIgv.setOnClickListener(this);
		changeAccountBtn.setOnClickListener(this);
		customerTelTv.setText("客服电话：" +Html.fromHtml("<u>010-12345678</u>"));
	}
	
	private void initData() {
		// GrabOneApp.userInfo is dereferenced directly, so it must be set before this screen is
		// created.
		UserInfo.setSmallPicByPicName(onePicIgv, GrabOneApp.userInfo.getOnePic());
		UserInfo.setSmallPicByPicName(twoPicIgv, GrabOneApp.userInfo.getTwoPic());
		UserInfo.setSmallPicByPicName(threePicIgv, GrabOneApp.userInfo.getThreePic());
		// Filled once per creation. onResume does not refill it, so the list does not grow on
		// return visits.
		pics.add(GrabOneApp.userInfo.getOnePic());
		pics.add(GrabOneApp.userInfo.getTwoPic());
		pics.add(GrabOneApp.userInfo.getThreePic());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customerTelTv:
			// Dials the same customer service number that is shown in the text, without the dash.
			PhoneHelper.callPhone(this, "01012345678");
			break;
		case R.id.onePicIgv:
			UserInfo.enterImageBrowse(this, pics, 0);
			break;
		case R.id.twoPicIgv:
			UserInfo.enterImageBrowse(this, pics, 1);
			break;
		case R.id.threePicIgv:
			UserInfo.enterImageBrowse(this, pics, 2);
			break;
		case R.id.backIgb:
			finish();
			break;
		// Stored login data is cleared before the login screen opens. This screen is finished, so
		// Back does not return to it.
		case R.id.changeAccountBtn:
			UserInfoShared shared = new UserInfoShared();
			shared.clearLoginInfo(this);
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}
	
	private static class ExamineHandler extends Handler {
		private WeakReference<ExamineActivity> weakReference;
		
		public ExamineHandler(ExamineActivity activity) {
			weakReference = new WeakReference<ExamineActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// If the activity has already been collected, the result is dropped.
			ExamineActivity activity = weakReference.get();
			if (activity == null)
				return;
			switch (msg.what) {
			case HANDLER_MSG_USER_INFO:
				RequestInfo requestInfo = (RequestInfo) msg.obj;
				if (requestInfo.isSuccess()) {
					// A successful refresh is not enough to leave. Only a user whose global info
					// now reports checked moves on; otherwise the screen stays until the next
					// resume.
					if (GrabOneApp.userInfo.isCheck()) {
						Intent intent = new Intent();
						intent.setClass(activity, MainActivity.class);
						activity.startActivity(intent);
						activity.finish();
					}
				} else {
					// Appending "" turns a null message into the text "null" rather than passing
					// null to the toast.
					CustomToast.showToast(requestInfo.getMsg() + "");
				}
				break;

			}
		};
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new thread is started on every resume, so returning to this screen re-queries the
		// review status.
		GetUserInfoThread userInfoThread = new GetUserInfoThread(mHandler, HANDLER_MSG_USER_INFO);
		userInfoThread.start();
	}

}
