/*
 * Asks the server whether the signed-in user is currently taking orders and posts the answer to
 * the caller's Handler. run sends the token, and parseGrabOneStatus reads success, msg and
 * infor.isonline. The message carries msgWhat and a RequestInfo whose object is a Boolean.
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
 * 获取是否处于接单状态的线程
 */

public class GrabOneStatusThread extends Thread {

    private final String GRAB_ONE_STATUS_URL = "http://203.0.113.1:8082/api/techie/grabwork";

    private Handler handler;

    private int msgWhat;

    public GrabOneStatusThread(Handler handler, int msgWhat) {
        this.handler = handler;
        this.msgWhat = msgWhat;
    }

    @Override
    public void run() {
        super.run();

        HashMap<String, Object> paramsMap = new HashMap<>();
        // The token comes from shared app state, which must be set before start.
        paramsMap.put("token", GrabOneApp.userInfo.getToken());
        String result = HttpConnUtil.doPost(GRAB_ONE_STATUS_URL, paramsMap);

        LogUtil.LogD("获取是否处于接单状态返回的数据：" + result);

        Message message = new Message();
        message.what = msgWhat;
        message.obj = parseGrabOneStatus(result);

        handler.sendMessage(message);
    }

    private RequestInfo parseGrabOneStatus(String result) {
        RequestInfo requestInfo = new RequestInfo();

        // Defaults to false, so any failed reply also reports offline; callers must check
        // isSuccess to tell a failure from a real offline state.
        boolean isOnline = false;

        if (result != null && !result.equals("") && !result.equals("ERROR")) {
            try {
                JSONObject resultObject = new JSONObject(result);

                // success is stored before the other keys are read, and if msg or infor.isonline
                // is missing the catch resets it to false. For example,
                // {"success":true,"msg":"ok","infor":{"isonline":true}} gives success true and
                // object true.
                requestInfo.setSuccess(resultObject.getBoolean("success"));
                requestInfo.setMsg(resultObject.getString("msg"));

                if (requestInfo.isSuccess()) {
                    JSONObject jsonObject = resultObject.getJSONObject("infor");
                    isOnline = jsonObject.getBoolean("isonline");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                requestInfo.setSuccess(false);
                requestInfo.setMsg("数据错误：" + e.toString());
            }
        } else {
            requestInfo.setSuccess(false);
            requestInfo.setMsg("获取数据失败");
        }

        // Autoboxed to Boolean for the object slot.
        requestInfo.setObject(isOnline);

        return requestInfo;
    }

}
