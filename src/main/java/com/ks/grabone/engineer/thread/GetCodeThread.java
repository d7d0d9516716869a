/*
 * Background thread that asks the server to send an SMS verification code to a phone number. The
 * number is posted as the only parameter, and the reply's infor.sessionid is parsed into a
 * RequestInfo whose object is that session id. The result goes to the caller's Handler under
 * msgWhat.
 */
package com.ks.grabone.engineer.thread;

import android.os.Handler;
import android.os.Message;

import com.ks.grabone.engineer.entry.RequestInfo;
import com.ks.grabone.engineer.utils.HttpConnUtil;
import com.ks.grabone.engineer.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送获取验证码的请求
 */
public class GetCodeThread extends Thread {

    private String GET_CODE_URL = "http://203.0.113.10:8082/api/public/sms";

    private Handler handler;
    private int msgWhat; // 发送消息的标志
    private String phone;

    public GetCodeThread(Handler handler, int msgWhat, String phone) {
        this.handler = handler;
        this.msgWhat = msgWhat;
        this.phone = phone;
    }

    @Override
    public void run() {
        super.run();
        HashMap<String, Object> map = new HashMap<>();
        // No token is sent, so this request works before login. The phone string is passed through
        // without any check here.
        map.put("phone", phone);
        LogUtil.LogD("获取验证码向服务端发送的数据：phone:" + phone);
        String result = HttpConnUtil.doPost(GET_CODE_URL, map);
        LogUtil.LogD("获取验证码服务端返回的数据：" + result);
        Message msg = new Message();
        msg.what = msgWhat;
        msg.obj = parseCode(result);
        handler.sendMessage(msg);
    }

    /**
     * 将获取登陆区验证码数据解析
     */
    private RequestInfo parseCode(String result) {

        RequestInfo requestInfo = new RequestInfo();

        // The session id stays "" on every failure path, so callers must check isSuccess rather
        // than the string alone.
        String sessionId = "";
        if (result == null || result.equals("") || result.equals("ERROR")) {
            requestInfo.setSuccess(false);
            requestInfo.setMsg("获取数据失败");
        } else {
            try {
                JSONObject object = new JSONObject(result);
                requestInfo.setSuccess(object.getBoolean("success"));
                requestInfo.setMsg(object.getString("msg"));
                if (requestInfo.isSuccess()) {
                    // Present only when success is true; a missing infor or sessionid raises
                    // JSONException.
                    sessionId = object.getJSONObject("infor").getString("sessionid");
                }
            } catch (JSONException e) {
                // The error is logged first, then success and msg are overwritten, dropping any
                // server message already read.
                LogUtil.LogE("解析获取验证码服务端返回的数据错误：" + e.toString());
                requestInfo.setSuccess(false);
                requestInfo.setMsg("数据错误："+e.toString());
                e.printStackTrace();
            }
        }
        requestInfo.setObject(sessionId);
        return requestInfo;
    }
}
