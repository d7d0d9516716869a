/*
 * Sends the service-complete command for an order and passes the server's answer to the caller's
 * Handler. run posts the order id and user token, and parseServingComplete reduces the reply to a
 * RequestInfo with success and msg. That result is sent as the obj of a Message whose what is
 * msgWhat, so the caller must start the thread and handle that message.
 */
package com.ks.grabone.engineer.thread;

import android.os.Handler;
import android.os.Message;

import com.ks.grabone.engineer.GrabOneApp;
import com.ks.grabone.engineer.entry.RequestInfo;
import com.ks.grabone.engineer.utils.HttpConnUtil;
import com.ks.grabone.engineer.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务完成   向服务端发送完成命令
 */
public class SubmitServingCompleteThread extends Thread {

    private final String SUBMIT_SERVING_COMPLETE = "http://203.0.113.10:8082/api/techie/complete";

    private Handler handler;//消息处理器

    private int msgWhat;//消息标识

    private int orderId;//订单ID

    public SubmitServingCompleteThread(Handler handler, int msgWhat, int orderId) {
        this.handler = handler;
        this.msgWhat = msgWhat;
        this.orderId = orderId;
    }

    @Override
    public void run() {
        super.run();
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderid", orderId);
        // The token is read from app-wide user info when the thread runs, not when it is built.
        params.put("token", GrabOneApp.userInfo.getToken());
        LogUtil.LogD("服务完成向服务端发送的数据："+"   orderid："+orderId);
        String response = HttpConnUtil.doPost(SUBMIT_SERVING_COMPLETE, params);
        LogUtil.LogD("服务完成后服务端返回的数据：" + response);

        Message msg = new Message();
        msg.what = msgWhat;
        msg.obj = parseServingComplete(response);
        // sendMessage queues the result on the Handler's thread, so the receiver handles it there
        // rather than on this worker thread.
        handler.sendMessage(msg);
    }

    /**
     * 解析服务完成后返回数据
     */
    private RequestInfo parseServingComplete(String response) {
        RequestInfo requestInfo = new RequestInfo();
        // A null, empty or "ERROR" reply returns a failure without parsing.
        if (response == null || response.equals("") || response.equals("ERROR")) {
            requestInfo.setSuccess(false);
            requestInfo.setMsg("获取数据失败");
            return requestInfo;
        }

        try {
            JSONObject resultObj = new JSONObject(response);
            requestInfo.setSuccess(resultObj.getBoolean("success"));
            requestInfo.setMsg(resultObj.getString("msg"));
        } catch (JSONException e) {
            // A malformed reply, or a missing success or msg key, is logged at error level and
            // returned as a failure with the exception text.
            e.printStackTrace();
            LogUtil.LogE("解析服务完成后服务端返回的数据错误："+e.toString());
            requestInfo.setSuccess(false);
            requestInfo.setMsg("数据错误：" + e.toString());
        }

        return requestInfo;
    }
}
