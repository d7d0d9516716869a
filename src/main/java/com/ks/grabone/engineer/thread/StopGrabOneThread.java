/*
 * Tells the server the technician is stopping taking orders and going to rest, then reports the
 * outcome to the caller's Handler. Only the user's token is posted, because no order is involved.
 * run sends a Message whose what is msgWhat and whose obj is the RequestInfo built by
 * parseStopGrabOne.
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
 * 停止接单线程
 */
public class StopGrabOneThread extends Thread {

    private Handler handler;

    private int msgWhat;

    private final String STOP_GRAB_ONE_URL = "http://203.0.113.10:8082/api/techie/rest";//停止抢单接口

    public StopGrabOneThread(Handler handler, int msgWhat) {
        this.handler = handler;
        this.msgWhat = msgWhat;
    }

    @Override
    public void run() {
        super.run();
        HashMap<String, Object> params = new HashMap<>();
        // The token is the only identifier sent, so the server can only tell which technician is
        // resting from it.
        params.put("token", GrabOneApp.userInfo.getToken());
        String response = HttpConnUtil.doPost(STOP_GRAB_ONE_URL, params);
        LogUtil.LogD("休息服务端返回的数据：" + response);

        Message msg = new Message();
        msg.what = msgWhat;
        msg.obj = parseStopGrabOne(response);
        handler.sendMessage(msg);
    }

    /**
     * 解析休息返回数据
     */
    private RequestInfo parseStopGrabOne(String response) {
        RequestInfo requestInfo = new RequestInfo();
        // A null, empty or "ERROR" reply means no usable data, and a failure is returned without
        // parsing.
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
            LogUtil.LogE("解析休息返回的数据失败："+e.toString());
            requestInfo.setSuccess(false);
            requestInfo.setMsg("数据错误：" + e.toString());
        }
        return requestInfo;
    }
}
