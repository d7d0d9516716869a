/*
 * Reports to the server that the technician has begun serving an order, then hands the parsed
 * outcome back to the caller. run posts the order id with the logged-in user's token, turns the
 * raw reply into a RequestInfo through parseStartServing, and sends it to the caller's Handler in
 * a Message tagged with msgWhat. The caller must handle that message to learn whether the server
 * accepted the step.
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
 * 技师开始服务
 */
public class StartServingThread extends Thread {

    private final String START_SERVING_URL = "http://203.0.113.10:8082/api/techie/startwork";

    private Handler handler;

    /**
     * The what value the receiving Handler uses to tell this reply apart from other messages it
     * gets.
     */
    private int msgWhat;

    private int orderId;

    public StartServingThread(Handler handler, int msgWhat, int orderId) {
        this.handler = handler;
        this.msgWhat = msgWhat;
        this.orderId = orderId;
    }

    @Override
    public void run() {
        super.run();
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderid", orderId);
        // The token is read from the app-wide user info when the thread runs, so a user must
        // already be logged in by then.
        params.put("token", GrabOneApp.userInfo.getToken());
        LogUtil.LogD("技师开始服务向服务端传递的参数：   orderid:" + orderId);
        String response = HttpConnUtil.doPost(START_SERVING_URL, params);
        LogUtil.LogD("技师开始服务后服务端返回的数据：" + response);

        Message msg = new Message();
        msg.what = msgWhat;
        // parseStartServing returns a RequestInfo on each of its paths, so the receiver gets a
        // result object even when the request failed.
        msg.obj = parseStartServing(response);
        handler.sendMessage(msg);
    }

    /**
     * 解析技师开始服务返回数据
     */
    private RequestInfo parseStartServing(String response) {
        RequestInfo requestInfo = new RequestInfo();
        // A null, empty or literal "ERROR" reply is treated as a failed fetch, and JSON parsing is
        // skipped.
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
            e.printStackTrace();
            requestInfo.setSuccess(false);
            requestInfo.setMsg("数据错误：" + e.toString());
        }
        return requestInfo;
    }
}
