/*
 * Phone-and-verification-code login screen. onCreate first stores false under "first". If the user
 * is already logged in, it opens MainActivity or ExamineActivity, depending on review status.
 * Requesting a code starts a GetCodeThread whose reply gives LoginHandler a sessionId, and
 * TimeRunnable keeps the code button disabled through a 60-second countdown. Logging in sends
 * phone, code and that sessionId through a LoginThread, and the handler routes a success the same
 * way as at start. A successful registration returns through onActivityResult and goes to the
 * review screen.
 */
package com.ks.grabone.engineer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ks.grabone.engineer.GrabOneApp;
import com.ks.grabone.engineer.R;
import com.ks.grabone.engineer.entry.RequestInfo;
import com.ks.grabone.engineer.thread.GetCodeThread;
import com.ks.grabone.engineer.thread.LoginThread;
import com.ks.grabone.engineer.utils.CustomToast;
import com.ks.grabone.engineer.utils.DialogUtil;
import com.ks.grabone.engineer.utils.PhoneHelper;

import java.lang.ref.WeakReference;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Request code for RegisterActivity, matched in onActivityResult.
	 */
	private final int REQUEST_CODE_REGISTER = 1;
	
	/**
	 * Both worker threads post to the same handler, so these "what" values must differ.
	 */
	private static final int HANDLER_MSG_LOGIN = 1;
	private static final int HANDLER_MSG_CODE = 2;
	public static final String IS_START = "is_start";
	private EditText phoneEdt;
	private EditText codeEdt;
	private Button codeBtn;
	private Button loginBtn;
	private Button regBtn;
	private Handler mHandler;
	/**
	 * Countdown seconds. It is reset to 60 on each code request and again when it reaches 0.
	 */
	private int mWaitTime = 60;
	/**
	 * Starts empty, so a login sent before any successful code request carries "".
	 */
	private String sessionId = "";
	private ProgressDialog mLoginDialog;
	//判断是否为登录开始页面
	private boolean isStart;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// commit() writes false under "first" synchronously, before any
		// redirect below.
		SharedPreferences pref=getSharedPreferences("first", MODE_PRIVATE);
		SharedPreferences.Editor editor=pref.edit();
		editor.putBoolean("first", false);
		editor.commit();
		
		// finish() does not stop onCreate, so the dialog, handler and views below are still built
		// after a redirect.
		if (GrabOneApp.userInfo.isLogin()) {
			if (GrabOneApp.userInfo.isCheck()) {
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent();
				intent.setClass(this, ExamineActivity.class);
				startActivity(intent);
				finish();
			}
		}
		
		mLoginDialog = DialogUtil.createProgressDialog(this, "正在登录，请稍等…");
		isStart = getIntent().getBooleanExtra(IS_START, false);
		mHandler = new LoginHandler(this);
		initView();
	}
	
	private void initView() {
		setContentView(R.layout.atv_login);
		phoneEdt = (EditText) findViewById(R.id.phoneEdt);
		codeEdt = (EditText) findViewById(R.id.codeEdt);
		codeBtn = (Button) findViewById(R.id.codeBtn);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		regBtn = (Button) findViewById(R.id.regBtn);
		codeBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		regBtn.setOnClickListener(this);
	}
	
	private void loginClick() {
		String phone = phoneEdt.getText().toString().trim() + "";
		String code = codeEdt.getText().toString().trim() + "";
		// Checks run in order: an invalid phone is reported first. Then the code must be exactly 6
		// characters, so "12345" is rejected.
		if (!PhoneHelper.isMobileNO(phone)) {
			CustomToast.showToast("请输入正确的手机号！");
		} else if (code.length() != 6) {
			CustomToast.showToast("验证码长度为6位");
		} else {
			// Shown before the thread starts; LoginHandler dismisses it when the HANDLER_MSG_LOGIN
			// reply arrives.
			mLoginDialog.show();
			LoginThread loginThread = new LoginThread(mHandler, HANDLER_MSG_LOGIN, phone, code, sessionId);
			loginThread.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginBtn:
			loginClick();
			break;
		case R.id.regBtn:
			Intent intent = new Intent();
			intent.setClass(this, RegisterActivity.class);
			startActivityForResult(intent, REQUEST_CODE_REGISTER);
			break;
		case R.id.codeBtn:
			String phoneNum = phoneEdt.getText().toString().trim() + "";
			if (PhoneHelper.isMobileNO(phoneNum)) {
				GetCodeThread thread = new GetCodeThread(mHandler, HANDLER_MSG_CODE, phoneNum);
				thread.start();
				// The counter is reset and the button disabled before the first tick, posted one
				// second later. The button stays disabled until the countdown ends, so it cannot
				// start a second request meanwhile.
				mWaitTime = 60;
				codeBtn.setEnabled(false);
				mHandler.postDelayed(new TimeRunnable(), 1000);
			} else {
				CustomToast.showToast("请输入正确的手机号");
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_REGISTER && resultCode == RESULT_OK) {
			Intent intent = new Intent();
			intent.setClass(this, ExamineActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Inner class so it can update codeBtn and mWaitTime. It runs on the main thread through
	 * mHandler and reposts itself each second.
	 */
	class TimeRunnable implements Runnable {
		@Override
		public void run() {
			mWaitTime--;
			// From 60, the first run shows "(59s)". After 60 runs the count reaches 0, the button
			// is re-enabled and the count goes back to 60.
			if (mWaitTime == 0) {
				mWaitTime = 60;
				codeBtn.setText("再次发送");
				codeBtn.setEnabled(true);
				// Not reposted on this branch, so the countdown stops here.
				mHandler.removeCallbacks(this);
			} else {
				codeBtn.setText("(" + mWaitTime + "s)");
				mHandler.postDelayed(this, 1000l);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Returning true consumes the menu key so it has no effect on this screen.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending countdown tick and undelivered message, so none runs
		// after the screen is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	private static class LoginHandler extends Handler {
		WeakReference<LoginActivity> weakReference;

		public LoginHandler(LoginActivity activity) {
			weakReference = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoginActivity  activity = weakReference.get();
			if (activity == null)
				return;
			switch (msg.what) {
			case HANDLER_MSG_LOGIN:
				// Dismissed only if showing, since the dialog may already have been closed.
				if (activity.mLoginDialog.isShowing()) {
					activity.mLoginDialog.dismiss();
				}
				RequestInfo requestInfo = (RequestInfo) msg.obj;
				if (requestInfo.isSuccess()) {
					Intent intent = new Intent();
					// As at the start, an engineer not yet checked goes to the review screen.
					intent.setClass(activity, GrabOneApp.userInfo.isCheck() ? MainActivity.class : ExamineActivity.class);
					activity.startActivity(intent);
					activity.finish();
				} else {
					CustomToast.showToast(requestInfo.getMsg());
				}
				break;
			case HANDLER_MSG_CODE:
				requestInfo = (RequestInfo) msg.obj;
				// A failed code request leaves the previous sessionId unchanged and shows the
				// reason.
				if (requestInfo.isSuccess()) {
					// The returned object is cast to String. This value is what the next
					// LoginThread sends with the phone and code.
					activity.sessionId = (String) requestInfo.getObject();
				} else {
					CustomToast.showToast(requestInfo.getMsg());
				}
				break;
			}
		};
	};
}
