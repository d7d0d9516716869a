/*
 * Tells the server to keep the signed-in user taking orders, sending only the token. It posts a
 * RequestInfo holding just success and msg to the caller's Handler under msgWhat.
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
 * 继续接单的线程
 */

public class KeepGrabOneThread extends Thread {

    private final String KEEP_GRAB_ONE_URL = "http://203.0.113.1:8082/api/techie/keepwork";

    private Handler handler;

    private int msgWhat;

    public KeepGrabOneThread(Handler handler, int msgWhat) {
        this.handler = handler;
        this.msgWhat = msgWhat;
    }

    @Override
    public void run() {
        super.run();

        HashMap<String, Object> paramsMap = new HashMap<>();
        // The token comes from shared app state, which must be set before start.
        paramsMap.put("token", GrabOneApp.userInfo.getToken());

        // Logs only a label; the token itself is not written to the log.
        LogUtil.LogD("继续接单向服务端发送的数据：");

        String result = HttpConnUtil.doPost(KEEP_GRAB_ONE_URL, paramsMap);

        LogUtil.LogD("继续接单服务端返回的数据：" + result);

        Message message = new Message();
        message.what = msgWhat;
        message.obj = parseKeepGrabOne(result);

        handler.sendMessage(message);
    }

    private RequestInfo parseKeepGrabOne(String result) {
        RequestInfo requestInfo = new RequestInfo();

        // A null, empty or "ERROR" reply gives success false with the fixed failure message,
        // without parsing.
        if (result != null && !result.equals("") && !result.equals("ERROR")) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                // If either key is missing or has the wrong type, JSONException moves control to
                // the catch, which forces success to false even if it was already set true.
                requestInfo.setSuccess(jsonObject.getBoolean("success"));
                requestInfo.setMsg(jsonObject.getString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.LogE("解析继续接单返回的数据失败：" + e.toString());
                requestInfo.setSuccess(false);
                requestInfo.setMsg("数据错误：" + e.toString());
            }
        } else {
            requestInfo.setSuccess(false);
            requestInfo.setMsg("获取数据失败");
        }

        return requestInfo;
    }

}
