/*
 * Shows the user's own invite code and lets them submit someone else's. submitClick rejects blank
 * input, shows a progress dialog and starts a SubmitCouponCodeThread. InviteCodeHandler handles
 * the reply on the main thread: it dismisses the dialog, then either shows a confirmation whose
 * button closes the screen, or toasts the failure message.
 */
package com.ks.grabone.engineer.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ks.grabone.engineer.GrabOneApp;
import com.ks.grabone.engineer.R;
import com.ks.grabone.engineer.entry.RequestInfo;
import com.ks.grabone.engineer.thread.SubmitCouponCodeThread;
import com.ks.grabone.engineer.utils.CustomToast;
import com.ks.grabone.engineer.utils.DialogUtil;

import java.lang.ref.WeakReference;

public class MyCouponCodeActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton backIgb;
	private Button finishBtn;
	private ProgressDialog operateDialog;
	private EditText editInfoEdt;
	private TextView couponCodeTv;

	/**
	 * The message "what" value that SubmitCouponCodeThread's reply is delivered with.
	 */
	private static final int HANDLER_MSG_INVITE_CODE = 1;
	private InviteCodeHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built once here and reused for every submission.
		operateDialog = DialogUtil.createProgressDialog(this, "正在提交，请稍后...", false);
		mHandler = new InviteCodeHandler(this);
		initView();
	}

	private void initView() {
		setContentView(R.layout.atv_mycouponcode);
		backIgb = (ImageButton) findViewById(R.id.backIgb);
		finishBtn = (Button)findViewById(R.id.finishBtn);
		editInfoEdt = (EditText) findViewById(R.id.editInfoEdt);
		couponCodeTv = (TextView) findViewById(R.id.couponCodeTv);
		backIgb.setOnClickListener(this);
		finishBtn.setOnClickListener(this);
		// The user's own code comes from the global user info, not from the text field.
		couponCodeTv.setText(GrabOneApp.userInfo.getInviteCode());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIgb:
			finish();
			break;
		case R.id.finishBtn:
			submitClick();
			break;
		}
	}

	private void submitClick() {
		// Trimming makes whitespace-only input count as empty.
		String inviteCode = editInfoEdt.getText().toString().trim();
		if (inviteCode.equals("")) {
			CustomToast.showToast("请输入邀请码");
		} else {
			// The guard only avoids re-showing the dialog; each tap that gets here still starts a
			// new thread.
			if (!operateDialog.isShowing()) {
				operateDialog.show();
			}
			SubmitCouponCodeThread thread = new SubmitCouponCodeThread(mHandler,
					HANDLER_MSG_INVITE_CODE, inviteCode);
			thread.start();
		}
	}

	static class InviteCodeHandler extends Handler {
		private WeakReference<MyCouponCodeActivity> weakReference;

		public InviteCodeHandler(MyCouponCodeActivity activity) {
			weakReference = new WeakReference<MyCouponCodeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Declared final so the dialog's click listener below can capture it.
			final MyCouponCodeActivity activity = weakReference.get();
			if (activity == null)
				return;
			switch (msg.what) {
			case HANDLER_MSG_INVITE_CODE:
				if (activity.operateDialog.isShowing()) {
					activity.operateDialog.dismiss();
				}
				RequestInfo requestInfo = (RequestInfo) msg.obj;
				if (requestInfo.isSuccess()) {
					// The screen closes only after the user confirms the success dialog.
					new AlertDialog.Builder(activity).setMessage("邀请码提交成功")
							.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									activity.finish();
								}
							}).show();
				} else {
					// Appending "" turns a null message into "null" for the toast.
					CustomToast.showToast(requestInfo.getMsg() + "");
				}
				break;
			}
		}
	}

}
