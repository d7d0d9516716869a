/*
 * Handles broadcasts from the push SDK and acts on the int "action" extra: one action carries a
 * payload message, another carries the client ID. For a payload, it first sends delivery feedback,
 * then reads the JSON "type". It shows a status notification when the app is in the background and
 * the type is 2 or 3; otherwise it rebroadcasts the raw JSON string in-process. A client ID is
 * uploaded on a background thread. The only shared state read is the static GrabOneApp.isActive
 * flag.
 */
package com.ks.grabone.engineer.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.ks.grabone.engineer.GrabOneApp;
import com.ks.grabone.engineer.R;
import com.ks.grabone.engineer.activity.MainActivity;
import com.ks.grabone.engineer.thread.SubmitClientIdThread;
import com.ks.grabone.engineer.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GTPushReceiver extends BroadcastReceiver {

    public static final String TAG = GTPushReceiver.class.getSimpleName();

    /**
     * Looked up again on each notification, so it holds no state between broadcasts.
     */
    public NotificationManager mNotificationManager;

    /**
     * Listeners must register with LocalBroadcastManager for this action and read the JSON string
     * from the "data" extra.
     */
    public static final String BROADCAST_GT_PUSH_DATA = "com.ks.grabone.engineer.broadcast.baidu.push.data";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

        // Any action other than the two handled below falls to default and is ignored.
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");

                // These two IDs identify the delivered message to the feedback call below.
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(
                        context, taskid, messageid, 90001);
                // Feedback is sent before the payload is examined, so it goes out even when the
                // payload is null.
                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

                // With no payload there is nothing to show or forward, so neither a notification
                // nor a broadcast is made.
                if (payload != null) {
                    String data = new String(payload);
                    LogUtil.LogD("个推透传消息：" + data);

                    //解析JSON数据
                    int type = 0;
                    // If parsing fails or "type" is missing, type stays 0, and the message takes
                    // the broadcast branch below.
                    try {
                        JSONObject json = new JSONObject(data);
                        type = json.getInt("type");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Only types 2 and 3, which BDPushConstructor maps to an order ID, raise a
                    // notification, and only when the app is in the background. Type 1, for
                    // example, is always broadcast, and so is any type while the app is active.
                    if (!GrabOneApp.isActive && (type == 2 || type == 3)) {
                        LogUtil.LogD("应用处于后台，打开通知栏");

                        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        //设置创建通知栏信息
                        Notification.Builder builder = new Notification.Builder(context);
                        //实例化PendingIntent，点击通知栏时，关闭通知栏，并且打开应用首页
                        Intent startAppIntent = new Intent(context, MainActivity.class);
                        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent that
                        // opens MainActivity, rather than creating one per message.
                        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                                startAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        builder.setContentIntent(contentIntent);
                        // Auto-cancel removes the notification when it is tapped.
                        builder.setAutoCancel(true);
                        builder.setDefaults(Notification.DEFAULT_ALL);
                        builder.setContentTitle("您的订单状态已更新");
                        builder.setContentText("请点击查看您的订单状态");
                        builder.setTicker("订单状态已更新");
                        builder.setOngoing(false);
                        builder.setWhen(System.currentTimeMillis());
                        builder.setSmallIcon(R.drawable.ic_launcher);
                        // The fixed ID 0 makes each new order notification replace the previous
                        // one instead of stacking.
                        mNotificationManager.notify(0, builder.build());
                    } else {
                        //发送广播传递透传数据
                        Intent pushIntent = new Intent();
                        pushIntent.putExtra("data", data);
                        pushIntent.setAction(BROADCAST_GT_PUSH_DATA);
                        // The broadcast stays inside this process and carries the unparsed JSON,
                        // so receivers do their own parsing.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(pushIntent);
                    }
                }

                break;

            case 10002:
                // 获取ClientID(CID)并上传到服务器
                String cid = bundle.getString("clientid");
                LogUtil.LogD("个推clientid：" + cid);
                // The upload runs on its own thread because onReceive runs on the main thread;
                // each client-ID event starts a new thread.
                SubmitClientIdThread submitThread = new SubmitClientIdThread(cid);
                submitThread.start();
                break;

            default:
                break;
        }
    }
}
