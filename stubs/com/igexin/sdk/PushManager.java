// Stand-in for the Getui push SDK's com.igexin.sdk.PushManager (a push service, not served).
// initialize() hands the app its client id as the SDK does: a broadcast to the app's Getui
// receiver (action "com.igexin.sdk.action.grabone") with extras action=10002 and clientid.
// The id is made once per install and kept in SharedPreferences. Pushes themselves reach the
// app as the same broadcast with action=10001 (payload, taskid, messageid), sent by whoever
// plays the push service.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

	private static final String ACTION_PUSH = "com.igexin.sdk.action.grabone";
	private static final int GET_CLIENTID = 10002;

	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("getui_stub", Context.MODE_PRIVATE);
		String clientId = prefs.getString("clientid", null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", clientId).apply();
		}
		Intent intent = new Intent(ACTION_PUSH);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", GET_CLIENTID);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}

	/** The receipt of a pass-through message: acknowledged when it names its task and message. */
	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		return context != null && taskid != null && messageid != null;
	}
}
