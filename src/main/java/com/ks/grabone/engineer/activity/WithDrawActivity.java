/*
 * Lets the user withdraw money: onClick validates the card number and amount against the balance
 * cached in GrabOneApp.userInfo, shows a progress dialog and starts a WithWrapThread. The thread
 * reports back through WithWrapHandler, which reads a RequestInfo from the message. On success it
 * shows an alert whose button finishes the screen; on failure it toasts the request's message.
 * onCreate must build operateDialog and mHandler before any click, because both the click path and
 * the handler use them.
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
import com.ks.grabone.engineer.thread.WithWrapThread;
import com.ks.grabone.engineer.utils.CustomToast;
import com.ks.grabone.engineer.utils.DialogUtil;
import com.ks.grabone.engineer.utils.InputUtil;

import java.lang.ref.WeakReference;

public class WithDrawActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Passed to the worker thread and matched against msg.what in the handler, so the two must
	 * stay the same value.
	 */
	private static final int HANDLER_MSG_WITH_DRAW = 1;

	private ImageButton backIgb;
	private TextView nameTxt;
	private EditText bankCardEdt, moneyEdt;
	private TextView tipsTxt;
	private Button submitBtn;

	private ProgressDialog operateDialog;
	private WithWrapHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One dialog is made per activity. Submit shows it, and the handler dismisses it when the
		// result arrives.
		operateDialog = DialogUtil.createProgressDialog(this, "正在操作，请稍后...",
				false);
		// The Handler is built on the main thread here, so results posted from the worker thread
		// are handled on the UI thread, where touching views is allowed.
		mHandler = new WithWrapHandler(this);
		initView();
	}

	private void initView() {
		setContentView(R.layout.atv_with_draw);

		backIgb = (ImageButton) findViewById(R.id.backIgb);
		nameTxt = (TextView) findViewById(R.id.nameTxt);
		bankCardEdt = (EditText) findViewById(R.id.bankCardEdt);
		moneyEdt = (EditText) findViewById(R.id.moneyEdt);
		tipsTxt = (TextView) findViewById(R.id.tipsTxt);
		submitBtn = (Button) findViewById(R.id.submitBtn);

		backIgb.setOnClickListener(this);
		submitBtn.setOnClickListener(this);

		// Name and balance are read once at creation. A balance change made while this screen is
		// open is not shown until it is recreated.
		nameTxt.setText(GrabOneApp.userInfo.getNickname());
		tipsTxt.setText("您最多可以提取" + GrabOneApp.userInfo.getOverage() + "元");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIgb:
			finish();
			break;
		case R.id.submitBtn:
			InputUtil.HideKeyboard(bankCardEdt);
			// Only emptiness is checked for the card number, after trimming. Any non-blank text is
			// sent as typed.
			String bankCard = bankCardEdt.getText().toString().trim() + "";
			String money = moneyEdt.getText().toString().trim() + "";
			// Checks run in the order card, amount, its number, balance. The first one that fails
			// shows a toast and nothing is sent.
			if (bankCard.equals("")) {
				CustomToast.showToast("请输入银行卡号");
				return;
			}
			if (money.equals("")) {
				CustomToast.showToast("请输入提现金额");
				return;
			}
			float moneyF;
			try {
				// For example, "12.5" parses to 12.5f and passes on, while "abc" throws and shows
				// the format toast.
				moneyF = Float.valueOf(money);
			} catch (NumberFormatException e) {
				CustomToast.showToast("请输入正确的提现金额");
				return;
			}
			// The amount may equal the balance. With a balance of 100, an amount of 100 passes and
			// 100.01 is rejected.
			if (moneyF > GrabOneApp.userInfo.getOverage()) {
				CustomToast.showToast("余额不足");
				return;
			}
			// Guards against calling show on a dialog that is already visible, for example when
			// submit is tapped again before a result arrives.
			if (!operateDialog.isShowing()) {
				operateDialog.show();
			}
			// The trimmed text, not the parsed float, is sent, so the server sees exactly what the
			// user typed.
			new WithWrapThread(mHandler, HANDLER_MSG_WITH_DRAW, bankCard, money)
					.start();
			break;

		default:
			break;
		}
	}

	/**
	 * Static, and it holds the activity only weakly, so a message still queued after the screen
	 * closes does not keep the activity in memory.
	 */
	static class WithWrapHandler extends Handler {
		private WeakReference<WithDrawActivity> weakReference;

		public WithWrapHandler(WithDrawActivity activity) {
			weakReference = new WeakReference<WithDrawActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			WithDrawActivity activity = weakReference.get();
			// The activity has been collected, so the result is dropped and no view or dialog is
			// touched.
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case HANDLER_MSG_WITH_DRAW:
				if (activity.operateDialog.isShowing()) {
					activity.operateDialog.dismiss();
				}
				// The worker thread is expected to put a RequestInfo in obj for this message code.
				RequestInfo requestInfo = (RequestInfo) msg.obj;
				// A final copy lets the anonymous button listener below call finish on this
				// activity.
				final WithDrawActivity atv = activity;
				if (requestInfo.isSuccess()) {
					// Because setCancelable(false) is set, only the confirm button closes the
					// alert, and that button also closes the screen.
					new AlertDialog.Builder(activity).setMessage("提现成功")
							.setCancelable(false)
							.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									atv.finish();
								}
							}).show();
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
