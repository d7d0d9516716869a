/*
 * Submits a grab request for one order, with the user's token and current coordinates, and reports
 * the server's verdict to the caller's Handler. parseGrabOne reduces the reply to success and msg
 * only. The message carries msgWhat in what, the order id in arg1 and the RequestInfo in obj.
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
 * 抢单线程
 */

public class GrabOneThread extends Thread {

    private final String GRAB_ONE_URL = "http://203.0.113.1:8082/api/techie/graborder";

    private Handler handler;

    /**
     * The order to grab, sent as orderid and echoed back in arg1.
     */
    private int orderId;

    private int msgWhat;

    public GrabOneThread(Handler handler, int msgWhat, int orderId) {
        this.handler = handler;
        this.msgWhat = msgWhat;
        this.orderId = orderId;
    }

    @Override
    public void run() {
        super.run();

        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("orderid", orderId);
        paramsMap.put("token", GrabOneApp.userInfo.getToken());
        // GrabOneApp.aMapLocation and userInfo are shared app state and both must be set before
        // start; the coordinates are read at send time, not when the thread was built.
        paramsMap.put("lat", GrabOneApp.aMapLocation.getLatitude());
        paramsMap.put("lng", GrabOneApp.aMapLocation.getLongitude());

        LogUtil.LogD("抢单向服务端提交的数据："
                + "  orderid:" + orderId
                + "  lat:" + GrabOneApp.aMapLocation.getLatitude()
                + "   lng:" + GrabOneApp.aMapLocation.getLongitude());

        String result = HttpConnUtil.doPost(GRAB_ONE_URL, paramsMap);
        LogUtil.LogD("抢单服务端返回的数据：" + result);

        Message message = new Message();
        message.what = msgWhat;
        // arg1 lets the receiver match the reply to the order it asked for, since no order data is
        // put in the RequestInfo.
        message.arg1 = orderId;
        message.obj = parseGrabOne(result);

        handler.sendMessage(message);
    }

    private RequestInfo parseGrabOne(String result) {
        RequestInfo requestInfo = new RequestInfo();

        // Returns early on a null, empty or "ERROR" result; neither path sets the RequestInfo
        // object.
        if (result == null || result.equals("") || result.equals("ERROR")) {
            requestInfo.setSuccess(false);
            requestInfo.setMsg("获取数据失败");
            return requestInfo;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);

            // If msg is missing after success was read, the catch resets success to false.
            requestInfo.setSuccess(jsonObject.getBoolean("success"));
            requestInfo.setMsg(jsonObject.getString("msg"));
        } catch (JSONException e) {
            requestInfo.setSuccess(false);
            requestInfo.setMsg("数据错误：" + e.toString());
            LogUtil.LogD("解析抢单成功后返回的数据错误：" + e.toString());
            e.printStackTrace();
        }

        return requestInfo;
    }

}
