/*
 * Shows short app-wide toasts through one reused Toast and hides it after one second. Each call
 * cancels the pending hide and schedules a new one, so a toast shown by rapid calls stays up until
 * 1 s after the last call.
 */
package com.ks.grabone.engineer.utils;

import android.os.Handler;
import android.widget.Toast;

import com.ks.grabone.engineer.GrabOneApp;

public class CustomToast {
	private static Toast mToast;
	
	/**
	 * new Handler() binds to the Looper of the thread that first loads this class, so that thread
	 * must have a Looper.
	 */
	private static Handler mHandler = new Handler();
	private static Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			mToast.cancel();
		}
	};

	
	public static void showToast(String text) {

		mHandler.removeCallbacks(hideRunnable);

		if (mToast != null) {
			mToast.setText(text + "");
		} else {
			mToast = Toast.makeText(GrabOneApp.getApplication(), text + "", Toast.LENGTH_SHORT);
		}
		// 1秒后隐藏
		mHandler.postDelayed(hideRunnable, 1000);
		mToast.show();
	}

}
