/*
 * Builds simple dialogs: an alert with a single confirm button, and spinner progress dialogs that
 * are returned without being shown.
 */
package com.ks.grabone.engineer.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil {
	
	public static void PromptAlert(Context act,String title,String msg){
		AlertDialog.Builder dialog=new AlertDialog.Builder(act);
		// A null or empty title or message is skipped rather than set, so the dialog shows only
		// the parts that were given.
		if(title!=null && !title.equals(""))
			dialog.setTitle(title);
		if(msg!=null && !msg.equals(""))
			dialog.setMessage(msg);
		// A null listener means the button only dismisses the dialog.
		dialog.setPositiveButton("确认",null);
		dialog.show();
	}

	/**
	 * Can be cancelled with the back key but not by touching outside. The caller must call show()
	 * on the returned dialog.
	 */
	public static ProgressDialog createProgressDialog(Context context, String msg) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(null);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
		progressDialog.setMessage(msg);
		return progressDialog;
	}

	/**
	 * Same as the overload above, except that the caller decides whether the back key can cancel
	 * it.
	 */
	public static ProgressDialog createProgressDialog(Context context, String msg, boolean isCancelable) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(null);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(isCancelable);
		progressDialog.setMessage(msg);
		return progressDialog;
	}
}
