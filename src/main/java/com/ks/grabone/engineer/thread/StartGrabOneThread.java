/*
 * Tells the server the signed-in user is starting to take orders at the current location, and
 * posts the result to the caller's Handler under msgWhat. run sends the address, longitude,
 * latitude and token. parseStartGrabOne reads only the two top-level fields and leaves the
 * RequestInfo object unset.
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
 * 开始接单的线程
 */

public class StartGrabOneThread extends Thread {

    private final String START_GRAB_ONE_URL = "http://203.0.113.1:8082/api/techie/work";

    private Handler handler;

    private int msgWhat;

    public StartGrabOneThread(Handler handler, int msgWhat) {
        this.handler = handler;
        this.msgWhat = msgWhat;
    }

    @Override
    public void run() {
        super.run();

        HashMap<String, Object> paramsMap = new HashMap<>();
        // GrabOneApp.aMapLocation and userInfo are shared app state and both must be set before
        // start; the location is read at send time.
        paramsMap.put("nowaddress", GrabOneApp.aMapLocation.getAddress());
        paramsMap.put("nowlong", GrabOneApp.aMapLocation.getLongitude());
        paramsMap.put("nowlat", GrabOneApp.aMapLocation.getLatitude());
        paramsMap.put("token", GrabOneApp.userInfo.getToken());

        LogUtil.LogD("开始接单向服务端发送的数据：    nowaddress:" + GrabOneApp.aMapLocation.getAddress()
                + "   nowlong:" + GrabOneApp.aMapLocation.getLongitude()
                + "   nowlat:" + GrabOneApp.aMapLocation.getLatitude());

        String result = HttpConnUtil.doPost(START_GRAB_ONE_URL, paramsMap);

        LogUtil.LogD("开始接单服务端返回的数据：" + result);

        Message message = new Message();
        message.what = msgWhat;
        message.obj = parseStartGrabOne(result);

        // The message is queued for the Handler's thread; nothing is returned to whoever started
        // this thread.
        handler.sendMessage(message);

    }

    private RequestInfo parseStartGrabOne(String result) {
        RequestInfo requestInfo = new RequestInfo();

        // A null, empty or "ERROR" reply gives success false with the fixed failure message,
        // without parsing.
        if (result != null && !result.equals("") && !result.equals("ERROR")) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                // For example, {"success":false,"msg":"busy"} gives success false with the
                // server's msg; a missing msg sends control to the catch, which keeps success
                // false.
                requestInfo.setSuccess(jsonObject.getBoolean("success"));
                requestInfo.setMsg(jsonObject.getString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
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
